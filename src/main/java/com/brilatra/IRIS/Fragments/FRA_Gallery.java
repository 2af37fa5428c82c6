/*
 * Shows a gallery list in a retained fragment, loaded from the URL argument or the default gallery
 * URL with the user id added. A gallery loader is built on first start; XML_LOADED parses each
 * document, building the gallery view the first time and otherwise passing the new item count to
 * it. Refresh drops the view and builds a new loader, so the next document builds a fresh view.
 * Error strings are shown as short toasts.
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

import com.brilatra.IRIS.Gallery.IRIS_Gallery_XML;
import com.brilatra.IRIS.Gallery.IRIS_Gallery_view;
import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Login.IRIS_User_item;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.XmlDom;

public class FRA_Gallery extends Fragment {

    private Menu action_bar;
    private IRIS_Gallery_XML gallery_xml = null;
    private IRIS_Gallery_view gallery_view = null;
    /**
     * Set in onCreateView, so get_gallery_xml only works after it, as it is called from
     * onActivityCreated.
     */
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
        // A missing or empty URL argument falls back to the default gallery URL.
        this.base_url = getArguments().getString("URL");
        if (!IRIS_ParseStr.string_exists(this.base_url))
            this.base_url = IRIS_Common.URL_GALLERY();
        return inflater.inflate(R.layout.iris_gallery_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the retained loader's data is reused and only a new view is built over
        // the new layout.
        if (this.gallery_xml == null)
            this.gallery_xml = this.get_gallery_xml();
        else
            this.gallery_view = this.get_gallery_view();
    }

    public void XML_LOADED(XmlDom xmlDom) {
        int xml_length = this.gallery_xml.xml_parse_list(xmlDom);
        // The first document builds the view; later ones pass the parsed count to it.
        if (this.gallery_view == null)
            this.gallery_view = this.get_gallery_view();
        else
            this.gallery_view.XML_LOADED(xml_length);
    }

    public void XML_LOADED(String err_str) {
        Toast.makeText(IRIS_Application.getAppContext(), err_str, Toast.LENGTH_SHORT).show();
    }

    private IRIS_Gallery_XML get_gallery_xml() {
        return new IRIS_Gallery_XML(
                this,
                IRIS_Common.url_append(this.base_url, "user_id", new IRIS_User_item().getIdUrlAes()),
                null);
    }

    private IRIS_Gallery_view get_gallery_view() {
        IRIS_Gallery_view ret = new IRIS_Gallery_view(
                this,
                this.getView(),
                this.gallery_xml);
        // action_bar may be null or an older menu; onPrepareOptionsMenu passes the current one
        // when it runs.
        ret.set_menu(this.action_bar);
        return ret;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Stored here as well, so a view built before the first prepare pass still receives a
        // menu.
        this.action_bar = menu;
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
        // Refresh is not hidden before a view exists, but onOptionsItemSelected ignores it until
        // then.
        if (this.gallery_view != null)
            this.gallery_view.set_menu(this.action_bar);
        IRIS_Common.set_menu_items_color(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (this.gallery_view == null)
            return true;
        switch (item.getItemId()) {
            case IRIS_Common.ACTIONBAR_REFRESH: { // refresh
                // Clearing the view makes the next XML_LOADED build a new one instead of updating
                // the old one.
                this.gallery_view = null;
                this.gallery_xml = this.get_gallery_xml();
                break;
            }
        }
        return true;
    }

}
