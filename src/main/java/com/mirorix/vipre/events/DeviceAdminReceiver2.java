package com.mirorix.vipre.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the default notification when the device admin is switched on or off.
 */
class DeviceAdminReceiver2
	extends BroadcastReceiver {

	final NotificationController controller;


	DeviceAdminReceiver2(NotificationController controller) {
		super();
		this.controller = controller;
	}


	@Override
	public void onReceive(Context context, Intent intent) {

		// The intent is not inspected, so every broadcast this receiver is registered for triggers
		// a refresh.
		this.controller.refreshDefaultNotification();

	}

}
