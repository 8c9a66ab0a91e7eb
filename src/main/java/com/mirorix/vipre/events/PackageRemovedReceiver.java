/*
 * Relays each non-null package-removed broadcast to a new thread running PackageRemovedTask, which
 * has the controller wait 4500 ms and then rebuild the default notification; a null intent is only
 * logged.
 */
package com.mirorix.vipre.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageRemovedReceiver
	extends BroadcastReceiver {

	final NotificationController controller;

	
	PackageRemovedReceiver(NotificationController controller) {
		super();
		this.controller = controller;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent != null) {
			
			// The controller sleeps 4500 ms before refreshing, so that wait runs on its own thread
			// instead of inside onReceive.
			new Thread(new PackageRemovedTask(this, intent)).start();
			
		} else {
			this.controller.logDebug("packageRemoved BroadcastReceiver onReceive() - intent is NULL");
		}
		
	}

}
