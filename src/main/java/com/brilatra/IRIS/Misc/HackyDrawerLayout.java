/*
 * A DrawerLayout subclass that adds no behaviour; its two constructors let it be built in code or
 * inflated from XML.
 */
package com.brilatra.IRIS.Misc;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The side menu's DrawerLayout, inflated from iris_menu_view.
 */
public class HackyDrawerLayout extends DrawerLayout {

    public HackyDrawerLayout(Context context) { super(context); }
    public HackyDrawerLayout(Context context, AttributeSet attrs) { super(context, attrs); }
}
