/*
 * Checks for an application update on a worker thread. doWork asks UpdateChecker for a manifest,
 * stores whether one came back as a boolean in the default shared preferences, finishes the job
 * and schedules the next run after interval.
 */
package com.mirorix.vipre.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mirorix.vipre.receiver.VipreJobReceiver;
import com.mirorix.vipre.utils.UpdateChecker;
import com.mirorix.vipre.utils.UpdateException;

import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CheckApplicationUpdateJob extends BaseJob {

	public static int jobId = 1000;
	/**
	 * Six hours, which is 21,600,000 ms, passed to the reschedule after each run.
	 */
	public static long interval = TimeUnit.HOURS.toMillis(6);

	private final String logTag = CheckApplicationUpdateJob.class.getName();

	@Override
	public boolean onStartJob(JobParameters params) {
		Log.d(logTag, "onStartJob - enter");
		boolean started = startJobInNewThread(params, this);
		Log.d(logTag, "onStartJob - exit");
		return started;
	}

	@Override
	public void doWork(JobParameters params, Context context) {
		Log.d(logTag, "doWork - enter");
		checkForUpdate(context); // do the work here
		jobFinished(params,false);
		// The job reschedules itself here, after jobFinished with false, so the cycle continues
		// only through this call.
		VipreJobReceiver.scheduleCheckApplicationUpdateJob(context, interval);
		Log.d(logTag,"doWork - exit");
	}


	private void checkForUpdate(Context context) {
		UpdateChecker uc = new UpdateChecker(context);
		boolean updateAvailable;
		String statusText;

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			// A null manifest indicates that no update is available.
			final Object manifest = uc.fetchManifest();
			updateAvailable = !(manifest == null);
			statusText = updateAvailable ? "available" : "not available";

			// commit writes synchronously and returns false on failure; on UpdateException the
			// stored flag keeps its previous value.
			if (prefs.edit().putBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", updateAvailable).commit()) {
				Log.d(logTag, "Successfully updated preference key: com.caldabex.vipre.UPDATE_AVAILABLE=" + statusText);
			} else {
				Log.d(logTag, "Failed to update preference key: com.caldabex.vipre.UPDATE_AVAILABLE");
			}
		} catch (UpdateException ue) {
			Log.d(logTag, "Failed to get update manifest.", ue);
		}
	}

	/**
	 * false asks for no retry when the system stops the job.
	 */
	@Override
	public boolean onStopJob(JobParameters params) {
		Log.d(logTag, "onStopJob - enter");
        Log.d(logTag, "onStopJob - exit");
		return false;
	}


}
