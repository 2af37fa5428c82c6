/*
 * Models one push notification and the link it opens, built from one of four sources: a Bundle of
 * extras, a Firebase RemoteMessage, an Intent with n_-prefixed extras, or an existing info item.
 * The Bundle and RemoteMessage constructors parse string values and assemble the URL themselves
 * from the client's stored user id and an AES-encrypted id, so client_id and type must be set
 * before that step. The Intent and item constructors copy ready-made values, including a URL that
 * is already built. Setters skip missing strings, and each date setter keeps the raw text, the
 * parsed Date and a display string.
 */
package com.brilatra.IRIS.Info;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.brilatra.IRIS.AES128.IRIS_AES128;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Preferences.IRIS_preferences;

import java.util.Date;
import java.util.Map;

public class IRIS_Info_notify
{
    //PUSHES
    private static final String DATA = "com.xtify.sdk.NOTIF_ACTION_DATA";
    private static final String TITLE = "com.xtify.sdk.NOTIFICATION_CONTENT";
    private static final String CLIENTNAME = "clientName";
    private static final String CLIENTID = "clientID";
    private static final String TYPE = "typeID";
    private static final String ALERTID = "alertID";
    private static final String EXTRAID = "extraID";
    private static final String ALERTLEVEL = "alertLevel";
    private static final String DATESENT = "dateSent";
    private static final String DATEEVENT = "dateEvent";

    private String client_name = "";
    private String client_id = "";
    /**
     * Defaults to 1; the Bundle and RemoteMessage paths overwrite it with the parse result, which
     * falls back to -1.
     */
    private int type = 1;
    /**
     * 0 means not confirmed; every constructor sets it explicitly.
     */
    private int confirmed = 0;
    private String title = "";
    private long alert_id = 0;
    private long extra_id = 0;
    private int level = 0;

    private Date sent_date = null;
    private String sent_date_str = "";
    private String sent_date_formatted = "";

    private Date event_date = null;
    private String event_date_str = "";
    private String event_date_formatted = "";

    private String url = "";

    /**
     * Reads each value from the extras as a string. title is assigned directly from the client
     * name without setTtl's existence check, so a missing key leaves it null, since
     * Bundle.getString returns null for absent keys.
     */
    public IRIS_Info_notify(Bundle extras)
    {
        IRIS_Common.Log_me(">>> IRIS_Info_notify / BUNDLE (notification when app killed)");

        setConfirmed(0); // not confirmed
        this.title = extras.getString(CLIENTNAME);
        this.setClientName(extras.getString(CLIENTNAME));
        this.setClientId(extras.getString(CLIENTID));

        // type
        this.setType(IRIS_ParseStr.string_parse_int(extras.getString(TYPE), -1, getClass().toString(), TYPE));

        // ids
        this.setAlertId(IRIS_ParseStr.string_parse_int(extras.getString(ALERTID), 0, getClass().toString(), ALERTID));
        // Ids are parsed as int with 0 as the fallback and then widened to long by the setters.
        this.setExtraId(IRIS_ParseStr.string_parse_int(extras.getString(EXTRAID), 0, getClass().toString(), EXTRAID));

        // extras
        this.setLevel(IRIS_ParseStr.string_parse_int(extras.getString(ALERTLEVEL), 0, getClass().toString(), ALERTLEVEL));

        // url
        // builds url using the extra id (for survey, type 103)
        String url = (this.type == IRIS_Common.INFO_TYPE_SURVEYS) ? IRIS_Common.URL_SURVEY_ITEM() : IRIS_Common.URL_ALERTS();
        // Surveys link to the survey page and carry extra_id; every other type links to the alerts
        // page and carries alert_id. For example, a survey with extraID 5 and alertID 9 encrypts
        // "5". user_id comes from preferences keyed by client_id, so setClientId must run before
        // this line.
        url = IRIS_Common.url_append(url, "user_id", // current user per client
                IRIS_ParseStr.string_url_encode(new IRIS_preferences().getUserId(client_id), "", getClass().toString(), "url encoding:user_id"));
        url = IRIS_Common.url_append(url, "ID",
                IRIS_ParseStr.string_url_encode(
                        new IRIS_AES128().encode(""+ ((this.type == IRIS_Common.INFO_TYPE_SURVEYS) ? this.extra_id : this.alert_id)), "", getClass().toString(), "url encoding:ID")); //ID in AES
        url = IRIS_Common.url_append(url, "encoded", "1");
        IRIS_Common.Log_me(url);
        this.setUrl(url);

        // dates
        this.setSentDate(extras.getString(DATESENT));
        // Missing date strings leave the date fields at their defaults.
        this.setEventDate(extras.getString(DATEEVENT));
    }


