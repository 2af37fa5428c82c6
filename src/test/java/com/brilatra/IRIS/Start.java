/*
 * Opens the login screen under Robolectric with native graphics, prints the texts of each screen
 * it reaches and saves each screen as a PNG under target. When the system property user is set, it
 * sends the login form with user and pwd, then captures either the login screen again or, once a
 * menu screen has started, that screen.
 */
package com.brilatra.IRIS;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start (see README): the backend stand-in, then the launcher activity against it. With
 * -Duser and -Dpwd it logs in through the form. Each screen reached is printed and saved as a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends BackendTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = open_login();
        show(screen, "login");
        String user = System.getProperty("user");
        // Without a user property only the login screen is captured, and the test ends without any
        // assertion.
        if (user == null || user.isEmpty()) return;

        type_login(screen, user, System.getProperty("pwd", ""));
        // Ends as soon as a screen has been started or t_message shows text.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || text(screen, R.id.t_message).length() > 0);
        // Nothing started means the wait ended on a message or gave up, so the login screen is
        // captured again with what it now shows.
        if (shadowOf(screen).peekNextStartedActivity() == null) {
            show(screen, "login");
            return;
        }
        ACT_Menu menu = follow(screen, ACT_Menu.class);
        waitFor(() -> text(menu, R.id.toolbar_ttl).length() > 0);
        show(menu, "menu");
    }

    /** Prints the visible texts of the screen and writes it to target/screen-NAME.png. */
    static void show(Activity a, String name) throws Exception {
        // Each of the 50 rounds advances the main looper by 20 ms and also sleeps 20 ms, giving
        // posted work and background threads about one second each.
        for (int i = 0; i < 50; i++) { // let animations and image loads settle
            shadowOf(android.os.Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        View root = a.getWindow().getDecorView();
        // 720 x 1280 pixels is the configured 360 x 640 dp at the xhdpi scale of 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        System.out.println("== " + a.getClass().getSimpleName() + " ==");
        print(root);
        Bitmap bmp = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // The target folder must exist in the working directory, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/screen-" + name + ".png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(picture: target/screen-" + name + ".png)");
    }

    /**
     * Walks the tree depth first; a view that is not shown ends the walk into its children, and
     * every TextView subclass with text, buttons and edit fields included, prints one line.
     */
    private static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
