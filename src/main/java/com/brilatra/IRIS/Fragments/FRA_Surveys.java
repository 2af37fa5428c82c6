/*
 * Lists surveys in the same way as settings. An IRIS_Surveys_XML is built from the "URL" argument,
 * or the default surveys URL, plus the user id. XML_LOADED turns each parsed document into a
 * record count, building the IRIS_Surveys_view on the first result and passing the count to it
 * afterwards. setRetainInstance keeps surveys_xml across recreation, so only the view is rebuilt.
 * Unlike settings, each menu prepare hands the menu to the current view, and an OK result for
 * request code 3 is forwarded to the view.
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
import com.brilatra.IRIS.Login.IRIS_User_item;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.Surveys.IRIS_Surveys_XML;
import com.brilatra.IRIS.Surveys.IRIS_Surveys_view;
import com.brilatra.IRIS.XmlDom;

public class FRA_Surveys extends Fragment {

    /**
     * surveys_view is null before the first result and after a refresh; during that time menu
     * selections are ignored and activity results are dropped.
     */
    private IRIS_Surveys_XML surveys_xml = null;
    private IRIS_Surveys_view surveys_view = null;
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

        // getArguments() must not be null; a missing or empty "URL" uses the default surveys URL.
        base_url = getArguments().getString("URL");

        if (!IRIS_ParseStr.string_exists(base_url)) {
            base_url = IRIS_Common.URL_SURVEYS();
        }

        return inflater.inflate(R.layout.iris_surveys_view, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First creation starts the data object; after recreation the kept data is shown through a
        // new view bound to the new layout.
        if (surveys_xml == null) {
            surveys_xml = get_surveys_xml();
        } else {
            surveys_view = get_surveys_view();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 3 is handled, and the "survey" extra defaults to false when it is
        // missing. During a refresh there is no view to update until the reload arrives.
        if (requestCode == 3) {
// Make sure the request was successful
            if (resultCode == Activity.RESULT_OK && surveys_view != null) {
                surveys_view.item_changed_completed(data.getBooleanExtra("survey", false));
            }
        }
    }




    public void XML_LOADED(XmlDom xml_dom) {

        // Parsing runs before the view check, so a first view is created over data that is already
        // parsed.
        int rec_count = surveys_xml.xml_parse_list(xml_dom);

        if (surveys_view == null) {

            surveys_view = get_surveys_view();

        } else {

            surveys_view.XML_LOADED(rec_count);

        }

    }

    public void XML_LOADED(String str_error) {

        // Errors only produce a short toast; the current view and data stay as they were.
        Toast.makeText(IRIS_Application.getAppContext(),str_error,Toast.LENGTH_SHORT).show();

    }

    private IRIS_Surveys_XML get_surveys_xml(){
        return new IRIS_Surveys_XML(this, IRIS_Common.url_append(base_url, "user_id", new IRIS_User_item().getIdUrlAes()));
    }

    /**
     * Binds a new view to the current layout and the shared surveys_xml, and passes it the menu
     * from the last onPrepareOptionsMenu.
     */
    private IRIS_Surveys_view get_surveys_view() {
        IRIS_Surveys_view view = new IRIS_Surveys_view(this, this.getView(), surveys_xml);
        view.set_menu(action_bar);
        return view;
    }


    /***** MENU BITS *******/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        //refresh
        MenuItem action_refresh = menu.add(Menu.NONE, IRIS_Common.ACTIONBAR_REFRESH, 2, new IRIS_preferences_locale_XML().get_loc("loc_refresh_action"));
        action_refresh.setIcon(IRIS_Common.get_menu_icon_drawable(R.drawable.ic_sync_black_24dp));
        action_refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        action_bar = menu;
        // Keeps the view's menu reference current each time the menu is prepared.
        if(surveys_view != null) {surveys_view.set_menu(action_bar);}
        IRIS_Common.set_menu_items_color(this);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(surveys_view == null){
            return true;
        }
        switch (item.getItemId()) {
            case IRIS_Common.ACTIONBAR_REFRESH://refresh
                // With the view cleared, the next XML_LOADED builds a fresh view over the reloaded
                // data.
                surveys_view = null;
                surveys_xml = get_surveys_xml();
                break;

        }

        return true;
    }


    /***** END OF MENU BITS *******/
}
