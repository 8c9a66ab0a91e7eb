/*
 * Builds a GpsListenerTask on a worker thread, runs its execute method and finishes the job
 * without asking for a reschedule.
 */
package com.mirorix.vipre.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mirorix.vipre.task.GpsListenerTask;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class UpdateLocationJob extends BaseJob{

	public static int jobId = 1005;
	/**
	 * 900,000 ms, which is 15 minutes.
	 */
	public static long interval = 900000L;
	private final String logTag = UpdateLocationJob.class.getName();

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
		// create builds a new task on each run from the context passed to doWork.
		GpsListenerTask task = GpsListenerTask.create(context);
		Log.i(logTag, "Starting GpsListenerTask...");
		task.execute();
		Log.i(logTag, "done.");
		jobFinished(params, false);
		Log.d(logTag, "doWork - exit");
	}


	
	/**
	 * false means a stopped run is not retried.
	 */
	@Override
	public boolean onStopJob(JobParameters params) {
		Log.d(logTag, "onStopJob - enter");

		Log.d(logTag, "onStopJob - exit");
		return false;
	}
}
