/*
 * Runnable that shows a long toast, through the service's application context, saying the log
 * export stopped because storage was unavailable.
 */
package com.mirorix.vipre.scan;

import android.widget.Toast;

class StorageUnavailableToast implements Runnable {
	
	final ScanService service;
	
	StorageUnavailableToast(ScanService service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		Toast.makeText(service.getApplicationContext(), "Storage device not available, export aborted.", Toast.LENGTH_LONG).show();
	}
}
