/*
 * Handles a refreshed push token: the token is put into the application and saved in preferences,
 * and if a user id is stored a login request is created with this service. XML_LOADED(XmlDom)
 * hands a document to that login object for parsing; XML_LOADED(String) shows the error text as a
 * toast.
 */
package com.brilatra.IRIS.FCM;

import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Login.IRIS_Login_XML;
import com.brilatra.IRIS.Login.IRIS_User_item;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.XmlDom;

public class FCM_instance_id_service extends FirebaseInstanceIdService {

    private IRIS_Login_XML login_xml;

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        IRIS_Application.setFcmToken(refreshedToken);
        IRIS_User_item user_item = new IRIS_User_item();
        /* Need to update existing token */
        IRIS_preferences pref = new IRIS_preferences();
        // Saved before the user check, so the token is kept even when nobody is logged in.
        pref.saveUserXtify("", "", refreshedToken);
        // login_xml is assigned only here, when a user id is stored.
        if (IRIS_ParseStr.string_exists(user_item.getId()))
            login_xml = new IRIS_Login_XML(
                    null,
                    this,
                    IRIS_Common.URL_LOGIN());
    }

    public void XML_LOADED(XmlDom xmlDom) {
        login_xml.xml_parse(xmlDom);
    }

    public void XML_LOADED(String err_str) {
        Toast.makeText(
                IRIS_Application.getAppContext(),
                err_str,
                Toast.LENGTH_SHORT).show();
    }

}
