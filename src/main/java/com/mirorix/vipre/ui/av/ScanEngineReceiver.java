/*
 * Passes the extras of each scan or engine broadcast to the fragment's processProgressBroadcast,
 * and only logs when the intent or its extras are null.
 */
package com.mirorix.vipre.ui.av;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives scan and engine broadcasts.
 * 
 * 
 */
class ScanEngineReceiver extends BroadcastReceiver {

	final ScanInProgressFragment fragment;

	ScanEngineReceiver(ScanInProgressFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Once the fragment's progressReceiver field is null, broadcasts are dropped here before
		// any logging or processing.
		if (fragment.progressReceiver == null) {
			return;
		}
		fragment.logDebug("com.mirorix.vipre.ui.av.ScanInProgressFragment", "scan/engine BroadcastReceiver onReceive()");
		if (intent != null) {
			final Bundle bundle = intent.getExtras();
			if (bundle != null) {
				fragment.processProgressBroadcast(bundle);
			} else {
				fragment.logDebug("com.mirorix.vipre.ui.av.ScanInProgressFragment", "scan/engine BroadcastReceiver onReceive() - intent NOT NULL");
			}
		} else {
			fragment.logDebug("com.mirorix.vipre.ui.av.ScanInProgressFragment", "scan/engine BroadcastReceiver onReceive() - intent is NULL");
		}
	}

}
