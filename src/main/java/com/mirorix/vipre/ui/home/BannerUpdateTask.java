/*
 * Refreshes a BannerFragment's banner state. It reads the first device record and the
 * update-available preference into the fragment's fields, then has the fragment redraw its ticker
 * from that device.
 */
package com.mirorix.vipre.ui.home;

import android.support.v4.app.FragmentActivity;

import com.mirorix.vipre.provider.DeviceProvider;

class BannerUpdateTask implements Runnable {
	final BannerFragment fragment;
	final FragmentActivity activity;

	BannerUpdateTask(BannerFragment fragment, FragmentActivity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}
	
	public void run() {
        fragment.deviceProvider = DeviceProvider.getFirst(activity.getContentResolver());
        // The fragment's preferences must already be set, and a missing key counts as no update.
        fragment.updateAvailable = fragment.preferences.getBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", false);
        fragment.updateTicker(fragment.deviceProvider);
	}			
}
