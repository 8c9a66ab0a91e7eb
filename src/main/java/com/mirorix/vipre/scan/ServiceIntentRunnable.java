package com.mirorix.vipre.scan;

import android.content.Intent;

/**
 * Carries an intent to the service's action dispatch.
 */
class ServiceIntentRunnable implements Runnable {
	final ScanService service;
	final Intent intent;
	
	ServiceIntentRunnable(ScanService service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}

	@Override
	public void run() {
		service.dispatchAction(intent);
	}
}
