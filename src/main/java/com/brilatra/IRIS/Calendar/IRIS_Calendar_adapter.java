/*
 * Pages a ViewPager over the month items. For each position it inflates a page with a weekday
 * header grid and a day grid, and the day grid gets its own IRIS_Calendar_adapter_grid. Both grids
 * ignore drag gestures, so only the pager responds to swipes. The adapter field keeps only the
 * grid adapter of the page built most recently, and RSVP changes are forwarded to that adapter.
 */
package com.brilatra.IRIS.Calendar;

import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.brilatra.IRIS.Fragments.FRA_Calendar;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.R;

import java.util.List;

public class IRIS_Calendar_adapter extends PagerAdapter {
    private FRA_Calendar fra;
    private IRIS_Calendar_adapter_grid adapter;

    private LayoutInflater inflater;
    private List<IRIS_Calendar_item> items;

    private Typeface tf_ttl;

    public IRIS_Calendar_adapter(FRA_Calendar fra, List<IRIS_Calendar_item> items) {
        this.fra        = fra;
        this.items      = items;

        inflater        = IRIS_Common.get_layout_inflater();

        tf_ttl          = IRIS_Common.getFontFromRes(R.raw.myriad_b_c);
    }

    public int getCount() { return items.size(); }
    /**
     * Each page is keyed by its own inflated view, which is what instantiateItem returns.
     */
    public boolean isViewFromObject(View collection, Object object) { return collection.equals(object); }
    public Object instantiateItem(ViewGroup container, int position) {
        View inflated_view = inflater.inflate(R.layout.iris_calendar_page, null);

            TextView t = (TextView) inflated_view.findViewById(R.id.t_calendar_title); t.setTypeface(tf_ttl);
            IRIS_Calendar_adapter_title weekday_adapter = new IRIS_Calendar_adapter_title();
            GridView weekday_grid = (GridView) inflated_view.findViewById(R.id.gv_days);
            grid_disable_scroll(weekday_grid); weekday_grid.setAdapter(weekday_adapter);

            // Each call replaces the field, so once the pager has built neighbouring pages, this
            // points at whichever page was built last, which may not be the visible one.
            adapter = new IRIS_Calendar_adapter_grid(fra, inflated_view, items.get(position).getMonth(), items.get(position).getYear());
            GridView day_grid = (GridView) inflated_view.findViewById(R.id.gv_main);
            grid_disable_scroll(day_grid); day_grid.setAdapter(adapter);

        // The page is added at index 0 of the container and returned, so destroyItem can later
        // remove that same view.
        container.addView(inflated_view, 0);
        return inflated_view;
    }

    public void destroyItem(View collection, int position, Object view) { ((ViewPager) collection).removeView((View) view); }

    /**
     * Returning true only for ACTION_MOVE consumes drags so the grid never scrolls, while taps
     * still reach the click listeners on the day cells.
     */
    private void grid_disable_scroll(GridView lv) { lv.setOnTouchListener(new View.OnTouchListener() { public boolean onTouch(View v, MotionEvent event) { return (event.getAction() == MotionEvent.ACTION_MOVE); } }); }


    public void startUpdate(View container) { }
    public void finishUpdate(View container) { }
    public Parcelable saveState() { return null; }
    public void restoreState(Parcelable state, ClassLoader loader) { }
    /**
     * POSITION_NONE makes the pager discard and rebuild every page on each notifyDataSetChanged,
     * which creates new grid adapters for the rebuilt pages.
     */
    public int getItemPosition(Object object) { return POSITION_NONE; }


    public void item_changed_rsvp(int position) { if (adapter != null) { IRIS_Common.Log_me("REFRESH IRIS_Calendar_adapter"); adapter.item_changed_rsvp(position); } }


}
