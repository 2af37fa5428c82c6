/*
 * Builds one survey page inside a ViewPager from a survey card: it fills in the title, text and
 * image, then shows only the answer controls that match the card's kind (cover, submit, free text,
 * rating, yes/no or multiple choice). The constructor finds every view and hides the answer area,
 * and each set_ step shows it again for its own kind. User input is written straight back into the
 * card's answer objects through listeners, and several answer kinds then call next_page to slide
 * the pager on by one page. The submit button hands off to the adapter's submit.
 */
package com.brilatra.IRIS.Surveys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Misc.FlexibleRatingBar;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;

import java.util.ArrayList;

public class IRIS_Survey_holder {

    private Context ctx;
    private ViewPager pager;

    private IRIS_Survey_card card;
    /**
     * Padding from R.dimen.padding_extra in pixels, applied on all four sides of each generated
     * option.
     */
    private int padding_pixels;
    /**
     * Shared full-width, wrap-height layout used for every generated option and for the generated
     * radio group.
     */
    private LayoutParams lay_params;
    private Typeface tf_ttl;
    private Typeface tf_txt;

    private TextView    card_ttl;
    private TextView    card_txt;
    private ImageView   card_img;
    private View        lay_answer;
    private View        lay_cover;
    private View        lay_free;
    private View        lay_rate;
    private View        lay_yesno;
    private View        lay_multi;
    private View        lay_submit;
    private RadioGroup  radio_group_yesno;
    /**
     * Created at run time only for radio-style multiple-choice cards that have answers; it stays
     * null otherwise.
     */
    private RadioGroup  radio_group_multi;
    private Button      b_cover;
    private Button      b_submit;
    private EditText    free_answer;
    private RadioButton yes_answer;
    private RadioButton no_answer;

    private IRIS_Survey_adapter adapter;

    private FlexibleRatingBar rate_answer;

    public IRIS_Survey_holder(IRIS_Survey_adapter adapter, Context ctx, ViewPager pager, View v, IRIS_Survey_card card, Typeface tf_ttl, Typeface tf_txt) {
        this.adapter = adapter;
        this.ctx = ctx;
        this.pager = pager;
        this.card = card;
        this.padding_pixels = this.ctx.getResources().getDimensionPixelSize(R.dimen.padding_extra);
        this.lay_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.tf_ttl = tf_ttl;
        this.tf_txt = tf_txt;

        this.card_ttl = (TextView) v.findViewById(R.id.card_ttl);
        this.card_txt = (TextView) v.findViewById(R.id.card_txt);
        this.card_img = (ImageView) v.findViewById(R.id.card_img);
        this.lay_answer = v.findViewById(R.id.lay_answer);
        // Hidden first so it shows only when a later set_ step finds a matching answer kind;
        // moving this after those calls would hide every answer control.
        this.lay_answer.setVisibility(View.GONE);
        this.lay_cover = v.findViewById(R.id.lay_cover);
        this.lay_free = v.findViewById(R.id.lay_free);
        this.lay_rate = v.findViewById(R.id.lay_rate);
        this.lay_yesno = v.findViewById(R.id.lay_yesno);
        this.lay_multi = v.findViewById(R.id.lay_multi);
        this.lay_submit = v.findViewById(R.id.lay_submit);
        this.radio_group_yesno = (RadioGroup) v.findViewById(R.id.radio_group_yesno);

        this.b_cover = (Button) v.findViewById(R.id.b_cover);
        this.b_submit = (Button) v.findViewById(R.id.b_submit);

        this.free_answer = (EditText) v.findViewById(R.id.free_answer);
        this.rate_answer = (FlexibleRatingBar) v.findViewById(R.id.rate_answer);
        this.yes_answer = (RadioButton) v.findViewById(R.id.yes_answer);
        this.no_answer = (RadioButton) v.findViewById(R.id.no_answer);

        // Each step below hides its own section unless the card is of that kind, so the steps only
        // depend on the views found above.
        set_params(v);
        set_text();
        set_img();
        set_cover();
        set_submit();
        set_free();
        set_rate();
        set_yesno();
        set_multi();
    }


