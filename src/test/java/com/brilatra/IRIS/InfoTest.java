/*
 * Exercises the info screens in Robolectric against the backend from BackendTestBase: the news
 * grid or list, the alerts list and an item's detail activity. It also tests a few rules of the
 * item, parser and adapter classes directly. Static helpers find the fragment in the menu's main
 * container, tap drawer entries, wait for a grid or list that holds items, tap rows by item id and
 * follow the detail a tap starts. GalleryTest reuses current and open-style helpers, and this
 * class reuses its touch builder. Results are checked on screen, in the backend's XML state
 * through XPath queries, and through hit counts on its endpoints.
 */
package com.brilatra.IRIS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatra.IRIS.Info.IRIS_Info_adapter;
import com.brilatra.IRIS.Info.IRIS_Info_item;
import com.brilatra.IRIS.Menu.IRIS_Menu_item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

public class InfoTest extends BackendTestBase {

    /**
     * Set by login and used by the tests that call it. The static helpers take the menu as a
     * parameter instead.
     */
    private ACT_Menu menu;

    static Fragment current(ACT_Menu menu) {
        // Gives null until a fragment sits in R.id.fragment_main, which is why callers wait on it.
        return menu.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
    }

    /** Logs anna in and returns her first screen, the news. */
    private View login() {
        menu = login_to_menu("anna@example.com", "anna123");
        assertTrue(waitFor(() -> current(menu) != null && current(menu).getView() != null));
        return current(menu).getView();
    }

