/*
 * Supplies ViewPager pages for a list of gallery items: each page is inflated from one layout and
 * handed to IRIS_Gallery_pager_holder, which fills in its text, buttons and image. The localized
 * label and both typefaces are loaded once in the constructor and shared by every page. The
 * container from the first instantiateItem call is kept in main_group. update_current_page later
 * reads that container's children to start a transition on one page's image area. Nothing is
 * restored from saved state, because saveState returns null.
 */
package com.brilatra.IRIS.Gallery;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;

import java.util.ArrayList;
import java.util.List;

public class IRIS_Gallery_pager_adapter extends PagerAdapter
{
    private Context ctx;
    private List<IRIS_Gallery_item> items = new ArrayList<>();
    private LayoutInflater inflater;
    private ViewGroup main_group;
    private String more_info_str = "";
    private Typeface tf_ttl;
    private Typeface tf_txt;

    public IRIS_Gallery_pager_adapter(final Context ctx, final List<IRIS_Gallery_item> items)
    {
        this.ctx = ctx;
        this.items = items;
        this.inflater = IRIS_Common.get_layout_inflater();
        this.more_info_str = new IRIS_preferences_locale_XML().get_loc("loc_more_info");
        this.tf_ttl = IRIS_Common.getFontFromRes(R.raw.myriad_b_c);
        this.tf_txt = IRIS_Common.getFontFromRes(R.raw.myriad_c);
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the pager shows no pages instead of failing.
        return (this.items != null) ? this.items.size() : 0;
    }

    @Override
    public boolean isViewFromObject(final View v, final Object obj)
    {
        // instantiateItem returns the inflated view itself as the page key, so plain equality
        // identifies the page.
        return v.equals(obj);
    }

    @Override
    public void startUpdate(final View view)
    {

    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position)
    {
        // This is true only on the first call, before any container is stored, and that call also
        // triggers update_current_page once.
        final boolean first_page = (main_group == null);
        main_group = container;

        final View view = inflater.inflate(R.layout.iris_gallery_pager_item, null);

        final IRIS_Gallery_item item = this.items.get(position);

        new IRIS_Gallery_pager_holder(ctx, view, item, more_info_str, tf_ttl, tf_txt);

        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if(first_page)
            update_current_page();

        return view;
    }

    @Override
    public void destroyItem(final View pager, final int position, final Object view)
    {
        ((ViewPager) pager).removeView((View) view);
    }

    @Override
    public void finishUpdate(final View view)
    {
    }

    @Override
    public Parcelable saveState()
    {
        return null;
    }

    @Override
    public void restoreState(final Parcelable in, final ClassLoader loader)
    {
    }

    public void update_current_page()
    {
        // With no container stored yet, or no pages attached, there is no image area to animate.
        if (main_group == null || main_group.getChildCount() == 0)
            return;

        View child;

        // With exactly three children the third one is used, and with any other count the first
        // one is used.
        if (main_group.getChildCount() == 3) {
            child = main_group.getChildAt(2).findViewById(R.id.lay_img);
        } else {
            child = main_group.getChildAt(0).findViewById(R.id.lay_img);
        }

        // The transition runs only on an image layout that was found and is visible.
        if (child != null && child.getVisibility() == View.VISIBLE)
        {
            IRIS_Common.set_transition(child);
        }
    }

}
