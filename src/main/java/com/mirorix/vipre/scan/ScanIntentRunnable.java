/*
 * Captures a start command's intent, flags and start id so that the service's processStartCommand
 * gets exactly those values when whatever executes this Runnable runs it.
 */
package com.mirorix.vipre.scan;

import android.content.Intent;

class ScanIntentRunnable implements Runnable {
	final ScanService service;
	final Intent intent;
	final int flags;
	final int startId;
	
	ScanIntentRunnable(ScanService service, Intent intent, int flags, int startId) {
		this.service = service;
		this.intent = intent;
		this.flags = flags;
		this.startId = startId;
	}
	
	@Override
	public void run() {
		service.processStartCommand(intent, flags, startId);
	}
}
