/*
 * Supplies the weekday header cells for a month page: one cell per entry of a comma-separated
 * locale string, in that order, each set in the title font loaded once in the constructor.
 */
package com.brilatra.IRIS.Calendar;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;

public class IRIS_Calendar_adapter_title extends BaseAdapter {
    private LayoutInflater inflater;
    private final String[] weekdays;
    private Typeface tf_ttl;

    public IRIS_Calendar_adapter_title() {
        inflater        = IRIS_Common.get_layout_inflater();

        IRIS_preferences_locale_XML loc = new IRIS_preferences_locale_XML();
        weekdays = loc.get_loc("loc_weekdays").split(",");

        tf_ttl          = IRIS_Common.getFontFromRes(R.raw.myriad_b_c);
    }

    /**
     * The count follows the number of entries in the locale string, not a fixed seven.
     */
    public int getCount() { return weekdays.length; }
    public String getItem(int position) { return weekdays[position]; }
    public long getItemId(int position) { return position; }
    public boolean hasStableIds() { return true; }

    public View getView(int position, View row, ViewGroup parent) {
        // A row is inflated only if none is passed in. The label and typeface are set on every
        // call, so a reused header shows the label for its new position.
        if (row == null) row = inflater.inflate(R.layout.iris_calendar_days, parent, false);

            TextView t = (TextView) row.findViewById(R.id.ttl); t.setText(weekdays[position]);
            t.setTypeface(tf_ttl);

        return row;
    }
}
