/*
 * Holds the signed-in user's profile in memory, filled on construction from the values stored in
 * IRIS_preferences. Id, name, password and the social fields are kept in the encoded form they
 * arrive in. The Decoded getters run them through IRIS_AES128.decode, and the UrlAes getters hand
 * them to IRIS_ParseStr.string_url_encode for use in request URLs. Every String setter ignores
 * input that string_exists rejects, so a missing stored value leaves the field's default in place
 * instead of overwriting it.
 */
package com.brilatra.IRIS.Login;

import com.brilatra.IRIS.AES128.IRIS_AES128;
import com.brilatra.IRIS.IRIS_ParseStr;
import com.brilatra.IRIS.Preferences.IRIS_preferences;

public class IRIS_User_item {

	/**
	 * Query parameter name under which callers append the URL-encoded id, as IRIS_Menu_XML does.
	 */
	public final static String
		USER_ID 			= "user_id"
	;

	private String
		u_id			= "",
		u_name 			= "",
		u_pwd   		= "",
		u_xver			= "",
		u_xkey			= "",
		u_xid			= "",
		u_real_name 	= "",
		u_real_surname 	= "",
		locale 			= "", // the locale in 2 characters format, eg: en, el, es
		client_name 	= "",
		client_id 		= "",
		social_id 		= "",
		social_photo 	= ""
	;
	/**
	 * Flags are held as ints, 1 meaning on and 0 off; alerts start enabled and emails start
	 * disabled.
	 */
	private int
		u_device = 0,
		enable_emails = 0,
		enable_alerts = 1
	;
	private float web_version = 0.0f;

	public IRIS_User_item() {

		IRIS_preferences prefs = new IRIS_preferences();

        setId(prefs.getUserId());
        setName(prefs.getUserName());
        setPwd(prefs.getUserPwd());
        setXver(prefs.getUserXver());
        setXkey(prefs.getUserXkey());
        setXid(prefs.getUserXid());
        setRealName(prefs.getUserRealName());
        setRealSurName(prefs.getUserRealSurName());
        // The preference flags are booleans, mapped here to the 1 or 0 form the int fields use.
        setEnableEmails(prefs.getUserEnableEmails()? 1 : 0);
        setEnableAlerts(prefs.getUserEnableAlerts()? 1 : 0);
        setWebVersion(prefs.getUserWebVersion());
        setLocale(prefs.getUserLocale());
        setClientName(prefs.getUserClientName());
        setClientId(prefs.getUserClientId());
        setSocialId(prefs.getUserSocialId());
        setSocialPhoto(prefs.getUserSocialPhoto());
	}

	//GETTERS
	public String getId()        			{return u_id;}
	/**
	 * The stored id is passed twice to string_url_encode, along with the class and method names,
	 * so the URL carries the encoded id rather than the decoded one.
	 */
	public String getIdUrlAes()				{return IRIS_ParseStr.string_url_encode(u_id, u_id, this.getClass().toString(), "getIdUrlAes");}
	/**
	 * An id that string_exists rejects is returned unchanged instead of being decoded, whereas the
	 * social getters below return "" in that case.
	 */
	public String getIdDecoded()			{return IRIS_ParseStr.string_exists(u_id)? new IRIS_AES128().decode(u_id) : u_id;}

	public String getNameAes() 				{return u_name;}
	public String getNameUrlAes()			{return IRIS_ParseStr.string_url_encode(u_name, u_name, this.getClass().toString(), "getNameUrlAes"); }
	public String getNameDecoded()			{return IRIS_ParseStr.string_exists(u_name)? new IRIS_AES128().decode(u_name) : u_name;}

	public String getPwdAes()  				{return u_pwd;}
	public String getPwdUrlAes()			{return IRIS_ParseStr.string_url_encode(u_pwd, u_pwd, this.getClass().toString(), "getPwdUrlAes");}
	public String getPwdDecoded()			{return IRIS_ParseStr.string_exists(u_pwd)? new IRIS_AES128().decode(u_pwd) : u_pwd;}

	public String getXver()					{return u_xver;}
	public String getXkey()					{return u_xkey;}
	public String getXid()					{return u_xid;}

