/*
 * Collects a user's profile from a social network login. The id, email and photo URL are stored
 * encoded with a per-instance IRIS_AES128, and the name is kept both whole and split into first
 * and last parts. For the IS_FACEBOOK type, setting the id also derives the photo URL, while other
 * types set it through set_photo_linkedin.
 */
package com.brilatra.IRIS.Login;

import com.brilatra.IRIS.AES128.IRIS_AES128;
import com.brilatra.IRIS.IRIS_ParseStr;

public class IRIS_User_social_item {

	/**
	 * Social network types
	 */
	public  static int
			IS_FACEBOOK = 0,
			IS_LINKEDIN  = 1
	;

	private int type = 0;
	private String
		id 			= "",
		name 		= "",
		first_name 	= "",
		last_name 	= "",
		email 		= "",
		photo 		= ""
	;

	private IRIS_AES128 aes128;

	public IRIS_User_social_item(int type) {
		this.type = type;
		aes128 = new IRIS_AES128();
	}

	public int get_type()  		{return type;}
	public String get_id() 		{return id;}
	/**
	 * Decodes without a string_exists check, unlike get_photo_decoded, which returns "" when no
	 * photo is set.
	 */
	public String get_id_decoded() 	{return aes128.decode(id);}
	public String get_name() {return name;}
	public String get_first_name() {return first_name;}
	public String get_last_name() {return last_name;}
	public String get_email() 	{return email;}
	public String get_email_decoded() 	{return aes128.decode(email);}
	public String get_photo()  	{return photo;}
	public String get_photo_decoded() 	{return IRIS_ParseStr.string_exists(photo) ? aes128.decode(photo) : "";}

	//SETTERS
	public void set_id(String value) {
		if(IRIS_ParseStr.string_exists(value)==false) return;

		id = aes128.encode(value);
		// Runs after id is assigned because set_photo_facebook reads the id back through
		// get_id_decoded.
		if(type==IS_FACEBOOK) set_photo_facebook();
	}
	public void set_name(String value) {
		if(IRIS_ParseStr.string_exists(value)==false) return;
		name = value;
		// Splits at the first space only when it is past index 0: "Ann Lee Smith" gives "Ann" and
		// "Lee Smith", while "Ann" or " Ann" leaves both parts unchanged.
		if(value.indexOf(" ")>0){
			first_name = value.substring(0, value.indexOf(" "));
			last_name = value.substring(value.indexOf(" ")+1);
		}
	}
	public void set_email(String value) {
		if(IRIS_ParseStr.string_exists(value)==false) return;
			email = aes128.encode(value);
	}
	public void set_photo_facebook() {
		String photo_url = "http://graph.facebook.com/"+ get_id_decoded() +"/picture";
		photo = aes128.encode(photo_url);
	}
	public void set_photo_linkedin(String value) {
		if(IRIS_ParseStr.string_exists(value)==false) return;
		photo = aes128.encode(value);
	}

	@Override
	public String toString() {
		String str = "\nid: "+id +
				"\nid decoded: "+get_id_decoded()+
				"\nname: "+name +
				"\nfirst name: {"+first_name+"}"+
				"\nlast name: {"+last_name+"}"+
				"\nemail: "+email +
				"\nemail decoded: "+get_email_decoded()+
				"\nphoto: "+photo +
				"\nphoto decoded: "+get_photo_decoded()

				;
		return "\nSOCIAL USER"+ str +"\n";
	}
}
