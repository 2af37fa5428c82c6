/*
 * Parses a multiple-choice survey card from XML into a radio flag and an ordered list of answers
 * built from m_id, m_txt and m_selected. Answers can be marked selected by id or by list index,
 * and getAnswered reports whether any answer is selected. The card is Parcelable, with the answer
 * list written before the flag and read back in the same order.
 */
package com.brilatra.IRIS.Surveys;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilatra.IRIS.XmlDom;

import java.util.ArrayList;
import java.util.List;

import static com.brilatra.IRIS.IRIS_ParseStr.string_exists;

public class IRIS_Survey_card_multi implements Parcelable {
    private Boolean is_radio = false;
    private ArrayList<IRIS_Survey_card_multi_answer> answers = new ArrayList<>();

    public static final String SURVEY_CARD_MULTI_RADIO = "survey_card_multi_radio";
    public static final String SURVEY_CARD_MULTI_ANSWERS = "survey_card_multi_answers";
    IRIS_Survey_card_multi(XmlDom xml){
        // A missing radio tag keeps the default false.
        setIsRadio(xml.text(SURVEY_CARD_MULTI_RADIO));
        xml_parse_answers(xml.child(SURVEY_CARD_MULTI_ANSWERS).tags("survey_card_multi_answer"));
    }
    private void xml_parse_answers(List<XmlDom> answers) {
        for (XmlDom answer : answers) {
            addAnswer(
                xml_parse_one_answer(answer)
            );
        }
    }
    private IRIS_Survey_card_multi_answer xml_parse_one_answer(XmlDom answer) {
        if(answer==null){
            return null;
        }
        // Answer text is kept for display only. The submit XML sends only the id and the selected
        // state.
        return new IRIS_Survey_card_multi_answer(
                answer.text("m_id"),
                answer.text("m_txt"),
                answer.text("m_selected")
        );
    }
    /* PARCELABLE */
    IRIS_Survey_card_multi(Parcel src){
        // Reads the answer list and the radio flag in the order writeToParcel wrote them.
        src.readTypedList(answers, IRIS_Survey_card_multi_answer.CREATOR);
        is_radio = src.readInt() == 1;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list must be written before the flag, because the parcel constructor reads the list
        // first.
        dest.writeTypedList(answers);
        dest.writeInt(is_radio ? 1 : 0);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    public static final Parcelable.Creator<IRIS_Survey_card_multi> CREATOR = new Parcelable.Creator<IRIS_Survey_card_multi>(){
        public IRIS_Survey_card_multi createFromParcel(Parcel in){
            return new IRIS_Survey_card_multi(in);
        }
        public IRIS_Survey_card_multi[] newArray(int size){
            return new IRIS_Survey_card_multi[size];
        }
    };
    /* PARCELABLE END */
    public Boolean getIsRadio() {
        return is_radio;
    }
    public ArrayList<IRIS_Survey_card_multi_answer> getAnswers() {
        return answers;
    }
    public void addAnswer(IRIS_Survey_card_multi_answer answer) {
        this.answers.add(answer);
    }
    public void setAnswer(long id, Boolean selected){
        // Every answer whose id matches is updated, not just the first one. An unknown id changes
        // nothing.
        for (int i=0; i<answers.size(); i++) {
            if(answers.get(i).getId()==id){
                answers.get(i).setSelected(selected);
            }
        }
    }
    public void setAnswer(int i, Boolean selected){
        // i is a list index, and a value outside 0 to size minus 1 throws.
        answers.get(i).setSelected(selected);
    }
    public Boolean getAnswered(){
        if(answers==null){
            return false;
        }
        for(IRIS_Survey_card_multi_answer item : answers){
            // Stops at the first selected answer. If no answer is selected, or the list is empty,
            // the result is false.
            if(item.getSelected()){
                return true;
            }
        }
        return false;
    }
    public void setIsRadio(Boolean is_radio) {
        this.is_radio = is_radio;
    }
    public void setIsRadio(String is_radio) {
        if (!string_exists(is_radio)) {
            return;
        }
        // Only "1" after trimming gives true, so " 1 " is true while "0" or "true" is false. An
        // empty value keeps the previous flag.
        this.is_radio = is_radio.trim().equals("1");
    }
    @Override
    public String toString() {
        StringBuilder txt = new StringBuilder();
        txt.append("\nSURVEY CARD MULTI");
        txt.append("\nIsRadio:"+is_radio);
        for (IRIS_Survey_card_multi_answer answer : answers) {
            txt.append(answer.toString());
        }
        txt.append("\n");
        return txt.toString();
    }
}
