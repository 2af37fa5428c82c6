/*
 * Loads the app menu. The constructor appends the user's URL-encoded id to the given URL and
 * starts an OkHttpGet whose result is tagged "XML_LOADED" for the menu view. xml_parse then turns
 * the menu_items element into IRIS_Menu_item objects. Until xml_parse finds that element, items
 * stays null, and only the item list survives parceling.
 */
package com.brilatra.IRIS.Menu;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brilatra.IRIS.IRIS_Application;
import com.brilatra.IRIS.IRIS_Common;
import com.brilatra.IRIS.Login.IRIS_User_item;
import com.brilatra.IRIS.OkHttpGet;
import com.brilatra.IRIS.XmlDom;

import java.util.ArrayList;
import java.util.List;

public class IRIS_Menu_XML implements Parcelable {

	private Context ctx;

	private String url;
    private IRIS_User_item user;
	private ArrayList<IRIS_Menu_item> items = null;

	public IRIS_Menu_XML(Context ctx, IRIS_Menu_view menu_view, String url) {
        this.ctx = ctx;
        user = new IRIS_User_item();
        this.url = IRIS_Common.url_append(url, IRIS_User_item.USER_ID, user.getIdUrlAes());
        IRIS_Common.Log_me("IRIS_Menu_XML / url: "+ this.url);

        new OkHttpGet(menu_view, "XML_LOADED", this.url);
    }
    public void set_context(Context ctx) {
        this.ctx = ctx;
    }

    public void xml_parse(XmlDom elements) {
        if (elements.child(IRIS_Menu_item.MENU_ITEMS) != null) {
            xml_parse_items(elements.child(IRIS_Menu_item.MENU_ITEMS).tags(IRIS_Menu_item.MENU_ITEM));
        }
    }
	private void xml_parse_items(List<XmlDom> xmlItems) {
		if(xmlItems == null) return;

		// Each call replaces the list. aa records each item's 0-based position, which the drawer
		// compares against its current position to highlight a row.
		items = new ArrayList<IRIS_Menu_item>();
        int aa = 0;
        for (XmlDom xmlItem : xmlItems) {
			IRIS_Menu_item item = new IRIS_Menu_item();
			item.setAa(aa);
			item.setId(xmlItem.text(IRIS_Menu_item.ID));
            item.setTtl(xmlItem.text(IRIS_Menu_item.TTL));
            item.setLink(xmlItem.text(IRIS_Menu_item.LINK));
            item.setIcon(xmlItem.text(IRIS_Menu_item.ICON));
			// Only the exact text "1" marks an item selected; anything else, including a missing
			// tag, gives false.
			item.setSelected("1".equals(xmlItem.text(IRIS_Menu_item.SELECTED)));
            items.add(item);

			aa++;
		}
	}
	public List<IRIS_Menu_item> getItems() {
		return items;
	}
	/**
	 * Returns the position of the first selected item, or 0 when none is selected.
	 */
	public int get_selected_item_aa() {
		for (IRIS_Menu_item item : items) {
			if (item.getSelected())
				return item.getAa();
		}
		return 0;
	}
	public IRIS_Menu_item get_item_by_id(int id){
		for (IRIS_Menu_item item : items) {
			if(item.getId() == id)
				return item;
		}
		return null;
	}


	/**
	 * Rebuilds only items; url and user stay null, and the context comes from the application
	 * rather than the sender.
	 */
	IRIS_Menu_XML(Parcel in){
		ctx = IRIS_Application.getAppContext();
		items = new ArrayList<>();
		in.readTypedList(items, IRIS_Menu_item.CREATOR);
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(items);
	}

	public static final Parcelable.Creator<IRIS_Menu_XML> CREATOR = new Parcelable.Creator<IRIS_Menu_XML>() {
		@Override
		public IRIS_Menu_XML createFromParcel(Parcel in) {
			return new IRIS_Menu_XML(in);
		}

		@Override
		public IRIS_Menu_XML[] newArray(int size) {
			return new IRIS_Menu_XML[size];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}
}