    private void set_params(View v) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.weight = 1;
        v.setLayoutParams(params);
    }


    private void set_text() {
        if (IRIS_ParseStr.string_exists(this.card.getTtl())) {
            this.card_ttl.setVisibility(View.VISIBLE);
            // Title and text are rendered as HTML, so markup in the card strings is shown styled
            // rather than as tags.
            this.card_ttl.setText(Html.fromHtml(this.card.getTtl()));
            this.card_ttl.setTypeface(this.tf_ttl);
        } else {
            this.card_ttl.setVisibility(View.GONE);
        }

        if (IRIS_ParseStr.string_exists(this.card.getTxt())) {
            this.card_txt.setVisibility(View.VISIBLE);
            this.card_txt.setText(Html.fromHtml(this.card.getTxt()));
            this.card_txt.setTypeface(this.tf_txt);
        } else {
            this.card_txt.setVisibility(View.GONE);
        }
    }


    private void set_img() {
        if (!IRIS_ParseStr.string_exists(this.card.getImg())) {
            this.card_img.setVisibility(View.GONE);
            return;
        }

        this.card_img.setVisibility(View.VISIBLE);

        // Loads through the application context rather than the holder's, scaled to fit inside the
        // view and cached on disk.
        Glide.with(IRIS_Application.getAppContext())
                .load(this.card.getImg())
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(this.card_img);
    }


    private void set_cover() {
        if (!this.card.isCoverCard()) {
            this.lay_cover.setVisibility(View.GONE);
            return;
        }

        this.lay_answer.setVisibility(View.VISIBLE);
        this.lay_cover.setVisibility(View.VISIBLE);
        this.b_cover.setTypeface(this.tf_ttl);
        this.b_cover.setOnClickListener(this.on_cover_click_listener);
        // The label comes from the locale lookup under the key loc_start; the submit button uses
        // loc_submit the same way.
        this.b_cover.setText(new IRIS_preferences_locale_XML().get_loc("loc_start"));
    }


    private void set_submit() {
        if (!this.card.isSubmitCard()) {
            this.lay_submit.setVisibility(View.GONE);
            return;
        }

        this.lay_answer.setVisibility(View.VISIBLE);
        this.lay_submit.setVisibility(View.VISIBLE);
        this.b_submit.setOnClickListener(this.on_submit_click_listener);
        this.b_submit.setTypeface(this.tf_ttl);
        this.b_submit.setText(new IRIS_preferences_locale_XML().get_loc("loc_submit"));
    }


    private void set_free() {
        if (!this.card.is_free()) {
            this.lay_free.setVisibility(View.GONE);
            return;
        }

        this.lay_answer.setVisibility(View.VISIBLE);
        this.lay_free.setVisibility(View.VISIBLE);
        // Prefills any answer already stored on the card, so coming back to the page shows what
        // was typed.
        this.free_answer.setText(this.card.getFree().getAnswer());
        this.free_answer.setTypeface(this.tf_txt);
        this.free_answer.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done stores the text and moves on at once with no delay; other editor actions
                // return false and are left to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    card.getFree().setAnswer(free_answer.getText().toString());
                    next_page(false);
                    handled = true;
                }
                return handled;
            }
        });
        this.free_answer.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores after every edit, so the answer is kept even if the user swipes away
                // without pressing Done.
                card.getFree().setAnswer(free_answer.getText().toString());
            }
        });
    }


    private void set_rate() {
        if (!this.card.is_rate()) {
            this.lay_rate.setVisibility(View.GONE);
            return;
        }

        this.lay_answer.setVisibility(View.VISIBLE);
        this.lay_rate.setVisibility(View.VISIBLE);
        // Both the maximum and the star count come from the card, so a card with max 5 shows five
        // stars.
        this.rate_answer.setMax(this.card.getRate().getMax());
        this.rate_answer.setNumStars(this.card.getRate().getMax());
        // Restored before the listener is attached, so showing a stored rating neither writes it
        // back nor turns the page.
        this.rate_answer.setRating(this.card.getRate().getAnswer());
        this.rate_answer.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The float rating is truncated, so 3.5 is stored as 3; the listener ignores
                // fromUser, so any rating change stores the value and advances after the 400 ms
                // delay.
                card.getRate().setAnswer((int) rating);
                next_page(true);
            }
        });
    }


    private void set_yesno() {
        if (!this.card.is_yesno()) {
            this.lay_yesno.setVisibility(View.GONE);
            return;
        }

        IRIS_preferences_locale_XML locale = new IRIS_preferences_locale_XML();

        this.lay_answer.setVisibility(View.VISIBLE);
        this.lay_yesno.setVisibility(View.VISIBLE);
        this.yes_answer.setText(locale.get_loc("loc_yes"));
        this.yes_answer.setTypeface(this.tf_ttl);
        this.no_answer.setText(locale.get_loc("loc_no"));
        this.no_answer.setTypeface(this.tf_ttl);

        // Applied before the listeners below are attached, so restoring a stored answer fires
        // neither of them; the stored value is used directly as a child index in the group.
        if (this.card.getYesNo().getAnswer() >= 0) {
            this.radio_group_yesno.check(this.radio_group_yesno.getChildAt(this.card.getYesNo().getAnswer()).getId());
        }

        // Clicking an already checked button raises no checked-change event, so this listener
        // advances the page on every tap; the checked-change listener only stores the answer.
        this.yes_answer.setOnClickListener(this.on_radio_click_listener);
        this.no_answer.setOnClickListener(this.on_radio_click_listener);
        this.radio_group_yesno.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                IRIS_Common.Log_me(">>> change");
                // Stores 1 when the yes button is the checked one and 0 for any other checked id.
                card.getYesNo().setAnswer(checkedId == yes_answer.getId() ? 1 : 0);
            }
        });
    }


    private void set_multi() {
        if (!this.card.is_multi()) {
            this.lay_multi.setVisibility(View.GONE);
            return;
        }

        this.lay_answer.setVisibility(View.VISIBLE);
        this.lay_multi.setVisibility(View.VISIBLE);

        // Radio style allows a single choice and advances the page; otherwise check boxes allow
        // several and leave paging to the user.
        if (this.card.getMulti().getIsRadio()) {
            create_radio_buttons();
        } else {
            create_check_buttons();
        }
    }


    private void create_radio_buttons() {
        ArrayList<IRIS_Survey_card_multi_answer> list = this.card.getMulti().getAnswers();
        // With no answers the multi section stays visible but empty, and radio_group_multi stays
        // null.
        if (list == null || list.size() == 0) {
            return;
        }

        RadioButton r;
        Integer selected_index = -1;
        int i = 0;

        this.radio_group_multi = new RadioGroup(this.ctx);
        this.radio_group_multi.setOrientation(RadioGroup.VERTICAL);

        for (IRIS_Survey_card_multi_answer multi : list) {
            r = create_one_radio_button(multi);

            // If several answers are marked selected, the last one wins, since a radio group can
            // check only one.
            if (multi.getSelected()) {
                selected_index = i;
            }

            this.radio_group_multi.addView(r, this.lay_params);
            i++;
        }

        // Checked before the listener is attached, so the restored choice is not written back and
        // does not turn the page.
        if (selected_index >= 0) {
            this.radio_group_multi.check(this.radio_group_multi.getChildAt(selected_index).getId());
        }

        this.radio_group_multi.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int i_x = 0;

                // Rewrites every answer's flag from the buttons by position, which holds because
                // the buttons were added in list order; for example, checking the third of four
                // buttons stores false, false, true, false.
                for (i_x = 0; i_x < radio_group_multi.getChildCount(); i_x++) {
                    card.getMulti().setAnswer(i_x, ((RadioButton) radio_group_multi.getChildAt(i_x)).isChecked());
                }

                next_page(true);
            }
        });

        ((ViewGroup) this.lay_multi).addView(this.radio_group_multi, this.lay_params);
    }


    private void create_check_buttons() {
        ArrayList<IRIS_Survey_card_multi_answer> list = this.card.getMulti().getAnswers();
        if (list == null || list.size() == 0) {
            return;
        }

        CheckBox c;

        for (IRIS_Survey_card_multi_answer multi : list) {
            c = create_one_check_button(multi);
            ((ViewGroup) this.lay_multi).addView(c, this.lay_params);

            // Check boxes hold several answers, so a click only stores the state and never turns
            // the page.
            c.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = 0;

                    // Walks every child of lay_multi by position, so lay_multi must hold only
                    // these check boxes, in list order; any other child would break the cast and
                    // shift the indexes.
                    for (i = 0; i < ((ViewGroup) lay_multi).getChildCount(); i++) {
                        card.getMulti().setAnswer(i, ((CheckBox) ((ViewGroup) lay_multi).getChildAt(i)).isChecked());
                    }
                }
            });
        }
    }


    private RadioButton create_one_radio_button(IRIS_Survey_card_multi_answer multi) {
        RadioButton r = new RadioButton(this.ctx);
        r.setBackgroundResource(R.drawable.bgr_selection);
        r.setPadding(this.padding_pixels, this.padding_pixels, this.padding_pixels, this.padding_pixels);
        // The checked state is not set here; create_radio_buttons checks the stored choice through
        // the group instead.
        r.setText(multi.getTxt());

        // The typeface is set after the text appearance so that the custom typeface is the one
        // that stays in effect.
        r.setTextAppearance(this.ctx, R.style.mTextLarge);
        r.setTypeface(this.tf_txt);

        return r;
    }


    private CheckBox create_one_check_button(IRIS_Survey_card_multi_answer multi) {
        CheckBox c = new CheckBox(this.ctx);
        c.setBackgroundResource(R.drawable.bgr_selection);
        c.setPadding(this.padding_pixels, this.padding_pixels, this.padding_pixels, this.padding_pixels);
        c.setText(multi.getTxt());
        // Unlike radio buttons, each check box takes its stored state directly, since several may
        // be checked.
        c.setChecked(multi.getSelected());

        c.setTextAppearance(this.ctx, R.style.mTextLarge);
        c.setTypeface(this.tf_txt);
        IRIS_Common.setCheckBoxColor(c);

        return c;
    }


    private void next_page(Boolean delay) {
        // A delayed move waits 400 ms so the chosen answer stays visible before the slide; a delay
        // of 0 still posts the move to run after the current event finishes.
        final int d = delay ? 400 : 0;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Casts the context to Activity, so the holder must be built with an Activity
                // context; hiding the keyboard matters after free-text input.
                IRIS_Common.hide_keyboard((Activity) ctx);
                // Moves exactly one page forward with smooth scrolling, counting from the pager's
                // position when the delayed task runs.
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }
        }, d);
    }


    /**
     * Shared by both yes/no buttons; it advances only when the clicked button ends up checked,
     * including repeat taps on the answer already chosen.
     */
    private OnClickListener on_radio_click_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            RadioButton r = (RadioButton) v;
            if (r != null && r.isChecked()) {
                IRIS_Common.Log_me(">>> click");
                next_page(true);
            }
        }
    };

    private OnClickListener on_cover_click_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cover page has no answer to store, so the start button only advances, without
            // delay.
            next_page(false);
        }
    };

    private OnClickListener on_submit_click_listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            IRIS_Common.Log_me("SUBMIT CLICKED");
            // Submitting is left entirely to the adapter; this holder stores nothing extra first.
            adapter.submit();
        }
    };
}
