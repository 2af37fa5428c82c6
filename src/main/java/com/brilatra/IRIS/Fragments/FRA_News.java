/*
 * Shows the news list in a retained fragment, as a list or a grid chosen by a stored preference.
 * On first start a loader is built for the news URL with the user id added; XML_LOADED parses each
 * document, building the info view the first time and otherwise passing it the new item count. The
 * grid item flips the preference, swaps its own icon and title and has the view rebuild itself.
 * Refresh drops the view and builds a new loader, so the next document builds a fresh view.
 */
package com.brilatra.IRIS.Fragments;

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
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.XmlDom;

public class FRA_News extends Fragment {

    private Menu action_bar;
    private IRIS_Info_XML info_xml = null;
    private IRIS_Info_view info_view = null;
    private String base_url;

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
        // A missing or empty URL argument falls back to the default news URL.
        this.base_url = getArguments().getString("URL");
        if (!IRIS_ParseStr.string_exists(this.base_url))
            this.base_url = IRIS_Common.URL_NEWS();
        return inflater.inflate(R.layout.iris_info_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the retained data is reused and only a new view is built over the new
        // layout.
        if (this.info_xml == null)
            this.info_xml = this.get_info_xml();
        else
            this.info_view = this.get_info_view();
    }

    public void XML_LOADED(XmlDom xmlDom) {
        // The first document builds the view; later ones pass the parsed count to it.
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
                0,
                IRIS_Common.url_append(this.base_url, "user_id", new IRIS_User_item().getIdUrlAes()),
                null);
    }

    private IRIS_Info_view get_info_view() {
        IRIS_Info_view ret = new IRIS_Info_view(
                this,
                this.getView(),
                this.info_xml,
                0);
        ret.set_menu(this.action_bar);
        return ret;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Stored here so a view built before the first prepare pass still receives a menu.
        this.action_bar = menu;
        MenuItem item;
        IRIS_preferences pref = new IRIS_preferences();
        // The item offers the mode it would switch to: with the grid preference true, it shows the
        // list title and icon and starts checked.
        Boolean newsGrid = pref.getNewsGrid();
        IRIS_preferences_locale_XML locale_xml = new IRIS_preferences_locale_XML();
        item = menu.add(Menu.NONE, IRIS_Common.ACTIONBAR_GRID, 0,
                locale_xml.get_loc(newsGrid ? "loc_list_action" : "loc_grid_action"));
        item.setIcon(IRIS_Common.get_menu_icon_drawable(
                newsGrid ? R.drawable.ic_view_list_black_24dp : R.drawable.ic_view_module_black_24dp));
        item.setCheckable(true);
        item.setChecked(newsGrid);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        item = menu.add(Menu.NONE, IRIS_Common.ACTIONBAR_REFRESH, 1, locale_xml.get_loc("loc_refresh_action"));
        item.setIcon(IRIS_Common.get_menu_icon_drawable(R.drawable.ic_sync_black_24dp));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        this.action_bar = menu;
        // Grid and refresh stay visible before a view exists, but onOptionsItemSelected ignores
        // them until then.
        if (this.info_view != null)
            this.info_view.set_menu(this.action_bar);
        IRIS_Common.set_menu_items_color(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are ignored until the first document has built the view, so the grid preference
        // can't change before that.
        if (this.info_view == null)
            return true;
        IRIS_preferences_locale_XML locale_xml = new IRIS_preferences_locale_XML();
        switch (item.getItemId()) {
            case IRIS_Common.ACTIONBAR_REFRESH: { // refresh
                this.info_view = null;
                this.info_xml = this.get_info_xml();
                break;
            }
            case IRIS_Common.ACTIONBAR_GRID: { // toggle grid/list
                // The checked state is flipped first, and the new state then drives the icon and
                // title swap, the save and the rebuild. From list mode (unchecked), a click checks
                // the item and saves true, so the next menu creation titles it with the list
                // action.
                item.setChecked(!item.isChecked());
                IRIS_Common.actionbar_set_checked(
                        this.action_bar,
                        IRIS_Common.ACTIONBAR_GRID,
                        item.isChecked(),
                        R.drawable.ic_view_module_black_24dp,
                        locale_xml.get_loc("loc_grid_action"),
                        R.drawable.ic_view_list_black_24dp,
                        locale_xml.get_loc("loc_list_action"));
                new IRIS_preferences().saveNewsGrid(item.isChecked());
                // The view is rebuilt only after the new mode has been saved.
                this.info_view.construct();
            }
        }
        return true;
    }

}
