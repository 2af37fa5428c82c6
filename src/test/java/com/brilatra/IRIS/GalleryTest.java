/*
 * Drives the gallery screens through Robolectric against the backend set up by BackendTestBase. A
 * login opens the menu activity, and open_menu_item taps a drawer entry and waits for its grid. A
 * tap in the grid starts the photo pager activity, whose pages open links, a video player or the
 * full-screen image viewer. touch builds multi-finger MotionEvents so that swipes and pinches can
 * be replayed with fixed coordinates and times. Backend hit counts show which pictures and pages
 * were fetched, and that paging stops after an empty page.
 */
package com.brilatra.IRIS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatra.IRIS.Fragments.FRA_Gallery;
import com.brilatra.IRIS.Gallery.IRIS_Gallery_item;
import com.brilatra.IRIS.Gallery.PhotoViewPager;
import com.brilatra.IRIS.Menu.IRIS_Menu_drawer_adapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class GalleryTest extends BackendTestBase {

    /** Taps the drawer entry with that menu id and returns the screen it opens, once loaded. */
    static View open_menu_item(ACT_Menu menu, int id, Class<? extends Fragment> cls) {
        ListView lv = menu.findViewById(R.id.drawer_lv);
        // The drawer's adapter fills later, so the loop below would find no entry if it ran while
        // the count was still zero.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        IRIS_Menu_drawer_adapter a = (IRIS_Menu_drawer_adapter) lv.getAdapter();
        // Every entry whose id matches is clicked, with its position as the id. The row comes
        // fresh from getView, so the click works even when that row is not laid out.
        for (int i = 0; i < a.getCount(); i++)
            if (a.getItem(i).getId() == id) lv.performItemClick(a.getView(i, null, lv), i, i);
        // The tap swaps the fragment in the menu's main container. Waiting on the class, and not
        // on any change, makes the method return the requested screen.
        waitFor(() -> cls.isInstance(InfoTest.current(menu)));
        View root = InfoTest.current(menu).getView();
        GridView gv = root.findViewById(R.id.gv);
        // It returns only once the grid has an adapter and at least one laid-out child, so callers
        // can use gv.getChildAt(0) right away.
        waitFor(() -> gv.getAdapter() != null && gv.getChildCount() > 0);
        return root;
    }

    /** Taps the toolbar's action with that id. */
    static void tap_action(ACT_Menu menu, int id) {
        Toolbar toolbar = menu.findViewById(R.id.toolbar);
        // Calls the activity's menu callback directly with the toolbar's item, so the action runs
        // as if it were chosen from the options panel.
        menu.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, toolbar.getMenu().findItem(id));
    }

    /**
     * Opens the gallery, which is drawer id 5, taps the cell at pos and returns the pager that
     * follow gets from the menu. pos must be a laid-out child, because getChildAt gives null
     * outside the visible cells.
     */
    private ACT_Gallery_profile open_photo(int pos) {
        ACT_Menu menu = login_to_menu("anna@example.com", "anna123");
        GridView gv = open_menu_item(menu, 5, FRA_Gallery.class).findViewById(R.id.gv);
        gv.performItemClick(gv.getChildAt(pos), pos, pos);
        return follow(menu, ACT_Gallery_profile.class);
    }

    private static PhotoViewPager pager(ACT_Gallery_profile a) {
        // The first child of the content frame is cast, so the activity's content view must be the
        // PhotoViewPager itself.
        return (PhotoViewPager) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The pager's page with that title. */
    private static View page(ACT_Gallery_profile a, String ttl) {
        PhotoViewPager vp = pager(a);
        // Only the pager's attached children are searched, so a page that has not been created
        // yields null.
        for (int i = 0; i < vp.getChildCount(); i++)
            if (((TextView) vp.getChildAt(i).findViewById(R.id.t_ttl)).getText().toString().equals(ttl))
                return vp.getChildAt(i);
        return null;
    }

    static MotionEvent touch(long t, int action, float... xy) {
        // xy holds x,y pairs, one per finger; for example (300, 600, 400, 600) gives two pointers.
        // An odd trailing value is dropped by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            // Ids run from 0 in array order, so a pointer index shifted into ACTION_POINTER_DOWN
            // or ACTION_POINTER_UP names the same finger as its id.
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        // downTime is 0 and eventTime is t. The remaining arguments give no meta state or buttons,
        // a precision of 1 on each axis, and 0 for the device, edge flags, source and flags.
        return MotionEvent.obtain(0, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void the_grid_shows_titles_and_pictures_and_pages_to_an_empty_page() {
        ACT_Menu menu = login_to_menu("anna@example.com", "anna123");
        View root = open_menu_item(menu, 5, FRA_Gallery.class);
        GridView gv = root.findViewById(R.id.gv);

        // The first page holds ten items.
        assertEquals(10, gv.getAdapter().getCount());
        View cell = gv.getChildAt(0);
        assertEquals("Opening day", ((TextView) cell.findViewById(R.id.t_ttl)).getText().toString());
        assertEquals("The ribbon is cut.", ((TextView) cell.findViewById(R.id.t_txt)).getText().toString());
        assertTrue(waitFor(() -> ((ImageView) cell.findViewById(R.id.iv_icon)).getDrawable() != null));
        assertEquals(1, backend.hits("img/g301s.png")); // the grid shows the small picture
        // Cell 1 shows the video mark and cell 0 hides it, so the mark follows each item.
        assertTrue(gv.getChildAt(1).findViewById(R.id.iv_video).isShown());
        assertFalse(cell.findViewById(R.id.iv_video).isShown());

        // Selecting the last loaded cell, index 9, makes the grid ask for the next page, which
        // adds two items to make 12.
        gv.setSelection(9);
        assertTrue(waitFor(() -> gv.getAdapter().getCount() == 12));
        gv.setSelection(11);
        assertTrue(waitFor(() -> backend.hits("gallery") == 3)); // the empty third page
        settle();
        // Scrolling away and back to the end must fetch nothing more, so the three hits stay: the
        // first page, the second page and the empty one.
        gv.setSelection(0);
        gv.setSelection(11);
        settle();
        assertEquals(3, backend.hits("gallery"));
    }

    @Test
    public void refresh_shows_the_reloaded_list_and_taps_open_its_items() {
        ACT_Menu menu = login_to_menu("anna@example.com", "anna123");
        GridView gv = open_menu_item(menu, 5, FRA_Gallery.class).findViewById(R.id.gv);
        gv.setSelection(9);
        assertTrue(waitFor(() -> gv.getAdapter().getCount() == 12));

        // Action 0 reloads. The count dropping from 12 back to 10 shows that the first page
        // replaced the list and was not appended to it.
        tap_action(menu, 0);
        assertTrue(waitFor(() -> gv.getAdapter().getCount() == 10));
        waitFor(() -> gv.getChildCount() > 0);
        gv.performItemClick(gv.getChildAt(0), 0, 0);
        // The start intent carries the whole current list as "items" and the tapped index as
        // "pos". Ten items proves it is the reloaded list.
        Intent next = shadowOf(menu).getNextStartedActivity();
        ArrayList<IRIS_Gallery_item> items = next.getParcelableArrayListExtra("items");
        assertEquals(10, items.size());
        assertEquals("Opening day", items.get(next.getIntExtra("pos", -1)).getTtl());
    }

    @Test
    public void a_tap_opens_the_pager_on_that_photo_and_a_swipe_moves_to_the_next() {
        ACT_Gallery_profile pager = open_photo(2);
        PhotoViewPager vp = pager(pager);
        assertEquals(2, vp.getCurrentItem());
        // The page is settled when its left edge equals the pager's scroll offset. "Summer fair"
        // is the item at position 2.
        assertTrue(waitFor(() -> page(pager, "Summer fair") != null && page(pager, "Summer fair").getLeft() == vp.getScrollX()));

        // The drag starts at 90% of the width, at mid-height, and moves left by 7% of the width in
        // each of ten 10 ms steps, 70% in all. On a 1000 px pager that runs from x=900 to x=200.
        float y = vp.getHeight() / 2f, x = vp.getWidth() * 0.9f;
        vp.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, x, y));
        for (int i = 1; i <= 10; i++)
            vp.dispatchTouchEvent(touch(i * 10, MotionEvent.ACTION_MOVE, x - i * vp.getWidth() * 0.07f, y));
        vp.dispatchTouchEvent(touch(110, MotionEvent.ACTION_UP, x - vp.getWidth() * 0.7f, y));

        assertEquals(3, vp.getCurrentItem());
        assertTrue(page(pager, "Team photo").getLeft() > vp.getScrollX()); // on its way in
    }

    @Test
    public void more_info_opens_the_link_and_a_video_opens_the_player_if_installed() {
        ACT_Gallery_profile pager = open_photo(0);
        // Both pages are looked up right after opening at position 0, so "Season film" must be a
        // page that already exists next to the first one.
        View first = page(pager, "Opening day"), video = page(pager, "Season film");

        first.findViewById(R.id.b_more_info).performClick();
        Intent link = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(backend.url() + "page/gallery", link.getDataString());
        assertFalse(video.findViewById(R.id.b_more_info).isShown()); // no url

        video.findViewById(R.id.iv_video).performClick(); // no player app: nothing
        assertNull(shadowOf(pager).getNextStartedActivity());
        // Registers an activity for exactly this VIEW intent, so the video mark has a player it
        // can start.
        Intent play = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=M7lc1UVf-VE"));
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "com.google.android.youtube";
        player.activityInfo.name = "Player";
        shadowOf(pager.getPackageManager()).addResolveInfoForIntent(play, player);
        video.findViewById(R.id.iv_img).performClick(); // the picture of a video is no photo
        assertNull(shadowOf(pager).getNextStartedActivity());
        video.findViewById(R.id.iv_video).performClick();
        // Only the video mark starts the player, and it passes the video's address as the data.
        assertEquals(play.getData(), shadowOf(pager).getNextStartedActivity().getData());
    }

    @Test
    public void a_tapped_photo_opens_full_screen_where_pinch_and_drag_zoom_it() {
        ACT_Gallery_profile pager = open_photo(0);
        page(pager, "Opening day").findViewById(R.id.iv_img).performClick();
        ACT_Media media = follow(pager, ACT_Media.class);
        // The full-screen viewer is given the large picture's address, while the grid fetched the
        // small one.
        assertEquals(backend.url() + "img/g301.png", media.getIntent().getStringExtra("image"));
        ImageView img = media.findViewById(R.id.img_view);
        assertTrue(waitFor(() -> img.getDrawable() != null && !shown(media, R.id.p_bar)));

        float[] before = new float[9], after = new float[9];
        img.getImageMatrix().getValues(before);
        // First finger down at (300,600), second at (400,600). They spread to 250 and 450, which
        // doubles their distance from 100 to 200 about (350,600). The second finger lifts, and the
        // first moves from (250,600) to (290,630), a drag of (40,30).
        img.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 300, 600));
        // Pointer index 1, shifted into the action's pointer-index bits, marks the second finger
        // going down.
        img.dispatchTouchEvent(touch(10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 600, 400, 600));
        img.dispatchTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 250, 600, 450, 600));
        img.dispatchTouchEvent(touch(30, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 600, 450, 600));
        img.dispatchTouchEvent(touch(40, MotionEvent.ACTION_MOVE, 290, 630));
        img.dispatchTouchEvent(touch(50, MotionEvent.ACTION_UP, 290, 630));
        img.getImageMatrix().getValues(after);

        // The scale doubles, matching the spread from 100 to 200.
        assertEquals(2 * before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.01);
        Matrix zoomed = new Matrix(); // the zoom about (350, 600), then the drag by (40, 30)
        zoomed.setValues(before);
        zoomed.postScale(2, 2, 350, 600);
        zoomed.postTranslate(40, 30);
        float[] expected = new float[9];
        zoomed.getValues(expected);
        // The translation must match the worked matrix within half a pixel.
        assertEquals(expected[Matrix.MTRANS_X], after[Matrix.MTRANS_X], 0.5);
        assertEquals(expected[Matrix.MTRANS_Y], after[Matrix.MTRANS_Y], 0.5);

        // Built directly with the .gif address of the same item in place of the .png, so the load
        // has to fail.
        ACT_Media broken = Robolectric.buildActivity(ACT_Media.class, new Intent().putExtra("image", backend.url() + "img/g301.gif")).setup().get();
        assertTrue(waitFor(() -> !shown(broken, R.id.p_bar))); // a picture that can't be had stops the spinner
    }
}
