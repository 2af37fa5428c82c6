/*
 * Drives the app's login through steps that each wait for a server reply. The constructor asks for
 * a first set of localized texts, and their callback runs do_login. do_login either shows the
 * login form or sends a silent login request, and xml_parse handles the login reply. A second
 * locale request then ends by opening the activity cls and finishing the current one. The strings
 * FIRST_LOCALE_LOADED and SECOND_LOCALE_LOADED, passed with this object to
 * IRIS_preferences_locale_XML, match the method names below, each with an XmlDom and a String
 * overload. IRIS_Login_view calls login_again when the user submits the form.
 */
package com.brilatra.IRIS.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilatra.IRIS.Error.IRIS_Error;
import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.OkHttpGet;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.R;
import com.brilatra.IRIS.XmlDom;

public class IRIS_Login_XML {
    private String url;
    private Context ctx;
    /**
     * Activity to open after a successful login; null marks a run with no screen, which makes
     * display_message do nothing and makes SECOND_LOCALE_LOADED stop after storing the texts.
     */
    private Class<?> cls = null;
    private View bar;
    private IRIS_preferences prefs;
    private IRIS_preferences_locale_XML pref_locale;
    private IRIS_User_item user;

    private IRIS_Login_view login_view;

    public IRIS_Login_XML(Class<?> cls, Context ctx, String url) {
        this.cls = cls;
        this.ctx = ctx;
        this.url = url;

        // Progress bar from the current screen, handed to every request made here.
        bar = IRIS_Common.find_view(this.ctx, R.id.p_bar);
        prefs = new IRIS_preferences();

        // The login itself only starts once this request answers, from one of the
        // FIRST_LOCALE_LOADED overloads.
        get_first_locales();
    }

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
    public void set_logo(int res) {
        // Both logos get the same image; ctx must be an Activity whose layout has both views.
        ImageView iv_logo = (ImageView) ((Activity) ctx).findViewById(R.id.iv_logo);
        ImageView iv_logo_small = (ImageView) ((Activity) ctx).findViewById(R.id.iv_logo_small);

        iv_logo.setImageResource(res);
        iv_logo_small.setImageResource(res);
    }

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
    private void get_first_locales() {
        String url = IRIS_Common.URL_LOCALE();
        String user_id = new IRIS_User_item().getIdUrlAes();

        String local_url;
        // A stored user id asks for that user's texts; without one the locale kept in the
        // preferences is sent instead.
        if (IRIS_ParseStr.string_exists(user_id)) {
            local_url = IRIS_Common.url_append(url, "user_id", user_id);
        } else {
            local_url = IRIS_Common.url_append(url, "locale", prefs.getUserLocale());
        }
        IRIS_Common.Log_me("get_first_locales:" + local_url);

        local_url = IRIS_Common.url_append(local_url, "important", "true");
        pref_locale = new IRIS_preferences_locale_XML(local_url, this, bar, "FIRST_LOCALE_LOADED");
    }

    public void FIRST_LOCALE_LOADED(XmlDom data) {
        pref_locale.set_locale(data);
        do_login();
    }

