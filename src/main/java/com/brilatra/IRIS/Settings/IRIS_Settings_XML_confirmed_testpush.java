/*
 * Asks the server to send a push notification to the current user, either the welcome alert or a
 * test alert, and toasts the outcome.
 */
package com.brilatra.IRIS.Settings;

import android.widget.Toast;

import com.brilatra.IRIS.Error.IRIS_Error;
import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.Login.IRIS_User_item;
import com.brilatra.IRIS.OkHttpGet;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.XmlDom;

public class IRIS_Settings_XML_confirmed_testpush {


    /**
     * welcome is a boxed Boolean that is unboxed in the ternary below, so passing null throws a
     * NullPointerException.
     */
    public IRIS_Settings_XML_confirmed_testpush(Boolean welcome) {

        String url = IRIS_Common.URL_WELCOME_ALERT();
        url = IRIS_Common.url_append(url, "user_id", new IRIS_User_item().getIdUrlAes());
        // welcome true sends type_id 101, false sends 102.
        url = IRIS_Common.url_append(url, "type_id", (welcome)? IRIS_Common.INFO_TYPE_ALERTS_WELCOME : IRIS_Common.INFO_TYPE_ALERTS_TEST);
        IRIS_Common.Log_me("IRIS_Settings_XML_confirmed_testpush / url: " + url);

        // No progress view is passed here; the reply arrives at one of the two XML_LOADED
        // overloads.
        new OkHttpGet(this, "XML_LOADED", url);
    }


    public void XML_LOADED(XmlDom xml) {
        IRIS_Common.Log_me(xml.toString());
        // Server errors are toasted by IRIS_Error and stop here. Otherwise the localized text
        // under loc_settings_alerts_testpush_sent is shown, whichever type was requested.
        if (new IRIS_Error(xml).toast()) return;

        IRIS_preferences_locale_XML preferences_locale_XML = new IRIS_preferences_locale_XML();
        String text = preferences_locale_XML.get_loc("loc_settings_alerts_testpush_sent");
        Toast.makeText(IRIS_Application.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void XML_LOADED(String error){
        Toast.makeText(IRIS_Application.getAppContext(), error, Toast.LENGTH_SHORT).show();
    }

}
