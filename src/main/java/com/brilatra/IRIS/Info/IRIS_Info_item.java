/*
 * Holds one information entry, told apart by type, and fills it field by field from string values
 * through setters that mostly ignore missing input and trim or strip CDATA before storing. Each
 * date setter keeps three linked values: the raw text, the parsed Date and a display string.
 * setIcon and setVideo also fill the image fields. getUrl and getHtmlUrl build request links by
 * appending an AES-encoded id, preferring extra_id when it is positive. The object moves between
 * Android components as a Parcelable, and writeToParcel and the Parcel constructor handle fields
 * in the same fixed order.
 */
package com.brilatra.IRIS.Info;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilatra.IRIS.AES128.IRIS_AES128;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Login.IRIS_User_item;

import java.util.Date;

public class IRIS_Info_item implements Parcelable
{
    // IRIS_INFO_ITEM
    public static final String INFO_ITEM = "info_item";
    public static final String INFO_ITEMS = "info_items";
    public static final String INFO_CONFIRMED = "confirmed";

    // XML ELEMS
    public static final String TYPE = "alertType";
    public static final String ID = "id";
    public static final String TTL = "ttl";
    public static final String DATE = "date";
    public static final String EVENT_DATE = "event_date";
    public static final String ICON = "icon";
    public static final String IMG = "img";
    public static final String VIDEO = "video";
    public static final String EXTRAID = "extra_id";
    public static final String LEVEL = "level";
    public static final String RSVP = "rsvp";
    /**
     * RSVP_TTL has the same value "ttl" as TTL, and CONFIRMED repeats INFO_CONFIRMED, so both
     * names in each pair read the same key.
     */
    public static final String RSVP_TTL = "ttl";
    public static final String RSVP_TYPE = "type";
    public static final String TXT = "txt";
    public static final String CONFIRMED = "confirmed";


    // ITEM FIELDS
    private long id = 0;
    private long extra_id = 0;
    /**
     * -1 means no type has been set yet; setIcon compares against the news type, so until setType
     * runs, every icon is also copied into img.
     */
    private int type = -1;
    private int level = 0;
    private String ttl = "";
    private String txt = "";
    private String icon = "";
    private String url = "";
    private Date date = null;
    private String date_str = "";
    private String date_formatted = "";
    private Date event_date = null;
    private String event_date_str = "";
    private String event_date_formatted = "";

    /**
     * writeToParcel unboxes this field, so it must stay non-null.
     */
    private Boolean rsvp_exists = false;
    private String rsvp_ttl = "Please R.S.V.P.:";
    private int rsvp_type = IRIS_Common.RSVP_NO_ANSWER;

    /**
     * -1 is the unset value; confirmed and selected are not written to the Parcel, so an item
     * rebuilt from a Parcel has -1 here and selected false.
     */
    private int confirmed = -1;

    // ADDITIONAL FIELDS
    private String img = "";
    private String video = "";
    private Boolean selected = false;

    public IRIS_Info_item()
    {
    }

    public int getType() {return type;}
    public Long getId() {return id;}
    public Long getExtraId() {return extra_id;}
    public int getLevel() {return level;}
    public String getTtl() {return ttl;}
    public String getTxt() {return txt;}
    public Date getDate() {return date;}
    public String getDateStr() {return date_str;}
    public String getDateFormatted() {return date_formatted;}
    public Date getEventDate() {return event_date;}
    public String getEventDateStr() {return event_date_str;}
    public String getEventDateFormatted() {return event_date_formatted;}
    public String getIcon() {return icon;}
    public String getImg() {return img;}
    public String getVideo() {return video;}
    public int getConfirmed() {return confirmed;}
    public Boolean getSelected() {return selected;}

    // RSVP
    public Boolean getRsvpExists() {return rsvp_exists;}
    public int getRsvpType() {return rsvp_type;}
    public String getRsvpTtl() {return rsvp_ttl;}

    /**
     * Appends to url, in this order: the current user's encrypted id as user_id, the item id as
     * ID, and encoded=1. The id is extra_id when positive, otherwise id; for example, extra_id 0
     * with id 42 encrypts the string "42", while extra_id 7 encrypts "7" whatever id is. A new
     * user item and a new cipher are created on each call, and toString also makes that call.
     */
    public  String getUrl()
    {
        // adds current user ID (AES encrypted) to the url
        String encodeUrl = IRIS_Common.url_append(url, "user_id", new IRIS_User_item().getIdUrlAes());

        // adds the item id (AES encrypted) to the url
        String id_str = ""+ ((extra_id > 0) ? extra_id : id);
        String id_encoded = new IRIS_AES128().encode(id_str);
        encodeUrl = IRIS_Common.url_append(
                encodeUrl, "ID",
                IRIS_ParseStr.string_url_encode(id_encoded, id_encoded, getClass().toString(), "getUrl"));

        // adds the encoded flag
        encodeUrl = IRIS_Common.url_append(encodeUrl, "encoded", "1");

        return encodeUrl;
    }
    /**
     * Only news items have an HTML page, so any other type gets an empty string. The news link
     * starts from the news HTML base and carries only the encrypted ID, with no user_id or encoded
     * flag.
     */
    public  String getHtmlUrl()
    {
        if (type != IRIS_Common.INFO_TYPE_NEWS) { return ""; } // only html supported from news

        // adds the item id (AES encrypted) to the url
        String id_str = ""+ ((extra_id > 0) ? extra_id : id);
        String id_encoded = new IRIS_AES128().encode(id_str);
        return IRIS_Common.url_append(
                IRIS_Common.URL_HTML_NEWS(), "ID",
                IRIS_ParseStr.string_url_encode(id_encoded, id_encoded, getClass().toString(), "getUrl"));
    }

