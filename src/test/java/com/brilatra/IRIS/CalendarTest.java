/*
 * Drives the calendar screen against the test backend, using a copy of the data file with its
 * years shifted so that events fall on pages near the one the pager opens on. The helpers map a
 * year and month to a pager position relative to the opening page, and find the created page whose
 * title matches. They also render a month page's marks as "day:dots" for comparison with a count
 * of the test user's undeleted inbox events taken straight from the data. The tests cover opening
 * and swiping, a day's event list with an RSVP round trip, refresh after a deletion made outside
 * the app, the today mark and the grid layout of many months.
 */
package com.brilatra.IRIS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brilatra.IRIS.Calendar.IRIS_Calendar_adapter_grid;
import com.brilatra.IRIS.Fragments.FRA_Calendar;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import backend.BackendServer;

public class CalendarTest extends BackendTestBase {

    private static final Calendar NOW = Calendar.getInstance();
    private static final int YEAR = NOW.get(Calendar.YEAR);

    private ACT_Menu menu;
    private ViewPager pager;
    private int start; // the pager's page at opening: this month

    /** A copy of the stand-in's data with its dates moved from 2026 into this year, so its events are on the pager. */
    @Override
    protected String dataFile() throws Exception {
        // The pattern matches a quote followed by four digits and a hyphen, which is the start of
        // a quoted date, and adds YEAR minus the base year. A December event of the base year
        // therefore lands in this year's December.
        String data = Files.readString(Path.of(super.dataFile()));
        Path copy = Files.createTempFile("calendar", ".xml");
        copy.toFile().deleteOnExit();
        return Files.writeString(copy, Pattern.compile("\"(\\d{4})-").matcher(data)
                .replaceAll(r -> "\"" + (Integer.parseInt(r.group(1)) + YEAR - 2026) + "-")).toString();
    }

    /** Logs anna in and opens the calendar from the drawer. */
    private void open() {
        menu = login_to_menu("anna@example.com", "anna123");
        assertTrue(waitFor(() -> InfoTest.current(menu) != null && InfoTest.current(menu).getView() != null));
        pager = InfoTest.open(menu, "Calendar").findViewById(R.id.pager_calendar);
        assertTrue(waitFor(() -> pager.getChildCount() > 0));
        // Every later position is computed relative to this one, since the pager's index for this
        // month is not known in advance.
        start = pager.getCurrentItem();
    }

    private String title(int year, int month) {
        // Month names come from a comma-separated locale list indexed by the 0-based month, so
        // month 11 gives the twelfth name followed by the year.
        return loc("loc_months_full").split(",")[month] + " " + year;
    }

