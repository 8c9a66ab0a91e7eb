/*
 * Reads the update-available flag from the default shared preferences each time it runs. For every
 * BannerFragment among the activity's support fragments, it commits one transaction to show or
 * hide that fragment. The ticker flag is fixed when the runnable is built.
 */
package com.mirorix.vipre.ui.home;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Shows the banner when the ticker is enabled or an update is available, and hides it otherwise.
 */
class TickerUpdateRunnable implements Runnable {
	final HomeFragmentActivity activity;
	final boolean tickerEnabled;

	TickerUpdateRunnable(HomeFragmentActivity activity, boolean tickerEnabled) {
		this.activity = activity;
		this.tickerEnabled = tickerEnabled;
	}

	@Override
	public void run() {
		boolean updateAvailable = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
				.getBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", false);
		List fragments = activity.getSupportFragmentManager().getFragments();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = (Fragment) fragments.get(i);
			if (fragment instanceof BannerFragment) {
				FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
				// Either flag alone shows the banner; it is hidden only when both are false.
				if (tickerEnabled || updateAvailable) {
					ft.show(fragment);
				} else {
					ft.hide(fragment);
				}
				// commitAllowingStateLoss lets the change go through even after the activity state
				// has been saved, at the cost of the change being lost on restore.
				ft.commitAllowingStateLoss();
			}
		}
	}
}
