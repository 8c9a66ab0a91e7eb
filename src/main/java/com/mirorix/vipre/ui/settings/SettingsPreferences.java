/*
 * Activity-hosted settings screen that forwards its create, resume and pause callbacks to a
 * SettingsPreferenceHelper, each after the activity's own super call.
 */
package com.mirorix.vipre.ui.settings;

import android.os.Bundle;

import com.mirorix.vipre.ui.SlidingBasePreferenceActivity;

@SuppressWarnings("deprecation")
public class SettingsPreferences extends SlidingBasePreferenceActivity {

	final SettingsPreferenceHelper helper = new SettingsPreferenceHelper(this);

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		helper.onCreate(bundle);
		// Runs after the helper has added the preferences and clears the home title.
		getActionBarCompat().setHomeTitle(null, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		helper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		helper.onPause();
	}
}
