/*
 * Shows one info record's profile, chosen by a type and URL that IRIS_Info_notify reads from the
 * launching intent. On first creation an invalid type or an empty URL finishes the activity;
 * otherwise IRIS_Info_view_profile is built on the root view. On recreation the parcelled profile
 * is restored, re-bound and refilled from its stored XML instead of being built anew. The profile
 * sets up the email, share and refresh actions, and back navigation returns its RSVP type and
 * changed flag to the caller.
 */
package com.brilatra.IRIS;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brilatra.IRIS.Info.IRIS_Info_notify;
import com.brilatra.IRIS.Info.IRIS_Info_view_profile;
import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;

public class ACT_Info_profile extends AppCompatActivity {

	private int type;
	private String url;

	private IRIS_preferences_locale_XML pref_locale;
	private IRIS_Info_notify info_notify;
	private IRIS_Info_view_profile info_view_profile;

	private Menu action_bar;
	private View root_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.iris_info_profile);

		//### SET STATUS BAR COLOR ###
		IRIS_Common.change_statusbar_color(this);

		pref_locale = new IRIS_preferences_locale_XML();

		root_view = findViewById(R.id.root_info_profile);

		// Type and URL are read on every creation, including restores, because refresh builds a
		// new profile from them.
		info_notify = new IRIS_Info_notify(getIntent());

		type = info_notify.getType();
		url = info_notify.getUrl();

		if (savedInstanceState != null) {
			info_view_profile = savedInstanceState.getParcelable("state_profile");

			if (info_view_profile != null) {
				// The restored object is bound to this activity and the new root view before its
				// stored XML is applied to them.
				info_view_profile.init(this);
				info_view_profile.reset(root_view);
				info_view_profile.init_xml(info_view_profile.get_info_xml());
			}
		} else {
			if (!IRIS_Common.infoType(type)) {
				finish();
				return;
			}

			if (!IRIS_ParseStr.string_exists(url)) {
				finish();
				return;
			}

			info_view_profile = new IRIS_Info_view_profile(this, type, root_view, url);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable("state_profile", info_view_profile);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem mi;

		//ADD MENU ITEMS

		mi = menu.add(Menu.NONE, IRIS_Common.ACTIONBAR_EMAIL, 0, pref_locale.get_loc("loc_email_action"));
		mi.setIcon(IRIS_Common.get_menu_icon_drawable(R.drawable.ic_mail_black_24dp));
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		mi = menu.add(Menu.NONE, IRIS_Common.ACTIONBAR_SHARE, 1, pref_locale.get_loc("loc_share_action"));
		mi.setIcon(IRIS_Common.get_menu_icon_drawable(R.drawable.ic_share_black_24dp));
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// Order value 3 puts refresh after email (0) and share (1).
		mi = menu.add(Menu.NONE, IRIS_Common.ACTIONBAR_REFRESH, 3, pref_locale.get_loc("loc_refresh_action"));
		mi.setIcon(IRIS_Common.get_menu_icon_drawable(R.drawable.ic_sync_black_24dp));
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		action_bar = menu;
		// With no profile, all three actions are hidden, and onOptionsItemSelected ignores taps.
		if (info_view_profile != null) {
			info_view_profile.set_menu(action_bar);
		} else {
			menu.findItem(IRIS_Common.ACTIONBAR_EMAIL).setVisible(false);
			menu.findItem(IRIS_Common.ACTIONBAR_SHARE).setVisible(false);
			menu.findItem(IRIS_Common.ACTIONBAR_REFRESH).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (info_view_profile == null) return true;
		switch (item.getItemId()) {
			case IRIS_Common.ACTIONBAR_REFRESH:
				// Refresh replaces the current profile with a new one built from the same type and
				// URL.
				info_view_profile = new IRIS_Info_view_profile(this, type, root_view, url);
				break;
			case IRIS_Common.ACTIONBAR_EMAIL:
				info_view_profile.email_clicked();
				break;
			case IRIS_Common.ACTIONBAR_SHARE:
				info_view_profile.share_clicked();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {

		IRIS_Common.Log_me("==== BACK PRESSED ====");

		Intent intent = new Intent();
		// The caller gets the RSVP type and whether it changed with RESULT_OK; the normal back
		// handling then finishes the activity.
		intent.putExtra("rsvp", info_view_profile.get_rsvp_type());
		intent.putExtra("refresh", info_view_profile.get_rsvp_changed());
		setResult(RESULT_OK, intent);

		super.onBackPressed();
	}


}
