/*
 * Builds and runs the navigation drawer and toolbar of a hosting AppCompatActivity. construct
 * looks up the views by id and colours them from preferences. It wires an ActionBarDrawerToggle
 * that slides the main layout along with the drawer, and fills the drawer header with the stored
 * user's name, login and photo. Menu items held in an IRIS_Menu_XML reach the drawer list through
 * the XML_LOADED overloads. Picking an item, from the list or the header, maps the item's id to a
 * fragment, passes its link as the "URL" argument, swaps it into fragment_main and retitles the
 * toolbar. Only the selected position and the menu XML survive parcelling, so a restored instance
 * needs construct again before use.
 */
package com.brilatra.IRIS.Menu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brilatra.IRIS.Fragments.FRA_Alerts;
import com.brilatra.IRIS.Fragments.FRA_Barcode;
import com.brilatra.IRIS.Fragments.FRA_Calendar;
import com.brilatra.IRIS.Fragments.FRA_Gallery;
import com.brilatra.IRIS.Fragments.FRA_News;
import com.brilatra.IRIS.Fragments.FRA_Settings;
import com.brilatra.IRIS.Fragments.FRA_Spare;
import com.brilatra.IRIS.Fragments.FRA_Surveys;
import com.brilatra.IRIS.Fragments.FRA_Webview;
import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Login.IRIS_User_item;
import com.brilatra.IRIS.Misc.CircleImageView;
import com.brilatra.IRIS.Misc.HackyDrawerLayout;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.XmlDom;

import java.util.List;

/**
 * Also Parcelable, so only the selected position and the menu data can be kept across activity
 * recreation, while every view reference is rebuilt by construct.
 */
public class IRIS_Menu_view implements Parcelable {


    private View lay_all;
    /**
     * Index into menu_xml's item list and drawer position of the current page; the same value is
     * used for both, so the two lists must stay in the same order.
     */
    private int selected_fragment_pos;
    private Toolbar toolbar;
    private TextView toolbar_ttl;
    private ActionBar action_bar;
    private IRIS_Menu_XML menu_xml = null;
    private HackyDrawerLayout drawer_layout;
    private ActionBarDrawerToggle toggle;
    private LinearLayout left_drawer;
    private ListView lv;

    private Context ctx;
    private AppCompatActivity act;
    private Fragment cur_fragment;
    private IRIS_Menu_drawer_adapter adapter;

    /**
     * Set by set_selected_fragment_pos; only when true does menu_items_loaded open the chosen
     * page.
     */
    private boolean to_open_fragment;
    private CircleImageView drawer_iv;
    private TextView drawer_tv_name;
    private TextView drawer_tv_email;



    /**
     * construct runs first because new_menu_xml needs ctx; menu_xml is still null then, so
     * construct skips its restore branch.
     */
    public IRIS_Menu_view(Context ctx) {
        construct(ctx);
        new_menu_xml();
    }

    /**
     * Restores only the fields written by writeToParcel; ctx, act and every view stay null and
     * to_open_fragment stays false until construct is called with the activity.
     */
    IRIS_Menu_view(Parcel in) {
        selected_fragment_pos = in.readInt();
        menu_xml = in.readParcelable(IRIS_Menu_XML.class.getClassLoader());
    }

