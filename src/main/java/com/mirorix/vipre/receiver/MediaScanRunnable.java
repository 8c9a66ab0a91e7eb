/*
 * Defers a scan request: run hands the stored context and intent unchanged to
 * ScanService.enqueueScan, so the intent must already hold whatever that method reads.
 */
package com.mirorix.vipre.receiver;

import android.content.Context;
import android.content.Intent;

import com.mirorix.vipre.scan.ScanService;

class MediaScanRunnable implements Runnable {
	final VipreMediaActionReciever receiver;
	final Context context;
	final Intent intent;

	MediaScanRunnable(VipreMediaActionReciever receiver, Context context, Intent intent) {
		this.receiver = receiver;
		this.context = context;
		this.intent = intent;
	}
	
	@Override
	public void run() {
		ScanService.enqueueScan(context, intent);
	}
}
