/*
 * Shows a full-screen, swipeable gallery of parcelable items, opened at a chosen position. The
 * position and list come from saved state when the activity is recreated, otherwise from the
 * launching intent's extras, and the screen stays blank if neither gives a non-empty list. A
 * PhotoViewPager built in code is the whole content view. Its adapter is told to update its
 * current page once after setup and again on every page selection.
 */
package com.brilatra.IRIS;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.brilatra.IRIS.Gallery.IRIS_Gallery_item;
import com.brilatra.IRIS.Gallery.IRIS_Gallery_pager_adapter;
import com.brilatra.IRIS.Gallery.PhotoViewPager;

import java.util.ArrayList;

public class ACT_Gallery_profile extends Activity {

    private int pos = 0;
    private ArrayList<IRIS_Gallery_item> items;

    private ViewPager view_pager;
    private IRIS_Gallery_pager_adapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //### SET STATUS BAR COLOR ###
        IRIS_Common.change_statusbar_color(this);

        Bundle b = savedInstanceState;
        if (b == null) {
            b = getIntent().getExtras();
        }
        if (b == null) return;

        pos = b.getInt("pos", 0);
        items = b.getParcelableArrayList("items");

        if (items == null || items.size() == 0) return;

        view_pager = new PhotoViewPager(this);

        if (adapter == null) {
            adapter = new IRIS_Gallery_pager_adapter(this, items);
        }
        if (view_pager.getAdapter() == null) {
            view_pager.setAdapter(adapter);
            view_pager.setCurrentItem(pos);
        }

        setContentView(view_pager);

        adapter.update_current_page();

        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int pos, float pos_offset, int pos_offset_pixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                adapter.update_current_page();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // view_pager is null when onCreate returned early, so the position that was read in is
        // stored instead, and a recreated activity reopens on the same page.
        outState.putInt("pos", view_pager != null ? view_pager.getCurrentItem() : pos);
        outState.putParcelableArrayList("items", items);
    }

}
