/*
 * Posts the user's choice to turn alerts on or off, then keeps the checkbox and the saved
 * preference in line with the server's answer.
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

public class IRIS_Settings_XML_confirmed_alerts {

    private CheckBox chk;


    public IRIS_Settings_XML_confirmed_alerts(Map<String, Object> params, CheckBox _chk) {
        chk = _chk;
        // Runs after the click has already flipped chk, so the box shows the requested state while
        // the request is pending.
        new OkHttpPost(this, "XML_LOADED", params, IRIS_Common.URL_ENABLE_ALERTS());
    }


    public void XML_LOADED(XmlDom xml) {
        if (new IRIS_Error(xml).toast()){
            undo();
            return;
        }

        // A missing confirmed tag gives an empty string, which counts as refused and reverts the
        // box; only "1" saves the new state.
        XmlDom xml_res = xml.tag("confirmed");
        String confirmed = (xml_res != null)? xml_res.text() : "";
        if (confirmed.equals("1")) new IRIS_preferences().saveUserEnableAlerts(chk.isChecked());
        else undo();
    }

    public void XML_LOADED(String error){
        Toast.makeText(IRIS_Application.getAppContext(), error, Toast.LENGTH_SHORT).show();
        undo();
    }



    /**
     * Flips the box back to its state before the click.
     */
    private void undo(){
        chk.setChecked( !chk.isChecked() );
    }

}
