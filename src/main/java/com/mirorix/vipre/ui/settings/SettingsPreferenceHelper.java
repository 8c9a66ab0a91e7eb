/*
 * Shared settings logic that BasePreferencesImpl runs for either a PreferenceActivity or a
 * PreferenceFragment host. It adds the settings_pref preferences during onCreate.
 */
package com.mirorix.vipre.ui.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.BasePreferencesImpl;

public class SettingsPreferenceHelper extends BasePreferencesImpl {

	protected SettingsPreferenceHelper(PreferenceActivity activity) {
		super(activity);
	}

	protected SettingsPreferenceHelper(PreferenceFragment fragment) {
		super(fragment);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Added after the base setup in super.onCreate.
		addPreferences(R.xml.settings_pref);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
