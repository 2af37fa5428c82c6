/*
 * Feeds gallery items to an adapter view. Each row is inflated once, given an IRIS_Gallery_holder
 * stored in its tag, and filled from the item at its position on every getView. Two typefaces are
 * loaded once per adapter and shared by all holders.
 */
package com.brilatra.IRIS.Gallery;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.R;

import java.util.ArrayList;
import java.util.List;

public class IRIS_Gallery_adapter extends BaseAdapter {

    private List<IRIS_Gallery_item> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Typeface tf_ttl;
    private Typeface tf_txt;

    public IRIS_Gallery_adapter(List<IRIS_Gallery_item> items) {
        // The list is kept by reference, so items added to it later show up on the next getCount
        // and getView.
        this.items = items;
        this.inflater = IRIS_Common.get_layout_inflater();
        tf_ttl = IRIS_Common.getFontFromRes(R.raw.myriad_b_c);
        tf_txt = IRIS_Common.getFontFromRes(R.raw.myriad_c);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public IRIS_Gallery_item getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The parsed item id is used as the row id, which, together with hasStableIds, relies on
        // ids staying bound to the same items.
        return items.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        IRIS_Gallery_holder holder;

        // A recycled row already carries its holder in the tag, so the view lookups are skipped.
        if (row == null) {
            row = inflater.inflate(R.layout.iris_gallery_item, null);
            holder = new IRIS_Gallery_holder(row, tf_ttl, tf_txt);
            row.setTag(holder);
        } else {
            holder = (IRIS_Gallery_holder) row.getTag();
        }

        //holder class sets data
        holder.set_item(items.get(position));

        return row;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
