/*
 * Relays each non-null broadcast to a new thread running ClearLockTask, which has the shared
 * controller rebuild the default notification; a null intent is only logged.
 */
package com.mirorix.vipre.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ClearLockReceiver
	extends BroadcastReceiver {
	
	final NotificationController controller;

	ClearLockReceiver(NotificationController controller) {
		super(); 
		this.controller = controller;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent != null) {
			
			// A separate thread lets onReceive return without waiting for the notification
			// rebuild.
			new Thread(new ClearLockTask(this, intent)).start();
			
		} else {
			this.controller.logDebug("clearNotificationLock BroadcastReceiver onReceive() - intent is NULL");
		}
		
	}

}
