/*
 * Fills and drives the login screen of the current activity. The constructor shows the splash,
 * finds each widget, sets localized labels and the stored name and password, and wires the
 * buttons. The login button checks the email, stores the encoded name and password, and asks
 * IRIS_Login_XML to log in again, which reads them back. The resend button sends the email and
 * client id through IRIS_Resend_XML, whose reply comes back to RESEND_LOADED on this object. Text
 * in a message shows the form; an empty message shows the splash.
 */
package com.brilatra.IRIS.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatra.IRIS.AES128.IRIS_AES128;
import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.XmlDom;

public class IRIS_Login_view {
    private Context ctx;
    private Class<?> cls;
    private Activity act;

    private IRIS_preferences preferences;
    private IRIS_preferences_locale_XML pref_locale;

    private IRIS_Login_XML login_xml;

    private View lay_splash;
    private View lay_login;
    private IRIS_User_item user;
    private TextView tt_name;
    private EditText t_name;
    private TextView tt_pwd;
    private EditText t_pwd;
    private CheckBox c_show_pwd;

    private TextView t_message;
    private Button b_login;
    private Button b_resend;


    public IRIS_Login_view(Class<?> cls, Context ctx, IRIS_Login_XML login_xml, String message) {
        this.cls = cls;
        this.ctx = ctx;
        this.login_xml = login_xml;

        // Every widget is looked up in the activity's current layout, so ctx must be an Activity
        // whose content view is already set.
        act = (Activity) this.ctx;

        Typeface bold_font = IRIS_Common.getFontFromRes(R.raw.myriad_b_c);
        Typeface normal_font = IRIS_Common.getFontFromRes(R.raw.myriad_c);

        pref_locale = new IRIS_preferences_locale_XML();

        lay_login = act.findViewById(R.id.lay_login);
        lay_splash = act.findViewById(R.id.lay_splash);

        // Visible first; IRIS_Login_XML.display_message switches the layouts right after building
        // this view.
        show_splash();

        preferences = new IRIS_preferences();
        user = new IRIS_User_item();

        // Kept so that a login from the form saves the stored xid again unchanged.
        u_xid = user.getXid();

        // User_name
        u_name = user.getNameDecoded();

        tt_name = (TextView) act.findViewById(R.id.tt_name);
        tt_name.setText(pref_locale.get_loc("loc_user_name"));
        tt_name.setTypeface(bold_font);

        t_name = (EditText) act.findViewById(R.id.t_name);
        // Both the EditText and u_name start from the decoded stored name; on a click the EditText
        // content is what gets saved.
        t_name.setText(user.getNameDecoded());
        t_name.setTypeface(normal_font);

        // User password
        u_pwd = user.getPwdDecoded();

        tt_pwd = (TextView) act.findViewById(R.id.tt_pwd);
        tt_pwd.setText(pref_locale.get_loc("loc_user_pwd"));
        tt_pwd.setTypeface(bold_font);

        t_pwd = (EditText) act.findViewById(R.id.t_pwd);
        t_pwd.setText(user.getPwdDecoded());
        t_pwd.setTypeface(normal_font);

        c_show_pwd = (CheckBox) act.findViewById(R.id.c_show_pwd);
        c_show_pwd.setText(pref_locale.get_loc("loc_login_show_pwd"));
        c_show_pwd.setTypeface(normal_font);

        // t_message
        t_message = (TextView) act.findViewById(R.id.t_message);
        // Lets links inside the HTML message be clicked.
        t_message.setMovementMethod(LinkMovementMethod.getInstance());

        IRIS_Common.Log_me(message);
        // Messages are parsed as HTML, so locale and server texts may carry markup and links.
        t_message.setText(Html.fromHtml(message));
        t_message.setTypeface(normal_font);

        // Each toggle sets t_pwd to one of the two input types below.
        c_show_pwd.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    t_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    t_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // keep the cursor at the end of the text
                t_pwd.setSelection(t_pwd.getText().length());
            }
        });

        b_login = (Button) act.findViewById(R.id.b_login);
        b_login.setText(pref_locale.get_loc("loc_login"));
        b_login.setTypeface(bold_font);
        b_login.setOnClickListener(on_login_click_listener);

        b_resend = (Button) act.findViewById(R.id.b_resend);
        // Resend is offered only when the stored client id is not "-"; the id is sent with the
        // resend request.
        if (preferences.getUserClientId().equals("-")) {
            b_resend.setVisibility(View.GONE);
        }
        else {
            b_resend.setText(pref_locale.get_loc("loc_resend_pwd"));
            b_resend.setTypeface(normal_font);
            b_resend.setOnClickListener(on_resend_click_listener);
            b_resend.setVisibility(View.VISIBLE);
        }

        b_fb_login = (Button) act.findViewById(R.id.b_fb_login);
        b_fb_login.setTypeface(bold_font);
        b_fb_login.setOnClickListener(on_fb_login_click_listener);

        b_fb_logout = (Button) act.findViewById(R.id.b_fb_logout);
        b_fb_logout.setTypeface(bold_font);
        b_fb_logout.setOnClickListener(on_fb_logout_click_listener);

        b_linkedin_login = (Button) act.findViewById(R.id.b_linkedin_login);
        b_linkedin_login.setTypeface(bold_font);
        b_linkedin_login.setOnClickListener(on_linkedin_login_click_listener);

        b_linkedin_logout = (Button) act.findViewById(R.id.b_linkedin_logout);
        b_linkedin_logout.setTypeface(bold_font);
        b_linkedin_logout.setOnClickListener(on_linkedin_logout_click_listener);
    }

    /**
     * Changes only the text; unlike display_message it does not switch between splash and form.
     */
    public void set_message(String message) {
        t_message.setText(Html.fromHtml(message));
    }

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */

    private String u_name = "";
    /**
     * Field initializers run before the constructor body even when written below it, so the values
     * the constructor gives u_name, u_pwd and u_xid are not overwritten.
     */
    private String u_pwd = "";
    /**
     * Never assigned in this class, so a login from the form always saves an empty id.
     */
    private String u_id = "";
    private String u_xid = "";

    private View.OnClickListener on_login_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears any earlier message before the new checks run.
            t_message.setText("");
            IRIS_Common.hide_keyboard(act);

            // validate the email
            String email = t_name.getText().toString();
            String pwd = t_pwd.getText().toString();

            // Empty text or a failed Patterns.EMAIL_ADDRESS match shows the invalid-email text and
            // stops.
            if (false == IRIS_ParseStr.string_exists(email) || false == is_valid_email(email)) {
                t_message.setText(Html.fromHtml(pref_locale.get_loc("loc_invalid_email")));
                return;
            }

            // An empty password ends the click silently, with no message.
            if (false == IRIS_ParseStr.string_exists(pwd))
                return;

            IRIS_AES128 aes = new IRIS_AES128();

            // Stored encoded; the plain text stays only in the input fields.
            u_name = aes.encode(email);
            u_pwd = aes.encode(pwd);

            preferences.saveUser(u_name, u_pwd, u_id, u_xid);

            // Restarts do_login with the login URL, which now finds both credentials and sends the
            // request.
            login_xml.login_again(IRIS_Common.URL_LOGIN());
        }
    };

    private View.OnClickListener on_resend_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            t_message.setText("");
            IRIS_Common.hide_keyboard(act);

            // validate the email
            String email = t_name.getText().toString();

            if (false == IRIS_ParseStr.string_exists(email) || false == is_valid_email(email)) {
                t_message.setText(Html.fromHtml(pref_locale.get_loc("loc_invalid_email")));
                return;
            }

            IRIS_AES128 aes = new IRIS_AES128();

            u_name = aes.encode(email);

            // The client id is encoded the same way as the name before both go into the resend
            // URL.
            String u_clientid = aes.encode(preferences.getUserClientId());

            // login_view is this object, so the reply comes back to one of the RESEND_LOADED
            // overloads here.
            new IRIS_Resend_XML(IRIS_Common.find_view(ctx, R.id.p_bar), login_view, u_clientid, u_name);
        }
    };

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
    private Button b_fb_login;
    private Button b_fb_logout;

    private View.OnClickListener on_fb_login_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // These social buttons only clear the message and hide the keyboard; set_facebook_data
            // and set_linkedin_data have empty bodies.
            t_message.setText("");
            IRIS_Common.hide_keyboard(act);
        }
    };

    private View.OnClickListener on_fb_logout_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            t_message.setText("");
        }
    };

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
    private Button b_linkedin_login;
    private Button b_linkedin_logout;

    private View.OnClickListener on_linkedin_login_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            t_message.setText("");
            IRIS_Common.hide_keyboard(act);
        }
    };

    private View.OnClickListener on_linkedin_logout_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            t_message.setText("");
        }
    };

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
    public void set_facebook_data(int requestCode, int responseCode, Intent data) {
    }

    public void set_linkedin_data(int requestCode, int responseCode, Intent data) {
    }

    /**
     * The same object as this, held in a field so the anonymous listeners can pass the outer
     * instance.
     */
    private IRIS_Login_view login_view = this;

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
    public void show_splash() {
        // Each layout is checked for null, so a screen lacking one of them still works.
        if (null != lay_splash)
            lay_splash.setVisibility(View.VISIBLE);
        if (null != lay_login)
            lay_login.setVisibility(View.GONE);
    }

    public void hide_splash() {
        if (null != lay_splash)
            lay_splash.setVisibility(View.GONE);
        if (null != lay_login)
            lay_login.setVisibility(View.VISIBLE);
    }

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
    public void RESEND_LOADED(XmlDom data) {
        IRIS_Common.Log_me(data.toString());

        String confirmed = IRIS_ParseStr.trim_cdata(data.text("confirmed"));
        String message = IRIS_ParseStr.trim_cdata(data.text("message"));

        IRIS_Common.Log_me("confirmed " + confirmed);
        IRIS_Common.Log_me("message " + message);

        // "1" means the resend was accepted and the localized check-your-emails text is shown; any
        // other value shows the server's message, and an empty one switches to the splash.
        if (confirmed.equals("1"))
            display_message(pref_locale.get_loc("loc_check_your_emails"));
        else
            display_message(message);
    }

    public void RESEND_LOADED(String data) {
        // On a request failure only a toast appears and the layouts stay as they are.
        Toast.makeText(IRIS_Application.getAppContext(), data, Toast.LENGTH_SHORT).show();
    }

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
    private boolean is_valid_email(CharSequence target) {
        try {
            // Pattern.matcher throws NullPointerException for null input, which is turned into
            // false here.
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        } catch (NullPointerException e) {
            return false;
        }
    }
    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
    private Boolean display_message(String message) {
        set_message(message);

        // Text shows the form so the message can be read; empty shows the splash; the result is
        // always false.
        if (IRIS_ParseStr.string_exists(message)) {
            hide_splash();
        } else {
            show_splash();
        }

        return false;
    }

}
