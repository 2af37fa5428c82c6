/*
 * Robolectric tests of the main screen ACT_Menu after a login through BackendTestBase. They cover
 * the side drawer built from the backend's menu, the screen opened for each menu id, back
 * handling, the welcome push, the web page actions, the settings panels (logout, account
 * switching, push options) and the member barcode card with its scanner round trip. Private
 * helpers tap drawer rows and toolbar actions and wait for the new fragment, open the three
 * settings rows, decode the drawn barcode bitmap with ZXing and hand a scanner result back through
 * the shadow activity. Expected values come from XPath queries on the backend's data.
 */
package com.brilatra.IRIS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brilatra.IRIS.Fragments.FRA_Alerts;
import com.brilatra.IRIS.Fragments.FRA_Barcode;
import com.brilatra.IRIS.Fragments.FRA_Calendar;
import com.brilatra.IRIS.Fragments.FRA_Gallery;
import com.brilatra.IRIS.Fragments.FRA_News;
import com.brilatra.IRIS.Fragments.FRA_Settings;
import com.brilatra.IRIS.Fragments.FRA_Spare;
import com.brilatra.IRIS.Fragments.FRA_Surveys;
import com.brilatra.IRIS.Fragments.FRA_Webview;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import backend.BackendServer;

public class MenuTest extends BackendTestBase {

    private String link(int id) {
        // The stored link holds "{server}", which is replaced with the running backend's URL so it
        // can be compared with the URL the app loads.
        return backend.query("//menu/item[@id='" + id + "']/@link").replace("{server}", backend.url());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView drawer(Activity a) {
        ListView lv = a.findViewById(R.id.drawer_lv);
        // The drawer fills asynchronously. Its rows are only used once the adapter exists and has
        // at least one row.
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
        return lv;
    }

    /** Taps the drawer row of the menu item with that id, and waits for its screen. */
    private static Fragment pick(ACT_Menu menu, int id) {
        ListView lv = drawer(menu);
        // Walks the adapter positions until a row's id equals the wanted id, so the id must be one
        // the drawer lists.
        int pos = 0;
        while (lv.getItemIdAtPosition(pos) != id) pos++;
        // The fragment shown before the tap is kept, so the wait ends only once a different
        // fragment has replaced it and its view has been created.
        Fragment before = InfoTest.current(menu);
        // getChildAt counts only the visible child views, so the first visible position is
        // subtracted from the adapter position.
        lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, id);
        assertTrue(waitFor(() -> InfoTest.current(menu) != before && InfoTest.current(menu).getView() != null));
        return InfoTest.current(menu);
    }

    /** Taps the toolbar action with that id. */
    private static void action(ACT_Menu menu, int id) {
        Toolbar toolbar = menu.findViewById(R.id.toolbar);
        // The toolbar menu fills in after the screen loads, so the action is tapped only once it
        // is present and visible. performIdentifierAction must then report that it was handled.
        assertTrue(waitFor(() -> toolbar.getMenu().findItem(id) != null && toolbar.getMenu().findItem(id).isVisible()));
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
    }

    /** The settings rows as shown, each with its extra panel opened by a tap. */
    private ListView open_settings(ACT_Menu menu) {
        // A tap on the drawer header is the way into settings.
        menu.findViewById(R.id.drawer_header).performClick();
        assertTrue(waitFor(() -> InfoTest.current(menu) instanceof FRA_Settings));
        ListView lv = InfoTest.current(menu).getView().findViewById(R.id.lv);
        // Exactly three rows are expected: account, alerts and about.
        assertTrue(waitFor(() -> lv.getChildCount() == 3));
        // A tap on each row's header opens its extra panel, which the tests read afterwards.
        for (int i = 0; i < 3; i++) lv.getChildAt(i).findViewById(R.id.lay_hor).performClick();
        return lv;
    }

