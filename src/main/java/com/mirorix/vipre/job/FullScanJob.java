/*
 * Runs a type 1 scan through ScanService, started as a foreground service from Android O on and
 * enqueued on older versions. It then finishes the job and schedules the next run at the start of
 * a later day.
 */
package com.mirorix.vipre.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.mirorix.vipre.receiver.VipreJobReceiver;
import com.mirorix.vipre.scan.ScanService;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FullScanJob extends BaseJob{

	public static int jobId = 1001;
	public static long interval = TimeUnit.HOURS.toMillis(24);
	private final String logTag = FullScanJob.class.getName();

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

		Intent newScan_i = new Intent(context, ScanService.class)
				.setAction("com.caldabex.vipre.action.SCAN")
				.putExtra("com.caldabex.vipre.extra.scanType", 1);

		// Android O restricts background service starts, so from that version on a foreground
		// start is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(newScan_i);
		} else {
			ScanService.enqueueScan(context, newScan_i);
		}
		jobFinished(params, false);

		VipreJobReceiver.scheduleScanJob(context, millisUntilNextScan());
		Log.d(logTag, "doWork - exit");
	}

	/**
	 * Sets the calendar to today's local midnight, adds the whole days in interval (one for 24
	 * hours) and subtracts now; at 15:30 that gives about 8.5 hours, or 30,600,000 ms.
	 */
	private long millisUntilNextScan() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.set(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH),
				0,
				0,
				0);
		cal.add(Calendar.DATE, (int) TimeUnit.MILLISECONDS.toDays(interval));
		return cal.getTimeInMillis() - (new Date()).getTime();
	}

	
	@Override
	public boolean onStopJob(JobParameters params) {
		Log.d(logTag, "onStopJob - enter");

		Log.d(logTag, "onStopJob - exit");
		return false;
	}
}