    /**
     * Casts ctx to AppCompatActivity, so any other Context throws ClassCastException; every id
     * looked up here must exist in the activity's layout or the later calls on these views fail
     * with a null pointer.
     */
    public void construct(Context ctx) {
        this.ctx = ctx;
        this.act = (AppCompatActivity) this.ctx;

        IRIS_preferences prefs = new IRIS_preferences();
        this.lay_all = this.act.findViewById(R.id.lay_all);
        this.toolbar = (Toolbar)this.act.findViewById(R.id.toolbar);
        this.toolbar.setBackgroundColor(prefs.get_app_bgColor());
        this.act.setSupportActionBar(this.toolbar);
        this.action_bar = act.getSupportActionBar();
        this.action_bar.setHomeButtonEnabled(true);
        this.action_bar.setDisplayShowHomeEnabled(true);
        this.action_bar.setDisplayUseLogoEnabled(false);
        this.action_bar.setDisplayShowTitleEnabled(false);

        this.toolbar_ttl = (TextView) this.act.findViewById(R.id.toolbar_ttl);
        this.toolbar_ttl.setTypeface(IRIS_Common.getFontFromRes(R.raw.myriad_b_c));
        this.toolbar_ttl.setTextColor(prefs.get_app_MenuTextColor());

        this.drawer_layout = (HackyDrawerLayout) this.act.findViewById(R.id.drawer_layout);

        this.toggle = new ActionBarDrawerToggle(this.act, this.drawer_layout, this.toolbar, R.string.menu_open, R.string.menu_close) {
            public void onDrawerClosed(View view) {
                act.supportInvalidateOptionsMenu();
            }
            public void onDrawerOpened(View drawerView) {
                act.supportInvalidateOptionsMenu();
            }
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                lay_all.setTranslationX(drawerView.getWidth() * slideOffset);
                drawer_layout.bringChildToFront(drawerView);
                drawer_layout.requestLayout();
            }
        };
        this.toggle.setDrawerIndicatorEnabled(true);
        this.toggle.getDrawerArrowDrawable().setColor(prefs.get_app_MenuTextColor());
        this.drawer_layout.setDrawerListener(this.toggle);

        this.left_drawer = (LinearLayout)this.act.findViewById(R.id.left_drawer);
        this.lv = (ListView)this.act.findViewById(R.id.drawer_lv);
        this.lv.setScrollingCacheEnabled(false);
        this.lv.setScrollContainer(false);
        this.lv.setFastScrollEnabled(true);
        this.lv.setSmoothScrollbarEnabled(true);
        this.lv.setBackgroundColor(prefs.get_app_bgColor());

        View vw = this.act.findViewById(R.id.drawer_header);
        vw.setBackgroundColor(prefs.get_app_Color2());
        vw.setOnClickListener(on_header_listener);

        this.drawer_iv = (CircleImageView)this.act.findViewById(R.id.drawer_iv);
        Button b_rt = (Button)this.act.findViewById(R.id.b_rt);
        IRIS_Common.set_background_drawable(b_rt, R.drawable.b_rt, prefs.get_app_MenuTextColor());

        this.drawer_tv_name = (TextView)this.act.findViewById(R.id.drawer_tv_name);
        this.drawer_tv_name.setTextColor(prefs.get_app_MenuTextColor());
        this.drawer_tv_email = (TextView)this.act.findViewById(R.id.drawer_tv_email);
        this.drawer_tv_email.setTextColor(prefs.get_app_MenuTextColor());

        // The photo request is made only when the decoded photo string exists; otherwise the image
        // view keeps its layout default.
        IRIS_User_item user = new IRIS_User_item();
        String img_str = user.getSocialPhotoDecoded();
        IRIS_Common.Log_me(user.getSocialPhotoDecoded());
        if(IRIS_ParseStr.string_exists(img_str)) {
            Glide.with(this.ctx).
                    load(user.getSocialPhotoDecoded()).
                    centerCrop().
                    diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().
                    into(this.drawer_iv);
        }

        this.drawer_tv_name.setText(user.getRealName() + " " + user.getRealSurName());
        this.drawer_tv_name.setTypeface(IRIS_Common.getFontFromRes(R.raw.myriad_b_c));
        this.drawer_tv_email.setText(user.getNameDecoded());
        this.drawer_tv_email.setTypeface(IRIS_Common.getFontFromRes(R.raw.myriad_c));

