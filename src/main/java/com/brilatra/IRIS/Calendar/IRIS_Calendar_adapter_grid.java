/*
 * Builds the cells of one month page as strings of the form day-flag-month-year, where the month
 * is zero-based and the flag is T, N or D, and renders each cell through
 * IRIS_Calendar_holder_grid, tinted by its flag. printMonth fills the list once in the
 * constructor: the trailing days of the previous month, then the month itself, then days of the
 * next month until the last week row is full. The constructor also sets up an alerts request that
 * receives this adapter. XML_LOADED stores the parsed events and redraws the grid, which makes
 * days with events clickable. A click marks the cell as S and passes that day's alerts to the
 * fragment's info view.
 */
package com.brilatra.IRIS.Calendar;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatra.IRIS.Fragments.FRA_Calendar;
import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Info.IRIS_Info_XML;
import com.brilatra.IRIS.Info.IRIS_Info_item;
import com.brilatra.IRIS.Info.IRIS_Info_view;
import com.brilatra.IRIS.Login.IRIS_User_item;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.XmlDom;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class IRIS_Calendar_adapter_grid extends BaseAdapter {
    private final int month;
    private final int year;
    private final int[] daysOfMonth;
    private final String[] months;
    private final List<String> list;

    /**
     * T, N and D are stored in the cell strings and in each day view's tag. S is never stored:
     * update_cell applies it only to the clicked cell.
     */
    private static final String TODAY = "T";
    private static final String NORMAL = "N";
    private static final String DISABLED = "D";
    private static final String SELECTED = "S";
    /**
     * Day numbers start at 1, so this shifts zero-based loop counters to day-of-month values and
     * selects day 1 as the calendar's starting point in printMonth.
     */
    private static final int DAY_OFFSET = 1;

    private static final Float alpha_normal  = 1.00f;
    private static final Float alpha_disable = 0.50f;

    private int color_today_bgr;
    private int color_today_txt;
    private int color_event_bgr;
    private int color_event_txt;
    private int color_generic_bgr;
    private int color_generic_txt;

    private View cur_view;
    private TextView selected_cell_day;
    private TextView t_calendar_title;

    private Typeface tf_ttl;
    private Typeface tf_txt;
    private Typeface tf_ind;

    private LayoutInflater inflater;

    private IRIS_Info_XML xml_alerts;
    /**
     * Both stay null until XML_LOADED runs. The events map is keyed by the unpadded day string,
     * and the holder turns each value into that many dots; while the map is null, no cell shows
     * dots or becomes clickable.
     */
    private HashMap<String, Integer> xml_alerts_events = null;
    private ArrayList<IRIS_Info_item> xml_alerts_items = null;

    private int today_month;
    private int today_date;
    private int today_day;
    private int today_year;

    private final FRA_Calendar fra;
    private Resources res;

    public IRIS_Calendar_adapter_grid(FRA_Calendar fra, View rootView, int month, int year) {
        this.fra                = fra;
        this.cur_view           = rootView;
        res                     = this.fra.getResources();

        tf_ttl                  = IRIS_Common.getFontFromRes(R.raw.myriad_b_c);
        tf_txt                  = IRIS_Common.getFontFromRes(R.raw.myriad_c);
        tf_ind                  = IRIS_Common.getFontFromRes(R.raw.myriad_b);

        this.month              = month;
        this.year               = year;

        inflater                = IRIS_Common.get_layout_inflater();
        this.list               = new ArrayList<String>();

        IRIS_preferences_locale_XML loc = new IRIS_preferences_locale_XML();
        IRIS_preferences            pref = new IRIS_preferences();

        color_generic_bgr       = res.getColor(R.color.colorBgr);
        color_generic_txt       = res.getColor(R.color.colorText);
        color_today_bgr         = pref.get_app_bgColor();
        color_today_txt         = pref.get_app_MenuTextColor();
        color_event_bgr         = res.getColor(R.color.colorBgrAlphaDark);
        color_event_txt         = pref.get_app_MenuTextColor();

        this.months             = loc.get_loc("loc_months_full").split(",");
        this.daysOfMonth        = res.getIntArray(R.array.daysOfMonth);

        t_calendar_title        = (TextView) cur_view.findViewById(R.id.t_calendar_title);
        // months comes from a comma-separated locale string and is indexed by the zero-based
        // month, so the string needs at least twelve entries.
        t_calendar_title.setText(months[month] + " " + year);

        Calendar calendar       = Calendar.getInstance();
        set_today_month(calendar.get(Calendar.MONTH));
        set_today_date(calendar.get(Calendar.DAY_OF_MONTH));
        set_today_day(calendar.get(Calendar.DAY_OF_WEEK));
        today_year = calendar.get(Calendar.YEAR);

        printMonth(month, year);

        // Sends the month's length as read from daysOfMonth, the month made one-based and the
        // year; for example, month index 4 is sent as m=5.
        String parameters = "&d="+this.daysOfMonth[this.month]+"&m="+(this.month+1)+"&y="+this.year;

        xml_alerts = new IRIS_Info_XML(
                this,
                this.fra,
                IRIS_Common.INFO_TYPE_ALERTS,
                IRIS_Common.url_append(
                        IRIS_Common.URL_ALERTS(),
                        "user_id",
                        new IRIS_User_item().getIdUrlAes()
                ), parameters
        );
    }

    public int getCount() { return list.size(); }
    public String getItem(int position) { return list.get(position); }
    public long getItemId(int position) { return position; }

    /**
     * Rows are recycled through the holder stored as their tag. set_data rewrites the day view's
     * tag, and update_cell receives a null flag, so a reused cell shows its stored flag rather
     * than a selection left from its previous use.
     */
    public View getView(int position, View row, ViewGroup parent) {
        IRIS_Calendar_holder_grid holder;
        if (row == null) {
            row = inflater.inflate(R.layout.iris_calendar_item, parent, false);
            holder = new IRIS_Calendar_holder_grid(row);
            row.setTag(holder);
        } else holder = (IRIS_Calendar_holder_grid) row.getTag();
        holder.set_data(list.get(position), xml_alerts_events, month);

        update_cell(holder.get_text_day(), holder.get_text_index(), holder.get_cell_view(), holder.get_cell_circle(), null);
        // The listener is attached only to days the holder marked clickable, which are days of
        // this month that have events.
        if (holder.get_clickable()) holder.get_text_day().setOnClickListener(on_item_click_listener);

        return row;
    }

    private void update_cell(TextView day, TextView ind, View cell, View circle, String flag) {
        // The tag is "dd-MM-yyyy-flag" as set by the holder, so index 3 is the flag. Passing a
        // non-null flag overrides it for display without changing the tag.
        String[] cur_item = ((String) day.getTag()).split("-");
        if (flag == null) flag = cur_item[3];
        day.setTypeface(tf_txt);
        ind.setTypeface(tf_ind);

        if (flag.equals(DISABLED)) {
            day.setAlpha(alpha_disable);
            ind.setAlpha(alpha_disable);
            circle.setVisibility(View.GONE);
            day.setTextColor(color_generic_txt);
            ind.setTextColor(color_generic_txt);

        } else if (flag.equals(NORMAL)) {
            day.setAlpha(alpha_normal);
            ind.setAlpha(alpha_normal);
            circle.setVisibility(View.GONE);
            day.setTextColor(color_generic_txt);
            ind.setTextColor(color_generic_txt);

        } else if (flag.equals(TODAY)) {
            day.setAlpha(alpha_normal);
            ind.setAlpha(alpha_normal);
            circle.setVisibility(View.VISIBLE);
            ((GradientDrawable) circle.getBackground().mutate()).setColor(color_today_bgr);
            ((GradientDrawable) circle.getBackground().mutate()).invalidateSelf();
            day.setTextColor(color_today_txt);
            ind.setTextColor(color_today_txt);

        } else if (flag.equals(SELECTED)) {
            day.setAlpha(alpha_normal);
            ind.setAlpha(alpha_normal);
            circle.setVisibility(View.VISIBLE);
            ((GradientDrawable) circle.getBackground().mutate()).setColor(color_event_bgr);
            ((GradientDrawable) circle.getBackground().mutate()).invalidateSelf();
            day.setTextColor(color_today_txt);
            ind.setTextColor(color_today_txt);

        }
    }


    private View.OnClickListener on_item_click_listener = new View.OnClickListener() {
        @Override public void onClick(View v) { clicked(v); }
    };
    /**
     * Restores the previously clicked cell to its stored flag before marking the new one S, so at
     * most one cell per adapter appears selected.
     */
    private void clicked(View v) {
        if (selected_cell_day != null) {
            View parent = (View) selected_cell_day.getParent();
            TextView ind = (TextView) parent.findViewById(R.id.calendar_cell_t_index);
            View cir = parent.findViewById(R.id.calendar_cell_circle);
            update_cell(selected_cell_day, ind, parent, cir, null);
        }

        selected_cell_day = (TextView) v;
        View parent = (View) selected_cell_day.getParent();
        TextView ind = (TextView) parent.findViewById(R.id.calendar_cell_t_index);
        View cir = parent.findViewById(R.id.calendar_cell_circle);
        update_cell(selected_cell_day, ind, parent, cir, SELECTED);

        Date date = IRIS_ParseStr.string_parse_date_calendar((String) v.getTag(), null, this.getClass().toString(), "onClick");
        if (date == null) return;
        Calendar calendar = Calendar.getInstance(); calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        ArrayList <IRIS_Info_item> items = new ArrayList<IRIS_Info_item>();
        Calendar cal = Calendar.getInstance();
        // Items are matched on the day of the month alone. A listener is only attached once
        // XML_LOADED has filled the events map, and that same call sets this list.
        for (IRIS_Info_item item : xml_alerts_items) {
            cal.setTime(item.getEventDate());
            if (day == cal.get(Calendar.DAY_OF_MONTH))
                items.add(item);
        }

        fra.set_info_view(new IRIS_Info_view(fra, cur_view, items));
    }




    private void printMonth(int month, int year) {
        // The number of days to leave blank at the start of this month.
        int leadSpaces = 0;
        // Days of the previous month
        List<String> previousDaysList = new ArrayList<String>();
        // This month
        List<String> days = new ArrayList<String>();

        // Days in this month
        int numberOfDays = daysOfMonth[month];

        GregorianCalendar calendar = new GregorianCalendar(year, month, DAY_OFFSET);
        int previousMonth;
        int previousYear;
        int numberOfDaysPrevMonth;
        int nextMonth;
        int nextYear;

        // In December the previous month is November of the same year and the next month is
        // January of the following year. In January the previous month is December of the year
        // before.
        if (month == Calendar.DECEMBER) {
            previousMonth = month - 1;
            numberOfDaysPrevMonth = daysOfMonth[previousMonth];
            nextMonth = Calendar.JANUARY;
            nextYear = year + 1;
            previousYear = year;
        } else if (month == Calendar.JANUARY) {
            previousMonth = Calendar.DECEMBER;
            previousYear = year - 1;
            numberOfDaysPrevMonth = daysOfMonth[previousMonth];
            nextMonth = Calendar.FEBRUARY;
            nextYear = year;
        } else {
            previousMonth = month - 1;
            previousYear = year;
            numberOfDaysPrevMonth = daysOfMonth[previousMonth];
            nextMonth = month + 1;
            nextYear = year;
        }


        // DAY_OF_WEEK counts Sunday as 1, so the first column is Sunday: a month that starts on a
        // Wednesday (4) gets 3 lead cells.
        leadSpaces = calendar.get(GregorianCalendar.DAY_OF_WEEK) - 1;

        // Other months use daysOfMonth as given. In a leap year February gets one extra day, and
        // March counts its lead days back from that longer February.
        if (calendar.isLeapYear(calendar.get(GregorianCalendar.YEAR)) && month == Calendar.FEBRUARY) {
            ++numberOfDays;
        }
        if (calendar.isLeapYear(calendar.get(GregorianCalendar.YEAR)) && month == Calendar.MARCH) {
            ++numberOfDaysPrevMonth;
        }

        // Lead cells are the last days of the previous month and are marked D: with 3 lead cells
        // and a 30-day previous month, they are days 28, 29 and 30.
        for (int a = 0; a < leadSpaces; a++) previousDaysList.add(String.valueOf(numberOfDaysPrevMonth-leadSpaces + DAY_OFFSET + a) + "-D-" + previousMonth + "-" + previousYear);
        for (int a = DAY_OFFSET; a <= numberOfDays; ++a) {
            // Only the day matching today's month, date and year is flagged T; every other day of
            // this month is N.
            if ((month == get_today_month()) && (a == get_today_date()) && (year == today_year)) days.add(String.valueOf(a) + "-T-" + month + "-" + year);
            else days.add(String.valueOf(a) + "-N-" + month + "-" + year);
        }

        // The trailing loop below recomputes its bound as the list grows, so it adds 7 minus the
        // remainder. For example, 33 cells leave a remainder of 5: the loop adds day 1 (34 cells,
        // remainder 6), then day 2 (35 cells, remainder 0), and stops.
        this.list.addAll(previousDaysList);
        this.list.addAll(days);

        // Days of the next month, re-checked against the growing list until the last row is full
        for (int a = 0; a < this.list.size() % 7; ++a) this.list.add(String.valueOf(a + DAY_OFFSET) + "-D-" + nextMonth + "-" + nextYear);
    }

    private void set_today_month(int today_month) {
        this.today_month = today_month;

    }

    public int get_today_month() {
        return today_month;
    }

    private void set_today_date(int today_date) {
        this.today_date = today_date;

    }

    public int get_today_date() {
        return this.today_date;
    }

    private void set_today_day(int today_day) {
        this.today_day = today_day;

    }

    public int get_today_day() {
        return this.today_day;
    }

    /**
     * Ids are positions, and they stay stable because the list is only filled in the constructor.
     */
    public boolean hasStableIds() { return true; }

    /**
     * Parses the document through the same alerts object, stores its events and items, and calls
     * notifyDataSetChanged so that getView runs again with the map, drawing dots and attaching
     * click listeners.
     */
    public void XML_LOADED(XmlDom xml) {
        xml_alerts.xml_parse_list(xml);
        xml_alerts_events = xml_alerts.getEvents();
        xml_alerts_items = xml_alerts.getItems();
        notifyDataSetChanged();
    }
    /**
     * On error, shows the message as a short toast and leaves the stored alert data unchanged.
     */
    public void XML_LOADED(String e) { Toast.makeText(IRIS_Application.getAppContext(), e, Toast.LENGTH_SHORT).show(); }


    /**
     * Forwards an RSVP change to the fragment's current info view, if one is shown.
     */
    public void item_changed_rsvp(int position) { if (fra.get_info_view() != null) fra.get_info_view().item_changed_rsvp(position); }
}
