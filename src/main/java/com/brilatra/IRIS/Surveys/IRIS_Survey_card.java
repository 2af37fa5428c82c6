/*
 * Models one survey page: an id, title, text and image, cover and submit flags, and at most one
 * answer kind (free text, rating, yes/no or multiple choice). Each answer setter clears the other
 * three kinds before it stores its own, and the is_ checks test for non-null. The card is
 * Parcelable, and the parcel constructor reads fields in exactly the order writeToParcel writes
 * them, including the nested answer parcelables. The string constants name the XML tags of a
 * survey card.
 */
package com.brilatra.IRIS.Surveys;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.XmlDom;

import static com.brilatra.IRIS.IRIS_ParseStr.string_exists;
import static com.brilatra.IRIS.IRIS_ParseStr.trim_cdata;

public class IRIS_Survey_card implements Parcelable{
    /**
     * Defaults stay in place whenever a string setter receives an empty value, because those
     * setters return early.
     */
    private long id = 0;
    private String ttl = "";
    private String txt = "";
    private String img = "";
    private Boolean is_cover_card = false;
    private Boolean is_submit_card = false;
    private IRIS_Survey_card_free survey_card_free = null;
    private IRIS_Survey_card_rate survey_card_rate = null;
    private IRIS_Survey_card_yesno survey_card_yesno = null;
    private IRIS_Survey_card_multi survey_card_multi = null;

    public static final String SURVEY_CARDS = "survey_cards";
    public static final String SURVEY_CARD = "survey_card";
    public static final String SURVEY_CARD_FREE = "survey_card_free";
    public static final String SURVEY_CARD_RATE = "survey_card_rate";
    public static final String SURVEY_CARD_YESNO = "survey_card_yesno";
    public static final String SURVEY_CARD_MULTI = "survey_card_multi";

    public static final String CARD_ID = "card_id";
    public static final String CARD_TTL = "card_ttl";
    public static final String CARD_TXT = "card_txt";
    public static final String CARD_IMG  = "card_img";