    /**
     * Follows the same steps and order as the Bundle constructor, reading the message's data map
     * instead of a Bundle.
     */
    public IRIS_Info_notify(RemoteMessage remoteMessage)
    {
        IRIS_Common.Log_me(">>> IRIS_Info_notify / REMOTE_MESSAGE (notification when app foreground)");

        setConfirmed(0); // not confirmed. title is the notification body

        // getNotification() is null for data-only messages, which take the client name as the
        // Bundle path does.
        this.title = (remoteMessage.getNotification() != null) ? remoteMessage.getNotification().getBody() : remoteMessage.getData().get(CLIENTNAME);
        IRIS_Common.Log_me("title: " + title);

        // Raw Map type, so each value read from it is cast to String.
        Map extras = remoteMessage.getData();
        this.setClientName((String) extras.get(CLIENTNAME));
        this.setClientId((String) extras.get(CLIENTID));

        // type
        this.setType(IRIS_ParseStr.string_parse_int((String) extras.get(TYPE), -1, getClass().toString(), TYPE));

        // ids
        this.setAlertId(IRIS_ParseStr.string_parse_int((String) extras.get(ALERTID), 0, getClass().toString(), ALERTID));
        this.setExtraId(IRIS_ParseStr.string_parse_int((String) extras.get(EXTRAID), 0, getClass().toString(), EXTRAID));

        // extras
        this.setLevel(IRIS_ParseStr.string_parse_int((String) extras.get(ALERTLEVEL), 0, getClass().toString(), ALERTLEVEL));

        // url
        // builds url using the extra id (for survey, type 103)
        String url = (this.type == IRIS_Common.INFO_TYPE_SURVEYS) ? IRIS_Common.URL_SURVEY_ITEM() : IRIS_Common.URL_ALERTS();
        url = IRIS_Common.url_append(url, "user_id", // current user per client
                IRIS_ParseStr.string_url_encode(new IRIS_preferences().getUserId(client_id), "", getClass().toString(), "url encoding:user_id"));
        url = IRIS_Common.url_append(url, "ID",
                IRIS_ParseStr.string_url_encode(
                        new IRIS_AES128().encode(""+ ((this.type == IRIS_Common.INFO_TYPE_SURVEYS) ? this.extra_id : this.alert_id)), "", getClass().toString(), "url encoding:ID")); //ID in AES
        url = IRIS_Common.url_append(url, "encoded", "1");
        IRIS_Common.Log_me(url);
        this.setUrl(url);

        // dates
        this.setSentDate((String) extras.get(DATESENT));
        IRIS_Common.Log_me("dateSent: " + extras.get(DATESENT));
        this.setEventDate((String) extras.get(DATEEVENT));
        IRIS_Common.Log_me("dateEvent: " + extras.get(DATEEVENT));
    }

    /**
     * Every value goes through the setters, so absent string extras keep the field defaults. A
     * missing int or long key gives -1 for type and 0 for every other number. The URL is taken as
     * stored and not rebuilt.
     */
    public IRIS_Info_notify(Intent i)
    {
        IRIS_Common.Log_me(">>> IRIS_Info_notify / INTENT");

        this.setClientName(i.getStringExtra("n_clientname"));
        this.setClientId(i.getStringExtra("n_clientid"));
        this.setType(i.getIntExtra("n_type", -1));
        this.setConfirmed(i.getIntExtra("n_confirmed", 0));
        this.setTtl(i.getStringExtra("n_title"));
        this.setAlertId(i.getLongExtra("n_alertid", 0));
        this.setExtraId(i.getLongExtra("n_extraid", 0));
        this.setLevel(i.getIntExtra("n_alertlevel", 0));
        this.setSentDate(i.getStringExtra("n_datesent"));
        this.setEventDate(i.getStringExtra("n_dateevent"));
        this.setUrl(i.getStringExtra("n_url"));
    }

    /**
     * An item has no client name or id, so both stay empty. alert_id takes the item's id, and the
     * URL comes from the item's getUrl, which already contains user_id, ID and encoded. confirmed
     * is copied unchanged, so an item's unset -1 is carried over.
     */
    public IRIS_Info_notify(IRIS_Info_item i)
    {
        IRIS_Common.Log_me(">>> IRIS_Info_notify / DATA");

        this.setType(i.getType());
        this.setConfirmed(i.getConfirmed());
        this.setTtl(i.getTtl());
        this.setAlertId(i.getId());
        this.setExtraId(i.getExtraId());
        this.setLevel(i.getLevel());
        this.setSentDate(i.getDateStr());
        this.setEventDate(i.getEventDateStr());
        this.setUrl(i.getUrl());
    }

