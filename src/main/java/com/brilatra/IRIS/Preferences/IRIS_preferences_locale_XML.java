package com.brilatra.IRIS.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.OkHttpGet;
import com.brilatra.IRIS.XmlDom;

/**
 * The locale strings: each child element of the locale reply's root is one key with its text.
 * They are kept in their own preferences file, so every fresh instance reads them.
 */
public class IRIS_preferences_locale_XML {
    private SharedPreferences prefs;

    public IRIS_preferences_locale_XML() {
        Context ctx = IRIS_Application.getAppContext();
        prefs = ctx.getSharedPreferences(ctx.getPackageName() + "_locale", Context.MODE_PRIVATE);
    }

    public IRIS_preferences_locale_XML(String url, Object handler, View bar, String callback) {
        this();
        // The reply goes to handler's callback, which hands it back to set_locale.
        new OkHttpGet(handler, callback, url, bar);
    }

    public void set_locale(XmlDom data) {
        SharedPreferences.Editor editor = prefs.edit();
        for (XmlDom item : data.children(null)) {
            editor.putString(item.getElement().getTagName(), item.text());
        }
        editor.commit();
    }

    /**
     * Never null: a missing key gives "".
     */
    public String get_loc(String key) {
        String loc = prefs.getString(key, "");
        return loc == null ? "" : loc;
    }
}
