/*
 * Holds one option of a multiple-answer survey card: a numeric id, its text and whether it is
 * selected, parsed from strings or set directly and sent between Android components as a
 * Parcelable. The survey holder reads getTxt and getSelected to build the option's radio button or
 * check box. writeToParcel and the Parcel constructor must keep the same field order: long id,
 * then string text, then int flag.
 */
package com.brilatra.IRIS.Surveys;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilatra.IRIS.IRIS_ParseStr;

public class IRIS_Survey_card_multi_answer implements Parcelable {
    private long id    = 0;
    private String txt = "";
    private Boolean selected = false;

    public static final String SURVEY_CARD_MULTI_ANSWER = "survey_card_multi_answer";
    public static final String M_ID                     = "m_id";
    public static final String M_TXT                    = "m_txt";
    public static final String M_SELECTED               = "m_selected";

    /**
     * Rebuilds instances through the Parcel constructor, so whatever writeToParcel writes is read
     * back here in the same order.
     */
    public static final Parcelable.Creator<IRIS_Survey_card_multi_answer> CREATOR = new Creator<IRIS_Survey_card_multi_answer>() {

        @Override
        public IRIS_Survey_card_multi_answer[] newArray(int size) {
            return new IRIS_Survey_card_multi_answer[size];
        }

        @Override
        public IRIS_Survey_card_multi_answer createFromParcel(Parcel source) {
            return new IRIS_Survey_card_multi_answer(source);
        }
    };


    IRIS_Survey_card_multi_answer(String id, String txt, String selected) {
        this.setId(id);
        this.setTxt(txt);
        this.setSelected(selected);
    }


    IRIS_Survey_card_multi_answer(Long id, String txt, Boolean selected) {
        this.setId(id);
        this.setTxt(txt);
        this.setSelected(selected);
    }


    IRIS_Survey_card_multi_answer(Parcel p) {
        this.id = p.readLong();
        this.txt = p.readString();
        this.selected = (p.readInt() == 1);
    }


    public Long getId() {
        return this.id;
    }


    public String getTxt() {
        return this.txt;
    }


    public Boolean getSelected() {
        return this.selected;
    }


    public void setId(long id) {
        this.id = id;
    }


    public void setId(String id) {
        this.id = IRIS_ParseStr.string_parse_long(id, this.id, getClass().toString(), "setId");
    }


    public void setTxt(String txt) {
        // A missing text leaves the previous value in place, which starts as an empty string.
        if (!IRIS_ParseStr.string_exists(txt)) {
            return;
        }

        this.txt = IRIS_ParseStr.trim_cdata(txt);
    }


    public void setSelected(Boolean bool) {
        this.selected = bool;
    }


    public void setSelected(String bool) {
        if (!IRIS_ParseStr.string_exists(bool)) {
            return;
        }

        // Only the text 1 after trimming counts as selected: " 1 " gives true, while "true" or "0"
        // give false.
        this.selected = bool.trim().equals("1");
    }


    @Override
    public String toString() {
        String str = "";
        str += "\nId: " + this.id;
        str += "\nTxt: " + this.txt;
        str += "\nSelected: " + this.selected;

        return "\nSURVEY CARD MULTI ANSWER" + str + "\n";
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.txt);
        // The flag goes out as 1 or 0, and the Parcel constructor turns 1 back into true.
        dest.writeInt(this.selected? 1: 0);
    }
}
