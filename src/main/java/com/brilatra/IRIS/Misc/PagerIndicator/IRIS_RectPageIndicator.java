/*
 * Draws a row of equal rectangles, one for each page of the attached ViewPager, with the current
 * page's rectangle opaque and the others translucent in the same blue. setViewPager must be called
 * before anything is drawn. It adds a listener that redraws the view on each page selection.
 */
package com.brilatra.IRIS.Misc.PagerIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.brilatra.IRIS.IRIS_Common;

/**
 * Draws one rectangle a page of a ViewPager, the current page's filled. It adds its own page
 * listener, so the pager's other listeners stay.
 */
public class IRIS_RectPageIndicator extends View {

    private ViewPager pager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IRIS_RectPageIndicator(Context context) { super(context); }
    public IRIS_RectPageIndicator(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with an adapter is attached, and nothing is drawn for
        // zero pages; the zero check also prevents the division below from dividing by zero.
        if (pager == null || pager.getAdapter() == null) return;
        int count = pager.getAdapter().getCount();
        if (count == 0) return;
        float gap = IRIS_Common.dp2px(4);
        // The width is shared among count rectangles, with a 4 dp gap before, between and after
        // them. For example, 3 pages on a 300 px view with an 8 px gap give (300 - 32) / 3, about
        // 89.3 px each.
        float w = (getWidth() - gap * (count + 1)) / count;
        for (int i = 0; i < count; i++) {
            boolean current = i == pager.getCurrentItem();
            paint.setColor(current ? 0xFF1E88E5 : 0x661E88E5);
            float left = gap + i * (w + gap);
            canvas.drawRect(left, 0, left + w, getHeight(), paint);
        }
    }
}
