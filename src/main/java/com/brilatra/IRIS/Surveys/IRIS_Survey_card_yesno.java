/*
 * Stores a yes/no card's answer as an int, -1 until answered, set from ints or parsed strings and
 * sent as a Parcelable that writes and reads that single int. The survey holder writes 1 when the
 * yes button is checked and 0 for no.
 */
package com.brilatra.IRIS.Surveys;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilatra.IRIS.IRIS_ParseStr;

public class IRIS_Survey_card_yesno implements Parcelable {
    private int yesno = -1;

    public static final Parcelable.Creator<IRIS_Survey_card_yesno> CREATOR = new Creator<IRIS_Survey_card_yesno>() {

        @Override
        public IRIS_Survey_card_yesno[] newArray(int size) {
            return new IRIS_Survey_card_yesno[size];
        }

        @Override
        public IRIS_Survey_card_yesno createFromParcel(Parcel source) {
            return new IRIS_Survey_card_yesno(source);
        }
    };


    IRIS_Survey_card_yesno(int yesno) {
        this.setAnswer(yesno);
    }


    IRIS_Survey_card_yesno(String yesno) {
        this.setAnswer(yesno);
    }


    /**
     * Reads back the single int that writeToParcel writes.
     */
    IRIS_Survey_card_yesno(Parcel p) {
        this.yesno = p.readInt();
    }


    public int getAnswer() {
        return this.yesno;
    }


    /**
     * Zero, the no answer, counts as answered; only negative values, such as the default -1, read
     * as unanswered.
     */
    public Boolean getAnswered() {
        return (this.yesno >= 0);
    }


    public void setAnswer(String yesno) {
        this.yesno = IRIS_ParseStr.string_parse_int(yesno, this.yesno, getClass().toString(), "setYesNo");
    }


    public void setAnswer(int yesno) {
        this.yesno = yesno;
    }


    @Override
    public String toString() {
        String str = "";
        str += "\nYesNo: " + this.yesno;

        return "\nSURVEY FREE YESNO" + str + "\n";
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.yesno);
    }
}
