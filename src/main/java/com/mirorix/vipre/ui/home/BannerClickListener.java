/*
 * Handles taps on a BannerFragment's banner. When the fragment's update flag is set, the tap opens
 * the update screen. Otherwise the device's ticker URL goes to the fragment's action listener.
 */
package com.mirorix.vipre.ui.home;

import android.content.Intent;
import android.view.View;

import com.mirorix.vipre.ui.update.UpdateActivity;

class BannerClickListener implements View.OnClickListener {
	final BannerFragment fragment;

	BannerClickListener(BannerFragment fragment) {
		this.fragment = fragment;
	}
	
    @Override
    public void onClick(View view) {
		fragment.log(fragment.getClass().getName(), "onClick()");
    	// BannerUpdateTask loads this flag from the update-available preference.
    	if (fragment.updateAvailable) {
    		Intent updateIntent = new Intent(fragment.getActivity().getApplicationContext(), UpdateActivity.class);
    		updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		fragment.startActivity(updateIntent);
    	} else {
    		fragment.actionListener.onBannerAction(fragment.deviceProvider.getTickerUrl());
    	}
	}
}
