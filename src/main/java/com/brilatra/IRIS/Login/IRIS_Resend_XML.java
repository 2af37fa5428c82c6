/*
 * Sends a password resend request by appending the URL-encoded user name and client id to the
 * resend URL. It starts an OkHttpGet whose reply goes to RESEND_LOADED on the given login view,
 * with v as the progress bar.
 */
package com.brilatra.IRIS.Login;

import android.view.View;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.OkHttpGet;

public class IRIS_Resend_XML {
    public IRIS_Resend_XML(View v, IRIS_Login_view login_view, String u_clientid, String u_name) {

        String url = IRIS_Common.URL_RESEND();
        url = IRIS_Common.url_append(url, "user_name", IRIS_ParseStr.string_url_encode(u_name, u_name, this.getClass().toString(), "url_encode/u_name"));
        url = IRIS_Common.url_append(url, "clientid", IRIS_ParseStr.string_url_encode(u_clientid, u_clientid, this.getClass().toString(), "url_encode/client_id"));

        IRIS_Common.Log_me("PROCEED TO RESEND ");
        IRIS_Common.Log_me("IRIS_Resend_XML " + url);

        new OkHttpGet(login_view, "RESEND_LOADED", url, v);
    }
}
