/*
 * Subclasses call startJobInNewThread from onStartJob and override doWork; the thread runs a
 * WorkRunnable, which sets running while doWork executes.
 */
package com.mirorix.vipre.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Base for jobs that do their work on a new thread through doWork.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class BaseJob extends JobService {
	public final String tag = BaseJob.class.getName();

	public boolean running = false;
	public boolean stopRequested = false;


	public boolean startJobInNewThread(final JobParameters params, final Context context) {
		boolean started = false;
		Log.d(tag, "startJobInNewThread - enter");

		// While running is set, no thread is started and false is returned; subclasses return that
		// from onStartJob, telling the scheduler the job has no work left.
		if (!running) {
			Runnable r = new WorkRunnable(this, params, context);
			Thread workThread = new Thread(r);
			workThread.start();
			started = true;
			Log.d(tag, "startJobInNewThread - exit");
		}

		return started;
	}

	public void doWork(JobParameters params, Context context) {
		Log.d(tag, "doWork - enter");
		jobFinished(params, false);
		Log.d(tag, "doWork - exit");
	}
}
