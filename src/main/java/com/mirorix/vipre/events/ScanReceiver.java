package com.mirorix.vipre.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands scan and engine progress broadcasts to the controller; an intent without extras is only
 * logged.
 */
class ScanReceiver
	extends BroadcastReceiver {

	final NotificationController controller;


	ScanReceiver(NotificationController controller) {
		super();
		this.controller = controller;
	}


	@Override
	public void onReceive(Context context, Intent intent) {

		// The action is not checked: any intent with extras reaches the controller, which tells
		// broadcasts apart by their extras alone.
		if (intent != null && intent.getExtras() != null) {

			this.controller.processScanBroadcast(intent.getExtras());

		} else {
			this.controller.logDebug("scanProgress BroadcastReceiver onReceive() - intent or extras are NULL");
		}

	}

}