    /** Taps the drawer entry with that title and waits for its new screen. */
    static View open(ACT_Menu menu, String ttl) {
        // The old fragment is kept so the wait can tell a new screen apart. Reopening the screen
        // already shown therefore needs a new fragment instance.
        Fragment before = current(menu);
        ListView drawer = menu.findViewById(R.id.drawer_lv);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++)
            if (((IRIS_Menu_item) drawer.getAdapter().getItem(i)).getTtl().equals(ttl)) drawer.performItemClick(drawer.getChildAt(i), i, i);
        assertTrue(waitFor(() -> current(menu) != before && current(menu).getView() != null));
        return current(menu).getView();
    }

    /** The grid or the list the view shows, once it holds items. */
    static AbsListView list(View v) {
        AbsListView[] l = new AbsListView[1];
        assertTrue(waitFor(() -> {
            View gv = v.findViewById(R.id.gv);
            // A visible grid wins; otherwise the view with id lv is taken, so a screen whose grid
            // is GONE gives its list. The array carries the result out of the lambda.
            l[0] = (AbsListView) (gv != null && gv.getVisibility() == View.VISIBLE ? gv : v.findViewById(R.id.lv));
            return l[0].getAdapter() != null && l[0].getAdapter().getCount() > 0;
        }));
        return l[0];
    }

    private static int position(AbsListView l, long id) {
        // A linear search by adapter item id. The AssertionError fails the test and names the
        // missing id.
        for (int i = 0; i < l.getAdapter().getCount(); i++) if (l.getAdapter().getItemId(i) == id) return i;
        throw new AssertionError("no item " + id);
    }

    /** The row of that item as the list's adapter draws it. */
    static View row(AbsListView l, long id) {
        // Builds a fresh row from the adapter, not the laid-out child, so it shows the adapter's
        // current data even when the row is off screen.
        return l.getAdapter().getView(position(l, id), null, l);
    }

    private static void tap(AbsListView l, long id) {
        int p = position(l, id);
        // Children are indexed from the first visible position. If the row for p is not laid out,
        // a freshly built row is clicked in its place.
        View v = l.getChildAt(p - l.getFirstVisiblePosition());
        l.performItemClick(v != null ? v : row(l, id), p, id);
    }

    /** Taps the item and opens the detail it starts; req, if given, gets the start intent. */
    static ACT_Info_profile detail(ACT_Menu menu, AbsListView l, long id, Intent[] req) {
        tap(l, id);
        // peek leaves the intent queued so follow can still take it, while req keeps it so a
        // result can be delivered later.
        if (req != null) req[0] = shadowOf(menu).peekNextStartedActivity();
        ACT_Info_profile p = follow(menu, ACT_Info_profile.class);
        // A non-empty title is taken as the sign that the detail has loaded.
        assertTrue(waitFor(() -> text(p, R.id.ttl).length() > 0));
        return p;
    }

    private ACT_Info_profile detail(AbsListView l, long id) {
        return detail(menu, l, id, null);
    }

    static Menu options(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    private static Object font(View row) {
        // Read and unread rows are told apart by comparing typeface objects for identity.
        return ((TextView) row.findViewById(R.id.t_ttl)).getTypeface();
    }

    private static String body(Activity p) {
        // The detail's text is whatever the WebView was last given through loadDataWithBaseURL.
        return shadowOf((WebView) p.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data;
    }

    static void idle_for(int ms) {
        // Advances the main looper's clock by ms milliseconds, running everything posted to be due
        // by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // ---- news ----

    @Test
    public void news_switch_between_grid_and_list_and_the_choice_is_kept() {
        // News opens as a grid, and option 5's title offers the list view.
        assertTrue(list(login()) instanceof GridView);
        Menu m = options(menu);
        assertEquals(loc("loc_list_action"), m.findItem(5).getTitle());

        // After the switch the same option offers the grid.
        m.performIdentifierAction(5, 0);
        assertTrue(list(current(menu).getView()) instanceof ListView);
        assertEquals(loc("loc_grid_action"), m.findItem(5).getTitle());

        // Reopening news from the drawer still shows a list, so the choice outlives the fragment.
        assertTrue(list(open(menu, "News")) instanceof ListView);
        assertEquals(loc("loc_grid_action"), options(menu).findItem(5).getTitle());
    }

    @Test
    public void news_scrolled_to_the_end_loads_pages_until_an_empty_one() {
        AbsListView l = list(login());
        // The total is read from the backend's data rather than fixed.
        int all = Integer.parseInt(backend.query("count(//news/item)"));
        assertEquals(10, l.getAdapter().getCount());

        l.setSelection(9);
        assertTrue(waitFor(() -> l.getAdapter().getCount() == all));
        l.setSelection(all - 1); // asks for the next page: empty
        // Three hits: the first page, the second page and the empty one.
        assertTrue(waitFor(() -> backend.hits("news") == 3));
        settle();

        // After the empty page, scrolling away and back to the end fetches nothing more, and the
        // count stays at the total.
        l.setSelection(0);
        l.setSelection(all - 1);
        settle();
        assertEquals(3, backend.hits("news"));
        assertEquals(all, l.getAdapter().getCount());
    }

    @Test
    public void news_refresh_reloads_the_first_page() {
        View news = login();
        AbsListView l = list(news);
        l.setSelection(9);
        assertTrue(waitFor(() -> l.getAdapter().getCount() > 10));

        // Option 0 refreshes. The count falls back to ten, and the same view object shows the
        // fragment was kept.
        options(menu).performIdentifierAction(0, 0);
        assertTrue(waitFor(() -> l.getAdapter().getCount() == 10));
        assertSame(news, current(menu).getView());
    }

    // ---- alerts ----

    @Test
    public void alerts_show_their_level_colour_and_unread_ones_apart() {
        login();
        AbsListView l = list(open(menu, "Alerts"));

        // Each row's level colour is the icon's ColorDrawable background: red for 203, yellow for
        // 204.
        int red = menu.getResources().getColor(R.color.irisena_red), yellow = menu.getResources().getColor(R.color.irisena_yellow);
        assertEquals(red, ((ColorDrawable) row(l, 203).findViewById(R.id.iv_icon).getBackground()).getColor());
        assertEquals(yellow, ((ColorDrawable) row(l, 204).findViewById(R.id.iv_icon).getBackground()).getColor());
        // 203 and 201 are unread, 204 and 206 read
        assertSame(font(row(l, 203)), font(row(l, 201)));
        assertSame(font(row(l, 204)), font(row(l, 206)));
        // Unread rows use a different typeface from read rows.
        assertNotSame(font(row(l, 203)), font(row(l, 204)));
    }

    @Test
    public void alerts_are_a_list_while_news_is_a_grid() {
        View news = login();
        // On news, list gives the grid. On alerts the grid is GONE, so list falls through to lv.
        assertSame(news.findViewById(R.id.gv), list(news));
        View alerts = open(menu, "Alerts");
        assertSame(alerts.findViewById(R.id.lv), list(alerts));
        assertEquals(View.GONE, alerts.findViewById(R.id.gv).getVisibility());
    }

    @Test
    public void alerts_selected_in_select_mode_are_deleted_after_confirmation() {
        login();
        AbsListView l = list(open(menu, "Alerts"));
        int all = l.getAdapter().getCount();
        Menu m = options(menu);
        // Option 1 stays hidden until something is selected.
        assertFalse(m.findItem(1).isVisible());

        // Option 2 enters select mode, where a tap marks a row and makes its i_lt view visible.
        m.performIdentifierAction(2, 0);
        tap(l, 203);
        tap(l, 206);
        assertEquals(View.VISIBLE, row(l, 203).findViewById(R.id.i_lt).getVisibility());
        assertTrue(m.findItem(1).isVisible());

        // The first confirmation is declined, so the count must stay as it was.
        m.performIdentifierAction(1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(loc("loc_alert_delete_confirmation"), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(all, l.getAdapter().getCount());

        m.performIdentifierAction(1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming deletes both alerts. The backend sets a deleted attribute on each, and only
        // two are set, so no other alert was touched.
        assertTrue(waitFor(() -> l.getAdapter().getCount() == all - 2));
        assertEquals("1", backend.query("//user[@id='1']/inbox[@id='203']/@deleted"));
        assertEquals("1", backend.query("//user[@id='1']/inbox[@id='206']/@deleted"));
        assertEquals("2", backend.query("count(//user[@id='1']/inbox[@deleted])"));
        // Option 1 hides again once the selection is gone.
        assertFalse(m.findItem(1).isVisible());
    }

    // ---- an item's detail ----

    @Test
    public void an_unread_event_opens_with_its_clock_image_and_text_and_is_marked_read() {
        login();
        AbsListView l = list(open(menu, "Alerts"));
        ACT_Info_profile p = detail(l, 201);

        assertEquals("Winter dinner", text(p, R.id.ttl));
        assertTrue(shown(p, R.id.lay_date_time));
        // An event shows its date and weekday in the clock panel.
        assertEquals("18 Dec 2026 - 19:00", text(p, R.id.cal_date));
        assertEquals("Friday", text(p, R.id.cal_day));
        assertTrue(body(p).contains(backend.query("//alerts/item[@id='201']/txt")));
        assertTrue(waitFor(() -> ((ImageView) p.findViewById(R.id.img)).getDrawable() != null));
        // Opening the detail marks 201 read on the backend, and its row then shares read row 204's
        // typeface.
        assertTrue(waitFor(() -> "1".equals(backend.query("//user[@id='1']/inbox[@id='201']/@read"))));
        assertTrue(waitFor(() -> font(row(l, 204)) == font(row(l, 201))));
    }

    @Test
    public void an_rsvp_is_answered_changed_and_shown_in_the_alerts_list() {
        login();
        AbsListView l = list(open(menu, "Alerts"));
        Intent[] req = new Intent[1];
        ACT_Info_profile p = detail(menu, l, 201, req);
        idle_for(1000); // the answer panel slides in after a second
        assertTrue(shown(p, R.id.lay_rsvp_buttons));

        // The answers are stored as codes: no is "0", maybe is "2" and yes is "1".
        p.findViewById(R.id.r_rsvp_no).performClick();
        assertTrue(waitFor(() -> text(p, R.id.t_rsvp_answer).equals(loc("loc_rsvp_my_answer") + " " + loc("loc_rsvp_no"))));
        assertEquals("0", backend.query("//user[@id='1']/inbox[@id='201']/@rsvp"));

        // Edit brings the buttons back so the answer can be changed.
        p.findViewById(R.id.b_rsvp_edit).performClick();
        assertTrue(shown(p, R.id.lay_rsvp_buttons));
        p.findViewById(R.id.r_rsvp_maybe).performClick();
        assertTrue(waitFor(() -> text(p, R.id.t_rsvp_answer).equals(loc("loc_rsvp_my_answer") + " " + loc("loc_rsvp_maybe"))));
        assertEquals("2", backend.query("//user[@id='1']/inbox[@id='201']/@rsvp"));

        p.onBackPressed();
        // The result set by the back press is delivered to the menu by hand with the start intent,
        // and the row shows the answer without a reload.
        shadowOf(menu).receiveResult(req[0], shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals(loc("loc_rsvp_maybe"), ((TextView) row(l, 201).findViewById(R.id.t_rsvp)).getText().toString());

        options(menu).performIdentifierAction(0, 0); // the answer comes back while a refresh is under way
        // The same result is delivered again during the refresh. Row 201 must still show maybe
        // once the reload ends.
        shadowOf(menu).receiveResult(req[0], shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertTrue(waitFor(() -> loc("loc_rsvp_maybe").equals(((TextView) row(l, 201).findViewById(R.id.t_rsvp)).getText().toString())));
    }

    @Test
    public void a_detail_or_a_survey_started_without_its_address_closes() {
        // Each activity, built with an empty intent, is finishing by the end of setup.
        assertTrue(Robolectric.buildActivity(ACT_Info_profile.class, new Intent()).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ACT_Survey_profile.class, new Intent()).setup().get().isFinishing());
    }

    @Test
    public void a_reply_declared_in_another_encoding_and_a_time_after_midnight_read_as_sent() throws Exception {
        // The prolog declares ISO-8859-1 while the Java string holds the accented character. It
        // must come back unchanged.
        XmlDom dom = new XmlDom("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><info_item><ttl>Caf\u00e9 night</ttl></info_item>");
        assertEquals("Caf\u00e9 night", dom.text("ttl"));
        // A time of 00:30 is formatted back as 00:30 on the same day.
        assertEquals("18 Dec 2026 - 00:30", IRIS_ParseStr.datetime_to_string(IRIS_ParseStr.string_parse_date("2026-12-18T00:30:00", null, "", "")));
    }

    @Test
    public void a_detail_restored_after_its_process_ended_answers_and_reloads() {
        login();
        Intent[] req = new Intent[1];
        ACT_Info_profile p = detail(menu, list(open(menu, "Alerts")), 201, req);
        Bundle saved = new Bundle();
        p.onSaveInstanceState(saved);
        Parcel parcel = Parcel.obtain(); // as Android keeps it while the process is gone
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        // A fresh detail is built from the parcelled state and the same start intent, and shows
        // the title without going through the list.
        ACT_Info_profile r = Robolectric.buildActivity(ACT_Info_profile.class, req[0])
                .setup(parcel.readBundle(ACT_Info_profile.class.getClassLoader())).get();
        assertEquals("Winter dinner", text(r, R.id.ttl));

        // After a second the answer panel is in place, and yes is stored as "1".
        idle_for(1000);
        r.findViewById(R.id.r_rsvp_yes).performClick();
        assertTrue(waitFor(() -> "1".equals(backend.query("//user[@id='1']/inbox[@id='201']/@rsvp"))));
        // Option 0 on the restored detail must fetch the alerts endpoint once more.
        int loads = backend.hits("alerts");
        options(r).performIdentifierAction(0, 0);
        assertTrue(waitFor(() -> backend.hits("alerts") == loads + 1));
    }

    @Test
    public void an_alert_is_emailed_through_the_send_to_chooser() {
        login();
        ACT_Info_profile p = detail(list(open(menu, "Alerts")), 203);
        assertEquals("10 Dec 2026 - 07:30", text(p, R.id.toolbar_ttl)); // no event: dated by its date
        // Option 4 is hidden for an alert; for news, option 3 is hidden instead.
        assertFalse(options(p).findItem(4).isVisible());

        // Option 3 wraps a mailto SENDTO intent in a chooser, with the title as subject and the
        // alert's text in the body.
        options(p).performIdentifierAction(3, 0);
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Pool closed today", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(backend.query("//alerts/item[@id='203']/txt")));
    }

    @Test
    public void a_news_item_shares_a_link_to_its_page() throws Exception {
        ACT_Info_profile p = detail(list(login()), 111);
        assertEquals("14 Dec 2026 - 11:00", text(p, R.id.toolbar_ttl));
        assertFalse(options(p).findItem(3).isVisible());

        // Option 4 sends plain text that is a URL. Opening it against the backend must return the
        // news item's page.
        options(p).performIdentifierAction(4, 0);
        Intent share = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        try (InputStream in = new URL(share.getStringExtra(Intent.EXTRA_TEXT)).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<title>New members' evening</title>"));
        }
    }

    @Test
    public void the_image_opens_full_screen_and_zooms_with_two_fingers() {
        login();
        ACT_Info_profile p = detail(list(open(menu, "Alerts")), 201);
        p.findViewById(R.id.lay_img).performClick();
        Intent media = shadowOf(p).getNextStartedActivity();
        // The image tap starts an implicit intent whose action is the package name plus ".MEDIA",
        // which must resolve to ACT_Media.
        assertEquals(p.getPackageName() + ".MEDIA", media.getAction());
        assertEquals(ACT_Media.class.getName(), p.getPackageManager().resolveActivity(media, 0).activityInfo.name);

        // The viewer is built from that intent by hand, since starting it from the detail does not
        // create it.
        ACT_Media m = Robolectric.buildActivity(ACT_Media.class, media).setup().get();
        assertTrue(waitFor(() -> !shown(m, R.id.p_bar)));
        ImageView img = m.findViewById(R.id.img_view);
        float before = scale(img);
        long t = SystemClock.uptimeMillis();
        img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The second finger goes down at (200,200) as pointer index 1.
        img.dispatchTouchEvent(GalleryTest.touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 200));
        img.dispatchTouchEvent(GalleryTest.touch(t, MotionEvent.ACTION_MOVE, 50, 50, 250, 250)); // two fingers on a diagonal
        assertTrue(before > 0);
        // The fingers' distance goes from about 141 to about 283, twice as far, so the scale
        // doubles.
        assertEquals(before * 2, scale(img), 0.01);
    }

    private static float scale(ImageView img) {
        float[] v = new float[9];
        img.getImageMatrix().getValues(v);
        // Only the x scale is read.
        return v[Matrix.MSCALE_X];
    }

    @Test
    public void an_item_with_a_video_opens_the_player_when_one_is_installed() {
        // Item 110 carries a video, so the image area shows the video mark and a tap does nothing
        // while no player is installed.
        ACT_Info_profile p = detail(list(login()), 110);
        assertTrue(shown(p, R.id.iv_video));
        p.findViewById(R.id.lay_img).performClick();
        assertNull(shadowOf(p).getNextStartedActivity()); // no player: nothing happens

        // Registers an activity whose filter takes VIEW with the default category on https, so the
        // next tap resolves and starts it.
        ComponentName player = new ComponentName("com.google.android.youtube", "Player");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(p.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(p.getPackageManager()).addIntentFilterForActivity(player, filter);
        p.findViewById(R.id.lay_img).performClick();
        Intent video = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("M7lc1UVf-VE", video.getData().getQueryParameter("v"));
    }

    @Test
    public void a_link_in_the_text_opens_its_page() {
        ACT_Info_profile p = detail(list(login()), 112);
        // Takes the first href in the HTML given to the WebView.
        Matcher a = Pattern.compile("href=\"([^\"]+)\"").matcher(body(p));
        assertTrue(a.find());

        WebView wv = p.findViewById(R.id.wv);
        // The client returns true: it handles the link by starting a VIEW intent instead of
        // loading it in the WebView.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, a.group(1)));
        Intent link = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(backend.url() + "page/contact", link.getDataString());
    }

    // ---- rules ----

    @Test
    public void an_item_url_carries_the_user_and_the_encoded_id_the_extra_id_first() throws Exception {
        // The user id is encoded by BackendServer.enc and then URL-encoded, in the form item URLs
        // carry.
        String user = URLEncoder.encode(BackendServer.enc("1"), "UTF-8");
        IRIS_Info_item item = new IRIS_Info_item();
        item.setType(1);
        item.setUrl(backend.url() + "alerts?user_id=" + user);
        item.setId("201");
        // Setting the id appends "&ID=" with the encoded id and then "&encoded=1". Type 1 has no
        // page URL.
        assertEquals(backend.url() + "alerts?user_id=" + user + "&ID=" + URLEncoder.encode(BackendServer.enc("201"), "UTF-8")
                + "&encoded=1", item.getUrl());
        assertEquals("", item.getHtmlUrl()); // only news have a page

        // An extra id takes the place of the id in ID, and for type 0 the page URL is html_news
        // with that extra id.
        item.setExtraId("7");
        assertTrue(item.getUrl().contains("&ID=" + URLEncoder.encode(BackendServer.enc("7"), "UTF-8") + "&"));
        item.setType(0);
        assertEquals(backend.url() + "html_news?ID=" + URLEncoder.encode(BackendServer.enc("7"), "UTF-8"), item.getHtmlUrl());
    }

    @Test
    public void each_rsvp_answer_shows_in_the_list_in_its_colour() {
        open_login(); // the locale
        ArrayList<IRIS_Info_item> items = new ArrayList<>();
        // Answers -1, 0, 1 and 2 map to no answer, no, yes and maybe, on gray, red, green and
        // yellow backgrounds.
        for (String answer : Arrays.asList("-1", "0", "1", "2")) {
            IRIS_Info_item item = new IRIS_Info_item();
            item.setRsvpExists(true);
            item.setRsvpType(answer);
            items.add(item);
        }
        items.add(new IRIS_Info_item()); // no RSVP
        IRIS_Info_adapter adapter = new IRIS_Info_adapter(items, 1, false);
        String[] texts = {loc("loc_rsvp_no_answer"), loc("loc_rsvp_no"), loc("loc_rsvp_yes"), loc("loc_rsvp_maybe")};
        int[] colours = {R.drawable.bgr_color_gray, R.drawable.bgr_color_red, R.drawable.bgr_color_green, R.drawable.bgr_color_yellow};
        for (int i = 0; i < 4; i++) {
            TextView t = adapter.getView(i, null, null).findViewById(R.id.t_rsvp);
            assertEquals(texts[i], t.getText().toString());
            // The colour is checked through the drawable resource each background was created
            // from.
            assertEquals(colours[i], shadowOf(t.getBackground()).getCreatedFromResId());
        }
        // An item without an RSVP hides the label.
        assertEquals(View.GONE, adapter.getView(4, null, null).findViewById(R.id.t_rsvp).getVisibility());
    }

    @Test
    public void a_failed_answer_is_dropped_and_a_failed_delete_keeps_the_alerts() throws Exception {
        login();
        AbsListView l = list(open(menu, "Alerts"));
        int all = l.getAdapter().getCount();
        ACT_Info_profile p = detail(l, 205);
        idle_for(2000); // the answer panel slides in, the first login's welcome push goes
        settle();
        // With the backend stopped, a yes must fail: the buttons come back, no answer is shown and
        // the result carries rsvp -1.
        backend.stop();

        p.findViewById(R.id.r_rsvp_yes).performClick();
        assertTrue(waitFor(() -> shown(p, R.id.lay_rsvp_buttons)));
        assertEquals("", text(p, R.id.t_rsvp_answer));
        p.onBackPressed();
        assertEquals(-1, shadowOf(p).getResultIntent().getIntExtra("rsvp", 0));

        // Cleared so the latest toast can only come from the delete.
        ShadowToast.reset();
        options(menu).performIdentifierAction(2, 0);
        tap(l, 204);
        options(menu).performIdentifierAction(1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        // The failure's message, shown as a toast, names the host.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("localhost"));
        assertEquals(all, l.getAdapter().getCount());
        // A failed delete keeps both the rows and the selection.
        assertTrue(options(menu).findItem(1).isVisible());

        use_cut_off_server();
        ShadowToast.reset();
        // Retries the selection still in place after the first failure; it too must keep every
        // alert.
        options(menu).performIdentifierAction(1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null)); // a reply cut off inside its body
        assertEquals(all, l.getAdapter().getCount());
    }
}
