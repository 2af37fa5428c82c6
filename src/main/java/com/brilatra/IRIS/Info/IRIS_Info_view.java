/*
 * Shows a fragment's info items (news, alerts, surveys) in either a GridView or a ListView, feeds
 * them through an IRIS_Info_adapter wrapped in a swing-in animation adapter, and handles taps,
 * paging and deletion. One constructor is backed by an IRIS_Info_XML that loads further pages when
 * scrolling reaches the end; the other takes a fixed item list that never pages. Paging results
 * come back through XML_LOADED. Deletion runs from a confirmation dialog through an
 * IRIS_Info_XML_confirmed_delete request to the CONFIRMED_DELETE_LOADED callbacks. Item taps, the
 * action bar check and delete buttons and the delete path all share select_mode. construct runs
 * inside the constructor before any menu is known, so set_menu must be called later to apply
 * button visibility to a real Menu.
 */
package com.brilatra.IRIS.Info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.Misc.ListAnimations.SwingBottomInAnimationAdapter;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.Surveys.IRIS_Survey_notify;
import com.brilatra.IRIS.XmlDom;

import java.util.ArrayList;

public class IRIS_Info_view {
    private View view = null;

    private GridView gv;
    private ListView lv;

    private IRIS_Info_XML info_xml = null;
    private IRIS_Info_adapter adapter = null;
    private ArrayList<IRIS_Info_item> items = null;
    /**
     * Whether reaching the end of the list may request another page: true for the XML-backed
     * constructor, false for a fixed list.
     */
    private Boolean can_load;
    /**
     * Set when load_more is issued and cleared in XML_LOADED, so repeated scroll events at the
     * bottom send only one request at a time.
     */
    private Boolean loading = false;
    private int type = -1;

    private Boolean select_mode = false;

    private Menu action_bar = null;

    /**
     * Position of the last item opened, kept so that item_changed_rsvp can update that item after
     * the detail screen reports back.
     */
    private int item_clicked_position = 0;
    private Boolean is_grid = true;

    private SwingBottomInAnimationAdapter swing_adapter;
    private Fragment fra;

    /**
     * The adapter is always null here, so construct always runs; items is the XML object's own
     * list, which later pages are read from.
     */
    public IRIS_Info_view(Fragment fra, View view, IRIS_Info_XML info_xml, int type) {
        IRIS_Common.Log_me(">>> IRIS_Info_view CALL FROM ACTIVITY ");
        this.fra = fra;
        this.view = view;
        this.info_xml = info_xml;
        this.type = type;

        this.items = info_xml.getItems();

        can_load = true;
        if (adapter == null) {
            construct();
        }
    }

    /**
     * Fixed-list variant. When the list is null or empty, nothing is built and can_load is never
     * assigned.
     */
    public IRIS_Info_view(Fragment fra, View view, ArrayList<IRIS_Info_item> items) {
        IRIS_Common.Log_me(">>> IRIS_Info_view CALL FROM CALLENDAR ");
        this.fra = fra;
        this.view = view;
        this.items = items;

        if (this.items != null && items.size() != 0) {
            can_load = false;
            if (adapter == null) {
                construct();
            }
        }
    }

    //============================================================================================
    public void set_menu(Menu menu) {
        // For alerts, the check and delete buttons are mutually exclusive: check shows outside
        // select mode, delete only inside it. The grid toggle is offered only for news.
        this.action_bar = menu;
        IRIS_Common.actionbar_set_visible(action_bar, IRIS_Common.ACTIONBAR_REFRESH, true);
        IRIS_Common.actionbar_set_visible(action_bar, IRIS_Common.ACTIONBAR_GRID, (type == IRIS_Common.INFO_TYPE_NEWS));
        IRIS_Common.actionbar_set_visible(action_bar, IRIS_Common.ACTIONBAR_CHECK, ((type == IRIS_Common.INFO_TYPE_ALERTS) && !select_mode));
        IRIS_Common.actionbar_set_visible(action_bar, IRIS_Common.ACTIONBAR_DELETE, ((type == IRIS_Common.INFO_TYPE_ALERTS) && select_mode));
    }
    //============================================================================================

