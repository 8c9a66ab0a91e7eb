package com.mirorix.vipre.job;

import android.app.job.JobParameters;
import android.content.Context;

/**
 * Runs a job's doWork off the main thread and marks the job as running while it works.
 */
class WorkRunnable implements Runnable {

	final Context context;
	final JobParameters parameters;
	final BaseJob job;

	WorkRunnable(BaseJob job, JobParameters parameters, Context context) {
		this.job = job;
		this.parameters = parameters;
		this.context = context;
	}

	@Override
	public void run() {
		job.running = true;
		job.doWork(parameters, context);
		// Reached only if doWork returns normally.
		job.running = false;
	}
}
