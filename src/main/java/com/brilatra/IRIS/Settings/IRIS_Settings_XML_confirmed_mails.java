/*
 * Posts the user's choice to turn e-mails on or off; the preference is saved only on a confirmed
 * reply, and otherwise the checkbox is put back.
 */
package com.brilatra.IRIS.Settings;

import android.widget.CheckBox;
import android.widget.Toast;

import com.brilatra.IRIS.Error.IRIS_Error;
import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.OkHttpPost;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.XmlDom;

import java.util.Map;

public class IRIS_Settings_XML_confirmed_mails {

    private IRIS_preferences preferences;

    private CheckBox chk;


    public IRIS_Settings_XML_confirmed_mails(Map<String, Object> params, CheckBox _chk) {
        chk             = _chk;
        preferences     = new IRIS_preferences();

        new OkHttpPost(this, "XML_LOADED", params, IRIS_Common.URL_ENABLE_EMAILS());
    }


    public void XML_LOADED(XmlDom xml) {
        // A server error reported through IRIS_Error is toasted and the click is undone without
        // reading confirmed.
        if (new IRIS_Error(xml).toast()){
            undo();
            return;
        }

        XmlDom xml_conf = xml.tag("confirmed");
        String confirmed = (xml_conf != null)? xml_conf.text() : "";
        // Saves chk.isChecked(), the state the user clicked to, only when confirmed is exactly
        // "1"; anything else, including a missing tag, reverts it.
        if (confirmed.equals("1")) preferences.saveUserEnableEmails(chk.isChecked());
        else undo();
    }

    /**
     * On a transport failure the message is toasted and the box goes back to its state before the
     * click.
     */
    public void XML_LOADED(String error){
        Toast.makeText(IRIS_Application.getAppContext(), error, Toast.LENGTH_SHORT).show();
        undo();
    }



    private void undo(){
        chk.setChecked( !chk.isChecked() );
    }

}