    public String getClientName() { return client_name; }
    public String getClientId() { return client_id; }
    public int getType() { return type; }
    public int getConfirmed() { return confirmed;}
    public long getAlertId() { return alert_id; }
    public long getExtraId() { return extra_id; }
    public int getLevel() { return level; }
    /**
     * Returns the title field under the shorter ttl name used by the item class.
     */
    public String getTtl() { return title; }

    public Date getEventDate() { return event_date; }
    public String getEventDateStr() { return event_date_str; }
    public String getEventDateFormatted() { return event_date_formatted; }

    public Date getSentDate() { return sent_date; }
    public String getSentDateStr() { return sent_date_str; }
    public String getSentDateFormatted() { return sent_date_formatted; }

    public String getUrl() { return url;}

    public void setClientName(String c)
    {
        if (!IRIS_ParseStr.string_exists(c))
        { return; }

        this.client_name = c;
    }
    public void setClientId(String c)
    {
        if (!IRIS_ParseStr.string_exists(c))
        { return; }

        this.client_id = c;
    }

    public void setType(int type) {this.type = type; }
    public void setConfirmed(int confirmed) {this.confirmed = confirmed; }
    public void setAlertId(long alert_id) { this.alert_id = alert_id; }
    public void setExtraId(long extra_id) { this.extra_id = extra_id; }
    public void setUrl(String url)
    {
        if (!IRIS_ParseStr.string_exists(url))
        { return; }

        this.url = url;
    }
    /**
     * Values outside LEVEL_MIN..LEVEL_MAX are ignored, and the current level stays.
     */
    public void setLevel(int lvl) { if (lvl >= IRIS_Common.LEVEL_MIN && lvl <= IRIS_Common.LEVEL_MAX) { this.level = lvl; } }
    public void setTtl(String title)
    {
        if (!IRIS_ParseStr.string_exists(title))
        { return; }

        this.title = title;
    }

    /**
     * Stores the text untrimmed. The Date is set to the parse result, which may be null, but the
     * formatted string is replaced only when parsing succeeds, otherwise it keeps its earlier
     * value.
     */
    public void setEventDate(String dateEvent)
    {
        if (!IRIS_ParseStr.string_exists(dateEvent))
        { return; }

        this.event_date_str = dateEvent;
        this.event_date = IRIS_ParseStr.string_parse_date(dateEvent, null, getClass().toString(), "setEventDate");
        if (this.event_date != null) { this.event_date_formatted = IRIS_ParseStr.datetime_to_string(this.event_date); }
    }
    /**
     * Same rules as setEventDate, applied to the send date.
     */
    public void setSentDate(String dateSent)
    {
        if (!IRIS_ParseStr.string_exists(dateSent))
        { return; }

        this.sent_date_str = dateSent;
        this.sent_date = IRIS_ParseStr.string_parse_date(dateSent, null, getClass().toString(), "setSentDate");
        if (this.sent_date != null) { this.sent_date_formatted = IRIS_ParseStr.datetime_to_string(this.sent_date); }
    }

    /**
     * Prints only the stored fields; unlike the item's toString, it does not build any URL.
     */
    @Override public String toString()
    {
        String str_client_name =  "\nclient_name: " + this.client_name;
        String str_client_id =  "\nclient_id: " + this.client_id;
        String str_type = "\ntype: " + this.type;
        String str_confirmed =  "\nconfirmed: " + this.confirmed;
        String str_title = "\ntitle: " + this.title;
        String str_alert_id = "\nalert_id: " + this.alert_id;
        String str_extra_id = "\nextra_id: " + this.extra_id;
        String str_level = "\nlevel: " + this.level;
        String str_sent_date_str = "\nsent_date_str: " + this.sent_date_str;
        String str_sent_date_formatted = "\nsent_date_formatted: " + this.sent_date_formatted;
        String str_event_date_str = "\nevent_date_str: " + this.event_date_str;
        String str_event_date_formatted = "\nevent_date_formatted: " + this.event_date_formatted;
        String str_url = "\nurl: " + this.url;
        return "\nIRIS_Info_notify"
                + str_client_name + str_client_id
                + str_type + str_confirmed + str_title + str_alert_id + str_extra_id + str_level
                + str_sent_date_str + str_sent_date_formatted
                + str_event_date_str + str_event_date_formatted
                + str_url + "\n";
    }
}