    /** The page of that month (0-based), once the pager holds it. */
    private View page(int year, int month) {
        View[] page = new View[1];
        // Only pages the pager has already created can match, so the search repeats until the
        // wanted page exists.
        assertTrue(waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++)
                if (((TextView) pager.getChildAt(i).findViewById(R.id.t_calendar_title)).getText().toString().equals(title(year, month)))
                    page[0] = pager.getChildAt(i);
            return page[0] != null;
        }));
        return page[0];
    }

    private View go(int year, int month) {
        // This is the offset in months from the opening month. If the current month is March (2),
        // then December (11) of YEAR is start + 9, and March a year later is start + 12.
        pager.setCurrentItem(start + year * 12 + month - (YEAR * 12 + NOW.get(Calendar.MONTH)), false);
        return page(year, month);
    }

    /** The days of the page's own month that carry event marks, as "day:dots". */
    private static String marks(View page) {
        GridView days = page.findViewById(R.id.gv_main);
        List<String> marks = new ArrayList<>();
        // Cells are built through the adapter rather than taken from the grid's children, so cells
        // outside the visible area count too.
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            View cell = days.getAdapter().getView(i, null, days);
            TextView dots = cell.findViewById(R.id.calendar_cell_t_index);
            if (dots.getVisibility() == View.VISIBLE)
                marks.add(((TextView) cell.findViewById(R.id.calendar_cell_t_day)).getText() + ":" + dots.getText());
        }
        return String.join(" ", marks);
    }

    /** Anna's events of that month in the stand-in's data, as "day:dots". */
    private String events(int year, int month) {
        List<String> marks = new ArrayList<>();
        for (int d = 1; d <= YearMonth.of(year, month + 1).lengthOfMonth(); d++) {
            // Counts alerts whose event_date starts with that day's yyyy-MM-dd and whose id is in
            // user 1's inbox without a deleted flag; a count of 2 on the 18th becomes "18:..".
            int n = Integer.parseInt(backend.query(String.format("count(//alerts/item[starts-with(@event_date, '%d-%02d-%02d')]"
                    + "[@id = //user[@id='1']/inbox[not(@deleted)]/@id])", year, month + 1, d)));
            if (n > 0) marks.add(d + ":" + ".".repeat(n));
        }
        return String.join(" ", marks);
    }

    private static TextView cell(View page, String tag) {
        GridView days = page.findViewById(R.id.gv_main);
        // Unlike marks, this looks only at the grid's created children. The tag begins with
        // day-month-year, with a 1-based month, so "18-12-" plus the year picks the 18th of
        // December.
        for (int i = 0; i < days.getChildCount(); i++) {
            TextView day = days.getChildAt(i).findViewById(R.id.calendar_cell_t_day);
            if (((String) day.getTag()).startsWith(tag)) return day; // N, or T when it is today
        }
        return null;
    }

    @Test
    public void the_calendar_opens_on_this_month_swipes_and_marks_the_days_with_events() {
        open();
        int y = YEAR, m = NOW.get(Calendar.MONTH);
        View page = page(y, m);
        assertEquals(start, pager.getCurrentItem());
        GridView weekdays = page.findViewById(R.id.gv_days);
        String[] names = loc("loc_weekdays").split(",");
        for (int i = 0; i < 7; i++) assertEquals(names[i], weekdays.getAdapter().getItem(i));
        assertTrue(waitFor(() -> marks(page).equals(events(y, m))));

        pager.beginFakeDrag(); // a swipe to the right: the month before
        for (int i = 0; i < 10; i++) pager.fakeDragBy(50);
        pager.endFakeDrag();
        InfoTest.idle_for(1000);
        pager.computeScroll();
        pager.computeScroll();
        assertEquals(start - 1, pager.getCurrentItem());
        // The previous month wraps at January: month 0 gives month (0 + 11) % 12 = 11 of the year
        // before.
        int py = m == 0 ? y - 1 : y, pm = (m + 11) % 12;
        View before = page(py, pm);
        assertTrue(waitFor(() -> marks(before).equals(events(py, pm))));
        assertNotNull(page(pm == 0 ? py - 1 : py, (pm + 11) % 12)); // and the pager holds the one before it
    }

    @Test
    public void a_marked_day_lists_its_events_whose_rsvp_shows_on_return() {
        open();
        // In the shifted data, December of this year has one event on the 5th and two on the 18th.
        View page = go(YEAR, 11);
        assertTrue(waitFor(() -> "5:. 18:..".equals(marks(page)) && cell(page, "18-12-" + YEAR) != null));
        cell(page, "18-12-" + YEAR).performClick();
        AbsListView list = InfoTest.list(page);
        assertEquals(2, list.getAdapter().getCount());

        Intent[] req = new Intent[1];
        ACT_Info_profile p = InfoTest.detail(menu, list, 201, req);
        assertEquals("Winter dinner", text(p, R.id.ttl));
        InfoTest.idle_for(1000);
        p.findViewById(R.id.r_rsvp_yes).performClick();
        assertTrue(waitFor(() -> text(p, R.id.t_rsvp_answer).endsWith(loc("loc_rsvp_yes"))));
        assertEquals("1", backend.query("//user[@id='1']/inbox[@id='201']/@rsvp"));
        p.onBackPressed();
        // Robolectric does not deliver activity results by itself, so the detail screen's result
        // is passed to the menu by hand; the list row must then show the yes answer.
        shadowOf(menu).receiveResult(req[0], shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals(loc("loc_rsvp_yes"), ((TextView) InfoTest.row(list, 201).findViewById(R.id.t_rsvp)).getText().toString());
    }

    @Test
    public void refresh_asks_again_for_the_months_events() throws Exception {
        open();
        View page = go(YEAR, 11);
        assertTrue(waitFor(() -> "5:. 18:..".equals(marks(page))));

        // anna deletes an event of the 18th on another device
        HttpURLConnection post = (HttpURLConnection) new URL(backend.url() + "delete_alert").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "text/xml");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("<root><user_id>" + BackendServer.enc("1") + "</user_id><itemsToDelete><item><id>209</id></item>"
                    + "</itemsToDelete></root>").getBytes("UTF-8"));
        }
        assertEquals(200, post.getResponseCode());

        // Runs the options action with id 0, which must fetch the month's events again and leave
        // the pager on December.
        InfoTest.options(menu).performIdentifierAction(0, 0);
        assertTrue(waitFor(() -> "5:. 18:.".equals(marks(page(YEAR, 11)))));
        assertEquals(start + 11 - NOW.get(Calendar.MONTH), pager.getCurrentItem());
    }

    @Test
    public void today_is_marked_on_its_own_date_only() {
        open();
        int y = YEAR, m = NOW.get(Calendar.MONTH), d = NOW.get(Calendar.DAY_OF_MONTH);
        // Today's tag uses a two-digit day and a two-digit, 1-based month, followed by the year
        // and "-T".
        String today = String.format("%02d-%02d-%d-T", d, m + 1, y);
        assertTrue(waitFor(() -> cell(page(y, m), today) != null));
        assertEquals(View.VISIBLE, ((View) cell(page(y, m), today).getParent()).findViewById(R.id.calendar_cell_circle).getVisibility());

        for (int year : new int[]{y - 1, y + 1}) {
            ListAdapter days = ((GridView) go(year, m).findViewById(R.id.gv_main)).getAdapter();
            // Items here are day-flag-month-year strings with a 0-based month, so "-T-" can only
            // be the today flag.
            for (int i = 0; i < days.getCount(); i++) assertFalse(((String) days.getItem(i)).contains("-T-"));
        }
    }

    @Test
    public void each_month_starts_on_its_first_weekday_after_the_last_days_of_the_month_before() {
        open();
        FRA_Calendar fra = (FRA_Calendar) InfoTest.current(menu);
        List<YearMonth> months = new ArrayList<>();
        for (int m = 1; m <= 12; m++) {
            months.add(YearMonth.of(2027, m));
            months.add(YearMonth.of(2028, m)); // a leap year
        }
        months.add(YearMonth.of(2000, 2)); // leap: divisible by 400
        months.add(YearMonth.of(2100, 2)); // not leap: divisible by 100
        for (YearMonth ym : months) {
            View view = LayoutInflater.from(menu).inflate(R.layout.iris_calendar_page, null);
            IRIS_Calendar_adapter_grid grid = new IRIS_Calendar_adapter_grid(fra, view, ym.getMonthValue() - 1, ym.getYear());
            // getDayOfWeek runs from Monday as 1 to Sunday as 7, so % 7 makes Sunday 0. A month
            // starting on a Wednesday (3) therefore has three cells from the month before.
            int lead = ym.atDay(1).getDayOfWeek().getValue() % 7; // cells before the 1st, weeks from Sunday
            LocalDate day = ym.atDay(1).minusDays(lead);
            for (int i = 0; i < grid.getCount(); i++, day = day.plusDays(1)) {
                String flag = YearMonth.from(day).equals(ym) ? (day.equals(LocalDate.now()) ? "T" : "N") : "D";
                assertEquals(ym + " cell " + i, day.getDayOfMonth() + "-" + flag + "-" + (day.getMonthValue() - 1) + "-" + day.getYear(),
                        grid.getItem(i));
            }
            // The grid holds whole weeks only, with fewer than seven trailing cells, so there is
            // never an empty last row.
            assertEquals(ym.toString(), 0, grid.getCount() % 7);
            assertTrue(ym.toString(), grid.getCount() - lead - ym.lengthOfMonth() < 7);
        }
    }
}
