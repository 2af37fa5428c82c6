/*
 * Posts an XML list of item ids, together with the current user's id, to the delete-alert URL; the
 * result goes to the named method on the handler, and an empty list sends nothing.
 */
package com.brilatra.IRIS.Info;

import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Login.IRIS_User_item;
import com.brilatra.IRIS.OkHttpPostXml;

import java.util.List;

public class IRIS_Info_XML_confirmed_delete {

    public IRIS_Info_XML_confirmed_delete(Object handler, List<IRIS_Info_item> items, String method) {
        // Returns before building any request when there is nothing to delete.
        if (items.size() == 0) return;
        String post_xml = create_post_xml(items);
        new OkHttpPostXml(handler, method, post_xml, IRIS_Common.URL_DELETE_ALERT());
    }

    /**
     * For two items with ids 4 and 9, the body holds
     * <item><id>4</id></item><item><id>9</id></item> inside itemsToDelete, after the user_id
     * element.
     */
    private String create_post_xml(List<IRIS_Info_item> items) {
        StringBuffer sb = new StringBuffer();

        sb.append("<?xml version='1.0' encoding='utf-8'?>");
        sb.append("<root>");
        sb.append(IRIS_ParseStr.xml_tag("user_id") + new IRIS_User_item().getId() + IRIS_ParseStr.xml_tag("user_id", true));
        sb.append("<itemsToDelete>");
        for (int i = 0; i < items.size(); i++) {
            sb.append("<item><id>" + items.get(i).getId() + "</id></item>");
        }
        sb.append("</itemsToDelete>");
        sb.append("</root>");
        return sb.toString();
    }
}
