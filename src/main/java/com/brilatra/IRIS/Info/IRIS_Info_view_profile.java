/*
 * Shows the detail screen for one info item. A constructor or load binds the views from a root
 * layout and starts an IRIS_Info_XML fetch for url. The XML_LOADED overloads then either parse the
 * result and fill the screen through init_xml, or show the error as a toast. The item field starts
 * as null and is filled by init_xml; the menu actions, the RSVP handlers and the image click all
 * read it, so they must not run before then. An RSVP choice is sent through
 * IRIS_Info_XML_confirmed_rsvp and comes back through CONFIRMED_RSVP_LOADED, which undoes the
 * local choice on failure.
 */
package com.brilatra.IRIS.Info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.brilatra.IRIS.Error.IRIS_Error;
import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.XmlDom;

import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("all")
public class IRIS_Info_view_profile implements Parcelable {
    /**
     * Info kind, checked with IRIS_Common.infoType and passed to IRIS_Info_XML; init_xml later
     * branches on the loaded item's own type instead.
     */
    private int type;
    private String url;
    private IRIS_Info_XML info_xml;
    private Menu action_bar = null;

    private IRIS_preferences_locale_XML pref_locale;
    private Context ctx;
    private Typeface tf_ttl, tf_txt;
    /**
     * The RSVP value as it was when init_xml ran, kept so get_rsvp_changed can tell whether the
     * user answered differently.
     */
    private int original_rsvp_type;

    //
    // controls
    //
    private Toolbar toolbar;
    private TextView toolbar_ttl, ttl, cal_date, cal_day, t_rsvp_ttl, t_rsvp_answer;
    private WebView wv;
    private ImageView iv_icon, iv_icon_top, iv_icon_clock, img, img_zoom, img_clock, clock_h, clock_m;
    private View p_bar, lay_date_time, lay_rsvp, clock_stripe, toolbar_shadow, p_rsvp_bar, lay_img, root_view;
    private View iv_video;
    private ImageButton b_rsvp_edit;
    private RadioButton r_rsvp_yes, r_rsvp_no, r_rsvp_maybe, rsvp_selected_button;
    private RadioGroup lay_rsvp_buttons;

    /**
     * Null until init_xml gets a non-null item from the parsed XML.
     */
    private IRIS_Info_item item = null;
    /**
     * Holds the outer instance so the anonymous listeners can pass it on as the callback target;
     * inside a listener, this would be the listener itself.
     */
    private Object handler = this;

    /**
     * Sets up the context and fonts but binds no views and starts no fetch, so load must be called
     * before anything touches the screen.
     */
    public IRIS_Info_view_profile(Context ctx, int type) {
        init(ctx);
        this.type = type;
        if (!IRIS_Common.infoType(this.type)) return;
    }

    /**
     * Assigns url before init so that load can reuse it; when infoType rejects the type, no views
     * are bound and nothing is fetched.
     */
    public IRIS_Info_view_profile(Context ctx, int type, View root_view, String url) {
        this.url = url;
        init(ctx);
        this.type = type;
        if (!IRIS_Common.infoType(this.type)) return;
        load(root_view, this.url);
    }

    /**
     * The menu can arrive before or after the item. While item is null, email and share stay
     * hidden; init_xml shows them again once the item is known.
     */
    public void set_menu(Menu action_bar) {
        this.action_bar = action_bar;
        IRIS_Common.actionbar_set_visible(this.action_bar, IRIS_Common.ACTIONBAR_REFRESH, true);
        // Email is offered only for the alert type and the two numeric types 101 and 102, the same
        // set that gets the date and clock panel in init_xml.
        IRIS_Common.actionbar_set_visible(this.action_bar, IRIS_Common.ACTIONBAR_EMAIL, (item != null && (item.getType() == IRIS_Common.INFO_TYPE_ALERTS || item.getType() == 101 || item.getType() == 102)));
        IRIS_Common.actionbar_set_visible(this.action_bar, IRIS_Common.ACTIONBAR_SHARE, (item != null && item.getType() == IRIS_Common.INFO_TYPE_NEWS));
    }

