/*
 * Shows the settings screen. The fragment builds a URL from its "URL" argument, or the default
 * settings URL, plus the user id, and passes it to a new IRIS_Settings_XML. When XML_LOADED
 * receives a parsed document, it builds an IRIS_Settings_view over the inflated layout on the
 * first result and passes the record count to that view afterwards. Because the instance is
 * retained, settings_xml survives recreation, so onActivityCreated only rebinds a view. Refresh
 * discards the view and creates a new IRIS_Settings_XML.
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
import com.brilatra.IRIS.Login.IRIS_User_item;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.Settings.IRIS_Settings_XML;
import com.brilatra.IRIS.Settings.IRIS_Settings_view;
import com.brilatra.IRIS.XmlDom;

public class FRA_Settings extends Fragment {

    /**
     * Both stay null until first built; settings_view is also null again after a refresh, and
     * while it is null, menu clicks do nothing.
     */
    private IRIS_Settings_XML settings_xml = null;
    private IRIS_Settings_view settings_view = null;

    private String base_url;
    private Menu action_bar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments() must be non-null here; a "URL" that string_exists rejects falls back to
        // the default settings URL.
        base_url = getArguments().getString("URL");

        if (!IRIS_ParseStr.string_exists(base_url)) {
            base_url = IRIS_Common.URL_SETTINGS();
        }

        return getActivity().getLayoutInflater().inflate(R.layout.iris_settings_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On first creation this starts the data object; a retained instance keeps its data and
        // only binds a new view to the new layout.
        if (settings_xml == null) {
            settings_xml = get_settings_xml();
        } else {
            get_settings_view();
        }

    }

    public void XML_LOADED(XmlDom xml_dom) {

        // With no view yet, the first view is built over the parsed data instead of being given
        // the count.
        int rec_count = settings_xml.xml_parse_list(xml_dom);

        if (settings_view == null) {

            get_settings_view();

        } else {

            settings_view.XML_LOADED(rec_count);

        }

    }

    public void XML_LOADED(String str_error) {

        Toast.makeText(IRIS_Application.getAppContext(), str_error, Toast.LENGTH_SHORT).show();
    }

    private IRIS_Settings_XML get_settings_xml(){
        return new IRIS_Settings_XML(this, IRIS_Common.url_append(base_url, "user_id", new IRIS_User_item().getIdUrlAes()));
    }

    private void get_settings_view() {
        settings_view = new IRIS_Settings_view(this, this.getView(), settings_xml);
        settings_view.set_menu(action_bar);
    }


    /***** MENU BITS *******/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        action_bar = menu;

        //refresh
        MenuItem action_refresh = action_bar.add(Menu.NONE, IRIS_Common.ACTIONBAR_REFRESH, 1, new IRIS_preferences_locale_XML().get_loc("loc_refresh_action"));
        action_refresh.setIcon(IRIS_Common.get_menu_icon_drawable(R.drawable.ic_sync_black_24dp));
        action_refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }




    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        action_bar = menu;
        // The menu reference is updated before the refresh item is hidden, and it is hidden on
        // every prepare.
        action_bar.findItem(IRIS_Common.ACTIONBAR_REFRESH).setVisible(false);//refresh
        IRIS_Common.set_menu_items_color(this);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for any item, handled or not.
        if(settings_view == null){
            return true;
        }
        switch (item.getItemId()) {
            case IRIS_Common.ACTIONBAR_REFRESH://refresh
                // Clearing the view first makes the next XML_LOADED build a new view rather than
                // update the old one.
                settings_view = null;
                settings_xml = get_settings_xml();
                break;

        }

        return true;
    }

    /***** END OF MENU BITS *******/
}
