/*
 * Feeds the parsed menu items to the navigation drawer list, with one IRIS_Menu_drawer_holder per
 * row view. fra_position holds the current position, and refresh swaps it and redraws so the
 * holder can highlight the row whose aa matches.
 */
package com.brilatra.IRIS.Menu;

import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.R;

import java.util.List;

public class IRIS_Menu_drawer_adapter extends BaseAdapter
{
	private Toolbar toolbar;
	private List<IRIS_Menu_item> items;
	private int fra_position;
	private LayoutInflater inflater;
	private Typeface tf_ttl;

	public IRIS_Menu_drawer_adapter(Toolbar toolbar, List<IRIS_Menu_item> items, int fra_position)
	{
		this.toolbar = toolbar;
		this.items = items;
		this.fra_position = fra_position;
		this.inflater = IRIS_Common.get_layout_inflater();
		// The font is loaded once here and shared by every holder this adapter creates.
		tf_ttl =  IRIS_Common.getFontFromRes(R.raw.myriad_c);
	}
    @Override
    public boolean isEnabled(int position) {return true;}
    @Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public IRIS_Menu_item getItem(int position) {
		return items != null ? items.get(position) : null;
	}
	@Override
	public long getItemId(int position) {
		// Uses the menu id from the XML as the row id, which hasStableIds below reports as stable.
		return items.get(position).getId();
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		IRIS_Menu_drawer_holder holder;
		IRIS_Menu_item item = items.get(position);

		// A new row is inflated only when no recycled view is offered; otherwise its holder is
		// taken back from the view's tag.
		if (view == null) {
			view = inflater.inflate(R.layout.iris_menu_item, parent, false);
			holder = new IRIS_Menu_drawer_holder(view, tf_ttl);
			view.setTag(holder);
		} else {
			holder = (IRIS_Menu_drawer_holder) view.getTag();
		}
		holder.set_item(item, fra_position);
		return view;
	}

	public void refresh(int position) {
		this.fra_position = position;
		notifyDataSetChanged();
	}
}
