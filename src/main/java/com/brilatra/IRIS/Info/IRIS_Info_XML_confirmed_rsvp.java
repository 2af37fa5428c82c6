/*
 * Sends the query string of an item's URL to the confirmed-RSVP endpoint, and the caller's handler
 * gets the reply under the given method name; if parsing the URL throws, nothing is sent.
 */
package com.brilatra.IRIS.Info;

import android.net.Uri;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.OkHttpGet;

public class IRIS_Info_XML_confirmed_rsvp {

    public IRIS_Info_XML_confirmed_rsvp(Object handler, String url, String response_method) {
        String url_get = null;
        try {
            url_get = IRIS_Common.URL_CONFIRMED_RSVP() + "?" + Uri.parse(url).getEncodedQuery();
        } catch (Exception e) {
            return;
        }
        IRIS_Common.Log_me(url_get);
        new OkHttpGet(handler, response_method, url_get);
    }
}
