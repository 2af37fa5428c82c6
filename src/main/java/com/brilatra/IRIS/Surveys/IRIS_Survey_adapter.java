/*
 * Serves survey cards as ViewPager pages, with a cover page added before the questions and a
 * submit page after them. Each page is inflated from one layout and bound by an
 * IRIS_Survey_holder, which also receives this adapter. submit posts the whole card list through
 * IRIS_Survey_XML_submit, and the response comes back to one of the two SUBMIT_SURVEY_LOADED
 * overloads.
 */
package com.brilatra.IRIS.Surveys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.XmlDom;

import java.util.ArrayList;

public class IRIS_Survey_adapter extends PagerAdapter {
    private Context ctx;
    private ViewPager pager;
    private LayoutInflater inflater;
    private ViewGroup main_group;
    private Typeface tf_ttl, tf_txt;
    private ArrayList<IRIS_Survey_card> cards;
    private IRIS_Survey_item item;
    public IRIS_Survey_adapter(Context ctx, ViewPager pager, IRIS_Survey_item item){
        this.ctx = ctx;
        this.pager = pager;
        this.item = item;
        // cards is the list returned by the item, and the cover and submit cards are inserted into
        // that same reference.
        cards = this.item.getCards();
        tf_ttl = IRIS_Common.getFontFromRes(R.raw.myriad_b_c);
        tf_txt = IRIS_Common.getFontFromRes(R.raw.myriad_c);
        /* COVER CARD */
        IRIS_Survey_card cover_card = new IRIS_Survey_card(
                this.item.getId(),
                this.item.getTtl(),
                this.item.getTxt(),
                this.item.getImg()
        );
        cover_card.setCoverCard();
        // Index 0 has to be the cover card, because the submit XML reads the survey id from
        // cards.get(0).
        cards.add(0, cover_card);
        /* SUBMIT CARD */
        IRIS_Survey_card submit_card = new IRIS_Survey_card(
                this.item.getId(),
                this.item.getTtl(),
                this.item.getTxt(),
                this.item.getImg()
        );
        submit_card.setSubmitCard();
        cards.add(submit_card);
        inflater = IRIS_Common.get_layout_inflater();
    }
    @Override
    public int getCount() {
        return cards.size();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
    @Override
    public void startUpdate(View container) {

    }
    @Override
    public Object instantiateItem(ViewGroup main_group, int position) {
        // main_group stays null until the first call, so the page transition is started only once,
        // for the first page built.
        boolean is_first_page = (this.main_group==null);
        this.main_group = main_group;
        // The layout is inflated without a parent and then added with MATCH_PARENT in both
        // directions.
        View view = inflater.inflate(R.layout.iris_survey_card, null);
        IRIS_Survey_card card = cards.get(position);
        new IRIS_Survey_holder(this, ctx, pager, view, card, tf_ttl, tf_txt);
        main_group.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if(is_first_page){
            update_current_page();
        }
        return view;
    }
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }
    @Override
    public void finishUpdate(View container) {

    }
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }
    @Override
    public Parcelable saveState() {
        return null;
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager treat every page as changed and rebuild it after
        // notifyDataSetChanged.
        return POSITION_NONE;
    }
    public void submit(){
        IRIS_Common.Log_me("ADAPTER SUBMIT ");
        new IRIS_Survey_XML_submit(cards, this, "SUBMIT_SURVEY_LOADED");
    }
    public void SUBMIT_SURVEY_LOADED(XmlDom xml) {
        String msg = "";
        // If the confirmed tag is missing, msg stays "" and the else branch shows an empty toast.
        if(xml.tag("confirmed")!=null) {
            msg = xml.tag("confirmed").text();
        }
        // Only the exact text "1" counts as success. Any other text, such as "0", is shown as the
        // toast message.
        if(msg.equals("1")) {
            Toast.makeText(IRIS_Application.getAppContext(), "THANK YOU!", Toast.LENGTH_SHORT).show();
            item.setCompleted(true);
            Intent intent = new Intent();
            intent.putExtra("survey", true);
            ((Activity) ctx).setResult(Activity.RESULT_OK, intent);
            ((Activity) ctx).finish();
        }
        else {
            Toast.makeText(IRIS_Application.getAppContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }
    public void SUBMIT_SURVEY_LOADED(String msg) {
        Toast.makeText(IRIS_Application.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }
    public void update_current_page(){
        View view;
        if(main_group==null || main_group.getChildCount()==0){
            return;
        }
        // With three children the image of the child at index 2 is used. With any other count, the
        // child at index 0 is used.
        if(main_group.getChildCount()==3){
            view = main_group.getChildAt(2).findViewById(R.id.lay_img);
        }
        else {
            view = main_group.getChildAt(0).findViewById(R.id.lay_img);
        }
        // The transition runs only when that page's lay_img view exists and is visible.
        if (view!=null && view.getVisibility()==View.VISIBLE) {
            IRIS_Common.set_transition(view);
        }
    }
}
