/*
 * Tests the first start against the test backend. They check that the login form's labels come
 * from the English locale reply, and that a login leads to the menu screen with news as its
 * default screen. Expected values are read from the backend's data with XPath, so the tests follow
 * the data file rather than fixed strings.
 */
package com.brilatra.IRIS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.brilatra.IRIS.Fragments.FRA_News;

import org.junit.Test;

public class AppStartTest extends BackendTestBase {

    @Test
    public void first_start_shows_the_login_form_labelled_from_the_locale_reply() {
        ACT_Login login = open_login();

        assertTrue(shown(login, R.id.lay_login));
        assertEquals(backend.query("//locale[@lang='en']/loc_user_name"), text(login, R.id.tt_name));
        assertEquals(backend.query("//locale[@lang='en']/loc_user_pwd"), text(login, R.id.tt_pwd));
        assertEquals(backend.query("//locale[@lang='en']/loc_login"), text(login, R.id.b_login));
    }

    @Test
    public void login_opens_the_main_screen_with_the_menu_and_its_default_screen() {
        ACT_Menu menu = login_to_menu("anna@example.com", "anna123");

        ListView lv = menu.findViewById(R.id.drawer_lv);
        // The menu arrives over the network, so the main looper runs until the drawer's adapter
        // has rows.
        assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0));
        // anna has no barcode, so the member card is left out of her menu
        assertEquals(Integer.parseInt(backend.query("count(//menu/item[not(@barcode)])")), lv.getAdapter().getCount());

        Fragment shown = InfoTest.current(menu);
        assertTrue(shown instanceof FRA_News);
        assertEquals("News", text(menu, R.id.toolbar_ttl));
    }
}
