/*
 * Scans one file path taken from the job's extras. onStartJob hands the work to a worker thread
 * through BaseJob, and doWork sends a SCAN request with the scan type and path to ScanService,
 * then finishes without asking for a reschedule.
 */
package com.mirorix.vipre.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.mirorix.vipre.scan.ScanService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class APScanJob extends BaseJob{

	public static int jobId = 1006;
	private final String logTag = APScanJob.class.getName();

	@Override
	public boolean onStartJob(JobParameters params) {
		Log.d(logTag, "onStartJob - Enter");
		boolean started = startJobInNewThread(params, this);
		Log.d(logTag, "onStartJob - Exit");
		return started;
	}

	@Override
	public void doWork(JobParameters params, Context context) {
		Log.d(logTag, "doWork - enter");
		// getInt gives 0 when the type extra is absent; the path extra must be present, or
		// toString on a null throws.
		int itype = params.getExtras().getInt("type");
		String spath = params.getExtras().get("path").toString();
		Log.i(logTag, "path: "+ params.getExtras().get("path"));
		Context c = this.getApplicationContext();
		Intent newScan_i = new Intent(c, ScanService.class)
				.setAction("com.caldabex.vipre.action.SCAN")
				.putExtra("com.caldabex.vipre.extra.scanType", itype)
				.putExtra("com.caldabex.vipre.extra.singlePackageFullFilename", spath);
		ScanService.enqueueScan(context, newScan_i);
		// false tells the scheduler not to reschedule this run.
		jobFinished(params, false);
		Log.d(logTag, "doWork - exit");
	}

	
	@Override
	public boolean onStopJob(JobParameters params) {
		Log.d(logTag, "onStopJob - enter");

		Log.d(logTag, "onStopJob - exit");
		return false;
	}
}
