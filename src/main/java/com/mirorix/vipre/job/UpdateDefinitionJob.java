/*
 * Asks ScanService to update definitions on a worker thread, then finishes the job and schedules
 * the next run after interval, so each run sets up the one after it.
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

import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class UpdateDefinitionJob extends BaseJob {


    public static int jobId = 1004;
    /**
     * Four hours, which is 14,400,000 ms.
     */
    public static long interval = TimeUnit.HOURS.toMillis(4);

    private final String logTag = UpdateDefinitionJob.class.getName();

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(logTag, "onStartJob() - start");
        boolean started = startJobInNewThread(params, this);
        Log.d(logTag, "onStartJob() - exit");
        return started;
    }

    @Override
    public void doWork(JobParameters params, Context context) {
        Log.d(logTag, "doWork() - enter");

        Intent updateDefs_i = new Intent(context, ScanService.class)
                .setAction("com.caldabex.vipre.action.UPDATE_DEFS");
        // From Android O on, a foreground start is used; the platform then expects the service to
        // call startForeground soon after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(updateDefs_i);
        } else {
            ScanService.enqueueScan(context, updateDefs_i);
        }
        jobFinished(params,false);
        // jobFinished is called with false, so only this call keeps the update cycle going.
        VipreJobReceiver.scheduleUpdateDefinitionJob(context,interval);
        Log.d(logTag, "doWork() - exit");
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(logTag, "onStopJob() - start");


        Log.d(logTag, "onStopJob() - exit");
        return false;
    }
}
