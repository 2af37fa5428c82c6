/*
 * Shows a calendar pager in a retained fragment. Unlike the list fragments it waits for no loaded
 * document: the calendar XML object is built from the fragment's view and parsed directly in
 * XML_LOADED, which builds the calendar view on first use and otherwise passes it the new item
 * count. Refresh reruns that parse. An info view can be stored and read through set_info_view and
 * get_info_view, and results for request code 2 pass an RSVP answer to the calendar view.
 */
package com.brilatra.IRIS.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.brilatra.IRIS.Calendar.IRIS_Calendar_XML;
import com.brilatra.IRIS.Calendar.IRIS_Calendar_view;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.Info.IRIS_Info_view;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;

public class FRA_Calendar extends Fragment {

    private Menu action_bar;
    private IRIS_Calendar_XML calendar_xml = null;
    private IRIS_Info_view info_view;
    private IRIS_Calendar_view calendar_view = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.iris_calendar, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First creation builds the parser and parses at once; after recreation the retained
        // parser is reused and only a new view is built.
        if (this.calendar_xml == null) {
            this.calendar_xml = this.get_calendar_xml();
            this.XML_LOADED();
        } else
            this.get_calendar_view();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 2) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK && this.calendar_view != null) {
                int rsvp = data.getIntExtra("rsvp", IRIS_Common.RSVP_NO_ANSWER);
                this.calendar_view.item_changed_rsvp(rsvp);
            }
        }
    }

    public void set_info_view(IRIS_Info_view info_view) {
        this.info_view = info_view;
    }

    public IRIS_Info_view get_info_view() {
        return this.info_view;
    }

    private void XML_LOADED() {
        // An existing view gets the count from xml_parse; on the first call the view is created
        // instead, from getItems().
        int xml_length = this.calendar_xml.xml_parse();
        if (this.calendar_view == null)
            this.get_calendar_view();
        else
            this.calendar_view.XML_LOADED(xml_length);
    }

    private IRIS_Calendar_XML get_calendar_xml() {
        // Needs the fragment's view, so it can run only after onCreateView, as it does from
        // onActivityCreated.
        return new IRIS_Calendar_XML(this.getView());
    }

    private void get_calendar_view() {
        this.calendar_view = new IRIS_Calendar_view(
                this,
                this.calendar_xml.getItems());
        // action_bar may still be null; onPrepareOptionsMenu passes the menu again when it runs.
        this.calendar_view.set_menu(this.action_bar);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item;
        item = menu.add(Menu.NONE, IRIS_Common.ACTIONBAR_REFRESH, 0, new IRIS_preferences_locale_XML().get_loc("loc_refresh_action"));
        item.setIcon(IRIS_Common.get_menu_icon_drawable(R.drawable.ic_sync_black_24dp));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        this.action_bar = menu;
        if (this.calendar_view != null)
            this.calendar_view.set_menu(this.action_bar);
        else {
            // Refresh stays hidden until a calendar view exists.
            this.action_bar.findItem(IRIS_Common.ACTIONBAR_REFRESH).setVisible(false);
        }
        IRIS_Common.set_menu_items_color(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh is shown only once a view exists, so calendar_xml is already set when this runs.
        switch (item.getItemId()) {
            case IRIS_Common.ACTIONBAR_REFRESH: { // refresh
                // Refresh parses the months again, so the pager rebuilds its pages and each asks
                // for its month's events.
                this.XML_LOADED();
                break;
            }
        }
        return true;
    }

}
