/*
 * Holds a rating card's scale size and the rating given, both starting at -1, filled from ints or
 * parsed strings and sent between components as a Parcelable. The survey holder sizes its rating
 * bar from getMax and stores each new rating with setAnswer. getAnswered treats any answer of zero
 * or more as given.
 */
package com.brilatra.IRIS.Surveys;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilatra.IRIS.IRIS_ParseStr;

public class IRIS_Survey_card_rate implements Parcelable {
    private int max_rate = -1;
    private int answer   = -1;

    public static final String CARD_ANSWER_RATE = "card_answer_rate";
    public static final String CARD_MAX_RATE    = "card_max_rate";

    /**
     * Lets the framework recreate a card from a Parcel or allocate typed arrays of it.
     */
    public static final Parcelable.Creator<IRIS_Survey_card_rate> CREATOR = new Creator<IRIS_Survey_card_rate>() {

        @Override
        public IRIS_Survey_card_rate[] newArray(int size) {
            return new IRIS_Survey_card_rate[size];
        }

        @Override
        public IRIS_Survey_card_rate createFromParcel(Parcel source) {
            return new IRIS_Survey_card_rate(source);
        }
    };


    IRIS_Survey_card_rate(int max_rate, int answer) {
        this.setMaxRate(max_rate);
        this.setAnswer(answer);
    }


    IRIS_Survey_card_rate(String max_rate, String answer) {
        this.setMaxRate(max_rate);
        this.setAnswer(answer);
    }


    /**
     * Reads the two ints in the order writeToParcel writes them, max rate first and then the
     * answer; swapping either side would exchange the values.
     */
    IRIS_Survey_card_rate(Parcel p) {
        this.max_rate = p.readInt();
        this.answer = p.readInt();
    }


    public int getMax() {
        return this.max_rate;
    }


    public int getAnswer() {
        return this.answer;
    }


    /**
     * A negative answer means unanswered: the default -1 gives false, while 0 already counts as
     * answered.
     */
    public Boolean getAnswered() {
        return (this.answer >= 0);
    }


    public void setMaxRate(int max_rate) {
        this.max_rate = max_rate;
    }


    public void setMaxRate(String max_rate) {
        this.max_rate = IRIS_ParseStr.string_parse_int(max_rate, this.max_rate, getClass().toString(), "setMaxRate");
    }


    public void setAnswer(int answer) {
        this.answer = answer;
    }


    public void setAnswer(String answer) {
        this.answer = IRIS_ParseStr.string_parse_int(answer, this.answer, getClass().toString(), "setAnswer");
    }


    @Override
    public String toString() {
        String str = "";
        str += "\nMax Rate: " + this.max_rate;
        str += "\nAnswer: " + this.answer;

        return "\nSURVEY RATE CARD" + str + "\n";
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.max_rate);
        dest.writeInt(this.answer);
    }
}
