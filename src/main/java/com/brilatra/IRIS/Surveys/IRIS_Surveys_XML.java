/*
 * Fetches a paged list of surveys, or a single survey profile, over HTTP and turns the returned
 * XML into IRIS_Survey_item objects; only the profile path attaches cards. The public constructor
 * builds the page-1 URL and starts an OkHttpGet that reports under the name "XML_LOADED" to the
 * handler. xml_parse_list and xml_parse_profile then take the parsed XmlDom. load_more moves the
 * page counter forward and requests the next page, and xml_parse_list appends to the same items
 * list, so the list grows across pages. The object is Parcelable and carries url, counter,
 * records, items and item; handler and prefs are not written to the parcel.
 */
package com.brilatra.IRIS.Surveys;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.OkHttpGet;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.XmlDom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IRIS_Surveys_XML implements Parcelable {

    private IRIS_preferences prefs;

    /**
     * Passed to OkHttpGet and find_view but not written to the parcel, so an instance rebuilt
     * through CREATOR has no handler.
     */
    private Object handler;
    private String url;
    /**
     * One-based page number sent as pageNum; only load_more advances it.
     */
    private int counter = 1;
    /**
     * -1 means not read yet. url_extra_params fills it from preferences on first use and then
     * keeps it, so every later page of this object uses the same page size.
     */
    private int records = -1;

    //despre itemi:
    private ArrayList<IRIS_Survey_item> items = new ArrayList<>();
    //profilul unui item
    private IRIS_Survey_item item = null;


    /**
     * Reads the fields in exactly the order writeToParcel writes them (url, counter, records, the
     * typed list, then item); a change to one method must be mirrored in the other. init runs
     * first so prefs exists for a later load_more.
     */
    IRIS_Surveys_XML(Parcel in) {
        init();

        url = in.readString();
        counter = in.readInt();
        records = in.readInt();

        //items
        items = new ArrayList<>();
        in.readTypedList(items, IRIS_Survey_item.CREATOR);

        //item
        item = in.readParcelable(IRIS_Survey_item.class.getClassLoader());
    }

    public static final Creator<IRIS_Surveys_XML> CREATOR = new Creator<IRIS_Surveys_XML>() {
        @Override
        public IRIS_Surveys_XML createFromParcel(Parcel in) {
            return new IRIS_Surveys_XML(in);
        }

        @Override
        public IRIS_Surveys_XML[] newArray(int size) {
            return new IRIS_Surveys_XML[size];
        }
    };

    /**
     * The request starts inside the constructor, so building the object is enough to trigger the
     * first load; p_bar is passed to the first request only.
     */
    public IRIS_Surveys_XML(Object handler, String url) {
        init();
        this.handler = handler;
        this.url = url;

        //setam si pagina 1 anyway
        counter = 1;

        //punem pagina si numarul de surveys pe pagina
        String url_full = url_extra_params(this.url);
        IRIS_Common.Log_me( "IRIS_Surveys_XML / url_full: " + url_full );

        //show loading bar
        View p_bar = IRIS_Common.find_view(this.handler, R.id.p_bar);
        new OkHttpGet(this.handler, "XML_LOADED", url_full, p_bar);
    }


    public void init() {
        prefs = new IRIS_preferences();
    }


    public void load_more() {
        counter++;
        String url_full = url_extra_params(url);
        new OkHttpGet(this.handler, "XML_LOADED", url_full);
    }


    /**
     * With counter 2 and 10 records per page, pageNum=2 and recordsperpage=10 are appended to url
     * through url_append.
     */
    private String url_extra_params(String url) {
        if (records < 0) records = prefs.getRecsPerPage();
        url = IRIS_Common.url_append(url, "pageNum", counter);
        url = IRIS_Common.url_append(url, "recordsperpage", records);
        return url;
    }


    //fct folosita doar cand vrem lista
    public int xml_parse_list(XmlDom xml) {
        // Returns the number of survey_item tags parsed on this page. It returns 0 when there is
        // no survey_items element, which tells the caller that nothing new was added.
        return xml.child("survey_items") != null ? xml_parse_items(xml.child("survey_items").tags("survey_item")) : 0;
    }


    //fct folosita doar cand vrem doar un anume item, profil, cu campul txt si alte chestii specifice...
    public void xml_parse_profile(XmlDom xml) {
        // Replaces any earlier profile item; if no survey_item is found, item becomes null.
        item = xml_parse_one_item_for_profile(xml.tag("survey_item", null, null));
    }

    public int getSize(){
        return items.size();
    }

    /**
     * Appends to items without clearing it, so each page adds to the earlier ones. The return
     * value is the number of tags on this page, not the total.
     */
    private int xml_parse_items(List<XmlDom> list) {
        if (list == null) return 0;
        final Iterator<XmlDom> i = list.iterator();
        XmlDom dom;
        IRIS_Survey_item item;
        while (i.hasNext()) {
            dom = i.next();
            item = xml_parse_one_item_for_list(dom);
            items.add(item);
        }
        return list.size();
    }


    /**
     * The list variant reads only the summary fields: no survey_txt and no cards. All values are
     * taken as text, and the setters convert them.
     */
    private IRIS_Survey_item xml_parse_one_item_for_list(XmlDom dom) {
        if (dom == null) return null;
        IRIS_Survey_item item = new IRIS_Survey_item();
        item.setId(dom.text("survey_id"));
        item.setTtl(dom.text("survey_ttl"));
        item.setDateStart(dom.text("survey_start_date"));
        item.setDateEnd(dom.text("survey_end_date"));
        item.setImg(dom.text("survey_img"));
        item.setCompleted(dom.text("survey_completed"));
        item.setResults(dom.text("survey_results"));

        IRIS_Common.Log_me(item.toString());

        return item;
    }


    /**
     * The profile variant also reads survey_txt and the cards under survey_cards. Without that
     * child the item is returned with no cards.
     */
    private IRIS_Survey_item xml_parse_one_item_for_profile(XmlDom dom) {
        if (dom == null) return null;
        IRIS_Survey_item item = new IRIS_Survey_item();
        item.setId(dom.text("survey_id"));
        item.setTtl(dom.text("survey_ttl"));
        item.setTxt(dom.text("survey_txt"));
        item.setImg(dom.text("survey_img"));
        item.setDateStart(dom.text("survey_start_date"));
        item.setDateEnd(dom.text("survey_end_date"));
        item.setCompleted(dom.text("survey_completed"));
        item.setResults(dom.text("survey_results"));

        //parsam si cardurile itemilui!
        if (dom.child("survey_cards") == null) return item;
        return xml_parse_cards(item, dom.child("survey_cards").tags("survey_card"));
    }

    private IRIS_Survey_item xml_parse_cards(IRIS_Survey_item item, List<XmlDom> list) {
        if (list == null) return item;
        final Iterator<XmlDom> i = list.iterator();
        XmlDom dom;
        IRIS_Survey_card card;
        while (i.hasNext()) {
            dom = i.next();
            card = xml_parse_one_card(dom);
            item.addCard(card);
        }
        return item;
    }


    /**
     * The base fields are set first, then each typed child that is present configures the card.
     * The four checks are independent, so a card with several type children gets each setter, in
     * the order free, rate, yes/no, multi.
     */
    private IRIS_Survey_card xml_parse_one_card(XmlDom dom) {
        if (dom == null) return null;
        IRIS_Survey_card card = new IRIS_Survey_card(
                dom.text("card_id"),
                dom.text("card_ttl"),
                dom.text("card_txt"),
                dom.text("card_img")
        );

        //difera cu carduri in functie de tip...
        if (dom.child("survey_card_free") != null) {
            IRIS_Common.Log_me("SURVEY_CARD_FREE");
            String txt = dom.child("survey_card_free").text("card_answer_free");
            // A missing free-text answer is stored as a single space rather than null.
            card.setFreeItem(txt == null ? " " : txt);
        }

        //pentru rating, tre sa luam max_rate, si answer_rate
        if (dom.child("survey_card_rate") != null) {
            IRIS_Common.Log_me("SURVEY_CARD_RATE");
            card.setRateItem(
                    dom.child("survey_card_rate").text("card_max_rate"),
                    dom.child("survey_card_rate").text("card_answer_rate")
            );
        }

        if (dom.child("survey_card_yesno") != null) {
            IRIS_Common.Log_me("SURVEY_CARD_YESNO");
            card.setYesNoItem(dom.child("survey_card_yesno").text("card_answer_yesno"));
        }

        //pentru multi
        if (dom.child("survey_card_multi") != null) {
            IRIS_Common.Log_me("SURVEY_CARD_MULTI");
            card.setMultiItem(dom.child("survey_card_multi"));
        }

        return card;
    }


    public ArrayList<IRIS_Survey_item> getItems() {
        return items;
    }

    public IRIS_Survey_item getItem() {
        return item;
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
        //items
        dest.writeTypedList(items);
        //item
        dest.writeParcelable(item, flags);
    }

}
