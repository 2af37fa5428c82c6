/*
 * Builds the list of months that the calendar pager pages through, with one item per month from
 * the year before the current year to the year after, in order. The list is held in a static
 * field, so the static getTodayItem reads whatever xml_parse built last. The constructor only
 * hides the progress bar, and get_xml returns an empty root document, or null if parsing it
 * throws.
 */
package com.brilatra.IRIS.Calendar;

import android.view.View;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.XmlDom;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.xml.sax.SAXException;

public class IRIS_Calendar_XML {
    private static final int years = 3;
    private static final int months = 12;

    /**
     * The current year and month are read once when the class loads, so the range of months and
     * today's page stay fixed for as long as the process runs.
     */
    private static final int cur_year =     Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR);
    private static final int cur_month =    Calendar.getInstance(Locale.getDefault()).get(Calendar.MONTH);
    private static ArrayList<IRIS_Calendar_item> items;

    private static final int start_year =   cur_year - 1;
    private static final int end_year =     cur_year + 1;

    public IRIS_Calendar_XML(View rootView) {
        IRIS_Common.hide_view(rootView, R.id.p_bar);
    }

    public XmlDom get_xml() {
        XmlDom xml = null;
        try { xml = new XmlDom("<root></root>"); } catch (SAXException e) { }
        return xml;
    }


    public List<IRIS_Calendar_item> getItems() { return items; }
    /**
     * With three years of twelve months, the match is always at 12 plus the zero-based month, for
     * example 14 for March. xml_parse must have run first because items is null until then, and
     * the method returns 0 if no item matches.
     */
    public static int getTodayItem() {
        for (int a = 0; a < items.size(); a++) {
            IRIS_Calendar_item item = items.get(a);
            if ((item.getYear() == cur_year) && (item.getMonth() == cur_month)) return a;
        }
        return 0;
    }

    public int xml_parse() {
        IRIS_Common.Log_me("IRIS_Calendar_XML / xml_parse");

        // Each call replaces the shared list with a new one, so the same 36 items are rebuilt
        // rather than added twice.
        items = new ArrayList<IRIS_Calendar_item>();
        for (int nYear = start_year; nYear <= end_year; nYear++) {
            for (int nMonth = 0; nMonth < months; nMonth++) {
                IRIS_Calendar_item item = new IRIS_Calendar_item();
                item.setMonth(nMonth);
                item.setYear(nYear);
                items.add(item);
            }
        }
        return items.size();
    }


}
