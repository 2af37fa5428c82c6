package com.brilatra.IRIS;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the backend stand-in on a free port for each test and points the app's server setting
 * at it, after the app has seeded its settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestBase {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0, dataFile());
        use_server(backend.url());
    }

    /** Points the app's server setting at that url. */
    private static void use_server(String url) {
        Context ctx = IRIS_Application.getAppContext();
        ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("server", url).commit();
    }

    /** The data file the stand-in starts on. */
    protected String dataFile() throws Exception {
        return "stubs/backend/data.xml";
    }

    /** The English locale text of that key in the stand-in's data. */
    protected String loc(String key) {
        return backend.query("//locale[@lang='en']/" + key);
    }

    /** Points the app at a server on this machine that cuts every reply off inside its body. */
    protected static void use_cut_off_server() throws IOException {
        ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = ss.accept()) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    int len = 0;
                    for (String l = r.readLine(); l != null && !l.isEmpty(); l = r.readLine())
                        if (l.toLowerCase().startsWith("content-length:")) len = Integer.parseInt(l.substring(15).trim());
                    r.skip(len); // the request's body, ASCII
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: 500\r\n\r\n<root>".getBytes());
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        use_server("http://localhost:" + ss.getLocalPort() + "/");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, where the app's network replies arrive, until cond holds. */
    public static boolean waitFor(BooleanSupplier cond) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        return false;
    }

    /** Runs the main looper for half a second, for checks that nothing happens. */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown();
    }

    /** Opens the login screen and waits for its form. */
    public static ACT_Login open_login() {
        ACT_Login login = Robolectric.buildActivity(ACT_Login.class).setup().get();
        waitFor(() -> shown(login, R.id.lay_login) && text(login, R.id.tt_name).length() > 0);
        return login;
    }

    /** Types the credentials into the login form and taps login. */
    public static void type_login(Activity login, String user, String pwd) {
        ((EditText) login.findViewById(R.id.t_name)).setText(user);
        ((EditText) login.findViewById(R.id.t_pwd)).setText(pwd);
        login.findViewById(R.id.b_login).performClick();
    }

    /** Starts the activity the given one started last, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        ActivityController<T> c = Robolectric.buildActivity(cls, next[0]).setup();
        return c.get();
    }

    /** Logs in through the login screen and opens the main screen. */
    public ACT_Menu login_to_menu(String user, String pwd) {
        ACT_Login login = open_login();
        type_login(login, user, pwd);
        return follow(login, ACT_Menu.class);
    }
}
