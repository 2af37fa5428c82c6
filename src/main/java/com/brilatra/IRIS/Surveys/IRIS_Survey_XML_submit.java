/*
 * Builds an XML survey submission from a list of survey cards and posts it to the survey submit
 * URL. The constructor builds the XML, writes it to the log between marker lines, and hands it to
 * OkHttpPostXml with the caller object and a method name. create_post_xml writes the user id, the
 * survey id taken from the first card, and one survey_card element per question card with its
 * answers. escape_xml guards only the free-text answer.
 */
package com.brilatra.IRIS.Surveys;

import com.brilatra.IRIS.AES128.IRIS_AES128;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.Login.IRIS_User_item;
import com.brilatra.IRIS.OkHttpPostXml;

import java.util.ArrayList;

import static com.brilatra.IRIS.IRIS_Common.URL_SURVEY_SUBMIT;
import static com.brilatra.IRIS.IRIS_ParseStr.xml_tag;

public class IRIS_Survey_XML_submit {
    /**
     * The adapter passes itself and the name SUBMIT_SURVEY_LOADED here, and it declares overloads
     * of that method taking an XmlDom or a String.
     */
    public IRIS_Survey_XML_submit(ArrayList<IRIS_Survey_card> cards, Object caller, String func_name){
        String xml = create_post_xml(cards);
        IRIS_Common.Log_me("####################");
        IRIS_Common.Log_me(xml);
        IRIS_Common.Log_me("####################");
        new OkHttpPostXml(caller, func_name, xml, URL_SURVEY_SUBMIT());
    }
    /**
     * Each xml_tag(name) call opens an element that the matching xml_tag(name, true) call later
     * closes, so the appends must stay paired and in this nesting order.
     */
    private String create_post_xml(ArrayList<IRIS_Survey_card> cards){
        StringBuffer xml = new StringBuffer();
        IRIS_User_item user = new IRIS_User_item();

        xml.append("<?xml version='1.0' encoding='utf-8'?><root>");

        xml.append(xml_tag("user_id")+user.getId()+xml_tag("user_id", true));
            xml.append(xml_tag("survey_item"));

                // The survey id comes from cards.get(0), so an empty list throws here. In the
                // adapter's list that first card is the cover card, built from the survey item's
                // own id.
                xml.append(xml_tag("survey_id")+new IRIS_AES128().encode(""+cards.get(0).getId())+xml_tag("survey_id", true));
                xml.append(xml_tag("survey_cards"));
                    /* SURVEY CARDS, cover and submit cards are skipped */
                    for (IRIS_Survey_card card : cards) {
                        // Cover and submit cards carry no answers. A list of cover, three
                        // questions and submit therefore yields three survey_card elements.
                        if (!card.isCoverCard() && !card.isSubmitCard()) {
                            xml.append(xml_tag("survey_card"));
                                xml.append(xml_tag("card_id")+card.getId()+xml_tag("card_id", true));
                                // The four kinds are tested separately, so a card holding more
                                // than one kind would emit one block for each. The card setters
                                // keep at most one kind set.
                                if(card.is_free()){
                                xml.append(xml_tag("survey_card_free"));
                                xml.append(xml_tag("card_answer_free")+escape_xml(card.getFree().getAnswer())+xml_tag("card_answer_free", true));
                                xml.append(xml_tag("survey_card_free", true));
                                }
                                if(card.is_rate()){
                                xml.append(xml_tag("survey_card_rate"));
                                    xml.append(xml_tag("card_answer_rate")+ card.getRate().getAnswer() + xml_tag("card_answer_rate", true));
                                xml.append(xml_tag("survey_card_rate", true));
                                }
                                if(card.is_yesno()){
                                xml.append(xml_tag("survey_card_yesno"));
                                xml.append(xml_tag("card_answer_yesno")+ card.getYesNo().getAnswer() +xml_tag("card_answer_yesno", true));
                                xml.append(xml_tag("survey_card_yesno", true));
                                }
                                if(card.is_multi()){
                                // Each multi answer is written as its id plus its selected state.
                                // Answer text is not sent.
                                xml.append(xml_tag("survey_card_multi")+xml_tag("survey_card_multi_answers"));
                                    for(IRIS_Survey_card_multi_answer answer : card.getMulti().getAnswers()){
                                        xml.append(xml_tag("survey_card_multi_answer"));
                                            xml.append(xml_tag("m_id")+answer.getId()+xml_tag("m_id", true));
                                            xml.append(xml_tag("m_selected")+answer.getSelected()+xml_tag("m_selected", true));
                                        xml.append(xml_tag("survey_card_multi_answer", true));
                                    }
                                xml.append(xml_tag("survey_card_multi_answers", true)+xml_tag("survey_card_multi", true));
                                }
                            xml.append(xml_tag("survey_card", true));
                        }
                    }
                xml.append(xml_tag("survey_cards", true)+xml_tag("survey_item", true));
        xml.append("</root>");
        return xml.toString();
    }
    /* escapes characters that would break the posted xml */
    private static String escape_xml(String text){
        // A null answer is returned unchanged, and the string concatenation on the caller's line
        // then appends the text null.
        if(text==null){
            return null;
        }
        // "&" is replaced first so the "&" inside "&lt;" and "&gt;" is not escaped again. Example:
        // "a<b & c" becomes "a&lt;b &amp; c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
