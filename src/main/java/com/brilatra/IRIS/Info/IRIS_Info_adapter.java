/*
 * Supplies info items to an Android list or grid view. It inflates a row layout only when there is
 * no recycled view, and attaches an IRIS_Info_holder to the row as its view tag. The localized
 * RSVP labels and the two typefaces are loaded once in the constructor and shared by every holder.
 * getView binds the item, then its selection state, then its RSVP label, all through the holder.
 */
package com.brilatra.IRIS.Info;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;

import java.util.ArrayList;
import java.util.List;

// ------------------------------------------------------------------------------------------------------------------
// -------------------------------------------- List adapters----------------------------------------------------
// --------------------------------------------------------------------------------------------------------------------
public class IRIS_Info_adapter extends BaseAdapter {

    /**
     * Kept as given, not copied, so items added to the caller's list appear after
     * notifyDataSetChanged.
     */
    private List<IRIS_Info_item> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Typeface tf_ttl, tf_txt;
    /**
     * Together with is_grid this picks the row layout, and it is passed on to each holder to
     * decide how the item is drawn.
     */
    private int type;
    private Boolean is_grid = false;
    private String rsvp_no_answer, rsvp_no, rsvp_yes, rsvp_maybe;

    public IRIS_Info_adapter(List<IRIS_Info_item> items, int type, Boolean is_grid) {
        this.items = items;
        this.type = type;
        this.is_grid = is_grid;

        IRIS_preferences_locale_XML loc = new IRIS_preferences_locale_XML();
        this.rsvp_no_answer = loc.get_loc("loc_rsvp_no_answer");
        this.rsvp_no = loc.get_loc("loc_rsvp_no");
        this.rsvp_yes = loc.get_loc("loc_rsvp_yes");
        this.rsvp_maybe = loc.get_loc("loc_rsvp_maybe");

        this.inflater = IRIS_Common.get_layout_inflater();

        tf_ttl = IRIS_Common.getFontFromRes(R.raw.myriad_b_c);
        tf_txt = IRIS_Common.getFontFromRes(R.raw.myriad_c);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (items != null) ? items.size() : 0;
    }

    @Override
    public IRIS_Info_item getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item itself, and hasStableIds tells the view that an item keeps
        // this id when the data changes.
        return items.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IRIS_Info_holder holder;
        if (convertView == null) {
            // type 0 may be shown as a grid, everything else as a list
            int layout = (type == IRIS_Common.INFO_TYPE_NEWS && is_grid) ? R.layout.iris_info_item_grid : R.layout.iris_info_item_list;

            // The layout is chosen only when inflating; type and is_grid are set only in the
            // constructor, so a recycled row always matches.
            convertView = this.inflater.inflate(layout, null);
            holder = new IRIS_Info_holder(convertView, type, tf_ttl, tf_txt);
            convertView.setTag(holder);
        } else {
            holder = (IRIS_Info_holder) convertView.getTag();
        }

        IRIS_Info_item item = items.get(position);
        // set_item must run before set_selected, because set_selected writes the flag into the
        // holder's current item.
        holder.set_item(item);
        holder.set_selected(item.getSelected());
        holder.set_rsvp(item.getRsvpExists(), item.getRsvpType(), this.rsvp_no_answer, this.rsvp_no, this.rsvp_yes, this.rsvp_maybe);
        return convertView;
    }

    public Boolean getSelected(int pos) {
        // A null list reports the position as not selected.
        return (items != null) ? items.get(pos).getSelected() : false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }
}