    public static final String CARD_ANSWER_FREE = "card_answer_free";
    public static final String CARD_ANSWER_RATE = "card_answer_rate";
    public static final String CARD_MAX_RATE = "card_max_rate";
    public static final String CARD_ANSWER_YESNO = "card_answer_yesno";
    /**
     * Both constructors go through the setters, so an empty title, text or image leaves "" as its
     * value.
     */
    IRIS_Survey_card(long id, String ttl, String txt, String img) {
        setId(id); setTtl(ttl); setTxt(txt); setImg(img);
    }
    IRIS_Survey_card(String id, String ttl, String txt, String img){
        setId(id); setTtl(ttl); setTxt(txt); setImg(img);
    }
    /* PARCELABLE */
    IRIS_Survey_card(Parcel src){
        // Each read must match the write at the same position in writeToParcel. Reordering either
        // side shifts every following field.
        id = src.readLong();
        ttl = src.readString();
        txt = src.readString();
        img = src.readString();
        // The flags travel as ints, where 1 means true and any other value reads as false.
        is_cover_card = src.readInt() == 1;
        is_submit_card = src.readInt() == 1;
        survey_card_free = src.readParcelable(IRIS_Survey_card_free.class.getClassLoader());
        survey_card_rate = src.readParcelable(IRIS_Survey_card_rate.class.getClassLoader());
        survey_card_yesno = src.readParcelable(IRIS_Survey_card_yesno.class.getClassLoader());
        survey_card_multi = src.readParcelable(IRIS_Survey_card_multi.class.getClassLoader());
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(ttl);
        dest.writeString(txt);
        dest.writeString(img);
        dest.writeInt(is_cover_card?1:0);
        dest.writeInt(is_submit_card?1:0);
        // Answer kinds that are not set are written as null, and readParcelable gives null back,
        // so is_free and its peers stay false after a round trip.
        dest.writeParcelable(survey_card_free, flags);
        dest.writeParcelable(survey_card_rate, flags);
        dest.writeParcelable(survey_card_yesno, flags);
        dest.writeParcelable(survey_card_multi, flags);

    }
    @Override
    public int describeContents() {
        return 0;
    }
    public static final Parcelable.Creator<IRIS_Survey_card> CREATOR = new Parcelable.Creator<IRIS_Survey_card>(){
        public IRIS_Survey_card createFromParcel(Parcel in){
            return new IRIS_Survey_card(in);
        }
        public IRIS_Survey_card[] newArray(int size){
            return new IRIS_Survey_card[size];
        }
    };
    /* PARCELABLE END */
    public Long getId(){
        return id;
    }
    public String getTtl(){
        return ttl;
    }
    public String getTxt(){
        return txt;
    }
    public String getImg(){
        return img;
    }
    public Boolean isCoverCard(){
        return is_cover_card;
    }
    public Boolean isSubmitCard(){
        return is_submit_card;
    }
    public Boolean is_free(){
        return survey_card_free!=null;
    }
    public IRIS_Survey_card_free getFree(){
        return survey_card_free;
    }
    public Boolean is_rate(){
        return survey_card_rate!=null;
    }
    public IRIS_Survey_card_rate getRate(){
        return survey_card_rate;
    }
    public Boolean is_yesno(){
        return survey_card_yesno!=null;
    }
    public IRIS_Survey_card_yesno getYesNo(){
        return survey_card_yesno;
    }
    public Boolean is_multi(){
        return survey_card_multi!=null;
    }
    public IRIS_Survey_card_multi getMulti(){
        return survey_card_multi;
    }
    public void setId(long id) {
        this.id = id;
    }
    public void setId(String id) {
        // The current id is handed to string_parse_long together with the class and method names.
        this.id = IRIS_ParseStr.string_parse_long(id, this.id, this.getClass().toString(), "setId");
    }
    public void setTtl(String ttl) {
        // An empty title leaves the previous title in place. A non-empty one is stored after
        // trim_cdata.
        if (!string_exists(ttl)) {
            return;
        }
        this.ttl = trim_cdata(ttl);
    }
    public void setTxt(String txt) {
        if (!string_exists(txt)) {
            return;
        }
        this.txt = trim_cdata(txt);
    }
    public void setImg(String img) {
        if (!string_exists(img)) {
            return;
        }
        // The image value is only trimmed, without trim_cdata.
        this.img = img.trim();
    }
    public void setCoverCard(){
        is_cover_card = true;
    }
    public void setSubmitCard(){
        is_submit_card = true;
    }
    public void setFreeItem(String answer){
        // An empty answer returns before any field changes, so a card that already holds another
        // kind keeps it.
        if (!string_exists(answer)) {
            return;
        }
        // Clearing the other three kinds keeps one answer kind per card, which the submit XML
        // relies on to emit one answer block.
        survey_card_rate = null;
        survey_card_yesno = null;
        survey_card_multi = null;
        survey_card_free = new IRIS_Survey_card_free(
                trim_cdata(answer)
        );
    }
    public void setRateItem(int max_rate, int answer){
        survey_card_free = null;
        survey_card_yesno = null;
        survey_card_multi = null;
        // The int overload accepts any values and, unlike the String overload, has no early
        // return.
        survey_card_rate = new IRIS_Survey_card_rate(
                max_rate,
                answer
        );
    }
    public void setRateItem(String max_rate, String answer){
        // Same for an empty max_rate. A missing answer is passed on as "".
        if (!string_exists(max_rate)) {
            return;
        }
        survey_card_free = null;
        survey_card_yesno = null;
        survey_card_multi = null;
        survey_card_rate = new IRIS_Survey_card_rate(
                max_rate.trim(),
                string_exists(answer) ? answer.trim() : ""
        );
    }
    public void setYesNoItem(int radio){
        survey_card_free = null;
        survey_card_rate = null;
        survey_card_multi = null;
        survey_card_yesno = new IRIS_Survey_card_yesno(radio);
    }
    /**
     * An empty radio value still replaces any other kind with a yes/no item built from "".
     */
    public void setYesNoItem(String radio){
        survey_card_free = null;
        survey_card_rate = null;
        survey_card_multi = null;
        survey_card_yesno = new IRIS_Survey_card_yesno(
                string_exists(radio) ? radio.trim() : ""
        );
    }
    public void setMultiItem(XmlDom xml){
        // A null node leaves the card unchanged, while a non-null one always replaces every other
        // kind.
        if(xml==null){
            return;
        }
        survey_card_rate = null;
        survey_card_yesno = null;
        survey_card_free = null;
        survey_card_multi  = new IRIS_Survey_card_multi(xml);
    }

    @Override
    public String toString() {
        // Only the answer kind that is set adds its own text after the id, title, text and image
        // lines.
        StringBuilder sb = new StringBuilder();
        sb.append("\nSURVEY CARD");
        sb.append("\nid: "+id);
        sb.append("\nTitle: "+ttl);
        sb.append("\nTxt: "+txt);
        sb.append("\nImg: "+img);
        if(survey_card_free!=null) {
            sb.append( survey_card_free.toString());
        }
        if(survey_card_rate!=null) {
            sb.append(survey_card_rate.toString());
        }
        if(survey_card_yesno!=null) {
            sb.append(survey_card_yesno.toString());
        }
        if(survey_card_multi!=null) {
            sb.append(survey_card_multi.toString());
        }
        sb.append("\n");
        return sb.toString();
    }
}
