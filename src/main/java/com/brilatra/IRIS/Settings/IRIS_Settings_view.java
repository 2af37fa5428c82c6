/*
 * Shows the settings list inside a fragment. The constructor takes the items from the XML source
 * and builds the ListView at once when there are any. Otherwise the list stays unbuilt until one
 * of the XML_LOADED overloads reports a record count above zero, which then builds the list,
 * refreshes the adapter, or takes a new item list. construct hides the progress bar and wraps the
 * adapter in a swing-in animation before attaching it.
 */
package com.brilatra.IRIS.Settings;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.Misc.ListAnimations.SwingBottomInAnimationAdapter;
import com.brilatra.IRIS.R;

import java.util.List;

public class IRIS_Settings_view {
    private View view = null;
    private IRIS_Settings_adapter adapter = null;
    private List<IRIS_Settings_item> items = null;
    private ListView lv = null;
    private Menu action_bar = null;
    private Fragment fra;

    /**
     * With null or empty items the method returns with lv still null, which the XML_LOADED
     * overloads check later.
     */
    public IRIS_Settings_view(Fragment fra_, View v,
                              IRIS_Settings_XML XML) {
        fra = fra_;
        view = v;
        items = XML.getItems();
        if (items == null || items.size() == 0)
            return;
        if (lv == null)
            construct();
    }

    /**
     * A count of zero or less does nothing.
     */
    public void XML_LOADED(int rec_count) {
        if (rec_count > 0) {  //just refresh
            // A view built while the list was empty is built now.
            if (lv == null) construct();
            else adapter.notifyDataSetChanged();
        }
    }

    public void XML_LOADED(int rec_count, IRIS_Settings_XML XML) {
        // When construct() runs here it sets both adapter and the list's adapter, so the two
        // checks after it do nothing. Only construct() installs the animation wrapper.
        if (rec_count > 0) { //refresh + data
            items = XML.getItems();
            // A view built while the list was empty is built now. Otherwise an existing adapter is
            // kept, and the list gets one only when it has none.
            if (lv == null) construct();
            if (adapter == null)
                adapter = new IRIS_Settings_adapter(fra, items);
            if (lv.getAdapter() == null)
                lv.setAdapter(adapter);
        }
    }

    /**
     * Keeps the menu and passes it, with 0 and true, to IRIS_Common.actionbar_set_visible.
     */
    public void set_menu(Menu menu) {
        action_bar = menu;
        IRIS_Common.actionbar_set_visible(action_bar, 0, true);
    }

    /**
     * Hides the progress bar, then builds the adapter and list. The list gets the animation
     * wrapper rather than the adapter itself, so lv.getAdapter() returns the wrapper. The wrapper
     * must be tied to the list through setAbsListView before it is set as the list's adapter.
     */
    private void construct() {
        IRIS_Common.hide_view(fra, R.id.p_bar);
        adapter = new IRIS_Settings_adapter(fra, items);
        lv = (ListView) view.findViewById(R.id.lv);
        lv.setBackgroundColor(view.getResources().getColor(R.color.colorBgr));
        // The cache colour hint matches the background so rows drawn while scrolling use the same
        // colour.
        lv.setCacheColorHint(view.getResources().getColor(R.color.colorBgr));

        SwingBottomInAnimationAdapter anim =
                new SwingBottomInAnimationAdapter(adapter);
        anim.setAbsListView(lv);
        lv.setAdapter(anim);
    }
}
