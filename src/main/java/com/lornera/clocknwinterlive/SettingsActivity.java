/*
 * Displays the preference screen inflated from the settings XML resource and leaves storing each
 * change to PreferenceActivity.
 */
package com.lornera.clocknwinterlive;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpapers' settings, opened from the picker's Settings button: whether the seconds hand
 * shows. It writes the default SharedPreferences that every engine listens to.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must follow super.onCreate, which sets up the preference manager that this call
		// uses.
		addPreferencesFromResource(R.xml.settings);
	}
}
