/*
 * Holds the views of one day cell and fills them from a cell string "day-flag-month-year", where
 * the month is zero-based. set_data writes the day number and tags the day view "dd-MM-yyyy-flag"
 * with the month made one-based. For an enabled day of the page's month that has events, set_data
 * also shows one dot per event and marks the cell clickable. The grid adapter reads the tag to
 * choose colours and to parse the date of a clicked cell.
 */
package com.brilatra.IRIS.Calendar;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.brilatra.IRIS.R;

import java.util.Arrays;
import java.util.HashMap;

public class IRIS_Calendar_holder_grid {
    private View view;

    private TextView calendar_cell_t_day;
    private TextView calendar_cell_t_index;

    private View calendar_cell_circle;

    private Drawable bgr;

    private String day_str;
    private String cell_flag;
    private String month_str;
    private String year_str;

    private int day;
    private int month;
    private Boolean enabled = false;
    private Boolean clickable = false;

    public IRIS_Calendar_holder_grid(View row) {
        calendar_cell_t_day     = (TextView) row.findViewById(R.id.calendar_cell_t_day);

        calendar_cell_t_index   = (TextView) row.findViewById(R.id.calendar_cell_t_index);
        // The index line starts hidden, and only set_data makes it visible, for days that have
        // events.
        calendar_cell_t_index.setVisibility(View.GONE);
        calendar_cell_circle    = row.findViewById(R.id.calendar_cell_circle);

        bgr                     = row.getBackground();

        this.view               = row;
    }

    public void set_data(String item, HashMap<String, Integer> xml_alerts_events, int current_month) {
        String[] separated = item.split("-");
        day                 = Integer.parseInt(separated[0]);
        day_str             = separated[0];

        cell_flag           = separated[1];
        // Only D cells, the days of neighbouring months, are disabled; T and N cells both count as
        // enabled.
        enabled             = !cell_flag.equals("D");

        month               = Integer.parseInt(separated[2]);
        month_str           = (month+1)+"";
        year_str            = separated[3];

        calendar_cell_t_day.setText(day_str);
        // For example, "7-N-2-<year>" gives the tag "07-03-<year>-N", so the month in the tag is
        // one-based while the month field stays zero-based.
        calendar_cell_t_day.setTag(String.format("%02d", day)  + "-" +
                                   String.format("%02d", month+1) + "-" +
                                   year_str + "-" + cell_flag
        );

        if (enabled) {
            // The map key is the unpadded day string, such as "7", and the day must fall in the
            // page's own month. The value sets the number of dots, so 3 events show "...".
            if (xml_alerts_events != null && !xml_alerts_events.isEmpty() &&
                    month == current_month && xml_alerts_events.containsKey(day_str))     {
                this.clickable = true;
                char[] ch = new char[xml_alerts_events.get(day_str)];
                Arrays.fill(ch, '.');
                calendar_cell_t_index.setText(new String(ch));
                calendar_cell_t_index.setVisibility(View.VISIBLE);
            }
        }
    }

    public TextView get_text_day() { return calendar_cell_t_day; }
    public TextView get_text_index() { return calendar_cell_t_index; }

    public Drawable get_cell_bgr() { return bgr; }
    public View get_cell_circle() { return calendar_cell_circle; }

    public View get_cell_view() { return this.view; }

    public String get_day_str() { return day_str; }

    public int get_month() { return month; }

    public String get_month_str() { return month_str; }

    public String get_year_str() { return year_str; }

    public String get_flag_str() { return cell_flag; }

    public Boolean get_enabled() { return enabled; }

    public Boolean get_clickable() { return clickable; }
}