    private static Result decode(ACT_Menu menu) throws Exception {
        // The shown bitmap is read into ARGB pixels for ZXing.
        Bitmap bmp = ((BitmapDrawable) ((ImageView) menu.findViewById(R.id.img_barcode)).getDrawable()).getBitmap();
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        // PURE_BARCODE tells ZXing the image holds only the barcode. An image that cannot be
        // decoded throws and fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
                Map.of(DecodeHintType.PURE_BARCODE, true));
    }

    /** Hands the scanner's answer back to the main screen, as the scanner activity returns it. */
    private static void scanned(ACT_Menu menu, Intent request, String format, String contents) {
        // Builds the reply the scanner activity would send: its result text and its format.
        Intent data = new Intent(Intents.Scan.ACTION);
        data.putExtra(Intents.Scan.RESULT, contents);
        data.putExtra(Intents.Scan.RESULT_FORMAT, format);
        // A null contents stands for a cancelled scan and gives RESULT_CANCELED; anything else
        // gives RESULT_OK. The request intent is passed back so the result is matched to its
        // request.
        shadowOf(menu).receiveResult(request, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    // ---- side menu ----

    @Test
    public void the_side_menu_lists_the_items_with_their_icons_and_its_header_opens_settings() {
        ACT_Menu menu = login_to_menu("anna@example.com", "anna123");
        ListView lv = drawer(menu);

        // For this user, the drawer's row count equals the number of menu items that have no
        // barcode attribute.
        assertEquals(Integer.parseInt(backend.query("count(//menu/item[not(@barcode)])")), lv.getAdapter().getCount());
        View first = lv.getChildAt(0);
        assertEquals("Home", text(first, R.id.txt));
        assertEquals("News", text(lv.getChildAt(1), R.id.txt));
        // Icons load asynchronously, so the test waits until the first row's image holds a
        // BitmapDrawable.
        assertTrue(waitFor(() -> ((ImageView) first.findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable));

        menu.findViewById(R.id.drawer_header).performClick();
        assertTrue(waitFor(() -> InfoTest.current(menu) instanceof FRA_Settings));
        assertEquals("Settings", text(menu, R.id.toolbar_ttl));
    }

    @Test
    public void each_menu_id_opens_its_screen_titled_in_the_toolbar_and_one_without_a_screen_the_spare() {
        ACT_Menu menu = login_to_menu("ben@example.com", "ben456");
        // Ten ids with their expected screens. Id 7 has no screen of its own and lands on
        // FRA_Spare, and 1000 is the barcode card, which this user sees.
        Map<Integer, Class<?>> screens = Map.of(0, FRA_Webview.class, 1, FRA_News.class, 2, FRA_Calendar.class,
                3, FRA_Alerts.class, 5, FRA_Gallery.class, 7, FRA_Spare.class, 10, FRA_Settings.class,
                11, FRA_Webview.class, 1000, FRA_Barcode.class, 1001, FRA_Surveys.class);
        ListView lv = drawer(menu);
        assertEquals(screens.size(), lv.getAdapter().getCount());

        // Picks every row, from the last position down to position 0.
        for (int pos = lv.getAdapter().getCount() - 1; pos >= 0; pos--) {
            int id = (int) lv.getItemIdAtPosition(pos);
            Fragment f = pick(menu, id);
            assertEquals("menu id " + id, screens.get(id), f.getClass());
            // Each screen must show the item's title from the backend, carry a home flag only for
            // id 0, receive the item's link as its URL argument and be the fragment held in
            // fragment_main.
            assertEquals(backend.query("//menu/item[@id='" + id + "']/@ttl"), text(menu, R.id.toolbar_ttl));
            assertEquals(id == 0, f.getArguments().getBoolean("home"));
            assertEquals(link(id), f.getArguments().getString("URL"));
            assertEquals(f, menu.getSupportFragmentManager().findFragmentById(R.id.fragment_main));
        }
        // Switching through all ten screens must not close the activity.
        assertFalse(menu.isFinishing());
    }

    @Test
    public void back_closes_the_drawer_then_two_backs_within_two_seconds_leave() {
        ACT_Menu menu = login_to_menu("anna@example.com", "anna123");
        drawer(menu);
        DrawerLayout dl = menu.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, so it is fully open at once.
        dl.openDrawer(GravityCompat.START, false);

        menu.onBackPressed();
        View screen = menu.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // DrawerLayout moves its slide forward in computeScroll, which runs while the view draws.
        // Each step therefore idles the looper 20 ms and draws the window onto an off-screen
        // canvas. At most 40 steps are taken, 800 ms in all.
        for (int i = 0; i < 40 && dl.isDrawerOpen(GravityCompat.START); i++) { // frames of the closing slide
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            screen.draw(canvas);
        }
        assertFalse(dl.isDrawerOpen(GravityCompat.START));
        // A back press that only closes the drawer must not show the leave prompt.
        assertNull(ShadowToast.getTextOfLatestToast());

        menu.onBackPressed();
        assertEquals(loc("loc_press_twice"), ShadowToast.getTextOfLatestToast());
        // Idling 2100 ms goes past the two-second window, so the next back press only shows the
        // prompt again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        menu.onBackPressed(); // more than 2 s later: asks again
        assertFalse(menu.isFinishing());
        // A second press right after the prompt finishes the activity.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void the_welcome_push_is_requested_once_on_the_very_first_start() {
        login_to_menu("anna@example.com", "anna123");
        // The looper is idled past two seconds before the welcome push request (type 101, user 1)
        // is expected at the backend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(waitFor(() -> "1".equals(backend.query("count(//log/push[@user='1'][@typeID='101'])"))));

        // A second ACT_Menu start idles just as long, yet the backend's push log must still hold
        // the single entry.
        Robolectric.buildActivity(ACT_Menu.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        settle();
        assertEquals("1", backend.query("count(//log/push)"));
    }

    // ---- web page ----

    @Test
    public void a_web_page_loads_its_link_refresh_reloads_it_and_share_hands_it_to_a_chooser() {
        ACT_Menu menu = login_to_menu("anna@example.com", "anna123");
        pick(menu, 0);
        WebView wv = menu.findViewById(R.id.wv);
        assertEquals(link(0), shadowOf(wv).getLastLoadedUrl());

        pick(menu, 11);
        WebView wv11 = menu.findViewById(R.id.wv);
        assertEquals(link(11), shadowOf(wv11).getLastLoadedUrl());
        // A link followed on the page changes the page, but refresh must load the menu item's own
        // link again.
        wv11.loadUrl(backend.url() + "page/map"); // a link followed on the page
        action(menu, IRIS_Common.ACTIONBAR_REFRESH);
        assertEquals(link(11), shadowOf(wv11).getLastLoadedUrl());

        action(menu, IRIS_Common.ACTIONBAR_SHARE);
        // Share wraps a plain-text ACTION_SEND, holding the item's link, in a chooser.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(link(11), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- settings ----

    @Test
    public void settings_show_the_sections_of_the_settings_reply() {
        ACT_Menu menu = login_to_menu("anna@example.com", "anna123");
        ListView lv = open_settings(menu);

        assertEquals(loc("loc_settings_account"), text(lv.getChildAt(0), R.id.ttl));
        assertEquals(loc("loc_settings_alerts"), text(lv.getChildAt(1), R.id.ttl));
        assertEquals(loc("loc_settings_about"), text(lv.getChildAt(2), R.id.ttl));
        View account = lv.getChildAt(0).findViewById(R.id.lay_extra);
        // The account panel stays open after the tap in open_settings.
        assertTrue(account.isShown());
        // The panel shows the signed-in address from the settings reply.
        assertEquals("Signed in as anna@example.com.", text(account, R.id.txt));
        // The about panel shows the app name with its version and the contact address.
        assertEquals("IRIS 1.0", text(lv.getChildAt(2).findViewById(R.id.lay_extra), R.id.txt));
        assertEquals("info@example.com", text(lv.getChildAt(2), R.id.about_email));
    }

    @Test
    public void settings_still_loading_when_the_screen_is_rebuilt_show_their_list() {
        login_to_menu("anna@example.com", "anna123");
        // Setup starts ACT_Menu directly, using the user stored by the login above.
        ActivityController<ACT_Menu> c = Robolectric.buildActivity(ACT_Menu.class).setup();
        drawer(c.get()); // the side menu has come
        c.get().findViewById(R.id.drawer_header).performClick();
        // recreate destroys and rebuilds the activity before the settings reply has come. The
        // rebuilt settings screen must still receive its three rows.
        c.recreate(); // e.g. turned before the settings came
        assertTrue(waitFor(() -> InfoTest.current(c.get()) instanceof FRA_Settings));
        ListView lv = InfoTest.current(c.get()).getView().findViewById(R.id.lv);
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3));
    }

    @Test
    public void panels_closed_one_right_after_the_other_both_close() {
        ListView lv = open_settings(login_to_menu("anna@example.com", "anna123"));
        // open_settings left all three panels open. Two are now closed in quick succession.
        lv.getChildAt(0).findViewById(R.id.lay_hor).performClick();
        lv.getChildAt(1).findViewById(R.id.lay_hor).performClick();
        // After 500 ms of idling for the animations, both panels must be hidden, so the second
        // close must not cut the first one short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(lv.getChildAt(0).findViewById(R.id.lay_extra).isShown());
        assertFalse(lv.getChildAt(1).findViewById(R.id.lay_extra).isShown());
    }

    @Test
    public void log_out_returns_to_the_login_form_with_the_user_cleared() {
        ACT_Menu menu = login_to_menu("ben@example.com", "ben456");
        open_settings(menu).getChildAt(0).findViewById(R.id.b_logout).performClick();

        // Logging out finishes the menu and clears the stored user id and password.
        assertTrue(menu.isFinishing());
        assertEquals("", new IRIS_preferences().getUserId());
        assertEquals("", new IRIS_preferences().getUserPwd());
        ACT_Login login = follow(menu, ACT_Login.class);
        assertTrue(waitFor(() -> shown(login, R.id.lay_login)));
        // The login form that follows keeps the account's address and an empty password, and it
        // does not log in by itself.
        assertEquals("ben@example.com", text(login, R.id.t_name));
        assertEquals("", text(login, R.id.t_pwd));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void another_stored_account_is_switched_to_and_logged_in() {
        ACT_Menu menu = login_to_menu("anna@example.com", "anna123");
        open_settings(menu).getChildAt(0).findViewById(R.id.b_logout).performClick();
        ACT_Login login = follow(menu, ACT_Login.class);
        assertTrue(waitFor(() -> shown(login, R.id.lay_login)));
        // A second account logs in, so two accounts are now stored.
        type_login(login, "anna.berg@harbour.example.com", "anna123");
        ACT_Menu second = follow(login, ACT_Menu.class);

        View accounts = open_settings(second).getChildAt(0);
        // The first stored account is radio button r0, and r1 is the one logged in.
        RadioButton first = accounts.findViewById(R.id.r0);
        assertTrue(first.getText().toString().contains("anna@example.com"));
        assertFalse(first.isChecked());
        assertTrue(((RadioButton) accounts.findViewById(R.id.r1)).isChecked());
        // Picking r0 finishes the menu and goes through login back to a menu for anna.
        first.performClick();

        assertTrue(second.isFinishing());
        ACT_Menu back = follow(follow(second, ACT_Login.class), ACT_Menu.class);
        // The stored user id must equal the backend's encoding of anna's id "1".
        assertEquals(BackendServer.enc("1"), new IRIS_preferences().getUserId());
        assertEquals("anna@example.com", text(back, R.id.drawer_tv_email));

        IRIS_preferences prefs = new IRIS_preferences(); // stored lists that lost step with the accounts
        // The barcode-scan list is cut to one entry and the name list gets a copy of itself
        // appended after '~'. Switching accounts must bring both lists back to one entry per
        // account, two here.
        back.getSharedPreferences(back.getPackageName(), Activity.MODE_PRIVATE).edit().putString("all_user_barcode_scan", "0")
                .putString("all_user_name", prefs.getAllUserName() + "~" + prefs.getAllUserName()).commit();
        ((RadioButton) open_settings(back).getChildAt(0).findViewById(R.id.r1)).performClick();
        ACT_Menu third = follow(follow(back, ACT_Login.class), ACT_Menu.class);
        assertEquals("anna.berg@harbour.example.com", text(third, R.id.drawer_tv_email));
        assertEquals(2, prefs.getAllUserNameArray().length);
        assertEquals(2, prefs.getAllUserBarcodeScanArray().length);
    }

    @Test
    public void push_alerts_and_e_mails_are_recorded_and_a_refused_answer_turns_the_box_back() throws Exception {
        ACT_Menu menu = login_to_menu("anna@example.com", "anna123");
        View push = open_settings(menu).getChildAt(1);
        CheckBox alerts = push.findViewById(R.id.b_chk_push), mails = push.findViewById(R.id.b_chk_mail);
        // The starting states come from the backend: alerts on, e-mails off.
        assertTrue(alerts.isChecked());
        assertFalse(mails.isChecked());

        alerts.performClick();
        // Each click is sent to the backend, which stores the new value for user 1.
        assertTrue(waitFor(() -> "0".equals(backend.query("//user[@id='1']/@enable_alerts"))));
        mails.performClick();
        assertTrue(waitFor(() -> "1".equals(backend.query("//user[@id='1']/@enable_emails"))));
        settle();
        // After the replies, the boxes and the stored preferences match the backend.
        assertFalse(alerts.isChecked());
        assertTrue(mails.isChecked());
        assertFalse(new IRIS_preferences().getUserEnableAlerts());
        assertTrue(new IRIS_preferences().getUserEnableEmails());

        new IRIS_preferences().saveUserId(BackendServer.enc("99")); // a user the server doesn't know
        mails.performClick();
        // The box flips at once when tapped. It flips back when the server refuses the unknown
        // user, and the toast ends with the server's error text.
        assertFalse(mails.isChecked());
        assertTrue(waitFor(() -> mails.isChecked()));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Unknown user"));
        // Neither the backend nor the stored preference changes on a refused request.
        assertEquals("1", backend.query("//user[@id='1']/@enable_emails"));
        assertTrue(new IRIS_preferences().getUserEnableEmails());

        use_cut_off_server();
        mails.performClick(); // the reply is cut off inside its body
        assertFalse(mails.isChecked());
        // A cut-off reply must also turn the box back.
        assertTrue(waitFor(() -> mails.isChecked()));
    }

    @Test
    public void a_test_push_is_requested_and_confirmed_and_a_refusal_shown() {
        ACT_Menu menu = login_to_menu("anna@example.com", "anna123");
        View testpush = open_settings(menu).getChildAt(1).findViewById(R.id.b_testpush);
        testpush.performClick();

        // A test push (type 102, user 1) is logged at the backend and confirmed with a toast.
        assertTrue(waitFor(() -> loc("loc_settings_alerts_testpush_sent").equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("1", backend.query("count(//log/push[@user='1'][@typeID='102'])"));

        new IRIS_preferences().saveUserId(BackendServer.enc("99")); // a user the server doesn't know
        testpush.performClick();
        // The refusal is a second toast, again ending with the server's error text.
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 2));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Unknown user"));
    }

    @Test
    public void about_starts_the_e_mail_and_the_web_intents() {
        ACT_Menu menu = login_to_menu("anna@example.com", "anna123");
        View about = open_settings(menu).getChildAt(2);

        about.findViewById(R.id.about_email).performClick();
        // The about address is started as a mailto: intent.
        assertEquals("mailto:info@example.com", shadowOf(menu).getNextStartedActivity().getDataString());
        about.findViewById(R.id.about_url).performClick();
        Intent web = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The about link is started as an ACTION_VIEW intent for the backend's home page.
        assertEquals(backend.url() + "page/home", web.getDataString());
    }

    // ---- barcode ----

    @Test
    public void the_member_card_shows_the_stored_barcode_and_keeps_a_scanned_one() throws Exception {
        ACT_Menu menu = login_to_menu("ben@example.com", "ben456");
        pick(menu, 1000);
        // The stored code is shown as text and drawn as CODE_128, and decoding the drawing gives
        // the same text.
        assertEquals("2000012345678", text(menu, R.id.txt_barcode));
        Result drawn = decode(menu);
        assertEquals(BarcodeFormat.CODE_128, drawn.getBarcodeFormat());
        assertEquals("2000012345678", drawn.getText());

        action(menu, IRIS_Common.ACTIONBAR_BARCODE);
        // The barcode action starts the ZXing scanner activity with IntentIntegrator's request
        // code.
        ShadowActivity.IntentForResult scan = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);

        scanned(menu, scan.intent, "QR_CODE", "MEMBER-C200-2");
        // A scanned QR result replaces the text and the drawing, and it is stored both as this
        // user's code and in the all-users data.
        assertEquals("MEMBER-C200-2", text(menu, R.id.txt_barcode));
        assertEquals(BarcodeFormat.QR_CODE, decode(menu).getBarcodeFormat());
        assertEquals("MEMBER-C200-2", new IRIS_preferences().getUserBarcodeData());
        assertEquals("MEMBER-C200-2", new IRIS_preferences().getAllUserBarcodeData());

        // Leaving for another screen and coming back rebuilds the card from the stored code and
        // format.
        pick(menu, 1001);
        pick(menu, 1000);
        assertEquals("MEMBER-C200-2", text(menu, R.id.txt_barcode));
        assertEquals(BarcodeFormat.QR_CODE, decode(menu).getBarcodeFormat());
    }

    @Test
    @Config(qualifiers = "land")
    public void a_narrow_barcode_keeps_its_shape_on_a_wide_screen() throws Exception {
        ACT_Menu menu = login_to_menu("ben@example.com", "ben456");
        pick(menu, 1000);
        action(menu, IRIS_Common.ACTIONBAR_BARCODE);
        scanned(menu, shadowOf(menu).getNextStartedActivityForResult().intent, "UPC_E", "01234565");
        assertEquals(BarcodeFormat.UPC_E, decode(menu).getBarcodeFormat());
        Bitmap bmp = ((BitmapDrawable) ((ImageView) menu.findViewById(R.id.img_barcode)).getDrawable()).getBitmap();
        // A UPC-E code must be drawn about 3 wide to 4 high, within 0.05, and not stretched to the
        // wide screen.
        assertEquals(0.75, bmp.getWidth() / (double) bmp.getHeight(), 0.05);
    }

    @Test
    public void a_scanned_format_is_drawn_in_that_format_an_unknown_one_as_code_128_a_cancel_changes_nothing_and_no_scan_without_the_right()
            throws Exception {
        ACT_Menu menu = login_to_menu("ben@example.com", "ben456");
        pick(menu, 1000);
        action(menu, IRIS_Common.ACTIONBAR_BARCODE);
        Intent request = shadowOf(menu).getNextStartedActivityForResult().intent;

        // Each case gives the scanned format name, the contents and the format expected in the
        // drawing. A format name the app does not know is drawn as CODE_128.
        String[][] cases = {{"EAN_13", "4006381333931", "EAN_13"}, {"DATA_MATRIX", "C200", "DATA_MATRIX"},
                {"CODE_39", "C200-2", "CODE_39"}, {"SOMETHING_NEW", "C200/2", "CODE_128"}};
        for (String[] c : cases) {
            scanned(menu, request, c[0], c[1]);
            Result r = decode(menu);
            assertEquals(c[0], BarcodeFormat.valueOf(c[2]), r.getBarcodeFormat());
            assertEquals(c[1], r.getText());
        }
        // The format kept is the one from the last case.
        assertEquals("4", new IRIS_preferences().getUserBarcodeFormat());

        // A cancelled scan leaves the last code both on screen and in storage.
        scanned(menu, request, null, null);
        assertEquals("C200/2", text(menu, R.id.txt_barcode));
        assertEquals("C200/2", new IRIS_preferences().getUserBarcodeData());

        new IRIS_preferences().setUserBarcodeScan("0"); // scanning not enabled for the user
        // The card is rebuilt after scanning is disabled. The toolbar must then lack the barcode
        // action, while the stored code is still shown.
        pick(menu, 1001);
        pick(menu, 1000);
        settle();
        assertNull(((Toolbar) menu.findViewById(R.id.toolbar)).getMenu().findItem(IRIS_Common.ACTIONBAR_BARCODE));
        assertEquals("C200/2", text(menu, R.id.txt_barcode));
    }
}
