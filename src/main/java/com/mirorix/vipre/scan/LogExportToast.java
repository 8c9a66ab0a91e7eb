/*
 * Runnable that shows a long toast with the absolute path of the exported scan log, using the
 * service's application context.
 */
package com.mirorix.vipre.scan;

import android.widget.Toast;

import java.io.File;

class LogExportToast implements Runnable {

	final ScanService service;
	final File file;
	
	LogExportToast(ScanService service, File file) {
		this.service = service;
		this.file = file;
	}
	
	@Override
	public void run() {
		Toast.makeText(service.getApplicationContext(), "VIPRE Scan log export to \"" + file.getAbsolutePath() + "\" completed.", Toast.LENGTH_LONG).show();
	}
}
