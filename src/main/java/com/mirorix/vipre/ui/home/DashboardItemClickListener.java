/*
 * Maps the tapped dashboard position to a screen class and starts it from the fragment: 0 opens
 * security, 1 lost device and 2 settings. The fragment's tabletLayout flag picks the HC variant of
 * each.
 */
package com.mirorix.vipre.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mirorix.vipre.ui.av.AntivirusPreferences;
import com.mirorix.vipre.ui.av.SecurityPreferencesHC;
import com.mirorix.vipre.ui.lostdevice.LostDevicePreferences;
import com.mirorix.vipre.ui.lostdevice.LostDevicePreferencesHC;
import com.mirorix.vipre.ui.settings.SettingsPreferences;
import com.mirorix.vipre.ui.settings.SettingsPreferencesHC;

/**
 * Opens the screen of a dashboard row: security, lost device or settings (header screens on
 * tablets).
 */
class DashboardItemClickListener implements AdapterView.OnItemClickListener {
	final DashboardFragment fragment;

	DashboardItemClickListener(DashboardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The flag is read at click time, so it follows the fragment's current value.
		boolean tablet = fragment.tabletLayout;
		Class target;
		switch (position) {
		case 0:
			target = tablet ? SecurityPreferencesHC.class : AntivirusPreferences.class;
			break;
		case 1:
			target = tablet ? LostDevicePreferencesHC.class : LostDevicePreferences.class;
			break;
		case 2:
			target = tablet ? SettingsPreferencesHC.class : SettingsPreferences.class;
			break;
		// Positions past 2 start nothing, so rows added after the third need a case here to open
		// anything.
		default:
			return;
		}
		fragment.startActivity(new Intent(fragment.getActivity(), target));
	}
}
