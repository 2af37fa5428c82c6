/*
 * Reads an error element from a server XML reply and shows it as a long toast when its code is
 * positive. The constructor fills the code and text from the element's children, and toast()
 * decides from the code alone whether there is anything to show.
 */
package com.brilatra.IRIS.Error;

import android.widget.Toast;

import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.XmlDom;

public class IRIS_Error {

    private static final String ERROR_TAG = "error";
    private static final String ERROR_STR_TAG = "error_str";
    private static final String ERROR_CODE_TAG = "error_code";
    /**
     * Stays -1 when there is no error element; it is also passed as the parse fallback, so an
     * unreadable code stays -1 too.
     */
    private int error_code = -1;
    private String error_str = "";

    public IRIS_Error(XmlDom xmlDom) {
        XmlDom error_tag;
        if ((error_tag = xmlDom.tag(ERROR_TAG)) == null)
            return;

        this.error_str = error_tag.text(ERROR_STR_TAG);

        this.error_code = IRIS_ParseStr.string_parse_int(
                error_tag.text(ERROR_CODE_TAG),
                this.error_code,
                this.getClass().toString(),
                ERROR_CODE_TAG);
    }

    public Boolean toast() {
        // 0 and -1 count as no error and return false. Code 5 with text x shows "Error code:5", a
        // newline, then x.
        if (this.error_code > 0) {
            Toast.makeText(
                    IRIS_Application.getAppContext(),
                    "Error code:" + this.error_code + "\n" + this.error_str,
                    Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    public int getCode() {
        return this.error_code;
    }

    public String getStr() {
        return this.error_str;
    }

}
