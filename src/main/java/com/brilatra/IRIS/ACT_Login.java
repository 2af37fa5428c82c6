/*
 * Shows the login screen. IRIS_Login_XML is given the menu activity class, this context and the
 * login URL, and then the logo. Facebook and LinkedIn results are passed to the login view by
 * request code, and other codes are ignored. Login and resend responses come through paired
 * callbacks: the XmlDom overload passes the response to login_xml to parse, and the String
 * overload shows the error as a short toast.
 */
package com.brilatra.IRIS;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.brilatra.IRIS.Login.IRIS_Login_XML;

public class ACT_Login extends Activity{

	private IRIS_Login_XML login_xml;

	private Context ctx;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.iris_login);

		//### SET STATUS BAR COLOR ###
		IRIS_Common.change_statusbar_color(this);

		ctx = this;

		login_xml = new IRIS_Login_XML(ACT_Menu.class, ctx, IRIS_Common.URL_LOGIN());
		login_xml.set_logo(R.drawable.logo);

	}


	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results that arrive while there is no login view are dropped.
		if (login_xml == null || login_xml.get_login_view() == null) return;

		switch (requestCode) {
			case IRIS_Common.REQUEST_CODE_FACEBOOK:
				login_xml.get_login_view().set_facebook_data(requestCode, resultCode, data);
				break;
			case IRIS_Common.REQUEST_CODE_LINKEDIN:
				login_xml.get_login_view().set_linkedin_data(requestCode, resultCode, data);
				break;
			default:
				break;
		}
	}


	//LOGIN REQUEST CALLBACKS
	public void XML_LOADED(XmlDom xml) {
		login_xml.xml_parse(xml);
	}

	public void XML_LOADED(String error) {
		Toast.makeText(IRIS_Application.getAppContext(), error, Toast.LENGTH_SHORT).show();
	}


	//RESEND REQUEST CALLBACKS
	public void RESEND_LOADED(XmlDom xml) {
		login_xml.xml_parse(xml);
	}

	public void RESEND_LOADED(String error) {
		Toast.makeText(IRIS_Application.getAppContext(), error, Toast.LENGTH_SHORT).show();
	}

}