    /**
     * Loads the title font and the body font from raw resources; reset and init_xml apply them to
     * the views.
     */
    public void init(Context ctx) {
        this.ctx = ctx;
        pref_locale = new IRIS_preferences_locale_XML();
        tf_ttl = IRIS_Common.getFontFromRes(R.raw.myriad_b_c);
        tf_txt = IRIS_Common.getFontFromRes(R.raw.myriad_c);
    }

    public IRIS_Info_XML get_info_xml() {
        return info_xml;
    }

    /**
     * reset must bind the views before the fetch starts, because init_xml writes into them when
     * the data arrives.
     */
    public void load(View root_view, String url) {
        this.url = url;
        reset(root_view);
        info_xml = new IRIS_Info_XML(this, null, this.type, this.url, null);
    }

    /**
     * Parses into the info_xml built by load, so load must have run first. init_xml then reads the
     * item out of it.
     */
    public void XML_LOADED(XmlDom xml) {
        info_xml.xml_parse_profile(xml);
        init_xml(info_xml);
    }

    /**
     * On failure only a toast appears; item stays null and the progress bar is not hidden.
     */
    public void XML_LOADED(String error) {
        Toast.makeText(IRIS_Application.getAppContext(), error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds every view from root_view and sets its starting look. ctx must be an AppCompatActivity
     * because of the casts below. Panels that depend on data start hidden and are shown later by
     * init_xml.
     */
    public void reset(View root_view) {
        this.root_view = root_view;
        IRIS_preferences pref = new IRIS_preferences();
        //
        // toolbar
        //
        toolbar = (Toolbar) root_view.findViewById(R.id.toolbar);
        // The toolbar, the icon and the clock stripe take the app colour from preferences, so the
        // screen matches the user's theme.
        toolbar.setBackgroundColor(pref.get_app_bgColor());
        ((AppCompatActivity) ctx).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) ctx).getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar_ttl = (TextView) root_view.findViewById(R.id.toolbar_ttl);
        toolbar_ttl.setTypeface(tf_ttl);
        toolbar_ttl.setTextColor(pref.get_app_MenuTextColor());
        p_bar = root_view.findViewById(R.id.p_bar);
        lay_img = root_view.findViewById(R.id.lay_img);
        lay_img.setVisibility(View.GONE);
        img = (ImageView) root_view.findViewById(R.id.img);
        IRIS_Common.set_transition(lay_img);
        //
        // datetime
        //
        toolbar_shadow = root_view.findViewById(R.id.toolbar_shadow);
        iv_icon_top = (ImageView) root_view.findViewById(R.id.iv_icon_top);
        iv_icon_top.setBackgroundColor(pref.get_app_bgColor());
        iv_icon_top.setVisibility(View.GONE);
        iv_icon_clock = (ImageView) root_view.findViewById(R.id.iv_icon_clock);
        iv_video = root_view.findViewById(R.id.iv_video);
        iv_video.setVisibility(View.GONE);
        img_zoom = (ImageView) root_view.findViewById(R.id.img_zoom);
        lay_date_time = root_view.findViewById(R.id.lay_date_time);
        lay_date_time.setVisibility(View.GONE);
        ttl = (TextView) root_view.findViewById(R.id.ttl);
        ttl.setTypeface(tf_ttl);
        cal_date = (TextView) root_view.findViewById(R.id.cal_date);
        cal_date.setTypeface(tf_ttl);
        cal_date.setTextColor(pref.get_app_MenuTextColor());
        cal_day = (TextView) root_view.findViewById(R.id.cal_day);
        cal_day.setTypeface(tf_txt);
        cal_day.setTextColor(pref.get_app_MenuTextColor());
        clock_stripe = root_view.findViewById(R.id.clock_stripe);
        clock_stripe.setBackgroundColor(pref.get_app_bgColor());
        img_clock = (ImageView) root_view.findViewById(R.id.img_clock);
        clock_h = (ImageView) root_view.findViewById(R.id.clock_h);
        clock_m = (ImageView) root_view.findViewById(R.id.clock_m);
        //
        // rsvp
        //
        lay_rsvp = root_view.findViewById(R.id.lay_rsvp);
        // Runs before the RSVP child views are bound, which is fine because the hide branch
        // touches only lay_rsvp. On a first load item is null, so the panel is simply set to GONE.
        rsvp_show(false);
        t_rsvp_ttl = (TextView) root_view.findViewById(R.id.t_rsvp_ttl);
        t_rsvp_ttl.setTypeface(tf_ttl);
        b_rsvp_edit = (ImageButton) root_view.findViewById(R.id.b_rsvp_edit);
        r_rsvp_yes = (RadioButton) root_view.findViewById(R.id.r_rsvp_yes);
        r_rsvp_yes.setTypeface(tf_ttl);
        r_rsvp_no = (RadioButton) root_view.findViewById(R.id.r_rsvp_no);
        r_rsvp_no.setTypeface(tf_ttl);
        r_rsvp_maybe = (RadioButton) root_view.findViewById(R.id.r_rsvp_maybe);
        r_rsvp_maybe.setTypeface(tf_ttl);
        lay_rsvp_buttons = (RadioGroup) root_view.findViewById(R.id.lay_rsvp_buttons);
        t_rsvp_answer = (TextView) root_view.findViewById(R.id.t_rsvp_answer);
        t_rsvp_answer.setTypeface(tf_txt);
        p_rsvp_bar = root_view.findViewById(R.id.p_rsvp_bar);

        //----------------------------------
        // web view
        //----------------------------------
        wv = (WebView) root_view.findViewById(R.id.wv);
        wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Links tapped inside the body are handed to MyWebViewClient instead of loading inside the
        // WebView.
        wv.setWebViewClient(new MyWebViewClient());
        WebSettings settings = wv.getSettings();
        settings.setLoadWithOverviewMode(true);
        // With no wide viewport and a single-column layout, the body text wraps to the screen
        // width.
        settings.setUseWideViewPort(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    public void init_xml(IRIS_Info_XML ix) {
        // The progress bar is hidden first, so it also disappears when the activity closes for
        // missing data.
        p_bar.setVisibility(View.GONE);
        if (ix == null) {
            ((Activity) ctx).finish();
            return;
        }

        item = ix.getItem();
        if (item == null) {
            ((Activity) ctx).finish();
            return;
        }
        lay_img.setOnClickListener(on_img_click_listener);

        // News uses the top icon but keeps it hidden and shows the publish date in the toolbar.
        // The other three types show the event date and may show the clock panel.
        switch (item.getType()) {
            case IRIS_Common.INFO_TYPE_NEWS:// note
                iv_icon = iv_icon_top;
                iv_icon.setVisibility(View.GONE);
                toolbar_ttl.setText(item.getDateFormatted());
                break;
            case 101: // urgent
            case 102: // security
            case IRIS_Common.INFO_TYPE_ALERTS: // event
            {
                toolbar_shadow.setVisibility(View.GONE);
                // Any value other than 1 triggers a read confirmation for this url each time the
                // item is shown.
                if (item.getConfirmed() != 1) new IRIS_Info_XML_confirmed_read(this.url);

                toolbar_ttl.setText(item.getEventDateFormatted());
                // calc ACTUAL date and time
                Date actual_date = item.getEventDate();
                Date production_date = item.getDate();
                // With no event date, the publish date is used, which makes the equality check
                // below true and picks the plain note layout.
                if (actual_date == null) {
                    actual_date = production_date;
                }
                Calendar c = Calendar.getInstance();
                c.setTime(actual_date);
                int hour;
                // An event date that differs from the publish date switches the layout to the date
                // panel with the animated clock.
                if (actual_date.equals(production_date)) {
                    // NOTE
                    lay_date_time.setVisibility(View.GONE);
                    iv_icon = iv_icon_top;

                    iv_icon_top.setVisibility(View.VISIBLE);
                } else {
                    // EVENT
                    lay_date_time.setVisibility(View.VISIBLE);
                    iv_icon = iv_icon_clock;
                    String[] loc = pref_locale.get_loc("loc_weekdays").split(",");
                    // The localized weekday list is comma separated and indexed by DAY_OF_WEEK
                    // minus 1. Sunday (1) maps to index 0, so the list must start with Sunday and
                    // hold seven names.
                    cal_day.setText(loc[c.get(Calendar.DAY_OF_WEEK) - 1]);
                    cal_date.setText(item.getEventDateFormatted());
                    img_clock.setImageResource(R.drawable.clock_bgr);

                    float r_h, r_m;
                    float pivot = 0.5f;
                    // HOUR is already 0 to 11, and the modulo keeps it in that range.
                    hour = c.get(Calendar.HOUR) % 12;

                    // The dial takes 30 degrees per hour and 6 per minute. At 3:45, r_h is 90 and
                    // r_m is 270; since 270 is over 180, r_h becomes 105. At exactly :30, r_m is
                    // 180 and the hour hand gets no half step.
                    r_h = hour * 30;
                    r_m = 6 * c.get(Calendar.MINUTE);

                    if (r_m > 180) {
                        r_h = r_h + 15;
                    }
                    // Pivot 0.5 on both axes turns each hand around its own centre, and fillAfter
                    // keeps it at the final angle once the animation ends.
                    Animation r = new RotateAnimation(0, r_h, Animation.RELATIVE_TO_SELF, pivot, Animation.RELATIVE_TO_SELF, pivot);
                    r.setDuration(1000);
                    r.setFillAfter(true);
                    clock_h.setAnimation(r);

                    r = new RotateAnimation(0, r_m, Animation.RELATIVE_TO_SELF, pivot, Animation.RELATIVE_TO_SELF, pivot);
                    r.setDuration(2000);
                    r.setFillAfter(true);
                    clock_m.setAnimation(r);
                }
                iv_icon.setVisibility(View.VISIBLE);
                // Levels 1 to 3 colour the icon green, yellow or red; any other level leaves its
                // background as it was.
                switch (item.getLevel()) {
                    case 1:
                        iv_icon.setBackgroundColor(iv_icon.getResources().getColor(R.color.irisena_green));
                        break;
                    case 2:
                        iv_icon.setBackgroundColor(iv_icon.getResources().getColor(R.color.irisena_yellow));
                        break;
                    case 3:
                        iv_icon.setBackgroundColor(iv_icon.getResources().getColor(R.color.irisena_red));
                        break;
                }
            }
            break;
        }
        String icon = item.getIcon();
        String img = item.getImg();
        // The image layer appears when either icon or img is set, but only img is passed to Glide.
        if (IRIS_ParseStr.string_exists(icon) || IRIS_ParseStr.string_exists(img)) {
            lay_img.setVisibility(View.VISIBLE);
            Glide.with(ctx).load(img).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.img);
            // A video hides the zoom hint and shows the play marker; tapping the layer then opens
            // the player in on_img_click_listener.
            if (IRIS_ParseStr.string_exists(item.getVideo())) {
                img_zoom.setVisibility(View.GONE);
                iv_video.setVisibility(View.VISIBLE);
            } else {
                iv_video.setVisibility(View.GONE);
            }
        }

        ttl.setText(item.getTtl());

        // Wraps the item text in an HTML page whose @font-face points at the local copy of the
        // body font. The text goes into the body unescaped, so it is rendered as HTML.
        String data = "<html><head><style type=\"text/css\">@font-face {font-family: Myriad;src: url(\"file:///" +
                IRIS_Common.get_fonts_path(R.raw.myriad_c) +
                "\")}body {font-family: Myriad;font-size: x-large;text-align: justify;}</style></head><body>";
        data += item.getTxt();
        data += "</body></html>";
        wv.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        // Menu visibility is set again here because set_menu may have run while item was still
        // null.
        IRIS_Common.actionbar_set_visible(action_bar, IRIS_Common.ACTIONBAR_REFRESH, true);
        switch (item.getType()) {
            case IRIS_Common.INFO_TYPE_NEWS: // note
                IRIS_Common.actionbar_set_visible(action_bar, IRIS_Common.ACTIONBAR_SHARE, true);
                break;
            case IRIS_Common.INFO_TYPE_ALERTS: // event
            case 101: // urgent
            case 102: // security
                IRIS_Common.actionbar_set_visible(action_bar, IRIS_Common.ACTIONBAR_EMAIL, true);
                break;
        }
        // Each radio button's tag holds its RSVP constant. get_rsvp_answer finds a button by that
        // tag, and on_item_click_listener parses the tag back into the answer value.
        if (item.getRsvpExists()) {
            original_rsvp_type = item.getRsvpType();
            t_rsvp_ttl.setText(item.getRsvpTtl());
            b_rsvp_edit.setOnClickListener(on_edit_click_listener);
            t_rsvp_answer.setOnClickListener(on_edit_click_listener);

            r_rsvp_yes.setText(pref_locale.get_loc("loc_rsvp_yes"));
            r_rsvp_yes.setTag(IRIS_Common.RSVP_YES);
            r_rsvp_yes.setOnClickListener(on_item_click_listener);

            r_rsvp_no.setText(pref_locale.get_loc("loc_rsvp_no"));
            r_rsvp_no.setTag(IRIS_Common.RSVP_NO);
            r_rsvp_no.setOnClickListener(on_item_click_listener);

            r_rsvp_maybe.setText(pref_locale.get_loc("loc_rsvp_maybe"));
            r_rsvp_maybe.setTag(IRIS_Common.RSVP_MAYBE);
            r_rsvp_maybe.setOnClickListener(on_item_click_listener);

            // The panel slides in one second later on the current thread's looper; rsvp_show(true)
            // then picks buttons or the saved answer.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    rsvp_show(true);
                }
            }, 1000);
        }
    }

    /**
     * Returns -1 when the item has no RSVP. It reads item, so it must not be called before
     * init_xml has loaded one.
     */
    public int get_rsvp_type() {
        if (item.getRsvpExists()) {
            return item.getRsvpType();
        }
        return -1;
    }

    /**
     * Compares the current answer against the snapshot from init_xml; any answer that was sent and
     * not rolled back counts as a change.
     */
    public boolean get_rsvp_changed() {
        return item.getRsvpType() != original_rsvp_type;
    }

    public void email_clicked() {
        // The recipient is left empty. The body is the item date, a <br> break and the item text.
        IRIS_Common.send_email(ctx, "", item.getTtl(), item.getDateFormatted() + "<br>" + item.getTxt());
    }

    public void share_clicked() {
        share_all(item.getHtmlUrl());
    }

    /**
     * Sends the item's web address as plain text to whichever app the user picks. A failure to
     * start the chooser is reported to the server instead of escaping.
     */
    private void share_all(String url) {
        Intent intent_share = ShareCompat.IntentBuilder.from((Activity) ctx)
                .setType("text/plain")
                .setText(url)
                .getIntent();
        try {
            ctx.startActivity(intent_share);
        } catch (Exception ex) {
            IRIS_ParseStr.error_to_server(ex.toString());
        }
    }

    public void CONFIRMED_RSVP_LOADED(XmlDom xml) {
        IRIS_Error err = new IRIS_Error(xml);
        // When IRIS_Error reports a problem, the optimistic answer is cleared so the buttons come
        // back. Both paths re-show the panel, which also hides the RSVP progress bar.
        if (err.toast()) {
            item.clearRsvpType();
            rsvp_show(true);
            return;
        }
        rsvp_show(true);
    }

    /**
     * Transport failure: the toast shows the message, the optimistic answer is undone, and the
     * panel returns to the unanswered buttons.
     */
    public void CONFIRMED_RSVP_LOADED(String error) {
        Toast.makeText(IRIS_Application.getAppContext(), error, Toast.LENGTH_SHORT).show();
        item.clearRsvpType();
        rsvp_show(true);
    }

    // ----------------------------------------------------------------------------------------------------------
    // --------------------------------------------- RSVP METHODS ---------------------------------------------
    // ----------------------------------------------------------------------------------------------------------
    private void rsvp_show(Boolean show) {
        // if show == false, hide rsvp
        // if show == true, show rsvp with the buttons or the current answer
        if (!show) {
            // Once an item with RSVP is loaded, hiding only plays the slide-out animation and
            // leaves the visibility as it is.
            if (item != null && item.getRsvpExists()) {
                rsvp_out();
            } else {
                lay_rsvp.setVisibility(View.GONE);
            }
            return;
        }
        // The slide-in plays only when coming from GONE, so showing the panel again after an
        // answer does not replay it.
        if (lay_rsvp.getVisibility() == View.GONE) {
            rsvp_in();
        }
        lay_rsvp.setVisibility(View.VISIBLE);

        // Hiding the progress bar here ends the waiting state that rsvp_show_bar started.
        p_rsvp_bar.setVisibility(View.INVISIBLE);
        if (item.getRsvpType() == IRIS_Common.RSVP_NO_ANSWER) {
            lay_rsvp_buttons.setVisibility(View.VISIBLE);
            t_rsvp_answer.setText("");
            t_rsvp_answer.setVisibility(View.INVISIBLE);
            b_rsvp_edit.setVisibility(View.INVISIBLE);

        } else {
            lay_rsvp_buttons.setVisibility(View.INVISIBLE);
            // Besides the text, this call sets rsvp_selected_button, which the block below depends
            // on.
            String answer = get_rsvp_answer();
            t_rsvp_answer.setText(answer);
            t_rsvp_answer.setVisibility(View.VISIBLE);
            if (rsvp_selected_button != null) {

                // Checking the matching radio button keeps the group in step, so editing starts
                // from the current answer.
                lay_rsvp_buttons.check(rsvp_selected_button.getId());
                int clr_txt, clr_bgr;
                Resources r = ctx.getResources();
                clr_txt = r.getColor(R.color.colorText);
                clr_bgr = r.getColor(R.color.colorTextInvert);
                // Yes and no get the inverted text colour on green or red; maybe keeps the normal
                // text colour on yellow. The edit icon is tinted to match.
                switch ((int) rsvp_selected_button.getTag()) {

                    case IRIS_Common.RSVP_YES:
                        t_rsvp_answer.setBackgroundResource(R.drawable.bgr_color_green);
                        t_rsvp_answer.setTextColor(clr_bgr);
                        b_rsvp_edit.setImageDrawable(IRIS_Common.get_icon_drawable(R.drawable.ic_mode_edit_off_black_24dp, clr_bgr));
                        break;
                    case IRIS_Common.RSVP_NO:
                        t_rsvp_answer.setBackgroundResource(R.drawable.bgr_color_red);
                        t_rsvp_answer.setTextColor(clr_bgr);
                        b_rsvp_edit.setImageDrawable(IRIS_Common.get_icon_drawable(R.drawable.ic_mode_edit_off_black_24dp, clr_bgr));
                        break;
                    case IRIS_Common.RSVP_MAYBE:
                        t_rsvp_answer.setBackgroundResource(R.drawable.bgr_color_yellow);
                        t_rsvp_answer.setTextColor(clr_txt);
                        b_rsvp_edit.setImageDrawable(IRIS_Common.get_icon_drawable(R.drawable.ic_mode_edit_off_black_24dp, clr_txt));
                        break;
                }
            }
            b_rsvp_edit.setVisibility(View.VISIBLE);
        }
    }

    private String get_rsvp_answer() {
        // findViewWithTag matches by equals, so the boxed RSVP type finds the button whose Integer
        // tag has the same value. With no answer or an unknown value, nothing matches and the
        // result is an empty string.
        rsvp_selected_button = (RadioButton) root_view.findViewWithTag(item.getRsvpType());
        if (rsvp_selected_button == null) {
            return "";
        } else {
            return pref_locale.get_loc("loc_rsvp_my_answer") + " " + rsvp_selected_button.getText().toString();
        }

    }

    /**
     * Waiting state while an answer is being sent: progress bar on, buttons and answer text
     * hidden.
     */
    private void rsvp_show_bar() {
        p_rsvp_bar.setVisibility(View.VISIBLE);
        lay_rsvp_buttons.setVisibility(View.INVISIBLE);
        t_rsvp_answer.setText("");
        t_rsvp_answer.setVisibility(View.INVISIBLE);
    }

    private Animation rsvp_in() {
        // Moves the panel on Y from one full height below its place up to its place, so it slides
        // up into view.
        Animation s = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, (1.0f), Animation.RELATIVE_TO_SELF, (0.0f));
        s.setDuration(IRIS_Common.ANI_DURATION);
        s.setInterpolator(new AccelerateInterpolator());
        lay_rsvp.setAnimation(s);
        lay_rsvp.startAnimation(s);
        return s;
    }

    private Animation rsvp_out() {
        // The reverse of rsvp_in: the panel slides down by its own height, from its place to below
        // it.
        Animation s = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, (1.0f));
        s.setDuration(IRIS_Common.ANI_DURATION);
        s.setInterpolator(new AccelerateInterpolator());
        lay_rsvp.setAnimation(s);
        lay_rsvp.startAnimation(s);
        return s;
    }
    // ----------------------------------------------------------------------------------------------------------

    private View.OnClickListener on_item_click_listener = new View.OnClickListener() {
        public void onClick(View view) {
            // Reads the answer value back from the tag; a tag that cannot be parsed falls back to
            // RSVP_NO_ANSWER.
            int rsvp_type = IRIS_ParseStr.string_parse_int(view.getTag().toString(), IRIS_Common.RSVP_NO_ANSWER, handler.getClass().toString(), "getTag");
            // The answer is stored before the server replies; the CONFIRMED_RSVP_LOADED error
            // paths clear it again.
            item.setRsvpType(rsvp_type);
            rsvp_show_bar();
            // The answer goes to the server as an rsvp_response parameter on the item url, and the
            // reply is routed by name to CONFIRMED_RSVP_LOADED on handler.
            String rsvp_url = IRIS_Common.url_append(url, "rsvp_response", rsvp_type);
            new IRIS_Info_XML_confirmed_rsvp(handler, rsvp_url, "CONFIRMED_RSVP_LOADED");
        }
    };

    private View.OnClickListener on_edit_click_listener = new View.OnClickListener() {
        // Reopens the radio buttons over an existing answer, hiding the answer text and the edit
        // button until a new choice is made.
        public void onClick(View view) {
            lay_rsvp.setVisibility(View.VISIBLE);
            p_rsvp_bar.setVisibility(View.INVISIBLE);
            lay_rsvp_buttons.setVisibility(View.VISIBLE);
            t_rsvp_answer.setText("");
            t_rsvp_answer.setVisibility(View.INVISIBLE);
            b_rsvp_edit.setVisibility(View.INVISIBLE);
            // Called only for its side effect of setting rsvp_selected_button; the returned text
            // is not used.
            get_rsvp_answer();
            if (rsvp_selected_button != null) {
                lay_rsvp_buttons.check(rsvp_selected_button.getId());
            }
        }
    };

    private View.OnClickListener on_img_click_listener = new View.OnClickListener() {
        public void onClick(View view) {
            Intent intent;
            // A video opens the YouTube standalone player at 0 ms with autoplay and without
            // lightbox mode. Otherwise an app-specific MEDIA action receives the image address as
            // an extra.
            if (IRIS_ParseStr.string_exists(item.getVideo())) {
                IRIS_preferences pref = new IRIS_preferences();
                String google_api_key = pref.getGoogleApiKeyAndroidApps();
                intent = YouTubeStandalonePlayer.createVideoIntent((Activity) ctx, google_api_key, item.getVideo(), 0, true, false);
            } else {
                intent = new Intent();
                intent.setAction(ctx.getPackageName() + ".MEDIA");
                intent.putExtra("image", item.getImg());
            }
            // Starting only when something can handle the intent keeps a missing player or viewer
            // from throwing.
            if (IRIS_Common.canResolveIntent(intent)) {
                ctx.startActivity(intent);
            }
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the read order in the Parcel constructor: type, then url, then
        // info_xml.
        out.writeInt(type);
        out.writeString(url);
        out.writeParcelable(info_xml, flags);
    }

    /**
     * Only type, url and info_xml travel through the parcel. ctx, item and every view are null
     * afterwards, so init and reset must run before any method touching them.
     */
    IRIS_Info_view_profile(Parcel in) {
        type = in.readInt();
        url = in.readString();
        info_xml = in.readParcelable(IRIS_Info_XML.class.getClassLoader());
    }

    /**
     * Lets the platform rebuild instances from a Parcel through the package-private Parcel
     * constructor.
     */
    public static final Creator<IRIS_Info_view_profile> CREATOR
            = new Creator<IRIS_Info_view_profile>() {
        public IRIS_Info_view_profile createFromParcel(Parcel in) {
            return new IRIS_Info_view_profile(in);
        }

        public IRIS_Info_view_profile[] newArray(int size) {
            return new IRIS_Info_view_profile[size];
        }
    };

    /**
     * Every link in the body opens through ACTION_VIEW in another app; returning true stops the
     * WebView from loading it itself.
     */
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            ctx.startActivity(i);
            return true;
        }
    }
}