    public void FIRST_LOCALE_LOADED(String data) {
        Toast.makeText(IRIS_Application.getAppContext(), data, Toast.LENGTH_SHORT).show();
        // The login goes on with the texts stored before.
        do_login();
    }

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
    public void login_again(String url) {
        // Replaces the base URL for this and later attempts; the form calls this after saving new
        // credentials, which do_login then reads back.
        this.url = url;
        do_login();
    }

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
    private void do_login() {
        Boolean go_login = false;
        Boolean credentials = false;

        String url = this.url;
        // Read fresh on each attempt so credentials saved by the form since the last attempt are
        // used.
        user = new IRIS_User_item();
        IRIS_Common.Log_me(user.toString());

        String u_name = user.getNameUrlAes();
        String u_pwd = user.getPwdUrlAes();

        // check if there are credentials
        if (IRIS_ParseStr.string_exists(u_name) && IRIS_ParseStr.string_exists(u_pwd)) {
            // Name and password are sent only as a pair; one without the other sends neither and
            // counts as no credentials.
            url = IRIS_Common.url_append(url, "user_name", u_name);
            url = IRIS_Common.url_append(url, "pwd", u_pwd);
            credentials = true;
        }

        // append device
        url = IRIS_Common.url_append(url, "device", user.getDevice());

        // Only "no credentials and a screen to show" waits for the form; with cls null and no name
        // or password, go_login stays false and the request goes out with just device and xid.
        if (false == credentials && null != cls) {
            go_login = true;
        }

        if (go_login) {
            display_message(new IRIS_preferences_locale_XML().get_loc("loc_login_default_instructions"));
            IRIS_Common.Log_me("WAITING FOR LOGIN ");
        } else {
            IRIS_Common.Log_me("PROCEED TO SILENCE LOGIN ");

            display_message("");

            // xid is appended only when non-empty.
            if (user.getXid().length() > 0)
                url = IRIS_Common.url_append(url, "xid", user.getXid());

            IRIS_Common.Log_me("IRIS_Login_XML / do_login: " + this.url);

            // Unlike the locale requests, this one is given the context rather than this object,
            // with the callback name XML_LOADED.
            new OkHttpGet(this.ctx, "XML_LOADED", url, bar);
        }
    }

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
    public Boolean xml_parse(XmlDom data) {
        IRIS_Error error = new IRIS_Error(data);
        int err = error.getCode();

        // Any error code above zero stops here; display_message returns false, so every error
        // yields false.
        if (err > 0 ) {
            // error 1002: clear the stored user
            if (1002 == err) {
                // Clearing the stored user means the next do_login finds no credentials and, with
                // a screen, waits for the form.
                prefs.clearUser(false);
            }

            return display_message(error.getStr());
        }

        String user_id = IRIS_ParseStr.trim_cdata(data.text("user_id"));
        String name = IRIS_ParseStr.trim_cdata(data.text("name"));
        String surname = IRIS_ParseStr.trim_cdata(data.text("surname"));
        String enable_emails = data.text("enable_emails");
        String enable_alerts = data.text("enable_alerts");
        String version = data.text("version");
        String locale = data.text("locale");
        String clientname = data.text("clientname");
        String clientid = data.text("clientid");
        String barcode_scan = data.text("barcode_scan");
        String barcode_pref = data.text("barcode");
        String barcode_type = data.text("barCodeType");

        IRIS_Common.Log_me("APP_BGCOLOR "+data.text("bgColor"));
        IRIS_Common.Log_me("APP_MENUTEXTCOLOR "+data.text("appMenuTextColor"));
        IRIS_Common.Log_me("APP_COLOR1 "+data.text("appColor1"));
        IRIS_Common.Log_me("APP_COLOR2 "+data.text("appColor2"));
        IRIS_Common.Log_me("APP_COLOR3 "+data.text("appColor3"));
        IRIS_Common.Log_me("APP_COLOR4 "+data.text("appColor4"));
        IRIS_Common.Log_me("APP_COLOR5 "+data.text("appColor5"));

        // save app colors
        prefs.save_app_colors(data.text("bgColor"), data.text("appMenuTextColor")
                , data.text("appColor1")
                , data.text("appColor2")
                , data.text("appColor3")
                , data.text("appColor4")
                , data.text("appColor5")
                );

        // no user_id: nothing to save
        if (false == IRIS_ParseStr.string_exists(user_id)) {
            return display_message("");
        }

        // saves user preferences
        prefs.saveUser(user_id, name, surname, enable_emails, enable_alerts, version, locale,
                clientname, clientid,
                barcode_scan, barcode_pref, barcode_type);
        prefs.saveAllUsers();

        // Re-read after saving so the field holds what was just stored.
        user = new IRIS_User_item();

        // app version older than the one required by the server
        if (IRIS_ParseStr.get_app_version_int() < prefs.getUserWebVersionInt()) {
            return display_message(new IRIS_preferences_locale_XML().get_loc("loc_version_incompatible"));
        }

        // request new locales
        get_second_locales();

        // Reached only when the user was saved, the version fits and the second locale request has
        // been sent.
        return true;
    }

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
    private void get_second_locales() {
        String url = IRIS_Common.URL_LOCALE();
        // Reads the user id that xml_parse has just saved, so these are the logged-in user's
        // texts.
        String user_id = new IRIS_User_item().getIdUrlAes();

        url = IRIS_Common.url_append(url, "user_id", user_id);
        pref_locale = new IRIS_preferences_locale_XML(url, this, bar, "SECOND_LOCALE_LOADED");
    }

    public void SECOND_LOCALE_LOADED(XmlDom data) {
        pref_locale.set_locale(data);
        if (null == cls) {
            return;
        }

        Intent intent = new Intent(this.ctx, this.cls);
        // ctx must be an Activity; finishing it keeps the login screen out of the back stack.
        this.ctx.startActivity(intent);

        ((Activity) this.ctx).finish();
    }

    public void SECOND_LOCALE_LOADED(String data) {
        // On failure only a toast is shown and the current screen stays as it is.
        Toast.makeText(IRIS_Application.getAppContext(), data, Toast.LENGTH_SHORT).show();
    }

    /* - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - */
    private Boolean display_message(String message) {
        // a login with no screen to open (the token refresh) shows nothing
        if (null == cls) return false;

        // The view is built once, on the first message, and reused after that.
        if (null == login_view) {
            login_view = new IRIS_Login_view(this.cls, this.ctx, this, message);
        }
        else {
            login_view.set_message(message);
        }

        login_view.hide_splash();

        // A non-empty message leaves the form visible; an empty one shows the splash, as during a
        // silent login.
        if (IRIS_ParseStr.string_exists(message)) {
            login_view.hide_splash();
        } else {
            login_view.show_splash();
        }

        // Always false, which xml_parse passes on as its own result.
        return false;
    }

    public IRIS_Login_view get_login_view(){
        return login_view;
    }
}
