package com.renvetro.everiosync4moverio;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The app's settings (res/xml/settings.xml), stored in the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
