/*
 * Handles one storage media broadcast for VipreMediaActionReciever. run reads the intent action
 * and, for a mount, passes the intent with the captured context to the receiver's
 * handleMediaMounted. Each other listed media action is only logged with its data string. A null
 * action produces nothing beyond the enter and exit logs.
 */
package com.mirorix.vipre.receiver;

import android.content.Context;
import android.content.Intent;

class MediaActionRunnable implements Runnable {
	final VipreMediaActionReciever receiver;
	final Intent intent;
	final Context context;
	
	MediaActionRunnable(VipreMediaActionReciever receiver, Intent intent, Context context) {
		this.receiver = receiver;
		this.intent = intent;
		this.context = context;
	}

	@Override
	public void run() {
		receiver.logDebug("run() - enter");
		
		String action = intent.getAction();
		if (action != null) {
			receiver.logDebug("intent action: " + action);
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				// A mount intent carrying this extra returns before logging and never reaches
				// handleMediaMounted, and the exit log is skipped too.
				if (intent.hasExtra("com.caldabex.vipre.IGNORE")) {
					return;
				}
				
				receiver.logDebug(intent.getDataString());
				receiver.handleMediaMounted(context, intent);
			}
			else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				receiver.logDebug(intent.getDataString());
			}
			else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
				receiver.logDebug(intent.getDataString());
			}
			else if (action.equals(Intent.ACTION_MEDIA_NOFS)) {
				receiver.logDebug(intent.getDataString());
			}
			else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTABLE)) {
				receiver.logDebug(intent.getDataString());
			}
			else if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
				receiver.logDebug(intent.getDataString());
			}
			else if (action.equals(Intent.ACTION_MEDIA_CHECKING)) {
				receiver.logDebug(intent.getDataString());
			}
			else if (action.equals(Intent.ACTION_MEDIA_REMOVED)) {
				receiver.logDebug(intent.getDataString());
			}
			else if (action.equals(Intent.ACTION_MEDIA_SHARED)) {
				receiver.logDebug(intent.getDataString());
			}
		}
		
		receiver.logDebug("run() - exit");
	}
}
