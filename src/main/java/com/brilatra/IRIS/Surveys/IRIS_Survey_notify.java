/*
 * Holds a short survey notice: id, title, start and end dates, a completed flag and a url. It can
 * be built from Intent extras, from explicit values, or from an IRIS_Info_notify. Every
 * constructor goes through the same setters, so empty-string checks and date parsing behave the
 * same for all three sources. Unlike IRIS_Survey_item, titles and date strings are stored
 * untrimmed and without CDATA stripping.
 */
package com.brilatra.IRIS.Surveys;

import android.content.Intent;

import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Info.IRIS_Info_notify;

import java.util.Date;

public class IRIS_Survey_notify {
    private long id = 0;
    private String title = "";
    private Date date_start = null;
    private String date_start_str = "";
    private String date_start_formatted = "";
    private Date date_end = null;
    private String date_end_str = "";
    private String date_end_formatted = "";
    private Boolean completed = false;
    private String url = "";

    /**
     * Reads the "n_"-prefixed extras. A missing id becomes 0 and a missing completed flag becomes
     * false, while missing strings leave the field defaults in place.
     */
    public IRIS_Survey_notify(Intent intent) {
        super();
        setId(intent.getLongExtra("n_alertid", 0));
        setTtl(intent.getStringExtra("n_title"));
        setDateStart(intent.getStringExtra("n_date_start"));
        setDateEnd(intent.getStringExtra("n_date_end"));
        setCompleted(intent.getBooleanExtra("n_completed", false));
        setUrl(intent.getStringExtra("n_url"));
    }

    public IRIS_Survey_notify(long id, String title, String date_start, String date_end, Boolean completed, String url) {
        super();
        setId(id);
        setTtl(title);
        setDateStart(date_start);
        setDateEnd(date_end);
        setCompleted(completed);
        setUrl(url);
    }

    /**
     * Start and end both come from getEventDateStr, so the two dates are always equal here.
     * completed is true only when getConfirmed() returns exactly 1.
     */
    public IRIS_Survey_notify(IRIS_Info_notify notify) {
        super();
        setId(notify.getExtraId());
        setTtl(notify.getTtl());
        setDateStart(notify.getEventDateStr());
        setDateEnd(notify.getEventDateStr());
        setCompleted((notify.getConfirmed() == 1));
        setUrl(notify.getUrl());
    }

    public long getId() {
        return id;
    }

    public String getTtl() { return title; }

    /**
     * Returns the start date; there is no getter for the parsed end date.
     */
    public Date getDate() {
        return this.date_start;
    }

    public String getDateStartStr() {
        return this.date_start_str;
    }

    public String getDateStartFormatted() {
        return this.date_start_formatted;
    }

    public String getDateEndStr() {
        return this.date_end_str;
    }

    public String getDateEndFormatted() {
        return this.date_end_formatted;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public String getUrl() {
        return url;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTtl(String ttl) {
        if(!IRIS_ParseStr.string_exists(ttl))
            return;
        this.title = ttl;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public void setUrl(String url) {
        if(!IRIS_ParseStr.string_exists(url))
            return;
        this.url = url;
    }

    /**
     * The raw string is stored even when parsing fails. In that case date_start becomes null and
     * the formatted text keeps its earlier value, initially "".
     */
    public void setDateStart(String str) {
        if(!IRIS_ParseStr.string_exists(str))
            return;
        date_start_str = str;
        date_start = IRIS_ParseStr.string_parse_date(str, null, this.getClass().toString(), "setDateStart");
        if(date_start != null)
            date_start_formatted = IRIS_ParseStr.datetime_to_string(date_start);
    }

    /**
     * Same as setDateStart, including the rule that the formatted text is updated only after a
     * successful parse.
     */
    public void setDateEnd(String str) {
        if(!IRIS_ParseStr.string_exists(str))
            return;
        date_end_str = str;
        date_end = IRIS_ParseStr.string_parse_date(str, null, this.getClass().toString(), "setDateEnd");
        if(date_end != null)
            date_end_formatted = IRIS_ParseStr.datetime_to_string(date_end);
    }

    @Override
    public String toString() {
        String str = "";

        str += "\nid: " + id;
        str += "\ntitle: " + title;
        str += "\ndate_start_str: " + date_start_str;
        str += "\ndate_start_formatted: " + date_start_formatted;
        str += "\ndate_end_str: " + date_end_str;
        str += "\ndate_endt_formatted: " + date_end_formatted;
        str += "\ncompleted: " + completed;
        str += "\nurl: " + url;

        return "\nIRIS_Survey_notify" + str + "\n";
    }
}
