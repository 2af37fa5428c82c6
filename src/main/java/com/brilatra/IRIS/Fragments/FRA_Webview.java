/*
 * Shows a web page in the fragment. The "URL" and "home" arguments are read once. On each
 * onActivityCreated, a new IRIS_Webview_view is made, told to load that URL, and the URL is
 * logged. The share and refresh menu items are forwarded to that view.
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

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.Webview.IRIS_Webview_view;

public class FRA_Webview extends Fragment {

    private IRIS_Webview_view webview_view;
    private String url;
    /**
     * Boxed Boolean, set together with url on the first onCreateView.
     */
    private Boolean is_home;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the instance is retained, url stays set after recreation, so arguments are read
        // only on the first view creation; a missing "home" reads as false.
        if(url == null) {
            Bundle args = getArguments();
            url = args.getString("URL");
            is_home = args.getBoolean("home");
        }
        return inflater.inflate(R.layout.iris_webview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs on every activity creation, so after recreation the page is loaded again into a
        // fresh view object.
        webview_view = new IRIS_Webview_view(this, is_home);
        webview_view.load_url(url);
        IRIS_Common.Log_me(url);
    }



    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        IRIS_Common.set_menu_items_color(this);
    }


    /***** MENU BITS *******/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        IRIS_preferences_locale_XML pl = new IRIS_preferences_locale_XML();
        //share
        MenuItem action_share = menu.add(Menu.NONE, IRIS_Common.ACTIONBAR_SHARE, 0, pl.get_loc("loc_share_action"));
        action_share.setIcon(IRIS_Common.get_menu_icon_drawable(R.drawable.ic_share_black_24dp));
        action_share.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        //refresh
        MenuItem action_refresh = menu.add(Menu.NONE, IRIS_Common.ACTIONBAR_REFRESH, 1, pl.get_loc("loc_refresh_action"));
        action_refresh.setIcon(IRIS_Common.get_menu_icon_drawable(R.drawable.ic_sync_black_24dp));
        action_refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before onActivityCreated there is no view object, so clicks are consumed without any
        // action.
        if(webview_view==null){
            return true;
        }
        switch (item.getItemId()) {
            case IRIS_Common.ACTIONBAR_REFRESH://refresh
                webview_view.refresh();
                break;
            case IRIS_Common.ACTIONBAR_SHARE://share
                webview_view.share_clicked();
                break;

        }

        return true;
    }


    /***** END OF MENU BITS *******/
}