    public void setType(int type) {this.type = type;}
    /**
     * The current type is passed as the parse fallback, so text that cannot be parsed keeps the
     * type unchanged.
     */
    public void setType(String type) {this.type = IRIS_ParseStr.string_parse_int(type, this.type, getClass().toString(), "setType");}
    public void setId(long id) {this.id = id;}
    public void setId(String id) {this.id = IRIS_ParseStr.string_parse_long(id, this.id, getClass().toString(), "setId");}
    public void setExtraId(long id) {this.extra_id = id;}
    public void setExtraId(String id)
    {
        if (!IRIS_ParseStr.string_exists(id))
        { return; }

        this.extra_id = IRIS_ParseStr.string_parse_long(id, this.extra_id, getClass().toString(), "setExtraId");
    }
    /**
     * Out-of-range values are dropped without notice, and the previous level stays.
     */
    public void setLevel(int lvl) { if (lvl >= IRIS_Common.LEVEL_MIN && lvl <= IRIS_Common.LEVEL_MAX) { this.level = lvl; } }
    /**
     * Unlike the int overload, this stores the parsed level without the LEVEL_MIN..LEVEL_MAX
     * check.
     */
    public void setLevel(String level) {this.level = IRIS_ParseStr.string_parse_int(level, this.level, getClass().toString(), "setLevel");}
    public void setConfirmed(int confirmed) {this.confirmed = confirmed;}
    public void setConfirmed(String c) {this.confirmed = IRIS_ParseStr.string_parse_int(c, this.confirmed, getClass().toString(), "setConfirmed");}

    public void setTtl(String t)
    {
        if (!IRIS_ParseStr.string_exists(t))
        { return; }

        this.ttl = IRIS_ParseStr.trim_cdata(t);
    }
    public void setTxt(String t)
    {
        if (!IRIS_ParseStr.string_exists(t))
        { return; }

        this.txt = IRIS_ParseStr.trim_cdata(t);
    }
    /**
     * Missing input leaves all three date fields as they were. Otherwise it stores the trimmed
     * text, its parsed Date (with null as the parse fallback) and the display string produced from
     * that Date.
     */
    public  void setDate(String date)
    {
        if (!IRIS_ParseStr.string_exists(date))
        { return; }

        this.date_str = date.trim();

        // parse general date
        this.date =
                IRIS_ParseStr.string_parse_date(
                        this.date_str, null, getClass().toString(), "setDate");

        // format general date
        this.date_formatted = IRIS_ParseStr.datetime_to_string(this.date);
    }
    /**
     * Same three-value pattern as setDate, applied to the event date.
     */
    public void setEventDate(String date)
    {
        if (!IRIS_ParseStr.string_exists(date))
        { return; }

        this.event_date_str = date.trim();

        // parse event date
        this.event_date =
                IRIS_ParseStr.string_parse_date(
                        this.event_date_str, null, getClass().toString(), "setEventDate");

        // format event date
        this.event_date_formatted = IRIS_ParseStr.datetime_to_string(this.event_date);
    }
    /**
     * Stores the trimmed icon path; the image mirroring below depends on type being set before
     * this call.
     */
    public void setIcon(String str)
    {
        if (!IRIS_ParseStr.string_exists(str))
        { return; }

        icon = str.trim();

        // for not News the image is the same that the icon
        if (type != IRIS_Common.INFO_TYPE_NEWS) { img = icon; }
    }
    public void setImg(String str)
    {
        if (!IRIS_ParseStr.string_exists(str))
        { return; }

        img = str.trim();
    }
    public void setVideo(String vid)
    {
        if (!IRIS_ParseStr.string_exists(vid))
        { return; }

        // video holds the id extracted from the input, not the raw input, and the thumbnails are
        // set only when an id was found. setIcon runs first with the medium thumbnail, then setImg
        // overwrites img with the high-quality one, so img ends as hqdefault for every type.
        video = IRIS_Common.get_youtube_id(vid.trim());
        if (IRIS_ParseStr.string_exists(video))
        {
            setIcon("http://img.youtube.com/vi/" + video + "/mqdefault.jpg");
            setImg("http://img.youtube.com/vi/" + video + "/hqdefault.jpg");
        }
    }
    public void setSelected(Boolean selected) {this.selected = selected;}
    public void setUrl(String url)
    {
        if (!IRIS_ParseStr.string_exists(url))
        { return; }

        this.url = url;
    }