	public String getRealName()  			{return u_real_name;}
	public String getRealSurName()  		{return u_real_surname;}
	public int	 getDevice()  				{return u_device;}
	public int	 getEnableEmails()  		{return enable_emails;}
	public int	 getEnableAlerts()  		{return enable_alerts;}
	public float getWebVersion()			{return web_version;}
	public String getLocale()				{return locale;}
	public String getClientName()			{return client_name;}
	public String getClientId()				{return client_id;}
	public String getSocialId()				{return social_id;}
	/**
	 * Returns "" when no social id is set, rather than the raw field as getIdDecoded does.
	 */
	public String getSocialIdDecoded()		{return IRIS_ParseStr.string_exists(social_id)? new IRIS_AES128().decode(social_id) : "";}
	public String getSocialPhoto()			{return social_photo;}
	public String getSocialPhotoDecoded()	{return IRIS_ParseStr.string_exists(social_photo)? new IRIS_AES128().decode(social_photo) : "";}

	//SETTERS
	public void setId(String id) {
		// Unlike the name and password setters, the id is stored without trimming.
		if(IRIS_ParseStr.string_exists(id)==false) return;
		this.u_id = id;
	}
	public void setName(String value) {
		if(IRIS_ParseStr.string_exists(value)==false) return;
		// Trimmed before storing, so "  bob " becomes "bob".
		this.u_name = value.trim();
	}
	public void setPwd(String value) {
		if(IRIS_ParseStr.string_exists(value)==false) return;
		this.u_pwd = value.trim();
	}
	public void setXver(String value) {
		if(IRIS_ParseStr.string_exists(value)==false) return;
		this.u_xver = value.trim();
	}
	public void setXkey(String value) {
		if(IRIS_ParseStr.string_exists(value)==false) return;
		this.u_xkey = value.trim();
	}
	public void setXid(String value) {
		if(IRIS_ParseStr.string_exists(value)==false) return;
		this.u_xid = value.trim();
	}
	public void setRealName(String value) {
		if(IRIS_ParseStr.string_exists(value)==false) return;
		this.u_real_name = value.trim();
	}
	public void setRealSurName(String value) {
		if(IRIS_ParseStr.string_exists(value)==false) return;
		this.u_real_surname = value.trim();
	}
	public void setEnableEmails(int value) {
		this.enable_emails = value;
	}
	public void setEnableEmails(String value) {
		// Parses text such as "1" into the flag, passing the current value and the class and
		// method names along to string_parse_int.
		this.enable_emails = IRIS_ParseStr.string_parse_int(value, this.enable_emails, this.getClass().toString(), "setEnableEmails");
	}
	public void setEnableAlerts(int value) {
		this.enable_alerts = value;
	}
	public void setEnableAlerts(String value) {
		this.enable_alerts = IRIS_ParseStr.string_parse_int(value, this.enable_alerts, this.getClass().toString(), "setEnableAlerts");
	}
	public void setWebVersion(float value) {
		this.web_version = value;
	}
	public void setWebVersion(String value) {
		// Follows the same pattern as the flag setters, parsing text such as "2.5" into the float.
		this.web_version = IRIS_ParseStr.string_parse_float(value, this.web_version, this.getClass().toString(), "setWebVersion");
	}

	public void setLocale(String value) {
		if(!IRIS_ParseStr.string_exists(value)) return;
		// Only two-character codes are accepted: "en" is stored, while "eng" or "e" leaves the
		// previous locale in place.
		if(value.length()!=2) return;
		this.locale = value;
	}
	public void setClientName(String value) {
		if(IRIS_ParseStr.string_exists(value)==false) return;
		// Client and social values are stored as given, without trimming.
		this.client_name = value;
	}
	public void setClientId(String value) {
		if(IRIS_ParseStr.string_exists(value)==false) return;
		this.client_id = value;
	}
	public void setSocialId(String value) {
		if(IRIS_ParseStr.string_exists(value)==false) return;
		this.social_id = value;
	}
	public void setSocialPhoto(String value) {
		if(IRIS_ParseStr.string_exists(value)==false) return;
		this.social_photo = value;
	}


	@Override
	public String toString() {
		// Each encoded field is printed next to its decoded form, so the output includes the
		// decoded password.
		String str = "\nid: "+u_id +"\nid decoded: "+getIdDecoded();
		str += "\nname: "+u_name +"\nname decoded: "+getNameDecoded();
		str += "\npwd: "+u_pwd +"\npwd decoded: "+getPwdDecoded();
		str += "\nreal name: "+u_real_name +"\nreal surname: "+u_real_surname;
		str += "\nenable emails: "+enable_emails +"\nenable alerts: "+enable_alerts;
		str += "\nxid: "+u_xid +"\nxkey: "+u_xkey +"\ndevice: "+u_device +"\nweb_version: "+web_version;
		str += "\nlocale: "+locale;
		str += "\nclient_name: "+client_name;
		str += "\nclient_id: "+client_id;
		str += "\nsocial_id: "+social_id;
		str += "\nsocial_photo: "+social_photo;

		return "\nUSER"+ str +"\n";
	}
}
