/*
 * Runs a survey screen inside an AppCompatActivity. The constructor calls init (context and title
 * font) and then load, which binds the views through reset and creates an IRIS_Surveys_XML for the
 * url. XML_LOADED(XmlDom) parses the result and passes it to init_xml, which sets the toolbar
 * title, attaches the card adapter to the pager and keeps the left and right arrows in step with
 * the page. XML_LOADED(String) only shows that string as a toast. Parceling keeps only
 * surveys_xml, so after a restore the context and views must be set again through init and load or
 * reset.
 */
package com.brilatra.IRIS.Surveys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.Misc.PagerIndicator.IRIS_RectPageIndicator;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.XmlDom;

public class IRIS_Survey_view implements Parcelable {
    private Context ctx;
    private View root_view;
    private Toolbar toolbar;
    private TextView toolbar_ttl;
    private Typeface tf_ttl;
    private View p_bar;
    private ImageButton b_lt;
    private ImageButton b_rt;

    private IRIS_Surveys_XML surveys_xml;
    private IRIS_Survey_item item = null;
    private ViewPager pager;
    private IRIS_RectPageIndicator indicator;
    private IRIS_Survey_adapter adapter;
    private String url;

    public IRIS_Survey_view(Context ctx, View root_view, String url) {
        this.url = url;
        init(ctx);
        load(root_view, this.url);
    }

    public void init(Context ctx) {
        this.ctx = ctx;
        tf_ttl = IRIS_Common.getFontFromRes(R.raw.myriad_b_c);
    }

    /**
     * Restores only surveys_xml; ctx, the views, the pager and the adapter stay null.
     */
    IRIS_Survey_view(Parcel in) {
        surveys_xml = in.readParcelable(IRIS_Surveys_XML.class.getClassLoader());
    }

    public static final Creator<IRIS_Survey_view> CREATOR = new Creator<IRIS_Survey_view>() {
        @Override
        public IRIS_Survey_view createFromParcel(Parcel in) {
            return new IRIS_Survey_view(in);
        }

        @Override
        public IRIS_Survey_view[] newArray(int size) {
            return new IRIS_Survey_view[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(surveys_xml, flags);
    }

    public IRIS_Surveys_XML get_surveys_xml() {
        return surveys_xml;
    }

    /**
     * reset runs before the IRIS_Surveys_XML is created, so the views are bound before init_xml
     * needs them. Any previous surveys_xml is replaced.
     */
    public void load(View root_view, String url) {
        this.url = url;
        reset(root_view);
        surveys_xml = new IRIS_Surveys_XML(this, this.url);
    }

    /**
     * Parsing must finish before init_xml reads the item from surveys_xml.
     */
    public void XML_LOADED(XmlDom xml) {
        surveys_xml.xml_parse_profile(xml);
        init_xml(surveys_xml);
    }

    public void XML_LOADED(String str) {
        Toast.makeText(IRIS_Application.getAppContext(), str , Toast.LENGTH_SHORT)
                .show();
    }

    public void set_menu(Menu menu) {}

    /**
     * ctx must be an AppCompatActivity because of the casts below, and init must already have run
     * so that tf_ttl is set.
     */
    public void reset(View root_view) {
        this.root_view = root_view;
        IRIS_preferences prefs = new IRIS_preferences();
        // toolbar
        this.toolbar = (Toolbar) this.root_view.findViewById(R.id.toolbar);
        this.toolbar.setBackgroundColor(prefs.get_app_bgColor());
        ((AppCompatActivity) ctx).setSupportActionBar(this.toolbar);
        ActionBar actionBar = ((AppCompatActivity) ctx).getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        // Home, logo and the built-in title are hidden; toolbar_ttl shows the title instead.
        actionBar.setDisplayShowTitleEnabled(false);

        // toolbar title
        this.toolbar_ttl = (TextView) this.root_view.findViewById(R.id.toolbar_ttl);
        this.toolbar_ttl.setTypeface(tf_ttl);
        this.toolbar_ttl.setTextColor(prefs.get_app_MenuTextColor());

        //content
        this.p_bar = this.root_view.findViewById(R.id.p_bar);
        this.b_lt = (ImageButton) this.root_view.findViewById(R.id.b_lt);
        IRIS_Common.set_background_drawable(this.b_lt, R.drawable.b_lt, prefs.get_app_MenuTextColor());
        this.b_rt = (ImageButton) this.root_view.findViewById(R.id.b_rt);
        IRIS_Common.set_background_drawable(this.b_rt, R.drawable.b_rt, prefs.get_app_MenuTextColor());
        // Both arrows start hidden, and only init_xml reveals them. That matters because the click
        // listeners use pager, which init_xml assigns.
        set_lt_rt(false, false);
        this.b_lt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                // Going left hides the keyboard after the move; going right hides it before.
                IRIS_Common.hide_keyboard((Activity) ctx);
            }
        });
        this.b_rt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IRIS_Common.hide_keyboard((Activity) ctx);
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        });
    }

    /**
     * The progress bar is hidden first so it also disappears on the two paths that close the
     * activity. A null surveys_xml or a null item finishes the activity.
     */
    public void init_xml(IRIS_Surveys_XML surveys_xml) {
        p_bar.setVisibility(View.GONE);
        if(surveys_xml == null) {
            ((Activity) ctx).finish();
            return;
        }

        item = surveys_xml.getItem();
        if(item == null) {
            ((Activity) ctx).finish();
            return;
        }

        IRIS_preferences_locale_XML prefs_locale_xml = new IRIS_preferences_locale_XML();
        this.toolbar_ttl.setText(prefs_locale_xml.get_loc("loc_survey_ends_on") + " " + item.getDateEndFormatted());

        pager = (ViewPager) root_view.findViewById(R.id.pager_survey);
        indicator = (IRIS_RectPageIndicator) root_view.findViewById(R.id.indicator_survey);

        // The adapter is created once and reused on later calls, and the pager receives it only if
        // it has no adapter yet.
        if(adapter == null)
            adapter = new IRIS_Survey_adapter(this.ctx, pager, item);
        if(pager.getAdapter() == null) {
            pager.setAdapter(adapter);
        }

        // A repeated load on the same pager replaces the listeners added by the last one.
        pager.clearOnPageChangeListeners();
        indicator.setViewPager(pager);
        // With 3 pages and current page 0, the result is left hidden and right shown. On page 2,
        // left is shown and right hidden. With a single page, both arrows are hidden.
        set_lt_rt(pager.getCurrentItem() > 0, pager.getCurrentItem() < adapter.getCount() - 1);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            // The arrows are recomputed on every page change, and the adapter is told the current
            // page changed.
            @Override
            public void onPageSelected(int position) {
                set_lt_rt(pager.getCurrentItem() > 0, pager.getCurrentItem() < adapter.getCount() - 1);
                adapter.update_current_page();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * INVISIBLE keeps each arrow's space in the layout, whereas GONE would let neighbouring views
     * shift.
     */
    public void set_lt_rt(boolean b_lt, boolean b_rt) {
        this.b_lt.setVisibility(b_lt ? View.VISIBLE : View.INVISIBLE);
        this.b_rt.setVisibility(b_rt ? View.VISIBLE : View.INVISIBLE);
    }

}
