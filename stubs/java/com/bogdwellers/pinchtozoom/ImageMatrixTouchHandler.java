// Stand-in for the pinch-to-zoom library: a touch listener that zooms an ImageView with two
// fingers and drags it with one, through the view's image matrix.
package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Copies the view's image matrix on first touch, then each move scales that copy by the ratio of
 * finger spreads (100 to 150 pixels gives 1.5) about the fingers' midpoint, or shifts it by one
 * finger's motion.
 */
public class ImageMatrixTouchHandler implements View.OnTouchListener {

    private final Matrix matrix = new Matrix();
    private float last_x, last_y, last_distance;

    public ImageMatrixTouchHandler(Context context) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView image = (ImageView) view;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                matrix.set(image.getImageMatrix());
                image.setScaleType(ImageView.ScaleType.MATRIX);
                last_x = event.getX();
                last_y = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                last_distance = distance(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left on the screen drags from where it is
                int left = event.getActionIndex() == 0 ? 1 : 0;
                last_x = event.getX(left);
                last_y = event.getY(left);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float d = distance(event);
                    if (last_distance > 0 && d > 0) {
                        float s = d / last_distance;
                        matrix.postScale(s, s, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    }
                    last_distance = d;
                } else {
                    matrix.postTranslate(event.getX() - last_x, event.getY() - last_y);
                    last_x = event.getX();
                    last_y = event.getY();
                }
                image.setImageMatrix(matrix);
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
