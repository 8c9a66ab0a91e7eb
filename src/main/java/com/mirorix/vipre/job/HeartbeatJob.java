/*
 * Runs a HeartbeatTask on a worker thread and finishes the job once execute returns, without
 * asking the scheduler to reschedule.
 */
package com.mirorix.vipre.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.mirorix.vipre.task.HeartbeatTask;
import com.mirorix.vipre.task.Task;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class HeartbeatJob extends BaseJob{

	public static int jobId = 1002;
	/**
	 * 900,000 ms, which is 15 minutes.
	 */
	public static long interval = 900000L;
	private final String logTag = HeartbeatJob.class.getName();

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
		// A new task is built on every run, so no task object is reused between runs.
		Task heartbeatTask = new HeartbeatTask(context);
		Log.i(logTag, "Starting heartbeat...");
		heartbeatTask.execute();
		Log.i(logTag, "done.");
		jobFinished(params, false);
		Log.d(logTag, "doWork - exit");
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
