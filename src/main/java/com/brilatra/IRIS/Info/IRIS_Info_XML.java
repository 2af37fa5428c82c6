/*
 * Fetches a paged list of info items, or a single item's profile, as XML over HTTP. It turns each
 * info_item node into an IRIS_Info_item and keeps a count of items per day. The public constructor
 * starts the first request by passing the handler and the method name "XML_LOADED" to OkHttpGet;
 * the handler then calls xml_parse_list or xml_parse_profile with the parsed XML. load_more raises
 * the page counter and requests the next page from the same handler, so each parsed page is added
 * to items and events. Every field except handler and prefs is written to and restored from a
 * Parcel.
 */
package com.brilatra.IRIS.Info;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Login.IRIS_User_item;
import com.brilatra.IRIS.OkHttpGet;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.XmlDom;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class IRIS_Info_XML implements Parcelable {

    /**
     * All items parsed so far, across every loaded page; xml_parse_items appends to it and nothing
     * here clears it.
     */
    private ArrayList<IRIS_Info_item> items = new ArrayList<>();
    /**
     * The single item from xml_parse_profile; it stays null until then, or when the XML has no
     * info_item tag.
     */
    private IRIS_Info_item item = null;
    /**
     * Count of items per day key, filled by xml_parse_items; getEvents returns this map itself,
     * not a copy.
     */
    private HashMap<String, Integer> events = new HashMap<>();
    /**
     * Fallback item type for nodes that carry no alertType child.
     */
    private int type;
    private String url;
    /**
     * Starts as the base url and becomes the link of every item whose type is not
     * INFO_TYPE_SURVEYS.
     */
    private String item_url;
    /**
     * Page number sent as pageNum, starting at 1; load_more increments it before building the next
     * URL.
     */
    private int counter = 1;
    /**
     * -1 means the page size has not been read yet; url_extra_params reads it from preferences
     * once and reuses it, so later pages keep the first page size.
     */
    private int records = -1;
    private IRIS_preferences prefs;
    /**
     * Not written to the Parcel, so an instance restored from a Parcel has this field null.
     */
    private Object handler;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; if one side changes without
     * the other, every later field is read wrongly. init runs first so prefs exists.
     */
    IRIS_Info_XML(Parcel in) {
        init();

        this.type = in.readInt();
        this.url = in.readString();
        this.item_url = in.readString();
        this.counter = in.readInt();
        this.records = in.readInt();
        this.items = new ArrayList<IRIS_Info_item>();
        in.readTypedList(items, IRIS_Info_item.CREATOR);
        this.item = in.readParcelable(IRIS_Info_item.class.getClassLoader());
        this.events = new HashMap<String, Integer>();
        in.readMap(this.events, IRIS_Info_XML.class.getClassLoader());
    }

    public IRIS_Info_XML(Object handler, Fragment fragment, int type, String url, String user_url) {
        init();

        this.handler = handler;
        this.type = type;
        this.url = url;
        this.item_url = url;
        this.counter = 1;

        // When user_url is given it is appended as is and no pageNum or recordsperpage is added,
        // so records stays -1.
        String url_full = (user_url != null) ? (this.url +user_url) : url_extra_params(this.url);
        IRIS_Common.Log_me("IRIS_Info_XML / url_full: "+url_full);
        // The progress bar is looked up in the fragment when one is given, otherwise in the
        // handler.
        View p_bar = IRIS_Common.find_view((fragment == null) ? this.handler : fragment, R.id.p_bar);
        new OkHttpGet(this.handler, "XML_LOADED", url_full, p_bar);
    }

    public void init() {
        this.prefs = new IRIS_preferences();
    }

    public void load_more() {
        IRIS_Common.Log_me("----> LOAD MORE");
        // The counter is incremented before the URL is built, so the first call asks for pageNum
        // 2, since the constructor already used 1.
        this.counter++;
        String url_full = url_extra_params(this.url);
        new OkHttpGet(this.handler, "XML_LOADED", url_full);
    }

    private String url_extra_params(String url) {
        if (this.records < 0) this.records = prefs.getRecsPerPage();
        String url_full = url;
        // With counter 2 and 20 records per page, url_append adds pageNum=2 and then
        // recordsperpage=20 to the url.
        url_full = IRIS_Common.url_append(url_full, "pageNum", this.counter);
        url_full = IRIS_Common.url_append(url_full, "recordsperpage", this.records);
        return url_full;
    }

    /**
     * Returns how many info_item nodes this page held; it returns 0 when the info_items element is
     * missing.
     */
    public int xml_parse_list(XmlDom xml) {
        int loaded = 0;
        if (xml.child("info_items") != null) {
            loaded = xml_parse_items(xml.child("info_items").tags("info_item"));
        }
        return loaded;
    }


    public void xml_parse_profile(XmlDom xml) {
        // The parsed item replaces any earlier one.
        this.item = xml_parse_one_item(xml.tag("info_item", null, null));
    }

    public int getSize() {
        return items.size();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.url);
        dest.writeString(this.item_url);
        dest.writeInt(this.counter);
        dest.writeInt(this.records);
        dest.writeTypedList(items);
        dest.writeParcelable(this.item, flags);
        dest.writeMap(this.events);
    }

    private int xml_parse_items(List<XmlDom> list) {
        // A null list adds nothing and leaves events unchanged.
        if (list == null) return 0;

        for (XmlDom xml : list) {
            items.add(xml_parse_one_item(xml));
        }

        int count;
        String day_str;
        Calendar cal = Calendar.getInstance();
        Date date;
        Date date_event;
        // Keys are the day of month as a string, taken from the event date, else from the date.
        // Items with neither are not counted. Days from different months share a key. Only this
        // page's items are counted; earlier pages are counted already.
        for (IRIS_Info_item item : items.subList(items.size() - list.size(), items.size())) {
            count = 0;
            day_str = "";
            date = item.getDate();
            date_event = item.getEventDate();
            if (date_event != null) {
                cal.setTime(date_event);
                day_str = "" + cal.get(Calendar.DAY_OF_MONTH);
            } else if (date != null) {
                cal.setTime(date);
                day_str = "" + cal.get(Calendar.DAY_OF_MONTH);
            }

            if (IRIS_ParseStr.string_exists(day_str)) {
                // Example: the first item with an event date on the 7th stores key "7" with count
                // 1, and the next such item raises it to 2.
                if (this.events.containsKey(day_str)) {
                    count = this.events.get(day_str);
                    count += 1;
                    this.events.put(day_str, count);
                } else {
                    this.events.put(day_str, 1);
                }
            }
        }

        // Returns the number of nodes on this page, not the total size of items.
        return list.size();
    }

    private IRIS_Info_item xml_parse_one_item(XmlDom xml) {
        if (xml == null) return null;

        IRIS_Info_item item = new IRIS_Info_item();
        // An alertType text in the node overrides the list's own type.
        if (xml.text("alertType") != null) {
            item.setType(xml.text("alertType"));
        } else {
            item.setType(this.type);
        }
        item.setId(xml.text("id"));
        item.setExtraId(xml.text("extra_id"));
        item.setLevel(xml.text("level"));
        item.setConfirmed(xml.text("confirmed"));
        item.setTtl(xml.text("ttl"));
        item.setTxt(xml.text("txt"));
        item.setDate(xml.text("date"));
        item.setEventDate(xml.text("event_date"));
        item.setIcon(xml.text("icon"));
        item.setImg(xml.text("img"));
        item.setVideo(xml.text("video"));
        // type 103 items are surveys and link to the survey page
        item.setUrl(item.getType() == IRIS_Common.INFO_TYPE_SURVEYS ? IRIS_Common.url_append(IRIS_Common.URL_SURVEY_ITEM(), "user_id", new IRIS_User_item().getIdUrlAes()) : item_url);

        // Only nodes with an rsvp child set the RSVP fields; all other items keep IRIS_Info_item's
        // defaults.
        XmlDom rsvp = xml.tag("rsvp", null, null);
        if (rsvp != null) {
            IRIS_Common.Log_me(rsvp.text("ttl") + rsvp.text("type"));
            item.setRsvpExists(true);
            item.setRsvpTtl(rsvp.text("ttl"));
            item.setRsvpType(rsvp.text("type"));
        }

        return item;
    }

    /**
     * Returns the list itself, so callers see pages appended later.
     */
    public ArrayList<IRIS_Info_item> getItems() {
        return items;
    }

    public IRIS_Info_item getItem() {
        return item;
    }

    public HashMap<String, Integer> getEvents() {
        return events;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild an instance through the Parcel constructor.
     */
    public static final Parcelable.Creator<IRIS_Info_XML> CREATOR = new Parcelable.Creator<IRIS_Info_XML>() {

        public IRIS_Info_XML createFromParcel(Parcel in) {
            return new IRIS_Info_XML(in);
        }

        public IRIS_Info_XML[] newArray(int size) {
            return new IRIS_Info_XML[size];
        }
    };
}
