/*
 * Fragment-hosted settings screen that builds a SettingsPreferenceHelper around itself. It
 * forwards each lifecycle callback it overrides to that helper after the fragment's own super
 * call, so the helper sees creation, start, resume, pause, stop and destroy in the fragment's
 * order.
 */
package com.mirorix.vipre.ui.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class SettingsPreferencesFragment extends PreferenceFragment {

	/**
	 * Built with this fragment when the fragment is constructed, before any lifecycle callback
	 * runs.
	 */
	private final SettingsPreferenceHelper helper = new SettingsPreferenceHelper(this);

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		helper.onCreate(bundle);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		helper.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		helper.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		helper.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		helper.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		helper.onResume();
	}
}
