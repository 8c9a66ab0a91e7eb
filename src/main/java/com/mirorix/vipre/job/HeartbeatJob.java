package com.mirorix.vipre.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mirorix.vipre.task.HeartbeatTask;
import com.mirorix.vipre.task.Task;

/**
 * Runs HeartbeatTask on the worker thread every 900000 ms, which is 15 minutes.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class HeartbeatJob extends BaseJob{

	public static int jobId = 1002;
	public static long interval = 900000L;
	private final String tag5 = HeartbeatJob.class.getName();

	@Override
	public boolean onStartJob(JobParameters params) {
		Log.d(tag5, "onStartJob - enter");
		boolean started = startJobInNewThread(params, this);
		Log.d(tag5, "onStartJob - exit");
		return started;
	}

	@Override
	public void doWork(JobParameters params, Context context) {
		Log.d(tag5, "doWork - enter");
		Task heartbeatTask = new HeartbeatTask(context);
		Log.i(tag5, "Starting heartbeat...");
		// This job does not reschedule itself here.
		heartbeatTask.execute();
		Log.i(tag5, "done.");
		jobFinished(params, false);
		Log.d(tag5, "doWork - exit");
	}

	
	@Override
	public boolean onStopJob(JobParameters params) {
		Log.d(tag5, "onStopJob - enter");

		Log.d(tag5, "onStopJob - exit");
		return false;
	}
}
