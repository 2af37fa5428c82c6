/*
 * Robolectric tests of the login screen against a local test backend. Each test drives ACT_Login,
 * or the BackendTestBase helpers that lead on to ACT_Menu, and then checks the shown message, the
 * toasts, the started activities, the stored preferences and the backend's records, read through
 * XPath queries. Replies come asynchronously, so the tests wait for them with waitFor and assert
 * its result, which fails the test if the condition never holds. Before checking that something
 * did not happen, they call settle. The last two tests exercise the AES credential encoding and
 * the IRIS_Error parsing directly, with no screen.
 */
package com.brilatra.IRIS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brilatra.IRIS.AES128.IRIS_AES128;
import com.brilatra.IRIS.Error.IRIS_Error;
import com.brilatra.IRIS.Login.IRIS_User_item;
import com.brilatra.IRIS.Preferences.IRIS_preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class LoginTest extends BackendTestBase {

    @Test
    public void malformed_email_or_empty_password_sends_nothing() {
        ACT_Login login = open_login();

        // A name that is not an e-mail address is rejected on the screen itself, with the
        // localized invalid-email text.
        type_login(login, "not-an-email", "anna123");
        assertEquals(loc("loc_invalid_email"), text(login, R.id.t_message));

        // An empty password is the second rejected case.
        type_login(login, "anna@example.com", "");
        // Pending work is let to finish first, so the checks below prove that neither attempt
        // reached the backend: no user got a last_login attribute and no activity was started.
        settle();
        assertEquals("0", backend.query("count(//user[@last_login])"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void the_login_form_comes_when_its_texts_can_not_be_loaded_or_are_cut_off() throws Exception {
        open_login(); // the texts of an earlier start are kept
        backend.stop(); // no server
        // A fresh activity that cannot reach the server must still end on the login layout, show
        // the default instructions and raise exactly one toast.
        ACT_Login login = Robolectric.buildActivity(ACT_Login.class).setup().get();
        assertTrue(waitFor(() -> shown(login, R.id.lay_login)));
        assertEquals(loc("loc_login_default_instructions"), text(login, R.id.t_message));
        assertEquals(1, ShadowToast.shownToastCount());

        // A reply that stops in the middle must be handled like no reply at all. The toast count
        // rises to 2 because ShadowToast keeps counting across the whole test.
        use_cut_off_server();
        ACT_Login again = Robolectric.buildActivity(ACT_Login.class).setup().get();
        assertTrue(waitFor(() -> shown(again, R.id.lay_login)));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void server_errors_are_shown_and_an_unknown_user_loses_the_stored_password() {
        ACT_Login login = open_login();

        type_login(login, "anna@example.com", "wrong");
        // A wrong password shows the server's error text but keeps the stored password.
        assertTrue(waitFor(() -> text(login, R.id.t_message).equals("Wrong password")));
        assertFalse(new IRIS_preferences().getUserPwd().isEmpty());

        // An unknown user also shows the server's text, and this time the stored password is
        // emptied.
        type_login(login, "nobody@example.com", "x");
        assertTrue(waitFor(() -> text(login, R.id.t_message).equals("Unknown user")));
        assertEquals("", new IRIS_preferences().getUserPwd());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void show_password_check_box_shows_and_hides_the_password() {
        ACT_Login login = open_login();
        EditText pwd = login.findViewById(R.id.t_pwd);
        CheckBox show = login.findViewById(R.id.c_show_pwd);

        // Checking the box removes the password transformation, so the typed characters become
        // visible.
        show.setChecked(true);
        assertFalse(pwd.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        show.setChecked(false);
        // Unchecking restores both the text-password input type and the password transformation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        assertTrue(pwd.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
    }

    @Test
    public void resend_is_offered_with_a_stored_client_and_answered() {
        // On a first start no client is stored, so the resend button stays hidden.
        assertFalse(shown(open_login(), R.id.b_resend));

        login_to_menu("ben@example.com", "ben456");
        new IRIS_preferences().clearUser(false); // logged out: the client stays
        ACT_Login login = open_login();
        assertTrue(shown(login, R.id.b_resend));

        ((EditText) login.findViewById(R.id.t_name)).setText("ben@example.com");
        login.findViewById(R.id.b_resend).performClick();
        // A registered address is answered with the check-your-e-mails text, and the backend logs
        // the address the resend was asked for.
        assertTrue(waitFor(() -> text(login, R.id.t_message).equals(loc("loc_check_your_emails"))));
        assertEquals("ben@example.com", backend.query("//log/resend/@email"));

        ((EditText) login.findViewById(R.id.t_name)).setText("anna@example.com");
        login.findViewById(R.id.b_resend).performClick();
        // An unregistered address shows the server's message; only its start is compared.
        assertTrue(waitFor(() -> text(login, R.id.t_message).startsWith("This e-mail address is not registered")));
    }

    @Test
    public void a_second_start_logs_in_silently() {
        login_to_menu("anna@example.com", "anna123");

        ACT_Login again = Robolectric.buildActivity(ACT_Login.class).setup().get();
        // The user stored by the first login lets a new ACT_Login go on to ACT_Menu without ever
        // showing the form.
        assertNotNull(follow(again, ACT_Menu.class));
        assertFalse(shown(again, R.id.lay_login));
    }

    @Test
    public void a_server_requiring_a_newer_app_stops_the_login() {
        ACT_Login login = open_login();
        // The backend answers this user with a version demand. The screen shows the
        // incompatibility text and no further activity is started.
        type_login(login, "old@example.com", "old789");

        assertTrue(waitFor(() -> text(login, R.id.t_message).equals(loc("loc_version_incompatible"))));
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void an_unreachable_backend_shows_the_failure() {
        backend.stop();
        Robolectric.buildActivity(ACT_Login.class).setup();

        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        // The failure toast names the host the app tried to reach.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("localhost"));
    }

    @Test
    public void error_reports_reach_the_backend() {
        login_to_menu("anna@example.com", "anna123");

        IRIS_ParseStr.error_to_server("#report from the test");
        // The report is logged at the backend under user 1, the id of the account logged in above.
        assertTrue(waitFor(() -> "#report from the test".equals(backend.query("//log/report[@user='1']"))));
    }

    @Test
    public void credentials_are_sent_as_url_encoded_base64_of_aes() {
        IRIS_AES128 aes = new IRIS_AES128();
        String name = aes.encode("anna@example.com");
        // The app's encoding must give the same string as the backend's, and decoding it must give
        // back the plain address.
        assertEquals(BackendServer.enc("anna@example.com"), name);
        assertEquals("anna@example.com", aes.decode(name));

        // The password holds '+' and '/', which change under URL encoding. URL-decoding
        // getNameUrlAes must give back the stored encoded name, and getPwdDecoded must give the
        // plain password.
        new IRIS_preferences().saveUser(name, aes.encode("a+b/c"), "", "");
        IRIS_User_item user = new IRIS_User_item();
        assertEquals(name, java.net.URLDecoder.decode(user.getNameUrlAes()));
        assertEquals("a+b/c", user.getPwdDecoded());
    }

    @Test
    public void only_a_positive_error_code_is_an_error() throws Exception {
        IRIS_Error err = new IRIS_Error(new XmlDom("<root><error><error_code>1003</error_code><error_str>Wrong password</error_str></error></root>"));
        assertEquals(1003, err.getCode());
        assertEquals("Wrong password", err.getStr());
        // Code 1003 is positive, so toast() reports an error.
        assertTrue(err.toast());

        // A code of 0 is not an error.
        assertFalse(new IRIS_Error(new XmlDom("<root><error><error_code>0</error_code></error></root>")).toast());
        IRIS_Error none = new IRIS_Error(new XmlDom("<root><user_id>x</user_id></root>"));
        // With no error element at all, the code is -1 and toast() is false.
        assertEquals(-1, none.getCode());
        assertFalse(none.toast());
    }
}
