/*
 * Holds one survey (id, title, text, image, start and end dates, completed and results flags, and
 * its cards) and moves it between Android components as a Parcelable. Setters take raw strings and
 * skip empty input. Each date is kept three ways: the trimmed raw string, the parsed Date and a
 * display string. Only the raw date strings are written to a parcel, and the Parcel constructor
 * re-parses them through the same setters. getUrl ignores the stored url field and builds an
 * encrypted request URL from the id on every call.
 */
package com.brilatra.IRIS.Surveys;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilatra.IRIS.AES128.IRIS_AES128;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Login.IRIS_User_item;

import java.util.ArrayList;
import java.util.Date;

public class IRIS_Survey_item implements Parcelable {
    /**
     * String keys for the survey fields; none of them is read inside this class.
     */
    public static final String SURVEY_ITEM = "survey_item";
    public static final String SURVEY_ITEMS = "survey_items";
    public static final String SURVEY_ID = "survey_id";
    public static final String SURVEY_TTL = "survey_ttl";
    public static final String SURVEY_TXT = "survey_txt";
    public static final String SURVEY_IMG = "survey_img";
    public static final String SURVEY_DATE_START = "survey_start_date";
    public static final String SURVEY_DATE_END = "survey_end_date";
    public static final String SURVEY_CONFIRMED = "confirmed";
    public static final String SURVEY_COMPLETED = "survey_completed";
    public static final String SURVEY_RESULTS = "survey_results";

    private long id = 0;
    private String ttl = "";
    private String txt = "";
    private String img = "";
    private Date date_start = null;
    private String date_start_str = "";
    private String date_start_formatted = "";
    private Date date_end = null;
    private String date_end_str = "";
    private String date_end_formatted = "";
    private Boolean completed = false;
    private Boolean results = false;
    private String url = "";

    private ArrayList<IRIS_Survey_card> cards = new ArrayList<>();