    public void construct() {

        // Either lookup can return null when the layout lacks that view; every later use checks
        // for this before touching it.
        this.gv = (GridView) view.findViewById(R.id.gv);
        this.lv = (ListView) view.findViewById(R.id.lv);

        // Grid only for news (type 0), when the preference asks for it and the layout actually has
        // a gv. Otherwise the list is used.
        this.is_grid = (type == IRIS_Common.INFO_TYPE_NEWS) && new IRIS_preferences().getNewsGrid() && (gv != null);
        if (is_grid) {
            if (gv != null) {
                gv.setBackgroundColor(view.getResources().getColor(R.color.colorBgr));
                gv.setCacheColorHint(view.getResources().getColor(R.color.colorBgr));
                gv.setVisibility(View.VISIBLE);
            }
            if (lv != null) {
                lv.setVisibility(View.GONE);
            }
        } else {
            if (lv != null) {
                lv.setVisibility(View.VISIBLE);
            }
            if (gv != null) {
                gv.setVisibility(View.GONE);
            }
        }

        // ---------- set menu ------------------
        IRIS_Common.actionbar_set_visible(action_bar, IRIS_Common.ACTIONBAR_REFRESH, true);
        IRIS_Common.actionbar_set_visible(action_bar, IRIS_Common.ACTIONBAR_CHECK, (type == IRIS_Common.INFO_TYPE_ALERTS));
        IRIS_Common.actionbar_set_visible(action_bar, IRIS_Common.ACTIONBAR_GRID, (type == IRIS_Common.INFO_TYPE_NEWS));
        //----------------------------------------

        IRIS_Common.hide_view(fra, R.id.p_bar);
        // The progress bar is hidden once the data is ready to show; the adapter is told whether
        // to build grid or list cells.
        adapter = new IRIS_Info_adapter(items, type, is_grid);
        swing_adapter = new SwingBottomInAnimationAdapter(adapter);

        if (is_grid && gv != null) {
            // The animation wrapper is bound to the same view it is installed in, so its swing-in
            // effect follows that view's scrolling.
            swing_adapter.setAbsListView(gv);
            gv.setAdapter(swing_adapter);
            gv.setOnItemClickListener(on_item_click_listener);
            gv.setOnScrollListener(onScroll);

        } else if (lv != null) {
            swing_adapter.setAbsListView(lv);
            lv.setAdapter(swing_adapter);
            lv.setOnItemClickListener(on_item_click_listener);
            lv.setOnScrollListener(onScroll);
        }
    }

    //===========================================================================================================
    private void toggle_selection(IRIS_Info_item item) {
        item.setSelected(!item.getSelected());
    }

    //===========================================================================================================
    // ---------------------------------------------- on_item_click_listener ----------------------------------------------
    private AdapterView.OnItemClickListener on_item_click_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            View imageView;

