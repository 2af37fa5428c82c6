/*
 * Robolectric tests of push handling. Messages are handed to FCM_messaging_service as an intent
 * that carries the data as extras plus a body, and they are built from the backend's user and
 * alert records. The tests check the resulting notifications, the vibration, and the activities
 * opened by tapping a notification. The token tests run FCM_instance_id_service, then check the
 * locally stored token and, once a user has logged in, the token the backend holds for that user.
 */
package com.brilatra.IRIS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;

import com.brilatra.IRIS.FCM.FCM_instance_id_service;
import com.brilatra.IRIS.FCM.FCM_messaging_service;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PushTest extends BackendTestBase {

    /**
     * The application context reaches the notification, audio and vibrator services and records
     * the activities that tapped notifications start.
     */
    private final Context ctx = IRIS_Application.getAppContext();

    /** Hands a message to the app's service as the push service does: data as extras, and the body. */
    private void deliver(Intent data, String body) {
        // The data travels as the intent's extras and the body under
        // FirebaseMessagingService.BODY. startCommand runs the service once, with start id 1.
        data.setClass(ctx, FCM_messaging_service.class).putExtra(FirebaseMessagingService.BODY, body);
        Robolectric.buildService(FCM_messaging_service.class, data).create().startCommand(0, 1);
    }

    /** The push the backend sends for one of its alerts to a user of that client. */
    private void push(String user_id, String alert_id) {
        // XPath prefixes for the attributes of the given user and the given alert.
        String u = "//user[@id='" + user_id + "']/@", a = "//alerts/item[@id='" + alert_id + "']/@";
        // The client name and id come from the user. Type, extra id, level and dates come from the
        // alert, and the alert's title becomes the body.
        deliver(new Intent()
                .putExtra("clientName", backend.query(u + "clientname")).putExtra("clientID", backend.query(u + "clientid"))
                .putExtra("typeID", backend.query(a + "alertType")).putExtra("alertID", alert_id)
                .putExtra("extraID", backend.query(a + "extra_id")).putExtra("alertLevel", backend.query(a + "level"))
                .putExtra("dateSent", backend.query(a + "date")).putExtra("dateEvent", backend.query(a + "event_date")),
                backend.query(a + "ttl"));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Taps the notification with that text and returns the activity it opens, as Android would. */
    private <T extends Activity> T tap(String text, Class<T> cls) throws Exception {
        for (Notification n : notifications())
            if (text.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())) n.contentIntent.send();
        Intent next = shadowOf((Application) ctx).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The activity is built with the intent that started it, so it sees that intent's extras.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private void refresh_token() {
        Robolectric.buildService(FCM_instance_id_service.class, new Intent()).create().startCommand(0, 1);
    }

    @Test
    public void a_push_with_data_posts_its_body_and_buzzes_one_without_data_posts_nothing() {
        ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);

        // A body without any data extras posts nothing and does not vibrate.
        deliver(new Intent(), "Christmas market stall");
        assertTrue(notifications().isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());

        push("2", "209");
        // A full alert posts one notification, with the body as its text and the client name as
        // its title, and vibrates for 500 ms.
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("Christmas market stall", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Harbour Sports Club", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        deliver(new Intent().putExtra("clientName", "Harbour Sports Club").putExtra("typeID", "1").putExtra("alertID", "209"), null);
        assertEquals(2, notifications().size()); // a data-only push is posted too
    }

    @Test
    public void a_tap_opens_the_alert_for_the_account_of_its_client_or_the_survey_of_type_103() throws Exception {
        login_to_menu("ben@example.com", "ben456");
        // ben stays stored while anna becomes the logged-in user.
        new IRIS_preferences().clearUser(false); // logged out: anna logs in, ben stays a stored account
        ACT_Login login = open_login();
        type_login(login, "anna@example.com", "anna123");
        follow(login, ACT_Menu.class);

        push("2", "209");
        // Tapping the alert of user 2's client opens the alert profile with that alert's title.
        ACT_Info_profile alert = tap("Christmas market stall", ACT_Info_profile.class);
        assertTrue(waitFor(() -> text(alert, R.id.ttl).equals("Christmas market stall")));
        // The alert is marked read in user 2's inbox but not in anna's (user 1).
        assertTrue(waitFor(() -> "1".equals(backend.query("//user[@id='2']/inbox[@id='209']/@read"))));
        assertEquals("", backend.query("//user[@id='1']/inbox[@id='209']/@read"));

        push("1", "208"); // a survey alert: its extra id is the survey
        ACT_Survey_profile survey = tap("Please take our survey", ACT_Survey_profile.class);
        ViewPager pager = survey.findViewById(R.id.pager_survey);
        assertTrue(waitFor(() -> pager.getAdapter() != null));
        assertEquals("Member satisfaction", text(survey, R.id.card_ttl));
        // The survey pager holds one page per card of the survey plus two more.
        assertEquals(Integer.parseInt(backend.query("count(//survey[@id='1']/card)")) + 2, pager.getAdapter().getCount());
        assertFalse(survey.isFinishing());
    }

    @Test
    public void a_new_token_is_stored_and_sent_with_a_re_login_when_a_user_is_stored() {
        IRIS_preferences prefs = new IRIS_preferences();
        // Without a stored user, a new token is only stored locally. No login reaches the backend.
        refresh_token();
        String first = FirebaseInstanceId.getInstance().getToken();
        assertEquals(first, prefs.getUserXid());
        settle();
        assertEquals("0", backend.query("count(//user[@last_login])"));

        login_to_menu("anna@example.com", "anna123");
        // The first login sends the token stored earlier, and the backend keeps it as the user's
        // xid.
        assertEquals(first, backend.query("//user[@id='1']/@xid"));

        prefs.saveUserEnableAlerts(false); // a stale copy: the backend has anna's push alerts on
        refresh_token();
        String second = FirebaseInstanceId.getInstance().getToken();
        // A refresh brings a different token, which is sent with a re-login.
        assertNotEquals(first, second);
        assertTrue(waitFor(() -> second.equals(backend.query("//user[@id='1']/@xid"))));
        // The re-login reply restores the alerts setting that was set false above.
        assertTrue(waitFor(() -> new IRIS_preferences().getUserEnableAlerts())); // the reply reached the service
    }
}