    public IRIS_Survey_item() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two methods must change
     * together. The Date and formatted fields are rebuilt from the raw strings rather than read
     * from the parcel.
     */
    IRIS_Survey_item(Parcel in) {
        id = in.readLong();
        ttl = in.readString();
        txt = in.readString();
        img = in.readString();
        date_start_str = in.readString();
        setDateStart(date_start_str);
        date_end_str = in.readString();
        setDateEnd(date_end_str);
        // Booleans travel as ints, 1 for true and 0 for false.
        completed = in.readInt() == 1;
        results = in.readInt() == 1;
        url = in.readString();

        cards = new ArrayList<>();
        // A fresh list receives the cards, in the order addCard appended them.
        in.readTypedList(cards, IRIS_Survey_card.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeLong(id);
        p.writeString(ttl);
        p.writeString(txt);
        p.writeString(img);
        // Only the raw date strings are written; the receiving side re-parses them.
        p.writeString(date_start_str);
        p.writeString(date_end_str);
        p.writeInt(completed ? 1 : 0);
        p.writeInt(results ? 1 : 0);
        p.writeString(url);
        p.writeTypedList(cards);
    }

    public static final Creator<IRIS_Survey_item> CREATOR = new Creator<IRIS_Survey_item>() {
        @Override
        public IRIS_Survey_item createFromParcel(Parcel in) {
            return new IRIS_Survey_item(in);
        }

        @Override
        public IRIS_Survey_item[] newArray(int size) {
            return new IRIS_Survey_item[size];
        }
    };

    public Long getId() {
        return id;
    }

    public String getTtl() {
        return ttl;
    }

    public String getTxt() {
        return txt;
    }

    public String getImg() {
        return img;
    }

    public Date getDateStart() {
        return this.date_start;
    }

    public String getDateStartStr() {
        return this.date_start_str;
    }

    public String getDateStartFormatted() {
        return this.date_start_formatted;
    }

    public Date getDateEnd() {
        return this.date_end;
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

    public Boolean getResults() {
        return results;
    }

    public ArrayList<IRIS_Survey_card> getCards() {
        return cards;
    }

    /**
     * Builds a new URL on every call rather than returning the url field. It appends the current
     * user's id, then this survey's id encoded with IRIS_AES128 and URL-encoded, then the flag
     * encoded=1, and logs the result. toString calls this method, so logging an item also runs the
     * encoding.
     */
    public String getUrl() {
        String url_item = IRIS_Common.URL_SURVEY_ITEM();
        url_item = IRIS_Common.url_append(url_item, "user_id", new IRIS_User_item().getIdUrlAes());
        String str_id = new IRIS_AES128().encode("" + id);
        url_item = IRIS_Common.url_append(url_item, "ID", IRIS_ParseStr.string_url_encode(str_id, str_id, this.getClass().toString(), "getUrl"));
        url_item = IRIS_Common.url_append(url_item, "encoded", "1");

        IRIS_Common.Log_me("--------->>>>>" + url_item);
        return url_item;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setId(String id) {
        // The current id is passed as the default argument when the text is parsed.
        this.id = IRIS_ParseStr.string_parse_long(id, this.id, this.getClass().toString(), "setId");
    }

    public void setTtl(String ttl) {
        if(!IRIS_ParseStr.string_exists(ttl))
            return;
        // Empty input keeps the old title; accepted text goes through trim_cdata first.
        this.ttl = IRIS_ParseStr.trim_cdata(ttl);
    }

    public void setTxt(String txt) {
        if(!IRIS_ParseStr.string_exists(txt))
            return;
        this.txt = IRIS_ParseStr.trim_cdata(txt);
    }

    public void setImg(String img) {
        if(!IRIS_ParseStr.string_exists(img))
            return;
        this.img = IRIS_ParseStr.trim_cdata(img);
    }

    /**
     * The raw string is trimmed before it is stored, so a parcel carries the trimmed form. Parsing
     * uses null as its default, and the display string is then built from whatever Date that parse
     * returned.
     */
    public void setDateStart(String str) {
        if(!IRIS_ParseStr.string_exists(str))
            return;
        date_start_str = str.trim();
        date_start = IRIS_ParseStr.string_parse_date(date_start_str, null, this.getClass().toString(), "setDate");
        date_start_formatted = IRIS_ParseStr.datetime_to_string(date_start);
    }

    public void setDateEnd(String str) {
        if(!IRIS_ParseStr.string_exists(str))
            return;
        date_end_str = str.trim();
        date_end = IRIS_ParseStr.string_parse_date(date_end_str, null, this.getClass().toString(), "setDate");
        date_end_formatted = IRIS_ParseStr.datetime_to_string(date_end);
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public void setCompleted(String str) {
        if(!IRIS_ParseStr.string_exists(str))
            return;
        // Only an exact "1" after trimming counts as true. For example, " 1 " gives true, while
        // "true" or "0" gives false.
        completed = str.trim().equals("1");
    }

    public void setResults(Boolean results) {
        this.results = results;
    }

    /**
     * Same rule as setCompleted(String): only "1" after trimming sets results to true.
     */
    public void setResults(String str) {
        if(!IRIS_ParseStr.string_exists(str))
            return;
        results = str.trim().equals("1");
    }

    public void addCard(IRIS_Survey_card card) {
        cards.add(card);
    }

    @Override
    public String toString() {
        String str = "";
        str += "\nSURVEY ITEM";
        str += "\nid: " + id;
        str += "\nTitle: " + ttl;
        str += "\nText: " + txt;
        str += "\nImg: " + img;
        str += "\nDate_start_str: " + date_start_str;
        str += "\nDate_start_formatted: " + date_start_formatted;
        str += "\nDate_end_str: " + date_end_str;
        str += "\nDate_end_formatted: " + date_end_formatted;
        str += "\nCompleted: " + completed;
        str += "\nResults: " + results;
        // Calls getUrl, which encodes the id and writes a log line.
        str += "\nUrl: " + getUrl();
        str += "\n";
        // Each card's own text is appended in list order.
        for (IRIS_Survey_card card : cards) {
            str += card.toString();
        }
        str += "\n--";

        return str;
    }
}
