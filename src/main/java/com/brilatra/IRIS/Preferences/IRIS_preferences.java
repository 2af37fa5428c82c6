/*
 * Stores the app's settings and the current user's profile in one private SharedPreferences file
 * named after the package. Server address, endpoint URLs, theme colours, flags and user fields sit
 * under fixed string keys, and each getter supplies a default when its key is absent. Each
 * instance builds one editor in its constructor and reuses it; every save method stages its puts
 * and then commits synchronously. saveAllUsers also merges the current user into parallel
 * "~"-joined lists where position i in every list belongs to the same user, and
 * getUserId(client_id) reads them back by position. The placeholders "-" and "0" pad those lists
 * so they keep the id list's length.
 */
package com.brilatra.IRIS.Preferences;

import static com.brilatra.IRIS.IRIS_ParseStr.string_exists;
import static com.brilatra.IRIS.IRIS_ParseStr.string_parse_float;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;

/**
 * Any number of instances may exist; they all read and write the same preferences file, but each
 * holds its own editor.
 */
public class IRIS_preferences {
    /**
     * Kept after construction because getUserLocale needs it for its device-locale fallback.
     */
    private Context ctx = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * Takes the context from IRIS_Application.getAppContext(), so callers pass nothing. The editor
     * created here is shared by every later write of this instance, so puts left pending by one
     * method would go out with the next commit.
     */
    public IRIS_preferences() {
        ctx = IRIS_Application.getAppContext();
        prefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Joins the entries of every all_user_* list, e.g. ids "12" and "34" are stored as "12~34".
     */
    private static final String P_USER_SEPARATOR = "~";
    /**
     * Placeholder for a missing text value, both in single user fields and as a padding entry in
     * the "~" lists.
     */
    public static final String P_USER_SPARE = "-";

    private static final String P_SERVER = "server";
    private static final String P_GOOGLE_API_KEY_ANDROID_APPS= "google_api_key_android_apps";

    private static final String P_VERSION = "version";

    private static final String P_URL_LOGIN = "url_login";
    private static final String P_URL_RESEND = "url_resend";
    private static final String P_URL_CONFIRMED_ALERT = "url_confirmed_alert";
    private static final String P_URL_SURVEY_SUBMIT = "url_submit_survey";
    private static final String P_URL_CONFIRMED_RSVP = "url_confirmed_rsvp";
    private static final String P_URL_DELETE_ALERT = "url_delete_alert";
    private static final String P_URL_NEWS = "url_news";
    private static final String P_URL_HTML_NEWS = "url_html_news";
    private static final String P_URL_ALERTS = "url_alerts";
    private static final String P_URL_SURVEYS = "url_surveys";
    private static final String P_URL_SURVEY_ITEM = "url_survey_ITEM";
    private static final String P_URL_GALLERY = "url_gallery";
    private static final String P_URL_INTRO = "url_intro";
    private static final String P_URL_ENABLE_EMAILS = "url_enable_emails";
    private static final String P_URL_ENABLE_ALERTS = "url_enable_alerts";
    private static final String P_URL_WELCOME_ALERT = "url_welcome_alert";
    private static final String P_URL_MENU = "url_menu";
    private static final String P_URL_LOCALE = "url_locale";
    private static final String P_URL_SETTINGS = "url_settings";
    private static final String P_URL_ERROR_TO_SERVER = "url_error_to_server";

    private static final String P_FIRST_TIME = "first_time";
    private static final String P_NEWS_GRID = "news_grid";

    /**
     * Public key names for theme colours. save_app_colors stores each value as a string that
     * starts with '#', and the get_app_* methods parse it.
     */
    public static final String APP_BGCOLOR = "bgColor";
    public static final String APP_MENUTEXTCOLOR = "appMenuTextColor";
    public static final String APP_COLOR1 = "appColor1";
    public static final String APP_COLOR2 = "appColor2";
    public static final String APP_COLOR3 = "appColor3";
    public static final String APP_COLOR4 = "appColor4";
    public static final String APP_COLOR5 = "appColor5";

    /**
     * P_USER_* keys hold the current user's fields; the matching P_ALL_USER_* keys hold the
     * "~"-joined lists of every user merged by saveAllUsers.
     */
    private static final String P_USER_ID = "user_id";
    private static final String P_ALL_USER_ID = "all_user_id";
    private static final String P_USER_NAME = "user_name";
    private static final String P_ALL_USER_NAME = "all_user_name";
    private static final String P_USER_PWD = "user_pwd";
    private static final String P_USER_XVER = "user_xver";
    private static final String P_USER_XKEY = "user_xkey";
    private static final String P_USER_XID = "user_xid";
    private static final String P_USER_ENABLE_EMAILS = "user_enable_emails";
    private static final String P_USER_ENABLE_ALERTS = "user_enable_alerts";
    private static final String P_USER_WEB_VERSION = "user_web_version";
    private static final String P_USER_REAL_NAME = "user_real_name";
    private static final String P_ALL_USER_REAL_NAME = "all_user_real_name";
    private static final String P_USER_REAL_SURNAME = "user_real_surname";
    private static final String P_USER_LOCALE = "user_locale";
    private static final String P_USER_CLIENT_NAME = "user_client_name";
    private static final String P_USER_CLIENT_ID = "user_client_id";
    private static final String P_USER_BARCODE_SCAN = "user_barcode_scan";
    private static final String P_USER_BARCODE_DATA = "user_barcode_data";
    private static final String P_USER_BARCODE_FORMAT = "user_barcode_format";
    private static final String P_ALL_USER_REAL_SURNAME = "all_user_real_surname";
    private static final String P_ALL_USER_CLIENT_NAME = "all_user_client_name";
    private static final String P_ALL_USER_CLIENT_ID = "all_user_client_id";
    private static final String P_ALL_USER_BARCODE_SCAN = "all_user_barcode_scan";
    private static final String P_ALL_USER_BARCODE_DATA = "all_user_barcode_data";
    private static final String P_ALL_USER_BARCODE_FORMAT = "all_user_barcode_format";

    private static final String P_USER_SOCIAL_ID = "user_social_id";
    private static final String P_USER_SOCIAL_PHOTO = "user_social_photo";

    private static final String P_RECS_PER_PAGE = "recs_per_page";
    private static final String P_POPUP_ALERTS = "popup_alerts";

    /**
     * Defaults to true, and saveFirstTime can only set it to false, so it reads true until the
     * first save.
     */
    public Boolean getFirstTime() { return prefs.getBoolean(P_FIRST_TIME, true);}
    public void saveFirstTime() {
        editor.putBoolean(P_FIRST_TIME, false);
        editor.commit();
    }

    public String getServer() {
        return prefs.getString(P_SERVER, "");
    }

    public String getGoogleApiKeyAndroidApps() {
        return prefs.getString(P_GOOGLE_API_KEY_ANDROID_APPS, "");
    }

    public String getVersion() {
        return prefs.getString(P_VERSION, "");
    }

    public String getUrlLogin() {
        return prefs.getString(P_URL_LOGIN, "");
    }

    public String getUrlResend() {
        return prefs.getString(P_URL_RESEND, "");
    }
    public String getUrlConfirmedAlert() {
        return prefs.getString(P_URL_CONFIRMED_ALERT, "");
    }
    public String getUrlCompleteSurvey() {
        return prefs.getString(P_URL_SURVEY_SUBMIT, "");
    }
    public String getUrlConfirmedRsvp() {
        return prefs.getString(P_URL_CONFIRMED_RSVP, "");
    }
    public String getUrlDeleteAlert() {
        return prefs.getString(P_URL_DELETE_ALERT, "");
    }

    public String getUrlNews() {
        return prefs.getString(P_URL_NEWS, "");
    }
    public String getUrlHtmlNews() {
        return prefs.getString(P_URL_HTML_NEWS, "");
    }
    public String getUrlAlerts() {
        return prefs.getString(P_URL_ALERTS, "");
    }
    public String getUrlSurveys() {
        return prefs.getString(P_URL_SURVEYS, "");
    }
    public String getUrlSurveyItem() {
        return prefs.getString(P_URL_SURVEY_ITEM, "");
    }
    public String getUrlGallery() {
        return prefs.getString(P_URL_GALLERY, "");
    }
    public String getUrlIntro() {
        return prefs.getString(P_URL_INTRO, "");
    }
    public String getUrlEnableEmails() {
        return prefs.getString(P_URL_ENABLE_EMAILS, "");
    }
    public String getUrlEnableAlerts() {
        return prefs.getString(P_URL_ENABLE_ALERTS, "");
    }
    public String getUrlWelcomeAlert() {
        return prefs.getString(P_URL_WELCOME_ALERT, "");
    }

    public String getUrlMenu() {
        return prefs.getString(P_URL_MENU, "");
    }

    public String getUrlLocale() {
        return prefs.getString(P_URL_LOCALE, "");
    }

    public String getUrlSettings() {
        return prefs.getString(P_URL_SETTINGS, "");
    }
    public String getUrlErrorToServer() {
        return prefs.getString(P_URL_ERROR_TO_SERVER, "");
    }

    /**
     * Receives the whole set of server settings and endpoint URLs at once. Each value is staged
     * only when string_exists accepts it, so a rejected value keeps its stored entry instead of
     * erasing it. A single commit at the end writes all accepted values together.
     */
    public void saveAllStrings(String server,
                               String google_api_key_android_apps,
                               String version,
                               String url_login,
                               String url_resend,
                               String url_confirmed_alert,
                               String url_submit_survey,
                               String url_confirmed_rsvp,
                               String url_delete_alert,
                               String url_news,
                               String url_html_news,
                               String url_alerts,
                               String url_surveys,
                               String url_survey_ITEM,
                               String url_gallery,
                               String url_intro,
                               String url_enable_emails,
                               String url_enable_alerts,
                               String url_welcome_alert,
                               String url_menu,
                               String url_locale,
                               String url_settings,
                               String url_error_to_server
    ) {

        if (string_exists(server)) {
            editor.putString(P_SERVER, server);
        }
        if (string_exists(google_api_key_android_apps)) {
            editor.putString(P_GOOGLE_API_KEY_ANDROID_APPS, google_api_key_android_apps);
        }
        if (string_exists(version)) {
            editor.putString(P_VERSION, version);
        }
        if (string_exists(url_login)) {
            editor.putString(P_URL_LOGIN, url_login);
        }
        if (string_exists(url_resend)) {
            editor.putString(P_URL_RESEND, url_resend);
        }
        if (string_exists(url_confirmed_alert)) {
            editor.putString(P_URL_CONFIRMED_ALERT, url_confirmed_alert);
        }
        if (string_exists(url_submit_survey)) {
            editor.putString(P_URL_SURVEY_SUBMIT, url_submit_survey);
        }
        if (string_exists(url_confirmed_rsvp)) {
            editor.putString(P_URL_CONFIRMED_RSVP, url_confirmed_rsvp);
        }
        if (string_exists(url_delete_alert)) {
            editor.putString(P_URL_DELETE_ALERT, url_delete_alert);
        }

        if (string_exists(url_news)) {
            editor.putString(P_URL_NEWS, url_news);
        }
        if (string_exists(url_html_news)) {
            editor.putString(P_URL_HTML_NEWS, url_html_news);
        }
        if (string_exists(url_alerts)) {
            editor.putString(P_URL_ALERTS, url_alerts);
        }
        if (string_exists(url_surveys)) {
            editor.putString(P_URL_SURVEYS, url_surveys);
        }
        if (string_exists(url_survey_ITEM)) {
            editor.putString(P_URL_SURVEY_ITEM, url_survey_ITEM);
        }
        if (string_exists(url_gallery)) {
            editor.putString(P_URL_GALLERY, url_gallery);
        }
        if (string_exists(url_intro)) {
            editor.putString(P_URL_INTRO, url_intro);
        }
        if (string_exists(url_enable_emails)) {
            editor.putString(P_URL_ENABLE_EMAILS, url_enable_emails);
        }
        if (string_exists(url_enable_alerts)) {
            editor.putString(P_URL_ENABLE_ALERTS, url_enable_alerts);
        }
        if (string_exists(url_welcome_alert)) {
            editor.putString(P_URL_WELCOME_ALERT, url_welcome_alert);
        }
        if (string_exists(url_menu)) {
            editor.putString(P_URL_MENU, url_menu);
        }
        if (string_exists(url_locale)) {
            editor.putString(P_URL_LOCALE, url_locale);
        }
        if (string_exists(url_settings)) {
            editor.putString(P_URL_SETTINGS, url_settings);
        }
        if (string_exists(url_error_to_server)) {
            editor.putString(P_URL_ERROR_TO_SERVER, url_error_to_server);
        }

        // One commit for every accepted value above, so a reader never sees only part of this
        // batch written.
        editor.commit();
    }

    /**
     * Grid layout is the default until saveNewsGrid stores false.
     */
    public Boolean getNewsGrid() { return prefs.getBoolean(P_NEWS_GRID, true); }
    public void saveNewsGrid(Boolean newsGrid) {
        editor.putBoolean(P_NEWS_GRID, newsGrid);
        editor.commit();
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot read, so a stored
     * colour must be in a form that method accepts.
     */
    public int get_app_bgColor() {
        return Color.parseColor(prefs.getString(APP_BGCOLOR, "#b4b4b4"));
    }
    public int get_app_MenuTextColor() {
        return Color.parseColor(prefs.getString(APP_MENUTEXTCOLOR, "#ffffff"));
    }
    public int get_app_Color1() {
        return Color.parseColor(prefs.getString(APP_COLOR1, "#32394a"));
    }
    public int get_app_Color2() { return Color.parseColor(prefs.getString(APP_COLOR2, "#595959")); }
    public int get_app_Color3() {
        return Color.parseColor(prefs.getString(APP_COLOR3, "#595959"));
    }
    public int get_app_Color4() { return Color.parseColor(prefs.getString(APP_COLOR4, "#595959")); }
    public int get_app_Color5() { return Color.parseColor(prefs.getString(APP_COLOR5, "#595959")); }
    /**
     * Each argument passes through color_first_char, so a missing colour becomes "#000000" and
     * "ff8800" becomes "#ff8800". All seven keys are always overwritten, then committed together.
     */
    public void save_app_colors(String bgColor,
                                      String menuTextColor,
                                      String color1,
                                      String color2,
                                      String color3,
                                      String color4,
                                      String color5)
    {
        editor.putString(APP_BGCOLOR, color_first_char(bgColor));
        editor.putString(APP_MENUTEXTCOLOR, color_first_char(menuTextColor));
        editor.putString(APP_COLOR1, color_first_char(color1));
        editor.putString(APP_COLOR2, color_first_char(color2));
        editor.putString(APP_COLOR3, color_first_char(color3));
        editor.putString(APP_COLOR4, color_first_char(color4));
        editor.putString(APP_COLOR5, color_first_char(color5));
        editor.commit();
    }

    /**
     * Ensures a leading '#' for Color.parseColor. A value rejected by string_exists becomes black,
     * and one that already starts with '#' is returned unchanged.
     */
    private String color_first_char(String color) {
        if (!string_exists(color)) {
            return "#000000";
        } else if (color.charAt(0) != '#') {
            return "#" + color;
        } else {
            return color;
        }
    }

    public String getUserName() {
        return prefs.getString(P_USER_NAME, "");
    }
    public String getUserPwd() {
        return prefs.getString(P_USER_PWD, "");
    }
    public String getUserId() {
        return prefs.getString(P_USER_ID, "");
    }
    /**
     * Looks up the user id saved for a given client. The id list and the client-id list are
     * parallel, so the match is by position: with ids "12~34", client ids "A~B" and client_id "B",
     * the result is "34". If client_id is rejected, the list lengths differ or nothing matches,
     * the current user's id is returned.
     */
    public String getUserId(String client_id) {
        String user_id = getUserId();
        String[] all_user_ids = getAllUserIdArray();
        String[] all_client_ids = getAllUserClientIdArray();
        // Different lengths mean the positions no longer line up, so the search is skipped rather
        // than pairing the wrong entries.
        if (string_exists(client_id) && (all_user_ids.length==all_client_ids.length)) {
            for (int i = 0; i < all_client_ids.length; i++) {
                if (client_id.equals(all_client_ids[i])) {
                    return all_user_ids[i];
                }
            }
        }
        return user_id;
    }

    public String getUserXver() {
        return prefs.getString(P_USER_XVER, "");
    }
    public String getUserXkey() {
        return prefs.getString(P_USER_XKEY, "");
    }
    public String getUserXid() {
        return prefs.getString(P_USER_XID, "");
    }
    public Boolean getUserEnableEmails() { return prefs.getBoolean(P_USER_ENABLE_EMAILS, false);}
    public Boolean getUserEnableAlerts() { return prefs.getBoolean(P_USER_ENABLE_ALERTS, false);}
    /**
     * Stored as a float by saveUser, with 0 when it was never saved.
     */
    public float getUserWebVersion() { return prefs.getFloat(P_USER_WEB_VERSION, 0);}
    /**
     * Truncates toward zero, so a stored 3.7 gives 3.
     */
    public int getUserWebVersionInt() { return (int)prefs.getFloat(P_USER_WEB_VERSION, 0);}
    public String getUserRealName() {
        return prefs.getString(P_USER_REAL_NAME, P_USER_SPARE);
    }
    public String getUserRealSurName() {
        return prefs.getString(P_USER_REAL_SURNAME, P_USER_SPARE);
    }
    /**
     * Without a saved locale, falls back to the language code of the device's current
     * configuration.
     */
    public String getUserLocale() {
        return prefs.getString(P_USER_LOCALE, ctx.getResources().getConfiguration().locale.getLanguage());
    }
    public String getUserClientName() {
        return prefs.getString(P_USER_CLIENT_NAME, P_USER_SPARE);
    }
    public String getUserClientId() {
        return prefs.getString(P_USER_CLIENT_ID, P_USER_SPARE);
    }
    /**
     * Defaults to "0", the same value saveUser writes when no barcode_scan is given.
     */
    public String getUserBarcodeScan() { return prefs.getString(P_USER_BARCODE_SCAN, "0"); }
    /**
     * Stores the value exactly as given, without the string_exists check or default the other
     * savers apply.
     */
    public void setUserBarcodeScan(String barcode_scan) {
        editor.putString(P_USER_BARCODE_SCAN, barcode_scan);
        editor.commit();
    }
    public String getUserBarcodeData() {
        return prefs.getString(P_USER_BARCODE_DATA, P_USER_SPARE);
    }
    public String getUserBarcodeFormat() {
        return prefs.getString(P_USER_BARCODE_FORMAT, "0");
    }

    public String getUserSocialId() {
        return prefs.getString(P_USER_SOCIAL_ID, P_USER_SPARE);
    }
    public String getUserSocialPhoto() {
        return prefs.getString(P_USER_SOCIAL_PHOTO, "");
    }

    /**
     * Resets the stored credentials and profile fields. The password always becomes "", and the
     * user id is cleared only when clear_user_id is true. Names and barcode data and format go
     * back to "-". Client, locale and notification flags are left as they are.
     */
    public void clearUser(Boolean clear_user_id) {
        editor.putString(P_USER_PWD, "");
        if (clear_user_id) editor.putString(P_USER_ID, "");
        editor.putString(P_USER_REAL_NAME, P_USER_SPARE);
        editor.putString(P_USER_REAL_SURNAME, P_USER_SPARE);
        editor.putString(P_USER_BARCODE_DATA, P_USER_SPARE);
        editor.putString(P_USER_BARCODE_FORMAT, P_USER_SPARE);

        editor.commit();
    }

    /**
     * Saves a profile from a social sign-in. The email becomes the stored user name, rejected
     * names become "-", and a rejected id or photo is stored as "". Every field is written, so
     * older values are always replaced.
     */
    public void saveUserSocial(String id, String email, String real_name, String real_surname, String photo) {
        if (!string_exists(id)) id = "";
        editor.putString(P_USER_SOCIAL_ID, id);
        if (!string_exists(email)) email = "";
        editor.putString(P_USER_NAME, email);

        if (!string_exists(real_name)) real_name = "-";
        editor.putString(P_USER_REAL_NAME, real_name);
        if (!string_exists(real_surname)) real_surname = "-";
        editor.putString(P_USER_REAL_SURNAME, real_surname);
        if (!string_exists(photo)) photo = "";
        editor.putString(P_USER_SOCIAL_PHOTO, photo);

        editor.commit();
    }

    /**
     * Records credentials after a login. Name, password and xid are written only when
     * string_exists accepts them.
     */
    public void saveUser(String username, String PWD, String id, String xid) {
        if (string_exists(username)) {
            editor.putString(P_USER_NAME, username);
        }
        if (string_exists(PWD)) {
            editor.putString(P_USER_PWD, PWD);
        }

        // Unlike the other three arguments, the id is written without any check, so whatever the
        // caller passes replaces the stored id.
        editor.putString(P_USER_ID, id);

        if (string_exists(xid)) {
            editor.putString(P_USER_XID, xid);
        }
        editor.commit();
    }
    /**
     * A rejected client id is stored as "-", which matches the getter's default.
     */
    public void saveUserClientId(String client_id) {
        if (!string_exists(client_id)) client_id = P_USER_SPARE;
        editor.putString(P_USER_CLIENT_ID, client_id);
        editor.commit();
    }
    /**
     * Saves the full profile returned for a user. Every text field is always written, and a
     * rejected value is replaced by its default: "" for the id, "-" for names and client fields,
     * "0" for scan, "00000000" for barcode data and "4" for barcode format.
     */
    public void saveUser(String id, String real_name, String real_surname,
                         String enable_emails, String enable_alerts,
                         String web_version, String locale,
                         String client_name, String client_id,
                         String barcode_scan, String barcode_data, String barcode_format) {

        if (!string_exists(id)) id = "";
        editor.putString(P_USER_ID, id);
        if (!string_exists(real_name)) real_name = P_USER_SPARE;
        editor.putString(P_USER_REAL_NAME, real_name);
        if (!string_exists(real_surname)) real_surname = P_USER_SPARE;
        editor.putString(P_USER_REAL_SURNAME, real_surname);

        if (!string_exists(client_name)) client_name = P_USER_SPARE;
        editor.putString(P_USER_CLIENT_NAME, client_name);
        if (!string_exists(client_id)) client_id = P_USER_SPARE;
        editor.putString(P_USER_CLIENT_ID, client_id);

        if (!string_exists(barcode_scan)) barcode_scan = "0";
        editor.putString(P_USER_BARCODE_SCAN, barcode_scan);
        if (!string_exists(barcode_data)) barcode_data = "00000000";
        editor.putString(P_USER_BARCODE_DATA, barcode_data);
        if (!string_exists(barcode_format)) barcode_format = "4";
        editor.putString(P_USER_BARCODE_FORMAT, barcode_format);

        // enable_emails and enable_alerts must be non-null because equals is called on them. Only
        // the exact string "1" stores true; any other value stores false.
        editor.putBoolean(P_USER_ENABLE_EMAILS, enable_emails.equals("1"));
        editor.putBoolean(P_USER_ENABLE_ALERTS, enable_alerts.equals("1"));
        // Web version and locale are only overwritten when given. The version is parsed with
        // string_parse_float, which receives 0, this class's name and a label.
        if (string_exists(web_version)) {
            editor.putFloat(P_USER_WEB_VERSION, string_parse_float(web_version, 0, getClass().toString(), "saveUser/web_version"));
        }
        if (string_exists(locale)) {
            editor.putString(P_USER_LOCALE, locale);
        }
        editor.commit();
    }

    // Merges the current user into the "~"-separated lists of all known users.
    public void saveAllUsers() {
        // Reads the current user's fields, the stored lists and their split arrays. It first
        // repairs any list whose length differs from the id list, then either overwrites the
        // user's slot or appends the user to the end of every list, and writes all nine lists with
        // one commit.
        String user_id = getUserId();
        String user_name = getUserName();
        String user_real_name = getUserRealName();
        String user_real_surname = getUserRealSurName();
        String user_client_name = getUserClientName();
        String user_client_id = getUserClientId();
        String user_barcode_scan = getUserBarcodeScan();
        String user_barcode_data = getUserBarcodeData();
        String user_barcode_format = getUserBarcodeFormat();

        String all_user_id = getAllUserId();
        String all_user_name = getAllUserName();
        String all_user_real_name = getAllUserRealName();
        String all_user_real_surname = getAllUserRealSurname();
        String all_user_client_name = getAllUserClientName();
        String all_user_client_id = getAllUserClientId();
        String all_user_barcode_scan = getAllUserBarcodeScan();
        String all_user_barcode_data = getAllUserBarcodeData();
        String all_user_barcode_format = getAllUserBarcodeFormat();

        String[] all_user_id_arr = getAllUserIdArray();
        String[] all_user_name_arr = getAllUserNameArray();
        String[] all_user_real_name_arr = getAllUserRealNameArray();
        String[] all_user_real_surname_arr = getAllUserRealSurnameArray();
        String[] all_user_client_name_arr = getAllUserClientNameArray();
        String[] all_user_client_id_arr = getAllUserClientIdArray();
        String[] all_user_barcode_scan_arr = getAllUserBarcodeScanArray();
        String[] all_user_barcode_data_arr = getAllUserBarcodeDataArray();
        String[] all_user_barcode_format_arr = getAllUserBarcodeFormatArray();

        // Any list that has drifted from the id list is replaced by placeholders, one per id, so
        // later positions line up again. For example, ids "12~34" with names "a" give names "-~-".
        // The scan list is padded with "0"; the others use "-".
        if (all_user_name_arr.length!=all_user_id_arr.length) {
            IRIS_Common.Log_me("error in all_names");
            all_user_name = empty_user();
            all_user_name_arr = TextUtils.split(all_user_name, P_USER_SEPARATOR);
        }
        if (all_user_real_name_arr.length!=all_user_id_arr.length) {
            IRIS_Common.Log_me("error in all_real_names");
            all_user_real_name = empty_user();
            all_user_real_name_arr = TextUtils.split(all_user_real_name, P_USER_SEPARATOR);
        }
        if (all_user_real_surname_arr.length!=all_user_id_arr.length) {
            IRIS_Common.Log_me("error in all_real_surnames");
            all_user_real_surname = empty_user();
            all_user_real_surname_arr = TextUtils.split(all_user_real_surname, P_USER_SEPARATOR);
        }
        if (all_user_client_name_arr.length!=all_user_id_arr.length) {
            IRIS_Common.Log_me("error in all_client_names");
            all_user_client_name = empty_user();
            all_user_client_name_arr = TextUtils.split(all_user_client_name, P_USER_SEPARATOR);
        }
        if (all_user_client_id_arr.length!=all_user_id_arr.length) {
            IRIS_Common.Log_me("error in all_client_ids");
            all_user_client_id = empty_user();
            all_user_client_id_arr = TextUtils.split(all_user_client_id, P_USER_SEPARATOR);
        }
        if (all_user_barcode_scan_arr.length!=all_user_id_arr.length) {
            IRIS_Common.Log_me("error in all_barcode_scans");
            all_user_barcode_scan = empty_nums();
            all_user_barcode_scan_arr = TextUtils.split(all_user_barcode_scan, P_USER_SEPARATOR);
        }
        if (all_user_barcode_data_arr.length!=all_user_id_arr.length) {
            IRIS_Common.Log_me("error in all_barcode_data");
            all_user_barcode_data = empty_user();
            IRIS_Common.Log_me("all_user_barcode_data>" + all_user_barcode_data + "<");
            all_user_barcode_data_arr = TextUtils.split(all_user_barcode_data, P_USER_SEPARATOR);
        }
        if (all_user_barcode_format_arr.length!=all_user_id_arr.length) {
            IRIS_Common.Log_me("error in all_barcode_formats");
            all_user_barcode_format = empty_user();
            IRIS_Common.Log_me("all_user_barcode_format>" + all_user_barcode_format + "<");
            all_user_barcode_format_arr = TextUtils.split(all_user_barcode_format, P_USER_SEPARATOR);
        }
        // These start empty and are filled only by one of the two branches below.
        String all_ids = "";
        String all_names = "";
        String all_real_names = "";
        String all_real_surnames = "";
        String all_client_names = "";
        String all_client_ids = "";
        String all_barcode_scans = "";
        String all_barcode_data = "";
        String all_barcode_formats = "";
        // A match means this user is already in the lists, so their slot is updated in place
        // instead of a second entry being added.
        int index = IRIS_ParseStr.indexOf(user_id, all_user_id_arr);
        // The current values overwrite that position in every array, then each array is joined
        // back with "~". For example, ids "12~34", names "a~b" and user 34 named "c" give names
        // "a~c".
        if (index>=0) {
            all_user_id_arr[index] = user_id;
            all_user_name_arr[index] = user_name;
            all_user_real_name_arr[index] = user_real_name;
            all_user_real_surname_arr[index] = user_real_surname;
            all_user_client_name_arr[index] = user_client_name;
            all_user_client_id_arr[index] = user_client_id;
            all_user_barcode_scan_arr[index] = user_barcode_scan;
            all_user_barcode_data_arr[index] = user_barcode_data;
            all_user_barcode_format_arr[index] = user_barcode_format;

            all_ids = TextUtils.join(P_USER_SEPARATOR, all_user_id_arr);
            all_names = TextUtils.join(P_USER_SEPARATOR, all_user_name_arr);
            all_real_names = TextUtils.join(P_USER_SEPARATOR, all_user_real_name_arr);
            all_real_surnames = TextUtils.join(P_USER_SEPARATOR, all_user_real_surname_arr);
            all_client_names = TextUtils.join(P_USER_SEPARATOR, all_user_client_name_arr);
            all_client_ids = TextUtils.join(P_USER_SEPARATOR, all_user_client_id_arr);
            all_barcode_scans = TextUtils.join(P_USER_SEPARATOR, all_user_barcode_scan_arr);
            all_barcode_data = TextUtils.join(P_USER_SEPARATOR, all_user_barcode_data_arr);
            all_barcode_formats = TextUtils.join(P_USER_SEPARATOR, all_user_barcode_format_arr);
        } else {
            // A separator goes before the new entry only when lists already exist. For a first
            // user the stored id list is "", so no "~" is added and each list ends up holding just
            // that user's value.
            if (all_user_id.length()>0) {
                all_user_id += P_USER_SEPARATOR;
                all_user_name += P_USER_SEPARATOR;
                all_user_real_name += P_USER_SEPARATOR;
                all_user_real_surname += P_USER_SEPARATOR;
                all_user_client_name += P_USER_SEPARATOR;
                all_user_client_id += P_USER_SEPARATOR;
                all_user_barcode_scan += P_USER_SEPARATOR;
                all_user_barcode_data += P_USER_SEPARATOR;
                all_user_barcode_format += P_USER_SEPARATOR;
            }
            // After a "~" has been appended a list cannot equal "-" or "0". These checks can
            // therefore match only when the id list was empty, and then a lone placeholder is
            // dropped so the new value replaces it instead of being joined to it.
            if (!all_user_id.equals(P_USER_SPARE)) all_ids = all_user_id;
            if (!all_user_name.equals(P_USER_SPARE)) all_names = all_user_name;
            if (!all_user_real_name.equals(P_USER_SPARE)) all_real_names = all_user_real_name;
            if (!all_user_real_surname.equals(P_USER_SPARE)) all_real_surnames = all_user_real_surname;
            if (!all_user_client_name.equals(P_USER_SPARE)) all_client_names = all_user_client_name;
            // Client ids and the barcode lists are built here in full, so they are not touched by
            // the appends below. The others only get the user's value appended after this point.
            if (all_user_client_id.equals(P_USER_SPARE)) {
                all_client_ids = user_client_id;
            } else {
                all_client_ids = all_user_client_id + user_client_id;
            }
            // The scan list compares against "0", not "-", because its placeholder is "0".
            if (all_user_barcode_scan.equals("0")) {
                all_barcode_scans = user_barcode_scan;
            } else {
                all_barcode_scans = all_user_barcode_scan + user_barcode_scan;
            }
            if (all_user_barcode_data.equals(P_USER_SPARE)) {
                all_barcode_data = user_barcode_data;
            } else {
                all_barcode_data = all_user_barcode_data + user_barcode_data;
            }
            if (all_user_barcode_format.equals(P_USER_SPARE)) {
                all_barcode_formats = user_barcode_format;
            } else {
                all_barcode_formats = all_user_barcode_format + user_barcode_format;
            }
            // Example append: ids "12" and new user "34" give all_ids "12~" here and then "12~34".
            if (!all_ids.equals(P_USER_SPARE)) all_ids += user_id;
            else all_ids = user_id;
            if (!all_names.equals(P_USER_SPARE)) all_names += user_name;
            else all_names = user_name;
            if (!all_real_names.equals(P_USER_SPARE)) all_real_names += user_real_name;
            else all_real_names = user_real_name;
            if (!all_real_surnames.equals(P_USER_SPARE)) all_real_surnames += user_real_surname;
            else all_real_surnames = user_real_surname;
            if (!all_client_names.equals(P_USER_SPARE)) all_client_names += user_client_name;
            else all_client_names = user_client_name;
        }
        // All nine lists are written and committed together so they keep the same length in
        // storage.
        editor.putString(P_ALL_USER_ID, all_ids);
        editor.putString(P_ALL_USER_NAME, all_names);
        editor.putString(P_ALL_USER_REAL_NAME, all_real_names);
        editor.putString(P_ALL_USER_REAL_SURNAME, all_real_surnames);
        editor.putString(P_ALL_USER_CLIENT_NAME, all_client_names);
        editor.putString(P_ALL_USER_CLIENT_ID, all_client_ids);
        editor.putString(P_ALL_USER_BARCODE_SCAN, all_barcode_scans);
        editor.putString(P_ALL_USER_BARCODE_DATA, all_barcode_data);
        editor.putString(P_ALL_USER_BARCODE_FORMAT, all_barcode_formats);
        editor.commit();
    }

    public String getAllUserId() {
        return prefs.getString(P_ALL_USER_ID, "");
    }
    /**
     * No stored ids gives "", and splitting "" yields an empty array, so a fresh install has zero
     * users.
     */
    public String[] getAllUserIdArray() { return TextUtils.split(getAllUserId(),  P_USER_SEPARATOR); }
    /**
     * When the list is unset or rejected, it is replaced by "-" placeholders sized to the id list,
     * so callers get an array as long as the ids. The other list getters follow the same pattern.
     */
    public String getAllUserName() {
        String all_user_name = prefs.getString(P_ALL_USER_NAME, "");
        if (!string_exists(all_user_name)) all_user_name = empty_user();
        return all_user_name;
    }
    public String[] getAllUserNameArray() { return TextUtils.split(getAllUserName(),  P_USER_SEPARATOR); }

    public String getAllUserRealName() {
        String all = prefs.getString(P_ALL_USER_REAL_NAME, "");
        if (!string_exists(all)) all = empty_user();
        return all;
    }
    public String[] getAllUserRealNameArray() {
        return TextUtils.split(getAllUserRealName(),  P_USER_SEPARATOR); }

    public String getAllUserRealSurname() {
        String all = prefs.getString(P_ALL_USER_REAL_SURNAME, "");
        if (!string_exists(all)) all = empty_user();
        return all;
    }
    public String[] getAllUserRealSurnameArray() {
        return TextUtils.split(getAllUserRealSurname(),  P_USER_SEPARATOR); }

    public String getAllUserClientName() {
        String value = prefs.getString(P_ALL_USER_CLIENT_NAME, "");
        if (!string_exists(value)) value = empty_user();
        return value;
    }
    public String[] getAllUserClientNameArray() { return TextUtils.split(getAllUserClientName(),  P_USER_SEPARATOR); }

    /**
     * This getter and the barcode getters below pad with "0" placeholders, while saveAllUsers
     * repairs the client-id and barcode data and format lists with "-".
     */
    public String getAllUserClientId() {
        String value = prefs.getString(P_ALL_USER_CLIENT_ID, "");
        if (!string_exists(value)) value = empty_nums();
        return value;
    }
    public String[] getAllUserClientIdArray() { return TextUtils.split(getAllUserClientId(),  P_USER_SEPARATOR); }

    public String getAllUserBarcodeScan() {
        String value = prefs.getString(P_ALL_USER_BARCODE_SCAN, "");
        if (!string_exists(value)) value = empty_nums();
        return value;
    }
    public String[] getAllUserBarcodeScanArray() { return TextUtils.split(getAllUserBarcodeScan(),  P_USER_SEPARATOR); }

    public String getAllUserBarcodeData() {
        String value = prefs.getString(P_ALL_USER_BARCODE_DATA, "");
        if (!string_exists(value)) value = empty_nums();
        return value;
    }
    public String[] getAllUserBarcodeDataArray() {
        return TextUtils.split(getAllUserBarcodeData(),  P_USER_SEPARATOR); }

    public String getAllUserBarcodeFormat() {
        String value = prefs.getString(P_ALL_USER_BARCODE_FORMAT, "");
        if (!string_exists(value)) value = empty_nums();
        return value;
    }
    public String[] getAllUserBarcodeFormatArray() {
        return TextUtils.split(getAllUserBarcodeFormat(),  P_USER_SEPARATOR); }

    /**
     * Builds one "-" per stored id, joined with "~": 3 ids give "-~-~-", and 0 ids give "".
     */
    private String empty_user() {
        StringBuilder sb = new StringBuilder();
        int size = getAllUserIdArray().length;
        for (int i = 0; i<size; i++) {
            sb.append(P_USER_SPARE);
            if (i<size-1) sb.append(P_USER_SEPARATOR);
        }
        return sb.toString();
    }
    /**
     * Same as empty_user but with "0" entries: 3 ids give "0~0~0".
     */
    private String empty_nums() {
        StringBuilder sb = new StringBuilder();
        int size = getAllUserIdArray().length;
        for (int i = 0; i<size; i++) {
            sb.append("0");
            if (i<size-1) sb.append(P_USER_SEPARATOR);
        }
        return sb.toString();
    }

    /**
     * A rejected id is skipped, but the commit still runs and also writes any puts staged on the
     * shared editor.
     */
    public void saveUserId(String user_id) {
        if (string_exists(user_id)) {
            editor.putString(P_USER_ID, user_id);
        }

        editor.commit();
    }

    public void saveUserName(String user_name) {
        if (string_exists(user_name)) {
            editor.putString(P_USER_NAME, user_name);
        }
        editor.commit();
    }

    /**
     * Data and format are updated separately, so a rejected value keeps the one already stored.
     */
    public void saveUserBarcode(String barcode_data, String barcode_format) {
        if (string_exists(barcode_data)) {
            editor.putString(P_USER_BARCODE_DATA, barcode_data);
        }
        if (string_exists(barcode_format)) {
            editor.putString(P_USER_BARCODE_FORMAT, barcode_format);
        }
        editor.commit();
    }

    /**
     * Stores only the arguments that string_exists accepts; the rest keep their stored values.
     */
    public void saveUserXtify(String user_xver, String user_xkey, String user_xid) {
        if (string_exists(user_xver)) {
            editor.putString(P_USER_XVER, user_xver);
        }
        if (string_exists(user_xkey)) {
            editor.putString(P_USER_XKEY, user_xkey);
        }
        if (string_exists(user_xid)) {
            editor.putString(P_USER_XID, user_xid);
        }
        editor.commit();
    }

    public void saveUserEnableEmails(Boolean enable_emails) {
        editor.putBoolean(P_USER_ENABLE_EMAILS, enable_emails);
        editor.commit();
    }
    public void saveUserEnableAlerts(Boolean enable_alerts) {
        editor.putBoolean(P_USER_ENABLE_ALERTS, enable_alerts);
        editor.commit();
    }


    /**
     * Ten records per page until saveRecsPerPage stores another value.
     */
    public int getRecsPerPage() {
        return prefs.getInt(P_RECS_PER_PAGE, 10);
    }
    public void saveRecsPerPage(int recs_per_page) {
        editor.putInt(P_RECS_PER_PAGE, recs_per_page);
        editor.commit();
    }

    /**
     * Defaults to true until savePopupAlerts stores false.
     */
    public Boolean getPopupAlerts() { return prefs.getBoolean(P_POPUP_ALERTS, true);}
    public void savePopupAlerts(Boolean popup_alerts) {
        editor.putBoolean(P_POPUP_ALERTS, popup_alerts);
        editor.commit();
    }

}
