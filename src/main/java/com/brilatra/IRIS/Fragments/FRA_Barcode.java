/*
 * Shows the user's stored barcode and, when scanning is enabled in preferences, offers a scan
 * action that replaces it. The stored data and format id are read from preferences in onCreateView
 * and drawn once the activity exists. A scan result comes back through onActivityResult, where its
 * format name is mapped to a format id before the new code is drawn. The scan menu item is added
 * only when the scan preference is "1".
 */
package com.brilatra.IRIS.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.brilatra.IRIS.Barcode.IRIS_Barcode_view;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;

public class FRA_Barcode extends Fragment {

    private Menu action_bar;
    private IRIS_Barcode_view barcode_view;
    private String data = null;
    private int format_id = 0;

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
        IRIS_preferences pref = new IRIS_preferences();
        this.data = pref.getUserBarcodeData();
        // The current 0 is the fallback, so a missing or unparsable stored format draws with
        // format id 0.
        this.format_id = IRIS_ParseStr.string_parse_int(pref.getUserBarcodeFormat(),
                this.format_id,
                this.getClass().toString(),
                "barcode format_id");
        return inflater.inflate(R.layout.iris_barcode, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.barcode_view = new IRIS_Barcode_view(getActivity());
        // action_bar may still be null here; onPrepareOptionsMenu passes the menu again when it
        // runs.
        this.barcode_view.set_menu(this.action_bar);
        // The stored barcode is drawn with the flag false, while a fresh scan result is drawn with
        // true.
        this.barcode_view.gen_barcode(this.data, this.format_id, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        this.action_bar = menu;
        IRIS_preferences pref = new IRIS_preferences();
        // The same "1" test decides in onCreateOptionsMenu whether the scan item is added, so
        // findItem here looks only for an item that was added.
        if (pref.getUserBarcodeScan().equals("1")) {
            if (this.barcode_view != null) // We got this far, might work out
                this.barcode_view.set_menu(this.action_bar);
            else
                this.action_bar.findItem(IRIS_Common.ACTIONBAR_BARCODE).setVisible(false);
        }
        IRIS_Common.set_menu_items_color(this);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        IRIS_preferences pref = new IRIS_preferences();
        if (pref.getUserBarcodeScan().equals("1")) {
            IRIS_preferences_locale_XML locale_xml = new IRIS_preferences_locale_XML();
            MenuItem item = menu.add(
                    Menu.NONE,
                    IRIS_Common.ACTIONBAR_BARCODE,
                    0,
                    locale_xml.get_loc("loc_barcode_action"));
            item.setIcon(IRIS_Common.get_menu_icon_drawable(R.drawable.ic_scan_black_24dp));
            MenuItemCompat.setShowAsAction(item,
                    MenuItem.SHOW_AS_ACTION_IF_ROOM |
                            MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is ignored until the view exists.
        if (this.barcode_view == null)
            return true;
        switch (item.getItemId()) {
            case IRIS_Common.ACTIONBAR_BARCODE: {
                this.barcode_view.scan();
                break;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner; those
        // go to the default handling below.
        IntentResult scan_result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scan_result != null) {
            // Null contents means the scan was cancelled, and the current barcode stays on screen.
            if (scan_result.getContents() != null) {
                // format_id is updated so the field matches the barcode now drawn.
                this.format_id = this.barcode_view.get_format_id_int(scan_result.getFormatName());
                this.barcode_view.gen_barcode(scan_result.getContents(), this.format_id, true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

}
