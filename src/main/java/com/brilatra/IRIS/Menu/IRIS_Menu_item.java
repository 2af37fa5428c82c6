/*
 * Holds one menu entry as parsed from the XML, with the tag names used for parsing kept here as
 * constants. Text setters skip values that string_exists rejects. The Parcel constructor and
 * writeToParcel pass the fields in one fixed order, so entries can travel inside IRIS_Menu_XML's
 * parcel.
 */
package com.brilatra.IRIS.Menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilatra.IRIS.IRIS_ParseStr;

public class IRIS_Menu_item implements Parcelable
{
	public final static String
				MENU_ITEMS = "menu_items",
				MENU_ITEM = "menu_item",
					ID = "id",
					TTL = "ttl",
					LINK = "link",
					ICON = "icon",
					SELECTED = "selected"
	;

    /**
     * aa is the entry's position in the parsed list, while id comes from the XML id tag.
     */
    private int aa = 0;
	private int id = 0;
    private String
			ttl = "",
			link = "",
			icon = ""
    ;
	/**
	 * Held as a Boolean object, which writeToParcel unboxes to write 1 or 0.
	 */
	private Boolean selected = false;

    public IRIS_Menu_item(){}

    //GETTERS
    public int 		getAa()        			{return aa;}
    public int 		getId()        			{return id;}
    public String 	getTtl()        		{return ttl;}
	public String 	getLink()        		{return link;}
	public String 	getIcon()        		{return icon;}
    public Boolean 	getSelected()       	{return selected;}

    //SETTERS
    public void setAa(int value) {this.aa = value;}
    public void setAa(String value) {this.aa = IRIS_ParseStr.string_parse_int(value, this.aa, this.getClass().toString(), "setAa");}

    public void setId(int value) {this.id = value;}
    /**
     * Parses text such as "7" into the id, handing string_parse_int the current id and the class
     * and method names as well.
     */
    public void setId(String value) {this.id = IRIS_ParseStr.string_parse_int(value, this.id, this.getClass().toString(), "setId");}

	public void setTtl(String value) {
		if(IRIS_ParseStr.string_exists(value)==false) return;
		// The title goes through trim_cdata instead of plain trim, unlike link and icon.
		this.ttl = IRIS_ParseStr.trim_cdata(value);}

	public void setLink(String value) {
		if(IRIS_ParseStr.string_exists(value)==false) return;
		this.link = value.trim();}

	public void setIcon(String value) {
		if(IRIS_ParseStr.string_exists(value)==false) return;
		this.icon = value.trim();}

    public void setSelected(Boolean selected) {this.selected = selected;}


	//PARCELABLE
	IRIS_Menu_item(Parcel in){
		// Reads must follow writeToParcel's order exactly: aa, id, ttl, link, icon, selected.
		// Changing either side alone shifts every later field.
		this.aa = in.readInt();
		this.id = in.readInt();
		this.ttl = in.readString();
		this.link = in.readString();
		this.icon = in.readString();
		this.selected = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.aa);
		dest.writeInt(this.id);
		dest.writeString(this.ttl);
		dest.writeString(this.link);
		dest.writeString(this.icon);
		// The flag is sent as an int, so 1 reads back as true and any other value reads back as
		// false.
		dest.writeInt(this.selected ? 1 : 0);
	}

	public static final Parcelable.Creator<IRIS_Menu_item> CREATOR = new Parcelable.Creator<IRIS_Menu_item>()
	{
		@Override
		public IRIS_Menu_item createFromParcel(Parcel parcel) {
			return new IRIS_Menu_item(parcel);
		}
		@Override
		public IRIS_Menu_item[] newArray(int i) {
			return new IRIS_Menu_item[i];
		}
	};
	@Override
	public int describeContents() {
		return 0;
	}

}
