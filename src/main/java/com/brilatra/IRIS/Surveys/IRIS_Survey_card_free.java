/*
 * Holds the trimmed text of a free-text survey answer, parcelled as a single string.
 */
package com.brilatra.IRIS.Surveys;

import android.os.Parcel;
import android.os.Parcelable;

import static com.brilatra.IRIS.IRIS_ParseStr.string_exists;

public class IRIS_Survey_card_free implements Parcelable {
    private String answer = "";

    public static final String CARD_ANSWER_FREE = "card_answer_free";

    IRIS_Survey_card_free(String answer) {
        setAnswer(answer);
    }
    /* PARCELABLE */
    IRIS_Survey_card_free(Parcel src){
        answer = src.readString();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answer);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    public static final Parcelable.Creator<IRIS_Survey_card_free> CREATOR = new Parcelable.Creator<IRIS_Survey_card_free>(){
        public IRIS_Survey_card_free createFromParcel(Parcel in){
            return new IRIS_Survey_card_free(in);
        }
        public IRIS_Survey_card_free[] newArray(int size){
            return new IRIS_Survey_card_free[size];
        }
    };
    /* PARCELABLE END */
    public String getAnswer() {
        return answer;
    }
    /**
     * True once setAnswer has stored a non-empty value. A card built from "" keeps the "" default
     * and reports false.
     */
    public Boolean getAnswered(){
        return string_exists(answer);
    }
    public void setAnswer(String answer) {
        // Empty input is ignored, so it never clears an earlier answer.
        if (!string_exists(answer)) {
            return;
        }
        this.answer = answer.trim();
    }
    @Override
    public String toString() {
        return "\nSURVEY FREE CARD" + "\nAnswer: " + answer + "\n";
    }
}