            // In select mode a tap only flips the item's selection. Select mode then stays on only
            // while at least one item is still selected, so deselecting the last one leaves it.
            if (select_mode) {
                toggle_selection(items.get(position));
                set_select_mode(get_items_selected());
                adapter.notifyDataSetChanged();
                return;
            } else {

                // Remembered before opening the detail screen so a later RSVP change can be
                // applied to this item.
                item_clicked_position = position;
                //-----------------------------------------------------
                if (is_grid) {
                    // The tapped cell's icon is the shared view for the transition animation; grid
                    // cells use the square icon id.
                    imageView = view.findViewById(R.id.iv_icon_square);
                } else {
                    imageView = view.findViewById(R.id.iv_icon);
                }
                // Dispatch is by the item's own type, not this view's type. Types 101 and 102 open
                // the same info screen as news and alerts.
                switch (items.get(position).getType()) {
                    case IRIS_Common.INFO_TYPE_NEWS:
                    case IRIS_Common.INFO_TYPE_ALERTS:
                    case 101:
                    case 102:
                        // After launching, the item is marked confirmed and the adapter refreshed
                        // so the cell is redrawn in its read colouring.
                        IRIS_Common.start_info_notify_activity(fra, "ACT_Info_profile", new IRIS_Info_notify(items.get(position)),
                                IRIS_Common.animation_bundle(fra.getActivity(), imageView));
                        //------ colorize original list real item ---
                        items.get(position).setConfirmed(1);
                        adapter.notifyDataSetChanged();
                        //---------------
                        break;

                    case IRIS_Common.INFO_TYPE_SURVEYS:
                        IRIS_Common.Log_me(" ===== INFO_TYPE_SURVEYS ==== ");
                        IRIS_Common.Log_me(items.get(position).getUrl());
                        IRIS_Info_notify info_notify = new IRIS_Info_notify(items.get(position));
                        // Surveys are wrapped twice: the info notify is built from the item and
                        // then converted into a survey notify for the survey screen.
                        IRIS_Survey_notify survey_notify = new IRIS_Survey_notify(info_notify);
                        IRIS_Common.Log_me(" ===== info_notify ==== ");
                        IRIS_Common.Log_me(info_notify.toString());
                        IRIS_Common.Log_me(" ===== survey_notify ==== ");
                        IRIS_Common.Log_me(survey_notify.toString());
                        IRIS_Common.start_survey_notify_activity(fra, "ACT_Survey_profile", survey_notify,
                                IRIS_Common.animation_bundle(fra.getActivity(), imageView));
                        //-----  colorize original list real item ---
                        items.get(position).setConfirmed(1);
                        adapter.notifyDataSetChanged();
                        break;

                    default:
                        //-----  colorize original list real item ---
                        items.get(position).setConfirmed(1);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    };
    //----------------------------------------------- onScroll -----------------------------------------------------------------
    private AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: firstVisibleItem 10 and visibleItemCount 5 with totalItemCount 15 gives 15,
            // so the last row is on screen and another page is requested.
            int lastInScreen = firstVisibleItem + visibleItemCount;
            // can_load is false for the fixed-list constructor, so info_xml, which that
            // constructor never sets, is not touched.
            if (can_load && (lastInScreen == totalItemCount)) {
                if (!loading) {
                    loading = true;
                    info_xml.load_more();
                }
            }
        }
    };

    //===========================================================================================================

    //===========================================================================================================
    public void XML_LOADED(int reply) {
        // A positive reply refreshes the adapter over the current items list. A zero or negative
        // reply is taken as the end of the data and stops all further paging.
        loading = false;
        if (reply > 0) {
            adapter.notifyDataSetChanged();
        } else {
            can_load = false;
        }
    }

    //===========================================================================================================
    public void XML_LOADED(int reply, IRIS_Info_XML xml_data) {
        // Replaces the data and builds a fresh adapter set directly on the view, without the
        // animation wrapper. Click and scroll listeners stay attached from construct.
        loading = false;
        if (reply > 0) {
            info_xml = xml_data;
            items = info_xml.getItems();
            adapter = new IRIS_Info_adapter(items, type, is_grid);
            if (is_grid) {
                gv.setAdapter(adapter);
            } else {
                lv.setAdapter(adapter);
            }
        }
    }

    //===========================================================================================================

    //===========================================================================================================
    public void check_clicked() {
        // Leaving select mode clears every item's selection, so no stale marks carry into the next
        // session.
        set_select_mode(!select_mode);

        if (!select_mode) {
            for (int u = 0; u < items.size(); u++) {
                items.get(u).setSelected(false);
            }
            adapter.notifyDataSetChanged();
        }

    }
    //===========================================================================================================

    //===========================================================================================================

    public Boolean get_items_selected() {
        // Reports whether any item is selected; an empty list reports false.
        if (items.size() == 0) return false;
        for (IRIS_Info_item i : items) {
            if (i.getSelected()) {
                return true;
            }
        }
        return false;
    }

    //===========================================================================================================
    public void del_clicked() {
        //------------------
        AlertDialog.Builder alert = new AlertDialog.Builder(fra.getActivity());
        final IRIS_preferences_locale_XML preferences_locale_xml = new IRIS_preferences_locale_XML();

        // Dialog texts come from the localized string table; the negative button has no listener,
        // so "no" just dismisses the dialog.
        alert.setTitle(preferences_locale_xml.get_loc("loc_delete"));
        alert.setMessage(preferences_locale_xml.get_loc("loc_alert_delete_confirmation"));

        alert.setIcon(android.R.drawable.ic_dialog_alert);

        alert.setPositiveButton(preferences_locale_xml.get_loc("loc_yes"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                del_OK_CLICKED();
            }
        });
        alert.setNegativeButton(preferences_locale_xml.get_loc("loc_no"), null).show();
        //--------------------
    }

    //---------------------------------------------------------------------------------
    private void del_OK_CLICKED() {
        // Only the selected items are sent with the request; the displayed list is not changed
        // until the server confirms.
        ArrayList<IRIS_Info_item> items_to_del = new ArrayList<>();
        for (IRIS_Info_item item : items) {
            if (item.getSelected()) {
                items_to_del.add(item);
            }
        }
        // The request receives this view and a string matching the CONFIRMED_DELETE_LOADED methods
        // below, which receive the reply.
        new IRIS_Info_XML_confirmed_delete(this, items_to_del, "CONFIRMED_DELETE_LOADED");

    }

    //---------------------------------------------------------------------------------
    public void CONFIRMED_DELETE_LOADED(XmlDom reply_xmlDom) {

        // A missing confirmed tag leaves the empty string, so only the exact text "1" triggers
        // removal. Anything else keeps the items and their selection.
        String confirm_string = "";
        if (reply_xmlDom.tag("confirmed") != null) {
            confirm_string = reply_xmlDom.tag("confirmed").text();
        }

        if (confirm_string.equals("1")) {
            confirmed_delete();
        } else {
            delete_reset();
        }
    }

    public void CONFIRMED_DELETE_LOADED(String error) {
        // A failed request shows the error text as a short toast and leaves the list and select
        // mode unchanged.
        Toast.makeText(IRIS_Application.getAppContext(), error, Toast.LENGTH_SHORT).show();
    }

    //---------------------------------------------------------------------------------
    private void confirmed_delete() {

        // remove selected items in place; index only advances past kept items
        IRIS_Info_item item = items.get(0);
        // Example: [A selected, B, C selected]. At index 0 A is removed, giving [B, C]. B is kept,
        // so index becomes 1. C is removed, giving [B], and index 1 is past the end, so the loop
        // stops.
        int index = 0;
        while (item != null) {
            if (item.getSelected()) {
                items.remove(index);
            } else {
                index++;
            }
            item = (items.size() > index) ? items.get(index) : null;
        }

        // After removal no item is selected, so delete_reset ends select mode and redraws.
        delete_reset();
    }

    //---------------------------------------------------------------------------------
    private void delete_reset() {
        // Select mode stays on only while some item is still selected, which after a refused
        // delete keeps the user's selection active.
        set_select_mode(get_items_selected());
        adapter.notifyDataSetChanged();
    }

    //===========================================================================================================
    public Boolean get_select_mode() {
        return select_mode;
    }
    //===========================================================================================================

    //===========================================================================================================
    public void set_select_mode(Boolean select_mode) {
        final IRIS_preferences_locale_XML preferences_locale_xml = new IRIS_preferences_locale_XML();
        this.select_mode = select_mode;
        // The check button is shown only for alerts. Its icon switches between the edit-off and
        // edit-on drawables, with the same localized title for both.
        IRIS_Common.actionbar_set_visible(action_bar, IRIS_Common.ACTIONBAR_CHECK, (type == IRIS_Common.INFO_TYPE_ALERTS));
        IRIS_Common.actionbar_set_checked(action_bar, IRIS_Common.ACTIONBAR_CHECK, this.select_mode,
                R.drawable.ic_mode_edit_off_black_24dp, preferences_locale_xml.get_loc("loc_edit_action"),
                R.drawable.ic_mode_edit_on_black_24dp, preferences_locale_xml.get_loc("loc_edit_action"));

        // The delete button is visible exactly while select mode is on.
        IRIS_Common.actionbar_set_visible(action_bar, IRIS_Common.ACTIONBAR_DELETE, this.select_mode);

    }


    public void item_changed_rsvp(int rsvp_type) {
        // Uses the position stored at the last tap. The item is only updated if the list still
        // holds a non-null entry there.
        if (items.get(item_clicked_position) != null) {
            items.get(item_clicked_position).setRsvpType(rsvp_type);
            adapter.notifyDataSetChanged();
        }


    }
}
