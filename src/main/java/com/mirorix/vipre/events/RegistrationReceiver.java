package com.mirorix.vipre.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the registration-in-progress broadcast on to the controller; a null intent is only
 * logged.
 */
class RegistrationReceiver
	extends BroadcastReceiver {

	final NotificationController controller;


	RegistrationReceiver(NotificationController controller) {
		super();
		this.controller = controller;
	}


	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent != null) {

			// Only the action string goes to the controller, so extras and data of the intent have
			// no effect.
			this.controller.processRegInProgress(intent.getAction());

		} else {
			this.controller.logDebug("regInProgress BroadcastReceiver onReceive() - intent is NULL");
		}

	}

}
