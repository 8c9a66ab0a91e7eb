/*
 * Does no work: onStartJob reports the job finished at once on the calling thread, without
 * starting the worker thread BaseJob provides.
 */
package com.mirorix.vipre.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ResetLocationJob extends BaseJob{

	public static int jobId = 1003;
	/**
	 * 900,000 ms, which is 15 minutes.
	 */
	public static long interval = 900000L;
	private final String logTag = ResetLocationJob.class.getName();

	@Override
	public boolean onStartJob(JobParameters params) {
		Log.d(logTag, "onStartJob - enter");
		jobFinished(params, false);
		Log.d(logTag, "onStartJob - exit");
		return true;
	}



	
	/**
	 * false asks for no retry if the system stops the job.
	 */
	@Override
	public boolean onStopJob(JobParameters params) {
		Log.d(logTag, "onStopJob - enter");
		Log.d(logTag, "onStopJob - exit");
		return false;
	}
}
