/*
 * Connects the month pager to the calendar fragment. It creates the pager adapter over the month
 * items and, only if the pager has no adapter yet, installs it and jumps to the current month's
 * page. It also shows the refresh action in the action bar and forwards refreshes and RSVP changes
 * to the pager adapter.
 */
package com.brilatra.IRIS.Calendar;

import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.brilatra.IRIS.Fragments.FRA_Calendar;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.R;

import java.util.List;

public class IRIS_Calendar_view {
    private IRIS_Calendar_adapter adapter;
    private ViewPager pager;
    private Menu action_bar = null;

    public IRIS_Calendar_view(FRA_Calendar fra, List<IRIS_Calendar_item> items) {
        if (this.adapter == null) this.adapter = new IRIS_Calendar_adapter(fra, items);

            pager                   = (ViewPager) fra.getView().findViewById(R.id.pager_calendar);
            if (pager.getAdapter() == null) {
                pager.setAdapter(adapter);
                // getTodayItem reads the static items list, so IRIS_Calendar_XML.xml_parse must
                // have run before this constructor.
                pager.setCurrentItem(IRIS_Calendar_XML.getTodayItem());
                adapter.notifyDataSetChanged();
            }

    }

    public void set_menu(Menu action_bar) {
        this.action_bar = action_bar;
        IRIS_Common.actionbar_set_visible(this.action_bar, IRIS_Common.ACTIONBAR_REFRESH, true);
    }

    /**
     * A count of zero leaves the pages unchanged; any positive count rebuilds them.
     */
    public void XML_LOADED(int count) { if (count > 0) adapter.notifyDataSetChanged(); }


    public void item_changed_rsvp(int position) { if (adapter != null) adapter.item_changed_rsvp(position); }

}