    // RSVP
    public void setRsvpExists(Boolean rsvpExists) {this.rsvp_exists = rsvpExists;}
    public void setRsvpTtl(String ttl)
    {
        if (!IRIS_ParseStr.string_exists(ttl))
        { return; }

        this.rsvp_ttl = IRIS_ParseStr.trim_cdata(ttl);
    }
    public void setRsvpType(int type) {this.rsvp_type = type;}
    /**
     * Resets the answer to the same no-answer value the field starts with.
     */
    public void clearRsvpType() {this.rsvp_type = IRIS_Common.RSVP_NO_ANSWER;}
    public void setRsvpType(String type) {this.rsvp_type = IRIS_ParseStr.string_parse_int(type, this.rsvp_type, getClass().toString(), "setRsvpType");}

    @Override public String toString()
    {
        // SINGLE FIELDS
        String str_id = "\nid: " + id;
        String str_extra_id = "\nextra_id: " + extra_id;
        String str_type = "\ntype: " + type;
        String str_level = "\nLevel: " + level;
        String str_title = "\nTitle: " + ttl;
        String str_txt = "\nTxt: " + txt;
        String str_date_str = "\nDate_str: " + date_str;
        String str_date_formatted = "\nDate_formatted: " + date_formatted;
        String str_event_date_str = "\nEvent_date_str: " + event_date_str;
        String str_event_date_formatted = "\nEvent_date_formatted: " + event_date_formatted;
        String rsvp_exists = "\nRsvp Exists: " + this.rsvp_exists;
        String rsvp_ttl = "\nRsvp Ttl: " + this.rsvp_ttl;
        String rsvp_type = "\nRsvp Type: " + this.rsvp_type;

        String str_icon = "\nIcon: " + icon;
        String str_img = "\nImg: " + img;
        String str_video = "\nVideo: " + video;

        // These calls encrypt ids and read the current user, so printing an item has the same cost
        // as building its links.
        String str_url = "\nUrl: " + this.getUrl();
        String str_html_url = "\nHtml Url: " + this.getHtmlUrl();

        return "\nINFO ITEM"
                + str_id + str_extra_id + str_type + str_level + str_title + str_txt + str_date_str + str_date_formatted
                + str_event_date_str + str_event_date_formatted
                + rsvp_exists + rsvp_ttl + rsvp_type
                + str_icon + str_img + str_video
                + str_url + str_html_url + "\n";
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so a field added to one must be
     * added at the same position in the other. Dates are not parcelled as Date objects. Instead,
     * the raw strings are read back and passed through setDate and setEventDate, which parse and
     * format them again, and an empty string leaves the Date null.
     */
    IRIS_Info_item(Parcel in)
    {
        super();
        this.id     = in.readLong();
        this.extra_id     = in.readLong();
        this.type     = in.readInt();
        this.level     = in.readInt();
        this.ttl     = in.readString();
        this.txt     = in.readString();
        this.icon     = in.readString();
        this.img     = in.readString();
        this.video     = in.readString();
        this.url = in.readString();
        this.date = null;
        this.date_str     = in.readString(); this.setDate(this.date_str);
        this.event_date = null;
        this.event_date_str     = in.readString(); this.setEventDate(this.event_date_str);

        // The boolean travels as an int, with 1 meaning true.
        this.rsvp_exists = (in.readInt() == 1);
        this.rsvp_ttl = in.readString();
        this.rsvp_type = in.readInt();
    }

    public static final Parcelable.Creator<IRIS_Info_item> CREATOR
            = new Parcelable.Creator<IRIS_Info_item>() {
        @Override public IRIS_Info_item createFromParcel(Parcel parcel)
        { return new IRIS_Info_item(parcel); }
        @Override public IRIS_Info_item[] newArray(int size)
        { return new IRIS_Info_item[size]; }
    };

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeLong(this.id);
        parcel.writeLong(this.extra_id);
        parcel.writeInt(this.type);
        parcel.writeInt(this.level);
        parcel.writeString(this.ttl);
        parcel.writeString(this.txt);
        parcel.writeString(this.icon);
        parcel.writeString(this.img);
        parcel.writeString(this.video);
        parcel.writeString(this.url);
        parcel.writeString(this.date_str);
        parcel.writeString(this.event_date_str);
        parcel.writeInt(this.rsvp_exists ? 1 : 0);
        parcel.writeString(this.rsvp_ttl);
        parcel.writeInt(this.rsvp_type);
    }
}
