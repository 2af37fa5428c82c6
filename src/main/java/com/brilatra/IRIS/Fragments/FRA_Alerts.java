/*
 * Shows the alerts list in a retained fragment. On first start it builds an info loader for the
 * list URL with the user id added; XML_LOADED parses each document, building the list view the
 * first time and otherwise passing the new item count to that view. Delete, edit and refresh sit
 * in the action bar, hidden until a view exists and otherwise passed on to it. Refresh drops the
 * view and builds a new loader, so the next document builds a fresh view. Results for request code
 * 2 pass an RSVP answer to the view.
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
import android.widget.Toast;

import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Info.IRIS_Info_XML;
import com.brilatra.IRIS.Info.IRIS_Info_view;
import com.brilatra.IRIS.Login.IRIS_User_item;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.XmlDom;

public class FRA_Alerts extends Fragment {

    /**
     * Set by onPrepareOptionsMenu; may still be null when a view is built before the menu is first
     * prepared.
     */
    private Menu action_bar;
    /**
     * Null until the first load is started; kept across recreation because the instance is
     * retained.
     */
    private IRIS_Info_XML info_xml = null;
    private IRIS_Info_view info_view = null;
    private String base_url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps info_xml and info_view across configuration changes, which is what lets
        // onActivityCreated reuse loaded data.
        this.setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // A missing or empty URL argument falls back to the default alerts URL.
        this.base_url = getArguments().getString("URL");
        if (!IRIS_ParseStr.string_exists(this.base_url))
            this.base_url = IRIS_Common.URL_ALERTS();
        return inflater.inflate(R.layout.iris_info_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First creation starts a load; after recreation the retained data is reused and only a
        // new view is built over the new layout.
        if (this.info_xml == null)
            this.info_xml = this.get_info_xml();
        else
            this.info_view = this.get_info_view();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 2) {
            // Make sure the request was successful
            // During a refresh there is no view to update until the reload arrives.
            if (resultCode == Activity.RESULT_OK && this.info_view != null) {
                // -1 when the extra is missing.
                int rsvp = data.getIntExtra("rsvp", IRIS_Common.RSVP_NO_ANSWER);
                this.info_view.item_changed_rsvp(rsvp);
            }
        }
    }

    public void XML_LOADED(XmlDom xmlDom) {
        // The parse returns the item count, which an existing view uses to update itself.
        int xml_length = this.info_xml.xml_parse_list(xmlDom);
        if (this.info_view == null)
            this.info_view = this.get_info_view();
        else
            this.info_view.XML_LOADED(xml_length);
    }

    public void XML_LOADED(String err_str) {
        Toast.makeText(IRIS_Application.getAppContext(), err_str, Toast.LENGTH_SHORT).show();
    }

    private IRIS_Info_XML get_info_xml() {
        return new IRIS_Info_XML(
                this,
                null,
                1,
                IRIS_Common.url_append(this.base_url, "user_id", new IRIS_User_item().getIdUrlAes()),
                null);
    }

    private IRIS_Info_view get_info_view() {
        IRIS_Info_view ret = new IRIS_Info_view(
                this,
                this.getView(),
                this.info_xml,
                1);
        // action_bar may be null here; onPrepareOptionsMenu hands the menu to the view again when
        // it runs.
        ret.set_menu(this.action_bar);
        return ret;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        IRIS_preferences_locale_XML locale_xml = new IRIS_preferences_locale_XML();
        MenuItem item;
        // Orders 0, 1 and 2 place delete, edit and refresh in that sequence.
        item = menu.add(Menu.NONE, IRIS_Common.ACTIONBAR_DELETE, 0, locale_xml.get_loc("loc_delete_action"));
        item.setIcon(IRIS_Common.get_menu_icon_drawable(R.drawable.ic_delete_black_24dp));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        item = menu.add(Menu.NONE, IRIS_Common.ACTIONBAR_CHECK, 1, locale_xml.get_loc("loc_edit_action"));
        item.setIcon(IRIS_Common.get_menu_icon_drawable(R.drawable.ic_mode_edit_off_black_24dp));
        item.setCheckable(true);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        item = menu.add(Menu.NONE, IRIS_Common.ACTIONBAR_REFRESH, 2, locale_xml.get_loc("loc_refresh_action"));
        item.setIcon(IRIS_Common.get_menu_icon_drawable(R.drawable.ic_sync_black_24dp));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs each time the menu is about to show, so the stored menu is replaced and handed to
        // the view.
        this.action_bar = menu;
        if (this.info_view != null) {
            this.info_view.set_menu(this.action_bar);
            // Reapplies the current select mode so the view can set up the freshly prepared menu.
            this.info_view.set_select_mode(this.info_view.get_select_mode());
        } else {
            // With no view yet, all three actions are hidden, since each would have nothing to act
            // on.
            this.action_bar.findItem(IRIS_Common.ACTIONBAR_DELETE).setVisible(false);
            this.action_bar.findItem(IRIS_Common.ACTIONBAR_CHECK).setVisible(false);
            this.action_bar.findItem(IRIS_Common.ACTIONBAR_REFRESH).setVisible(false);
        }
        IRIS_Common.set_menu_items_color(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before a view exists every item, refresh included, is swallowed.
        if (this.info_view == null)
            return true;
        switch (item.getItemId()) {
            case IRIS_Common.ACTIONBAR_REFRESH: // refresh
                // Clearing the view makes the next XML_LOADED build a new one instead of updating
                // the old one.
                this.info_view = null;
                this.info_xml = this.get_info_xml();
                break;
            case IRIS_Common.ACTIONBAR_DELETE: // delete
                this.info_view.del_clicked();
                break;
            case IRIS_Common.ACTIONBAR_CHECK: // edit
                this.info_view.check_clicked();
                break;
        }
        return true;
    }
}
