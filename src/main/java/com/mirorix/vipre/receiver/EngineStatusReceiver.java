/*
 * Listens for one engine progress broadcast for VipreAlarmReceiver and turns a final outcome into
 * the next definitions-update alarm. onReceive reads the progress type extra and picks a retry
 * delay: five minutes after an init failure, one hour after a failed or timed-out download, or the
 * default schedule after a completed download. It then unregisters itself through the alarm
 * receiver. Non-final progress types return early, so the receiver stays registered for later
 * broadcasts.
 */
package com.mirorix.vipre.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mirorix.vipre.scan.ScanStatusStrings;

class EngineStatusReceiver extends BroadcastReceiver {
	
	/**
	 * Owner whose engineProgressReceiver field gates all handling; while that field is null,
	 * broadcasts are ignored and nothing is unregistered.
	 */
	final VipreAlarmReceiver alarmReceiver;

	EngineStatusReceiver(VipreAlarmReceiver alarmReceiver) {
		super();
		this.alarmReceiver = alarmReceiver;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (alarmReceiver.engineProgressReceiver != null) {
			
			alarmReceiver.logDebug("engine BroadcastReceiver onReceive()");
			
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// A missing extra yields -1, which falls to the default branch and keeps the
					// receiver listening.
					int progress_type = bundle.getInt("com.caldabex.vipre.extra.progressType", -1);
					alarmReceiver.logDebug("engine BroadcastReceiver onReceive() - progress type=" + ScanStatusStrings.getProgressTypeName(progress_type));
					
					switch (progress_type) {
						case 12: // engine init failed
						case 17: // defs download init failed
							alarmReceiver.logDebug("defs update failed and engine not running - retry soon");
							
							// 5 * 60 = 300 seconds, in the same unit as the 1 * 60 * 60 = 3600
							// used for the later retry.
							int duration = 5 * 60; // 5 mins
							VipreAlarmReceiver.scheduleDefsUpdate(context, duration);
							break;
							
						case 16: // defs download failed
						case 18: // defs download timeout
							alarmReceiver.logDebug("defs update failed - try later");
							
							// if timeout or other failure, schedule again, 1 hour
							duration = 1 * 60 * 60;
							VipreAlarmReceiver.scheduleDefsUpdate(context, duration);
							break;
							
						case 15: // defs downloaded
							VipreAlarmReceiver.scheduleDefsUpdateDefault(context);
							break;
							
						default:
							// not a final engine state, keep listening
							return;
					}
				}
				else {
					alarmReceiver.logDebug("engine BroadcastReceiver onReceive() - intent NOT NULL");
				}
			}
			else {
				alarmReceiver.logDebug("engine BroadcastReceiver onReceive() - intent is NULL");
			}
			
			// Reached for every final type and also when the intent or its extras are null, so a
			// malformed broadcast ends the listening as well.
			alarmReceiver.unregisterEngineProgressReceiver(context);
		}
	}
}
