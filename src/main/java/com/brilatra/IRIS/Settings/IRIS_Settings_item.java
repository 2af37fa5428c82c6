/*
 * Holds one settings entry and passes it between components as a Parcelable. Calling setId stores
 * the id and fills the title, details and some option strings from locale keys chosen by that id.
 * The other setters keep their old value on empty input and store trimmed text. writeToParcel and
 * the Parcel constructor must read and write the same fields in the same order.
 */
package com.brilatra.IRIS.Settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;

public class IRIS_Settings_item implements Parcelable {
    public static final String SETTINGS_ITEMS = "settings_items";
    public static final String SETTINGS_ITEM = "settings_item",  ICON = "icon",  OPTION = "option";
    public static final String OPTION1 = "option1", OPTION2 = "option2", OPTION3 = "option3", OPTION4 = "option4";
    public static final String ID = "id";

    /**
     * position is only set by setPosition and sent through the Parcel; id decides which locale
     * texts set_ttl_txt loads.
     */
    private int position = 0, id = 0;
    private String ttl = "", txt = "", option = "", option1 = "", option2 = "", option3 = "", option4 = "", icon = "";
    private Boolean opened = false;

    public IRIS_Settings_item() {
    }

    /**
     * Reads two ints, then eight strings, then one byte, in exactly the order writeToParcel writes
     * them; a field added to one side must be added to the other at the same place, or every later
     * value is read into the wrong field.
     */
    IRIS_Settings_item(Parcel source) {
        position = source.readInt();
        id = source.readInt();
        ttl = source.readString();
        txt = source.readString();
        option = source.readString();
        option1 = source.readString();
        option2 = source.readString();
        option3 = source.readString();
        option4 = source.readString();
        icon = source.readString();
        // Only a byte of 1 gives true; any other value gives false.
        opened = source.readByte() == 1;
    }

    public int getPosition() {
        return position;
    }

    public int getId() {
        return id;
    }

    public String getTtl() {
        return ttl;
    }

    public String getTxt() {
        return txt;
    }

    /**
     * Empty input keeps the previous option rather than clearing it; other input is trimmed, so "
     * on " is stored as "on".
     */
    public void setOption(String newOption) {
        if(!IRIS_ParseStr.string_exists(newOption))
            return;
        option = newOption.trim();
    }

    public void setOption1(String newOption1) {
        if(!IRIS_ParseStr.string_exists(newOption1))
            return;
        option1 = newOption1.trim();
    }

    public void setOption2(String newOption2) {
        if(!IRIS_ParseStr.string_exists(newOption2))
            return;
        option2 = newOption2.trim();
    }

    public void setOption3(String newOption3) {
        if(!IRIS_ParseStr.string_exists(newOption3))
            return;
        option3 = newOption3.trim();
    }

    public void setOption4(String newOption4) {
        if(!IRIS_ParseStr.string_exists(newOption4))
            return;
        option4 = newOption4.trim();
    }

    public String getOption() {
        return option;
    }

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public String getOption3() {
        return option3;
    }

    public String getOption4() {
        return option4;
    }

    public String getIcon() {
        return icon;
    }

    public Boolean getOpened() {
        return opened;
    }

    public void setPosition(int position_) {
        position = position_;
    }

    /**
     * Both setId overloads end in set_ttl_txt, so texts given through setters before setId can be
     * overwritten. With MENU_SETTINGS_ACC, for example, option1 and option2 are replaced, while
     * option, option3 and option4 keep their earlier values.
     */
    public void setId(int id_) {
        id = id_;
        set_ttl_txt();
    }

    public void setId(String id_) {
        // The current id goes to string_parse_int along with this class and the method name;
        // set_ttl_txt runs afterward whatever the parse result.
        id = IRIS_ParseStr.string_parse_int(id_, id, getClass().toString(), "setId");
        set_ttl_txt();
    }

    /**
     * A fresh locale helper is made on each call. An id matching no case changes nothing, and each
     * case sets only some fields: MENU_SETTINGS_PUSH sets ttl, txt and option1 to option3, and
     * leaves option and option4 as they were.
     */
    private void set_ttl_txt() {
        IRIS_preferences_locale_XML loc = new IRIS_preferences_locale_XML();
        switch (id) {
            case IRIS_Settings_adapter.MENU_SETTINGS_ACC:
                ttl = loc.get_loc("loc_settings_account");
                txt = loc.get_loc("loc_settings_account_details");
                option1 = loc.get_loc("loc_settings_account_select");
                option2 = loc.get_loc("loc_settings_account_option");
                break;
            case IRIS_Settings_adapter.MENU_SETTINGS_PUSH:
                ttl = loc.get_loc("loc_settings_alerts");
                txt = loc.get_loc("loc_settings_alerts_details");
                option1 = loc.get_loc("loc_settings_alerts_option_alerts");
                option2 = loc.get_loc("loc_settings_alerts_option_emails");
                option3 = loc.get_loc("loc_settings_alerts_option_testpush");
                break;
            case IRIS_Settings_adapter.MENU_SETTINGS_ABOUT:
                ttl = loc.get_loc("loc_settings_about");
                txt = loc.get_loc("loc_settings_about_details");
                option2 = loc.get_loc("loc_settings_about_textv2");
                break;
        }
    }

    /**
     * Same rule as the option setters: empty input keeps the old icon, and other input is trimmed.
     */
    public void setIcon(String icon_) {
        if(!IRIS_ParseStr.string_exists(icon_))
            return;
        icon = icon_.trim();
    }

    public void setOpened(Boolean opened_) {
        opened = opened_;
    }

    @Override
    public String toString() {
        // Builds a multi-line dump headed "USER"; it leaves out position and opened.
        String s;
        s = "\nUSER";
        s += "\nid: " + id;
        s += "\nTitle: " + ttl;
        s += "\nTxt: " + txt;
        s += "\nOption: " + option;
        s += "\nOption1: " + option1;
        s += "\nOption2: " + option2;
        s += "\nOption3: " + option3;
        s += "\nOption4: " + option4;
        s += "\nIcon: " + icon;
        s += "\n";
        return s;
    }

    /**
     * Android finds this creator by the field name CREATOR when rebuilding the item from a Parcel;
     * newArray makes typed arrays of the given size.
     */
    public static final Creator<IRIS_Settings_item> CREATOR = new Creator<IRIS_Settings_item>() {
        public IRIS_Settings_item createFromParcel(Parcel source) {
            return new IRIS_Settings_item(source);
        }

        public IRIS_Settings_item[] newArray(int size) {
            return new IRIS_Settings_item[size];
        }
    };

    /**
     * 0 says the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeInt(id);
        dest.writeString(ttl);
        dest.writeString(txt);
        dest.writeString(option);
        dest.writeString(option1);
        dest.writeString(option2);
        dest.writeString(option3);
        dest.writeString(option4);
        dest.writeString(icon);
        // The Boolean is written as one byte, 1 or 0, which the Parcel constructor turns back into
        // true or false.
        dest.writeByte((byte) (opened ? 1 : 0));
    }
}
