/*
 * Builds the settings list rows and their expandable panels, and handles the actions those panels
 * offer. getView inflates a row, adds an account, push or about panel chosen by the item id, and
 * shows or hides it according to the item's opened flag. Tapping the row header flips that flag
 * and runs an open or close animation. The account panel lists stored accounts as radio buttons
 * and restarts the login activity on a switch or logout. The push panel sends checkbox changes
 * through the confirmed_alerts and confirmed_mails classes, and the about panel shows an image,
 * HTML text, and e-mail and web links taken from the item's option fields.
 */
package com.brilatra.IRIS.Settings;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brilatra.IRIS.AES128.IRIS_AES128;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Login.IRIS_User_item;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IRIS_Settings_adapter extends BaseAdapter implements Animation.AnimationListener {

    // ============== Menu ids ==============
    public static final int MENU_SETTINGS_ACC                   = 102;
    /**
     * These ids are matched against IRIS_Settings_item.getId() in getView and custom_extra to pick
     * a row's panel; a row with any other id gets a header and an empty panel.
     */
    public static final int MENU_SETTINGS_PUSH                  = 103;
    public static final int MENU_SETTINGS_ABOUT                 = 106;
    // ========== fin Menu ids ==============

    private HashMap<Animation, View> views_to_close = new HashMap<>();


    private Resources res;
    private IRIS_preferences preferences;

    private Fragment fra;
    private LayoutInflater inflater;

    private Typeface tf_ttl;
    private Typeface tf_txt;

    /**
     * Shared with the caller rather than copied, so the opened flags toggled here live in the
     * caller's item objects.
     */
    private List<IRIS_Settings_item> items = new ArrayList<>();


    public IRIS_Settings_adapter(Fragment _fra, List<IRIS_Settings_item> _items) {
        super();

        fra    = _fra;
        items  = _items;

        res    = fra.getResources();
        preferences = new IRIS_preferences();
        inflater    = IRIS_Common.get_layout_inflater();
        tf_ttl      = IRIS_Common.getFontFromRes(R.raw.myriad_b_c);
        tf_txt      = IRIS_Common.getFontFromRes(R.raw.myriad_c);
    }

    //---The items array stores the items to be displayed in the list---
    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return (items!= null)? items.size() : 0;
    }
    @Override
    public Object getItem(int i) {
        return (items!= null)? items.get(i) : null;
    }
    @Override
    public long getItemId(int i) {
        // With hasStableIds returning true, the list treats this id as the row's identity.
        return items.get(i).getId();
    }
    @Override
    public boolean isEnabled(int position) {
        return true;
    }
    @Override
    public boolean hasStableIds(){
        return true;
    }


    @Override
    public View getView(int i, View old_view, ViewGroup parent) {
        // The item is indexed straight from the list, with no null check on items.
        IRIS_Settings_item item = items.get(i);
        LinearLayout linearLayout;
        IRIS_Settings_holder holder;

        // old_view is never reused; every call inflates a fresh row, so the panel and holder are
        // built below whenever lay_extra starts empty.
        View row_layout = inflater.inflate(R.layout.iris_settings_item, null);
        linearLayout = (LinearLayout) row_layout.findViewById(R.id.lay_extra);
        if (linearLayout.getChildCount() == 0){

            View extra_layout = null;
            switch (item.getId()){
                case MENU_SETTINGS_ACC:
                    extra_layout = inflater.inflate(R.layout.iris_settings_account, null);
                    break;
                case MENU_SETTINGS_PUSH:
                    extra_layout = inflater.inflate(R.layout.iris_settings_push, null);
                    break;
                case MENU_SETTINGS_ABOUT:
                    extra_layout = inflater.inflate(R.layout.iris_settings_about, null);
                    break;
            }

            if (extra_layout != null){
                linearLayout.addView(extra_layout);

                // The panel must be attached before custom_extra runs, because custom_extra wires
                // listeners on lay_hor in the row and on views inside the panel.
                custom_extra(item, row_layout, extra_layout);

                TextView txt = (TextView) extra_layout.findViewById(R.id.txt);
                // The generic txt view, if a panel has one, gets the option field.
                if (txt != null) txt.setText(item.getOption());
            }

            // The holder stored as the row's tag is what the header click listener reads to find
            // the item's position.
            holder = new IRIS_Settings_holder(row_layout, item, tf_ttl, tf_txt);
            row_layout.setTag(holder);
        }
        else{
            holder = (IRIS_Settings_holder) row_layout.getTag();
        }

        // Visibility follows the item's flag, so a row rebuilt after scrolling keeps the open or
        // closed state the user left it in.
        linearLayout.setVisibility((item.getOpened())? View.VISIBLE : View.GONE);
        holder.set_icon(item.getIcon());
        holder.set_text(item.getTtl(), item.getTxt());

        return row_layout;
    }


    private void custom_extra(IRIS_Settings_item item, View row_layout, View extra_layout){

        // lay_hor keeps the whole row as its tag, so its click listener can reach lay_extra and
        // the holder from the clicked view alone.
        View lay_hor = row_layout.findViewById(R.id.lay_hor);
        if (lay_hor != null) {
            lay_hor.setTag(row_layout);
            lay_hor.setOnClickListener(on_switch_view_click_listener);
        }

        switch (item.getId()){
            case MENU_SETTINGS_ACC:
                Button b_logout = (Button) extra_layout.findViewById(R.id.b_logout);
                if (b_logout != null){
                    b_logout.setTypeface(tf_txt);
                    b_logout.setText( item.getOption2() );
                    b_logout.setOnClickListener(on_logout_click_listener);
                    // right compound drawable
                    Drawable drawable = b_logout.getCompoundDrawables()[2];
                    if (drawable != null) {
                        // Tints the right-hand drawable with colorAccent using SRC_ATOP, then sets
                        // it back so the button shows the tinted copy.
                        drawable.setColorFilter(res.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
                        b_logout.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    }
                }

                // There are exactly ten slots, r0 to r9, all hidden first; only those filled below
                // become visible.
                ArrayList<RadioButton> rb_list = new ArrayList<RadioButton>();
                rb_list.add( (RadioButton) extra_layout.findViewById(R.id.r0) );
                rb_list.add( (RadioButton) extra_layout.findViewById(R.id.r1) );
                rb_list.add( (RadioButton) extra_layout.findViewById(R.id.r2) );
                rb_list.add( (RadioButton) extra_layout.findViewById(R.id.r3) );
                rb_list.add( (RadioButton) extra_layout.findViewById(R.id.r4) );
                rb_list.add( (RadioButton) extra_layout.findViewById(R.id.r5) );
                rb_list.add( (RadioButton) extra_layout.findViewById(R.id.r6) );
                rb_list.add( (RadioButton) extra_layout.findViewById(R.id.r7) );
                rb_list.add( (RadioButton) extra_layout.findViewById(R.id.r8) );
                rb_list.add( (RadioButton) extra_layout.findViewById(R.id.r9) );
                for (int i = 0; i < rb_list.size(); i++) rb_list.get(i).setVisibility(View.GONE);


                // The stored account arrays are read in parallel: index i in each array belongs to
                // the same account.
                String userId = preferences.getUserId();
                String[] userArray           = preferences.getAllUserIdArray();
                String[] userNameArray       = preferences.getAllUserNameArray();
                String[] userRealNameArray   = preferences.getAllUserRealNameArray();
                String[] userRealSurnameArray= preferences.getAllUserRealSurnameArray();
                String[] userClientNameArray = preferences.getAllUserClientNameArray();

                IRIS_AES128 aes = new IRIS_AES128();

                // Caps the accounts at the ten slots; with 12 stored accounts, only the first 10
                // are listed.
                int max = Math.min(userArray.length, rb_list.size());
                for (int i = 0; i < max; i++) {

                    RadioButton radioButton = rb_list.get(i);
                    radioButton.setTypeface(tf_txt);

                    String real_nm = IRIS_ParseStr.get_from_string_array(userRealNameArray, i);
                    // A stored "-" means the name is empty and is shown as blank.
                    if (real_nm.equals("-")) real_nm = "";
                    String real_sur_nm = IRIS_ParseStr.get_from_string_array(userRealSurnameArray, i);
                    if (real_sur_nm.equals("-")) real_sur_nm = "";

                    // The label is the bold client name, then the decoded user name, then the real
                    // name and surname on the third line.
                    radioButton.setText( Html.fromHtml(
                            "<b>" +
                            IRIS_ParseStr.get_from_string_array(userClientNameArray, i) +
                            "</b><br>"+
                            aes.decode(IRIS_ParseStr.get_from_string_array(userNameArray, i)) +
                            "<br>" +
                            real_nm + " "+
                            real_sur_nm
                            )
                    );
                    radioButton.setVisibility(View.VISIBLE);
                    // Only the account matching the current user id starts checked.
                    radioButton.setChecked(userId.equals(userArray[i]));
                    radioButton.setTag(userArray[i]);
                    radioButton.setTag(R.string.TAG_0, userArray[i]);
                    // TAG_1 keeps the user name as stored, not the decoded text shown in the
                    // label, and the account click listener saves that value back.
                    radioButton.setTag(R.string.TAG_1, userNameArray[i]);
                    // With a single account (max 1), its selector drawable is removed and the
                    // details text is hidden below, since there is nothing to switch to.
                    if (max < 2) radioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    // The current account gets no listener, so tapping it does nothing.
                    if (!radioButton.isChecked()) radioButton.setOnClickListener(on_account_click_listener);
                }

                TextView details = (TextView) extra_layout.findViewById(R.id.details);
                if (details != null){
                    details.setTypeface(tf_ttl);
                    details.setText(item.getOption1());
                    if (max < 2) details.setVisibility(View.GONE);
                }
                break;
            case MENU_SETTINGS_PUSH:
                CheckBox b_chk_push = (CheckBox) extra_layout.findViewById(R.id.b_chk_push);
                if (b_chk_push != null){
                    b_chk_push.setTypeface(tf_txt);
                    b_chk_push.setText( item.getOption1() );
                    // The boxes start from the saved preferences; the listeners run after Android
                    // has already toggled the checked state.
                    b_chk_push.setChecked(preferences.getUserEnableAlerts());
                    b_chk_push.setOnClickListener(on_push_click_listener);
                }

                CheckBox b_chk_mail = (CheckBox) extra_layout.findViewById(R.id.b_chk_mail);
                if (b_chk_mail != null){
                    b_chk_mail.setTypeface(tf_txt);
                    b_chk_mail.setText( item.getOption2() );
                    b_chk_mail.setChecked(preferences.getUserEnableEmails());
                    b_chk_mail.setOnClickListener(on_mail_click_listener);
                }

                Button b_testpush = (Button) extra_layout.findViewById(R.id.b_testpush);
                if (b_testpush != null){
                    b_testpush.setTypeface(tf_txt);
                    b_testpush.setText( item.getOption3() );
                    b_testpush.setOnClickListener(on_testpush_click_listener);
                    // right compound drawable
                    Drawable drawable = b_testpush.getCompoundDrawables()[2];
                    if (drawable != null) {
                        drawable.setColorFilter(res.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
                        b_testpush.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    }
                }
                break;

            case MENU_SETTINGS_ABOUT:
                final ImageView about_img = (ImageView) extra_layout.findViewById(R.id.about_img);
                if (about_img != null){
                    // option1 is handed to Glide as the image source, with every cache level kept
                    // on disk.
                    Glide.with(fra)
                            .load(item.getOption1())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(about_img);
                }

                TextView about_txt = (TextView) extra_layout.findViewById(R.id.about_txt);
                if (about_txt != null){
                    about_txt.setTypeface(tf_txt);
                    // option2 is rendered as HTML.
                    about_txt.setText(Html.fromHtml(item.getOption2()));
                }


                Button about_email = (Button) extra_layout.findViewById(R.id.about_email);
                if (about_email != null){
                    about_email.setTypeface(tf_ttl);
                    about_email.setText(item.getOption3());
                    // The button text itself is what the click listeners open, so option3 and
                    // option4 are both the label and the target.
                    about_email.setOnClickListener(on_about_email_click_listener);
                }

                Button about_url = (Button) extra_layout.findViewById(R.id.about_url);
                if (about_url != null){
                    about_url.setTypeface(tf_ttl);
                    about_url.setText(item.getOption4());
                    about_url.setOnClickListener(on_about_url_click_listener);
                }
                break;
        }
    }




    private View.OnClickListener on_switch_view_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View row_layout = (View) v.getTag();
            View extra_layout = row_layout.findViewById(R.id.lay_extra);
            // The item is found through the holder's position, which assumes position equals the
            // item's index in items, as xml_parse_items assigns it.
            int position = ((IRIS_Settings_holder) row_layout.getTag()).get_item().getPosition();
            items.get(position).setOpened(!items.get(position).getOpened());

            // The flag is flipped first, so move_extra receives the new state: true animates open,
            // false animates closed.
            move_extra(extra_layout, items.get(position).getOpened());
        }
    };



    private void move_extra(View extra_view, Boolean open){
        // The panel is made visible even when closing, so the closing animation can be seen before
        // onAnimationEnd hides it.
        extra_view.setVisibility(View.VISIBLE);

        AnimationSet set      = new AnimationSet(true);
        TranslateAnimation translateAnimation = null;
        ScaleAnimation scaleAnimation         = null;
        AlphaAnimation alfa = null;
        if (open){
            translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
            alfa               = new AlphaAnimation(0.0f, 1.0f);
            // Scales Y from 0 to full, with the pivot at the top edge, so the panel unrolls
            // downward while fading in; the translate moves by zero on both axes.
            scaleAnimation     = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        }
        else{
            translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
            translateAnimation.setAnimationListener(this);
            alfa = new AlphaAnimation(1.0f, 0.0f);
            alfa.setAnimationListener(this);
            // Closing reverses the scale and fade. Only the translate and alpha animations have
            // listeners, so the scale animation never reaches onAnimationEnd.
            scaleAnimation = new ScaleAnimation(1, 1, 1, 0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            // hidden in onAnimationEnd, each panel by its own animations
            views_to_close.put(translateAnimation, extra_view);
            views_to_close.put(alfa, extra_view);
        }

        translateAnimation.setDuration(IRIS_Common.ANI_DURATION);
        alfa.setDuration(IRIS_Common.ANI_DURATION);
        // fillAfter keeps the final alpha: 1 after opening, 0 after closing.
        alfa.setFillAfter(true);
        scaleAnimation.setDuration(IRIS_Common.ANI_DURATION);

        set.addAnimation(translateAnimation);
        set.addAnimation(alfa);
        set.addAnimation(scaleAnimation);

        extra_view.setAnimation(set);
        extra_view.startAnimation(set);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs once per listener and sets the panel of that animation GONE.
        views_to_close.remove(animation).setVisibility(View.GONE);
    }
    @Override
    public void onAnimationRepeat(Animation animation) {
    }




    private View.OnClickListener on_account_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Makes the tapped account the current one from its tags, then restarts ACT_Login and
            // closes this activity.
            preferences.saveUserId((String) v.getTag(R.string.TAG_0));
            preferences.saveUserName((String) v.getTag(R.string.TAG_1));
            IRIS_Common.start_activity(fra, "ACT_Login");
            fra.getActivity().finish();
        }
    };

    private View.OnClickListener on_logout_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the current user, then restarts ACT_Login and closes this activity.
            preferences.clearUser(true);
            IRIS_Common.start_activity(fra, "ACT_Login");
            fra.getActivity().finish();
        }
    };

    private View.OnClickListener on_push_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> params = new HashMap<>();
            // user_id uses getId() here, not the getIdUrlAes form used in the GET URLs.
            params = IRIS_Common.params_append(params, "user_id", new IRIS_User_item().getId());
            CheckBox chk = (CheckBox) v;
            // The checkbox has already toggled, so 1 asks to enable alerts and 0 to disable them.
            params = IRIS_Common.params_append(params, "enable_alerts", (chk.isChecked())? 1 : 0);
            // The created object handles the reply and reverts chk if the server does not confirm.
            new IRIS_Settings_XML_confirmed_alerts(params, chk);
        }
    };

    private View.OnClickListener on_mail_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, Object> params = new HashMap<>();
            params = IRIS_Common.params_append(params, "user_id", new IRIS_User_item().getId());
            CheckBox chk = (CheckBox) v;
            // The same pattern as the alerts box, with enable_emails set to 1 or 0 from the new
            // checked state.
            params = IRIS_Common.params_append(params, "enable_emails", (chk.isChecked())? 1 : 0);
            new IRIS_Settings_XML_confirmed_mails(params, chk);
        }
    };

    private View.OnClickListener on_testpush_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // false requests type_id 102, so this button never asks for the welcome variant.
            new IRIS_Settings_XML_confirmed_testpush(false);
        }
    };

    private View.OnClickListener on_about_email_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            // The button's visible text, from option3, is passed as the link.
            IRIS_Common.web_link(fra.getActivity(), button.getText().toString());
        }
    };

    private View.OnClickListener on_about_url_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            // The button's visible text, from option4, is opened in the browser.
            IRIS_Common.open_browser(fra.getActivity(), button.getText().toString());
        }
    };


}
