/*
 * Shows one survey for the URL that IRIS_Survey_notify reads from the launching intent. On first
 * creation an empty URL finishes the activity; otherwise IRIS_Survey_view is built on the root
 * view. On recreation the parcelled view object is restored, re-bound to this activity and the new
 * root view, and filled again from its stored survey XML instead of being requested anew.
 */
package com.brilatra.IRIS;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;

import com.brilatra.IRIS.Preferences.IRIS_preferences_locale_XML;
import com.brilatra.IRIS.Surveys.IRIS_Survey_notify;
import com.brilatra.IRIS.Surveys.IRIS_Survey_view;

public class ACT_Survey_profile extends AppCompatActivity {

	private IRIS_preferences_locale_XML pref_locale;
	private IRIS_Survey_notify survey_notify;
	private IRIS_Survey_view survey_view_profile;
	private String url;
	private Menu action_bar;
	private View root_view;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.iris_survey_profile);

		//### SET STATUS BAR COLOR ###
		IRIS_Common.change_statusbar_color(this);

		pref_locale = new IRIS_preferences_locale_XML();

		root_view = findViewById(R.id.root_survey_profile);

		if (savedInstanceState != null) {
			survey_view_profile = savedInstanceState.getParcelable("state_profile");
			if (survey_view_profile != null) {
				survey_view_profile.init(this);
				// Binding to the new activity and root view comes before the stored XML is applied
				// to them.
				survey_view_profile.reset(root_view);
				survey_view_profile.init_xml(survey_view_profile.get_surveys_xml());
			}
		} else {
			survey_notify = new IRIS_Survey_notify(getIntent());

			url = survey_notify.getUrl();

			if (!IRIS_ParseStr.string_exists(url)) {
				finish();
				return;
			}

			survey_view_profile = new IRIS_Survey_view(this, root_view, url);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("state_profile", survey_view_profile);
	}

}
