/*
 * Sends a confirmation request that reuses the query string of an item's URL against the
 * confirmed-alert endpoint, and handles the reply itself. An XML reply is checked with IRIS_Error,
 * and a transport error is shown as a short toast.
 */
package com.brilatra.IRIS.Info;

import android.net.Uri;
import android.widget.Toast;

import com.brilatra.IRIS.Error.IRIS_Error;
import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.OkHttpGet;
import com.brilatra.IRIS.XmlDom;

public class IRIS_Info_XML_confirmed_read {

    public IRIS_Info_XML_confirmed_read(String url) {
        String url_get = null;
        try {
            // Only the encoded query of the given URL is kept; if parsing throws, the constructor
            // returns without sending anything.
            url_get = IRIS_Common.URL_CONFIRMED_ALERT() + "?" + Uri.parse(url).getEncodedQuery();
        } catch (Exception e) {
            return;
        }
        IRIS_Common.Log_me(url_get);
        new OkHttpGet(this, "XML_LOADED", url_get);
    }

    /**
     * Receives the parsed reply and returns early when error.toast() reports true.
     */
    public void XML_LOADED(XmlDom xml) {
        IRIS_Error error = new IRIS_Error(xml);
        if (error.toast()) return;
        IRIS_Common.Log_me(xml.toString());
        String confirmed = (xml.tag("confirmed") != null) ? xml.tag("confirmed").text() : "";
        boolean is_confirmed = confirmed.equals("1");
    }

    /**
     * This overload receives an error message instead of XML and shows it for a short time.
     */
    public void XML_LOADED(String error) {
        Toast.makeText(IRIS_Application.getAppContext(), error, Toast.LENGTH_SHORT).show();
    }
}
