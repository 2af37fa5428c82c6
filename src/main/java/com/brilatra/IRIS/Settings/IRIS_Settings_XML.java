/*
 * Fetches the settings list over HTTP and turns the reply into IRIS_Settings_item objects that can
 * travel in a Parcel. The public constructor appends the user id to the URL and starts an
 * OkHttpGet that reports to the handler's XML_LOADED, with the handler's p_bar view passed along
 * to the request. The handler then passes the parsed document to xml_parse_list, which walks
 * settings_items/settings_item and appends one item per tag, using its index as the position.
 * Parceling keeps only url and items.
 */
package com.brilatra.IRIS.Settings;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.Login.IRIS_User_item;
import com.brilatra.IRIS.OkHttpGet;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.XmlDom;

import java.util.ArrayList;
import java.util.List;

public class IRIS_Settings_XML implements Parcelable {

    /**
     * Target of the OkHttpGet callback and the place where p_bar is looked up; it is not written
     * to the parcel, so an instance rebuilt by CREATOR has it null.
     */
    private Object handler;
    private String url;
    private ArrayList<IRIS_Settings_item> items = new ArrayList<>();

    /**
     * Reads in the same order writeToParcel writes: url first, then the typed list of items.
     */
    IRIS_Settings_XML(Parcel in) {
        init();
        url           = in.readString();
        items         = new ArrayList<>();
        in.readTypedList(items, IRIS_Settings_item.CREATOR);
    }

    public void init(){

    }

    public IRIS_Settings_XML(Object _handler, String _url){
        init();

        handler           = _handler;
        url               = _url;
        // Every settings request carries user_id with the value from getIdUrlAes.
        url               = IRIS_Common.url_append(url, "user_id", new IRIS_User_item().getIdUrlAes());
        IRIS_Common.Log_me("IRIS_Settings_XML / url: " + url);

        // The progress view and the callback name XML_LOADED go to OkHttpGet together with the
        // handler, so the response is delivered to the handler, not to this object.
        View p_bar = IRIS_Common.find_view(handler, R.id.p_bar);
        new OkHttpGet(handler, "XML_LOADED", url, p_bar);
    }


    /**
     * Called with the loaded document: returns how many settings_item tags were parsed, or 0 when
     * the settings_items parent is missing.
     */
    public int xml_parse_list(XmlDom xml) {
        XmlDom xml_list = xml.child("settings_items");
        return (xml_list != null) ? xml_parse_items(xml_list.tags("settings_item")) : 0;
    }

    /**
     * Items are appended to the existing list, so a second call adds duplicates and restarts
     * positions at 0. A null entry still takes a position and adds a null item, and the return
     * value counts every tag.
     */
    private int xml_parse_items(List<XmlDom> xmls) {
        int position = 0;
        if (xmls == null) return 0;
        for (XmlDom xml : xmls) {
            IRIS_Settings_item item = xml_parse_one_item(xml, position);
            items.add(item);
            position++;
        }
        return xmls.size();
    }

    /**
     * Each field is copied verbatim from the child tag of the same name; position is the only
     * value not read from the XML.
     */
    private IRIS_Settings_item xml_parse_one_item(XmlDom xml, int position) {
        if (xml == null) return null;
        IRIS_Settings_item item = new IRIS_Settings_item();
        item.setPosition(position);

        item.setId( xml.text("id") );
        item.setIcon(xml.text("icon"));
        item.setOption( xml.text("option") );
        item.setOption1(xml.text("option1"));
        item.setOption2(xml.text("option2"));
        item.setOption3(xml.text("option3"));
        item.setOption4(xml.text("option4"));

        return item;
    }


    /**
     * Returns the internal list itself, so a caller's changes show up here and in the parcel.
     */
    public ArrayList<IRIS_Settings_item> getItems(){
        return items;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: url, then items.
        dest.writeString(url);
        dest.writeTypedList(items);
    }

    public static final Parcelable.Creator<IRIS_Settings_XML> CREATOR = new Parcelable.Creator<IRIS_Settings_XML>() {
        @Override
        public IRIS_Settings_XML createFromParcel(Parcel in) {
            return new IRIS_Settings_XML(in);
        }

        @Override
        public IRIS_Settings_XML[] newArray(int size) {
            return new IRIS_Settings_XML[size];
        }
    };


}
