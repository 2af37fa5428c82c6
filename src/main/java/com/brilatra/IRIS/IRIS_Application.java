/*
 * Keeps the application context in a static field for static helpers, and at each process start
 * writes the server address, API key, version and endpoint paths from string resources into the
 * settings through IRIS_preferences. Because Application.onCreate runs before any activity is
 * created, these settings are in place before the first screen reads them. Other code must not
 * call getAppContext before this onCreate has run.
 */
package com.brilatra.IRIS;

import android.app.Application;
import android.content.Context;

import com.brilatra.IRIS.Preferences.IRIS_preferences;

/**
 * Keeps the application context for the static helpers and seeds the server and url settings from
 * the string resources of the same names at every start.
 */
public class IRIS_Application extends Application {

    private static Context context;
    private static String fcm_token;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before anything that calls getAppContext; until this line runs, the
        // static field is null.
        context = getApplicationContext();

        // The 23 resource strings are passed by position in the order saveAllStrings declares
        // them, so adding or moving one shifts every later setting.
        new IRIS_preferences().saveAllStrings(
                IRIS_Common.get_string(R.string.server),
                IRIS_Common.get_string(R.string.google_api_key_android_apps),
                IRIS_Common.get_string(R.string.version),
                IRIS_Common.get_string(R.string.url_login),
                IRIS_Common.get_string(R.string.url_resend),
                IRIS_Common.get_string(R.string.url_confirmed_alert),
                IRIS_Common.get_string(R.string.url_submit_survey),
                IRIS_Common.get_string(R.string.url_confirmed_rsvp),
                IRIS_Common.get_string(R.string.url_delete_alert),
                IRIS_Common.get_string(R.string.url_news),
                IRIS_Common.get_string(R.string.url_html_news),
                IRIS_Common.get_string(R.string.url_alerts),
                IRIS_Common.get_string(R.string.url_surveys),
                IRIS_Common.get_string(R.string.url_survey_ITEM),
                IRIS_Common.get_string(R.string.url_gallery),
                IRIS_Common.get_string(R.string.url_intro),
                IRIS_Common.get_string(R.string.url_enable_emails),
                IRIS_Common.get_string(R.string.url_enable_alerts),
                IRIS_Common.get_string(R.string.url_welcome_alert),
                IRIS_Common.get_string(R.string.url_menu),
                IRIS_Common.get_string(R.string.url_locale),
                IRIS_Common.get_string(R.string.url_settings),
                IRIS_Common.get_string(R.string.url_error_to_server));
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getAppContext() {
        return context;
    }

    /**
     * The token lives in a static field, so it lasts only as long as the process.
     */
    public static void setFcmToken(String token) {
        fcm_token = token;
    }
}
