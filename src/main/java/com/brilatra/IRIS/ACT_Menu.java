/*
 * Hosts the main menu view. It is built fresh on first launch, or restored from the parcelled
 * "state_xml" entry and re-bound to this activity on recreation. On the first run, as recorded in
 * preferences, a confirmed test push is requested two seconds later. After creation the menu syncs
 * its state and gets the logo. Activity results go to whichever fragment is current. Back presses
 * are ignored while the drawer is open; otherwise a second press within two seconds is needed to
 * exit, with one reused toast as the hint.
 */
package com.brilatra.IRIS;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.brilatra.IRIS.Menu.IRIS_Menu_view;
import com.brilatra.IRIS.Preferences.IRIS_preferences;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.Settings.IRIS_Settings_XML_confirmed_testpush;

public class ACT_Menu extends AppCompatActivity {

	private IRIS_Menu_view menu_view;
	/**
	 * Set by the first back press and cleared by a delayed task two seconds later; a press while
	 * it is set exits.
	 */
	private boolean backPressedToExitOnce = false;
	private Toast toast = null;


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable("state_xml", menu_view);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.iris_menu_view);

		//### SET STATUS BAR COLOR ###
		IRIS_Common.change_statusbar_color(this);

		welcome_push();

		if (savedInstanceState != null) {
			menu_view = savedInstanceState.getParcelable("state_xml");

			// A restored menu view is re-bound to this new activity instance before onPostCreate
			// uses it.
			menu_view.construct(this);

		} else {
			menu_view = new IRIS_Menu_view(this);
		}

		IRIS_Common.Log_me("Menu/ fcm_token:" + new IRIS_preferences().getUserXid());
	}


	//FORWARD RESULT TO CURRENT FRAGMENT
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a current fragment gets the result; with none, it stops at the base class.
		if (menu_view.get_cur_fragment() != null) {
			IRIS_Common.Log_me("==== MENU ====");
			menu_view.get_cur_fragment().onActivityResult(requestCode, resultCode, data);
		}
	}


	private void welcome_push() {
		IRIS_preferences pref = new IRIS_preferences();
		boolean first_time = pref.getFirstTime();
		if (!first_time) return;
		pref.saveFirstTime();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new IRIS_Settings_XML_confirmed_testpush(true);
			}
		}, 2000);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		menu_view.sync_state();

		menu_view.set_logo(R.drawable.logo);
	}

	@Override
	protected void onPause() {
		// The exit hint is cancelled so it does not stay on screen after this activity leaves the
		// foreground.
		killToast();
		super.onPause();
	}


	@Override
	public void onBackPressed() {

		if (menu_view.drawer_is_open())
			return;

		if (backPressedToExitOnce) {
			super.onBackPressed();
		} else {
			backPressedToExitOnce = true;
			IRIS_preferences_locale_XML loc = new IRIS_preferences_locale_XML();
			showToast(loc.get_loc("loc_press_twice"));
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					backPressedToExitOnce = false;
				}
			}, 2000);
		}
	}


	private void showToast(String message) {
		if (toast == null) {
			// Create toast if found null, it would be the case of first call only
			toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);

		} else if (toast.getView() == null) {
			// No view on the toast, so create new one
			toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);

		} else {
			// Update the existing toast message
			toast.setText(message);
		}

		toast.show();
	}

	private void killToast() {
		if (toast != null) {
			toast.cancel();
		}
	}


}
