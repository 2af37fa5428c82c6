package com.brilatra.IRIS.Gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The pager of ACT_Gallery_profile, one photo a page.
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) { super(context); }
}