        // True only for an instance restored from a Parcel, where items are already parsed: the
        // list is refilled from them and the toolbar title restored without opening a fragment,
        // since to_open_fragment is false.
        if (menu_xml != null) {
            XML_LOADED();
            update_toolbar(selected_fragment_pos);
        }

    }


    /**
     * The flag decides whether the next menu_items_loaded call opens this position or only records
     * it.
     */
    public void set_selected_fragment_pos(int aa, boolean to_open_pos) {
        this.selected_fragment_pos = aa;
        this.to_open_fragment = to_open_pos;
    }
    public int get_selected_fragment_pos() {
        return this.selected_fragment_pos;
    }

    /**
     * Has a side effect: if the drawer is open it is closed and true is returned, so the caller
     * can treat the event as handled; otherwise returns false.
     */
    public Boolean drawer_is_open() {
        if (this.drawer_layout.isDrawerOpen(GravityCompat.START)) {
            this.drawer_layout.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }
    public void sync_state() {
        this.toggle.syncState();
    }
    public void set_logo(int res) {
        this.action_bar.setLogo(res);
    }

    public void new_menu_xml() {
        this.menu_xml = new IRIS_Menu_XML(this.ctx, this, IRIS_Common.URL_MENU());
    }
    public IRIS_Menu_XML get_menu_xml() {
        return this.menu_xml;
    }
    /**
     * Returns null when no menu object exists yet, so callers must check before iterating.
     */
    public List<IRIS_Menu_item> get_items() {
        if (this.menu_xml == null) {
            return null;
        }
        return this.menu_xml.getItems();
    }
    /**
     * Parsing must come before the default lookup, since get_default_page_aa reads the parsed
     * data; the page found is marked to be opened.
     */
    public void XML_LOADED(XmlDom xml_dom) {
        this.menu_xml.xml_parse(xml_dom);
        this.set_selected_fragment_pos(get_default_page_aa(), true);
        this.menu_items_loaded(this.menu_xml.getItems());
    }
    /**
     * Overload taking a plain string: shows it as a short toast and leaves the menu unchanged.
     */
    public void XML_LOADED(String res_Str) {
        Toast.makeText(IRIS_Application.getAppContext(), res_Str, Toast.LENGTH_SHORT).show();
    }
    public void XML_LOADED() {
        menu_items_loaded(this.menu_xml.getItems());
    }
    /**
     * The adapter is built only once, keeping the first list and position it was given; the click
     * listener is reset on each call.
     */
    public void menu_items_loaded(List<IRIS_Menu_item> menu_items) {
        if (this.adapter == null) {
            this.adapter = new IRIS_Menu_drawer_adapter(toolbar, menu_items, selected_fragment_pos);
        }
        if(this.lv.getAdapter() == null) {
            this.lv.setAdapter(this.adapter);
        }

        this.lv.setOnItemClickListener(new DrawerItemClickListener());
        // A fragment is chosen only while the container is empty, so after recreation the fragment
        // restored by the FragmentManager is kept rather than replaced.
        if(this.act.getSupportFragmentManager().findFragmentById(R.id.fragment_main) == null) {

            // cur_fragment is set even when nothing is opened, so get_cur_fragment matches the
            // selected position.
            this.cur_fragment = select_fragment(this.selected_fragment_pos);
            if (this.to_open_fragment) {
                select_and_open_fragment(this.selected_fragment_pos);
            }

        }
    }


    /**
     * Replaces whatever is in fragment_main; a null fragment is ignored.
     */
    private void open_fragment(Fragment fragment) {
        if(fragment != null) {
            FragmentManager fragmentManager = this.act.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_main, fragment);
            fragmentTransaction.commit();
        }

    }
    private void update_toolbar(int pos) {
        // getChildAt counts only the list rows currently laid out, so for a position scrolled out
        // of view it returns null and the icon tint is skipped while the title is still set.
        View vw = this.lv.getChildAt(pos);
        if (vw != null) {

            ImageView img = (ImageView) vw.findViewById(R.id.icon);
            if(img!=null){
                Drawable d = img.getDrawable();
                if(d != null) {
                    // The icon is copied and mutated before tinting so the colour filter does not
                    // spread to other drawables sharing the same constant state.
                    Drawable myIcon = d.getConstantState().newDrawable().mutate();
                    myIcon.setColorFilter(this.ctx.getResources().getColor(R.color.colorText), PorterDuff.Mode.SRC_ATOP);
                    img.setImageDrawable(myIcon);
                }
            }
        }

        if (this.menu_xml != null) {
            // get(pos) throws if pos is outside the item list.
            this.toolbar_ttl.setText(this.menu_xml.getItems().get(pos).getTtl());
        }
    }
    /**
     * The position is stored even when no fragment is produced, and the toolbar is updated before
     * the swap.
     */
    private void select_and_open_fragment(int pos) {
        update_toolbar(pos);
        this.cur_fragment = select_fragment(pos);
        this.selected_fragment_pos = pos;
        if(this.cur_fragment == null) {
            return;
        }
        open_fragment(this.cur_fragment);
    }


    /**
     * Maps the item's id, not its position, to a fragment class. For example id 0 gives
     * FRA_Webview with "home" true, while id 11 gives FRA_Webview without it. Ids not listed, such
     * as 4, fall to FRA_Spare, so a fragment is always returned and always gets the item's link
     * under "URL".
     */
    private Fragment select_fragment(int pos){

        IRIS_Menu_item item = this.menu_xml.getItems().get(pos);

        Fragment fragment = null;
        Bundle bundle = new Bundle();

        switch (item.getId()) {
            case 0:{
                // the home page is a web view flagged as home
                bundle.putBoolean("home", true);
                fragment = new FRA_Webview();
                break;
            }
            case 1:{
                fragment = new FRA_News();
                break;
            }
            case 2:{
                fragment = new FRA_Calendar();
                break;
            }
            case 3:{
                fragment = new FRA_Alerts();
                break;
            }
            case 5:{
                fragment = new FRA_Gallery();
                break;
            }
            case 1001:{
                fragment = new FRA_Surveys();
                break;
            }
            case 11:{
                fragment = new FRA_Webview();
                break;
            }
            case 1000:{
                fragment = new FRA_Barcode();
                break;
            }
            case 10:{
                fragment = new FRA_Settings();
                break;
            }

            default:
                fragment = new FRA_Spare();
                break;
        }

        if(fragment != null) {
            bundle.putString("URL", item.getLink());
            fragment.setArguments(bundle);
        }
        return fragment;
    }


    public Fragment get_cur_fragment() {
        return this.cur_fragment;
    }


    /**
     * Falls back to position 0 when no menu object exists.
     */
    public int get_default_page_aa() {
        if(this.menu_xml == null) {
            return 0;
        }
        return this.menu_xml.get_selected_item_aa();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor: the position int first, then the menu XML.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.selected_fragment_pos);
        dest.writeParcelable(this.menu_xml, flags);
    }

    public static final Creator<IRIS_Menu_view> CREATOR = new Creator<IRIS_Menu_view>() {
        @Override
        public IRIS_Menu_view createFromParcel(Parcel in) {
            return new IRIS_Menu_view(in);
        }

        @Override
        public IRIS_Menu_view[] newArray(int size) {
            return new IRIS_Menu_view[size];
        }
    };



    /**
     * The clicked list position is passed straight on as the item index, then the adapter
     * highlights it and the drawer closes.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            select_and_open_fragment(position);
            adapter.refresh(position);
            drawer_layout.closeDrawer(left_drawer);

        }
    }

    /**
     * Looks up the item whose id is 10, which select_fragment maps to FRA_Settings, and opens it
     * at that item's own position; does nothing if the menu or that item is absent.
     */
    public View.OnClickListener on_header_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(menu_xml == null) {
                return;
            }

            IRIS_Menu_item item = menu_xml.get_item_by_id(10);
            if(item == null) {
                return;
            }

            int aa = item.getAa();

            select_and_open_fragment(aa);
            adapter.refresh(aa);
            drawer_layout.closeDrawer(left_drawer);

        }
    };


}
