/*
 * One receiver class serves two owners. Built with the dashboard fragment, it forwards every
 * bundle to handleScanProgress. Built with the home activity, it maps the progress type to a
 * scanning flag and updates the activity's scan controls. Exactly one of the two fields is
 * non-null, depending on which constructor was used.
 */
package com.mirorix.vipre.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mirorix.vipre.ui.utils.DialogHelper;

/**
 * Receives scan progress broadcasts for the home screen (spinner and quick-scan item) or for the
 * flippy dashboard.
 */
class ScanProgressReceiver extends BroadcastReceiver {
	final HomeFragmentActivity activity;
	final FlippyDashboardFragment fragment;

	ScanProgressReceiver(HomeFragmentActivity activity) {
		this.activity = activity;
		this.fragment = null;
	}

	ScanProgressReceiver(FlippyDashboardFragment fragment) {
		this.activity = null;
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		// The fragment owner gets the raw bundle, with no filtering by type.
		if (fragment != null) {
			fragment.handleScanProgress(extras);
			return;
		}
		int progressType = extras.getInt("com.caldabex.vipre.extra.progressType", -1);
		boolean scanning;
		switch (progressType) {
		case 1: case 4: case 5: case 7:
			scanning = true;
			break;
		case 2: case 3: case 6:
			scanning = false;
			break;
		// Any other type leaves the activity untouched, including progressDisplaying.
		default:
			return;
		}
		activity.progressDisplaying = scanning;
		// Honeycomb or later updates the menu item, earlier versions the action bar views; both
		// get the inverse of scanning, so the scan controls show only while no scan runs.
		if (DialogHelper.isHoneycombOrLater()) {
			activity.updateQuickScanMenuItem(!scanning);
			activity.setScanMenuVisible(!scanning);
		} else {
			activity.updateQuickScanActionBar(!scanning);
			activity.setScanViewsVisible(!scanning);
		}
	}
}
