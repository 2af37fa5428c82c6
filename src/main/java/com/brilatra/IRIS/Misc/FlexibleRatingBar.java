package com.brilatra.IRIS.Misc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * The rating card's bar; its number of stars is set from the card.
 */
public class FlexibleRatingBar extends RatingBar {

    public FlexibleRatingBar(Context context) { super(context); }
    public FlexibleRatingBar(Context context, AttributeSet attrs) { super(context, attrs); }
}
