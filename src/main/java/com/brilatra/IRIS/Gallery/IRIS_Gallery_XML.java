/*
 * Fetches a gallery page by page and collects its items. The constructor requests page 1,
 * load_more requests the next page, and each request names the handler's XML_LOADED as its target.
 * xml_parse_list appends the items from each response to one list. Page size is read from
 * preferences once and then kept. Paging state and items, but not the handler, are written to a
 * Parcel, so a restored instance keeps what was already loaded.
 */
package com.brilatra.IRIS.Gallery;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.OkHttpGet;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.XmlDom;

import java.util.ArrayList;
import java.util.List;

public class IRIS_Gallery_XML implements Parcelable {

    private Object handler;
    private IRIS_preferences prefs;
    private String url;

    private int counter = 1;
    /**
     * Stays -1 until the first URL is built, then holds the per-page count from preferences for
     * all later pages.
     */
    private int records = -1; // -1 means get preferences items
    private ArrayList<IRIS_Gallery_item> items = new ArrayList<IRIS_Gallery_item>();

    public IRIS_Gallery_XML (Object handler, String str_base_url, String xml_file_name) {
        init();
        this.handler = handler;

        // The URL without paging parameters is kept so each later page can have its own parameters
        // added.
        this.url = str_base_url; // for reloading
        // load first time here always
        counter = 1; // first load always
        //get full url
        String str_url = url_extra_params(url);
        IRIS_Common.Log_me("IRIS_Gallery_XML / " + str_url);

        // start load, result goes to the handler's XML_LOADED
        new OkHttpGet(this.handler, "XML_LOADED", str_url, IRIS_Common.find_view(this.handler, R.id.p_bar));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; handler is not restored, and
     * prefs is recreated by init.
     */
    IRIS_Gallery_XML(Parcel in){
        init();
        url       = in.readString();
        counter   = in.readInt();
        records   = in.readInt();
        items     = new ArrayList<IRIS_Gallery_item>();
        in.readTypedList(items, IRIS_Gallery_item.CREATOR);
    }


    public void init(){
        prefs = new IRIS_preferences();
    }

    public void load_more(){
        if(url.contains(".xml?")){
            return;//not a dynamic url
        }
        // Example: after the first page, counter goes from 1 to 2, so the request asks for pageNum
        // 2 with the same recordsperpage.
        counter += 1; // next load always
        //get full url
        String str_url = url_extra_params(url);
        // pass current fragment class and start load
        new OkHttpGet(handler, "XML_LOADED", str_url, IRIS_Common.find_view(handler, R.id.p_bar));
    }


    /**
     * Example: with counter 1 and 20 records per page from preferences, pageNum 1 and then
     * recordsperpage 20 are appended. The parameter shadows the field, so the stored base url is
     * unchanged.
     */
    private String url_extra_params(String url) {

        if (records < 0) {
            records = prefs.getRecsPerPage();
        }

        url = IRIS_Common.url_append(url, "pageNum", counter);
        url = IRIS_Common.url_append(url, "recordsperpage", records);

        return url;
    }

    public int xml_parse_list(XmlDom xml_dom) {
        // Returns how many entries this response held, 0 when there is no gallery_items element;
        // items from earlier pages remain in the list.
        int loaded = 0;

        if (xml_dom.child(IRIS_Gallery_item.GALLERY_ITEMS) != null) {
            XmlDom items_xml = xml_dom.child(IRIS_Gallery_item.GALLERY_ITEMS);
            List<XmlDom> gallery_items = items_xml.tags(IRIS_Gallery_item.GALLERY_ITEM);
            loaded = xml_parse_items(gallery_items);
        }

        return loaded;
    }

    private int xml_parse_items(List<XmlDom> gallery_items) {
        if (gallery_items == null) {
            return 0;
        }

        // Each entry is appended at the end, so the list keeps page order across loads.
        for (XmlDom gallery_item_x : gallery_items) {
            IRIS_Gallery_item gallery_item = xml_parse_one_item(gallery_item_x);
            items.add(gallery_item);
        }

        return gallery_items.size();
    }

    /**
     * Fields missing from the XML keep the item's defaults because its setters ignore empty input.
     */
    private IRIS_Gallery_item xml_parse_one_item(XmlDom gallery_item_x) {

        if (gallery_item_x == null) {
            return null;
        }

        IRIS_Gallery_item gallery_item = new IRIS_Gallery_item();

        gallery_item.setId(gallery_item_x.text(IRIS_Gallery_item.ID));
        gallery_item.setTtl(gallery_item_x.text(IRIS_Gallery_item.TTL));
        gallery_item.setTxt(gallery_item_x.text(IRIS_Gallery_item.TXT));
        gallery_item.setIcon(gallery_item_x.text(IRIS_Gallery_item.ICON));
        gallery_item.setImg(gallery_item_x.text(IRIS_Gallery_item.IMG));
        gallery_item.setVideo(gallery_item_x.text(IRIS_Gallery_item.VIDEO));
        gallery_item.setUrl(gallery_item_x.text(IRIS_Gallery_item.URL));

        return gallery_item;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<IRIS_Gallery_item> getItems(){
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(counter);
        dest.writeInt(records);
        dest.writeTypedList(items);
    }

    public static final Parcelable.Creator<IRIS_Gallery_XML> CREATOR = new Parcelable.Creator<IRIS_Gallery_XML>() {
        public IRIS_Gallery_XML createFromParcel(Parcel in) {
            return new IRIS_Gallery_XML(in);
        }

        public IRIS_Gallery_XML[] newArray(int size) {
            return new IRIS_Gallery_XML[size];
        }
    };

}
