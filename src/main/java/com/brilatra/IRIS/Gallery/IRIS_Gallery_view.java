/*
 * Drives the gallery grid inside a fragment. The constructor takes the item list from an
 * IRIS_Gallery_XML and binds it to the grid through IRIS_Gallery_adapter, wrapped in a
 * SwingBottomInAnimationAdapter. Scrolling to the end asks the XML object to load more items. The
 * loader answers through one of the XML_LOADED overloads, which clears the loading flag. Tapping a
 * cell opens the gallery profile activity with the whole list and the tapped position.
 */
package com.brilatra.IRIS.Gallery;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.Misc.ListAnimations.SwingBottomInAnimationAdapter;
import com.brilatra.IRIS.R;

import java.util.ArrayList;

public class IRIS_Gallery_view
{
    private Fragment                               fra                       = null;
    private View                                    view                    = null;
    private IRIS_Gallery_XML                   gallery_xml          = null;
    private IRIS_Gallery_adapter          adapter                = null;
    private ArrayList<IRIS_Gallery_item>  items                  = null;
    private GridView                                 gv                       = null;
    /**
     * loading blocks further load_more calls until an XML_LOADED arrives, and can_load turns off
     * once the one-argument XML_LOADED reports zero new items.
     */
    private Boolean                                  loading               = false;
    private Menu                                  action_bar         = null;
    private Boolean                                 can_load;

    public IRIS_Gallery_view(final Fragment fra, final View view, final IRIS_Gallery_XML gallery_xml)
    {
        this.fra = fra;
        this.view = view;
        this.gallery_xml = gallery_xml;
        this.items =  gallery_xml.getItems();
        this.can_load = true;

        // adapter is still null here, so construct always runs.
        if(adapter == null)
            construct();
    }

    public void set_menu(final Menu action_bar)
    {
        this.action_bar = action_bar;
        IRIS_Common.actionbar_set_visible(this.action_bar, IRIS_Common.ACTIONBAR_REFRESH, true);
    }

    private void construct()
    {
        this.gv =  ((GridView) this.view.findViewById(R.id.gv));

        // action_bar is still null during construction, so set_menu repeats this call once the
        // menu is known.
        IRIS_Common.actionbar_set_visible(this.action_bar, IRIS_Common.ACTIONBAR_REFRESH, true);
        IRIS_Common.hide_view(this.fra, R.id.p_bar);

        if(adapter == null) {
            this.adapter = new IRIS_Gallery_adapter(this.items);
        }

        gv.setBackgroundColor(view.getResources().getColor(R.color.colorBgr));
        gv.setCacheColorHint(view.getResources().getColor(R.color.colorBgr));

        // The wrapper adds the entry animation and must be bound to the grid.
        final SwingBottomInAnimationAdapter swing_adapter = new SwingBottomInAnimationAdapter(this.adapter);
        swing_adapter.setAbsListView(gv);
        gv.setAdapter(swing_adapter);

        gv.setOnItemClickListener(this.on_item_click_listener);
        gv.setOnScrollListener(this.on_scroll_listener);
    }

    private AdapterView.OnItemClickListener on_item_click_listener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(final AdapterView<?> p_Parent, final View p_View, final int p_Position, final long p_Id)
        {
            final Intent         intent = new Intent();

            // The target activity is named by a string, and the list goes through the Serializable
            // putExtra overload, so every item must be serializable.
            intent.setClassName(fra.getActivity().getApplicationContext(), "com.brilatra.IRIS.ACT_Gallery_profile");
            intent.putExtra("pos", p_Position);
            intent.putExtra("items", items);

            // The transition bundle is built from the tapped cell's iv_icon view.
            ActivityCompat.startActivity(fra.getActivity(), intent, IRIS_Common.animation_bundle(fra.getActivity(), p_View.findViewById(R.id.iv_icon)));
        }
    };

    private AbsListView.OnScrollListener on_scroll_listener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount)
        {
            if(can_load){
                // This fires when the last visible cell is the last one, e.g. first 12 plus 8
                // visible equals 20 total; an empty grid also matches, because 0 + 0 equals 0.
                if (firstVisible + visibleCount == totalCount && !loading) {
                    loading = true;
                    gallery_xml.load_more();
                }
            }

        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState)
        {
        }
    };

    /**
     * The adapter still holds the list from the constructor, so this refresh shows new items only
     * if they were added to that same list.
     */
    public void XML_LOADED(int new_items_count)
    {
        loading = false;
        if(new_items_count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            can_load = false;
        }
    }

    /**
     * This swaps in the new XML object and list and sets a bare adapter without the swing wrapper;
     * with zero new items nothing changes and can_load keeps its value.
     */
    public void XML_LOADED(int new_items_count, IRIS_Gallery_XML xml_obj)
    {
        loading = false;

        if(new_items_count> 0) {
            this.gallery_xml    = xml_obj;
            this.items          = gallery_xml.getItems();

            adapter = new IRIS_Gallery_adapter(this.items);
            gv.setAdapter(adapter);

        }
    }
}
