package com.mirorix.vipre.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.os.Build;
import android.util.Log;

/**
 * Finishes immediately without doing any work.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ResetLocationJob extends BaseJob{

	public static int jobId = 1003;
	public static long interval = 900000L;
	private final String tag6 = ResetLocationJob.class.getName();

	@Override
	public boolean onStartJob(JobParameters params) {
		Log.d(tag6, "onStartJob - enter");
		jobFinished(params, false);
		Log.d(tag6, "onStartJob - exit");
		// Returns true even though jobFinished was already called above.
		return true;
	}



	
	@Override
	public boolean onStopJob(JobParameters params) {
		Log.d(tag6, "onStopJob - enter");
		Log.d(tag6, "onStopJob - exit");
		return false;
	}
}
