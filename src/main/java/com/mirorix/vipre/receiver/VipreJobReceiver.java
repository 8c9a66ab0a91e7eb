/*
 * Turns broadcast actions into one-shot JobScheduler jobs. onReceive maps each known action to one
 * schedule method with a delay of 1 ms. Each schedule method passes its job class and id to
 * scheduleJobWithLatency, which adds an empty extras bundle and enables overwrite.
 * scheduleJobWithBundle clamps the delay and uses it as both minimum latency and override
 * deadline. submitJob then cancels any job with the same id before scheduling, so a repeated
 * broadcast replaces a pending job instead of adding a second one.
 */
package com.mirorix.vipre.receiver;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.mirorix.vipre.job.CheckApplicationUpdateJob;
import com.mirorix.vipre.job.FullScanJob;
import com.mirorix.vipre.job.HeartbeatJob;
import com.mirorix.vipre.job.ResetLocationJob;
import com.mirorix.vipre.job.UpdateDefinitionJob;
import com.mirorix.vipre.job.UpdateLocationJob;

import java.util.Calendar;

/**
 * {@link BroadcastReceiver} for broadcasted {@link Intent}s related to {@link JobScheduler} jobs (Lollipop and higher).
 * Schedules the job that the broadcasted {@link Intent} requires.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VipreJobReceiver extends BroadcastReceiver {
    private static final String logTag = VipreJobReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(logTag, "onReceive() - enter");
        final String action = intent.getAction();
        Log.i(logTag, "intent.getAction() - " + action);

        // Each case ends in break, so a broadcast schedules at most one job, and unknown actions
        // only log a warning.
        switch (action) {
            case "com.caldabex.vipre.scan_action":
                scheduleScanJob(context, 1);
                break;
            case "com.caldabex.vipre.location_update_action":
            // Both location actions fall through to the same update-location job.
            case "com.caldabex.vipre.location_update_motion":
                scheduleUpdateLocationJob(context, 1);
                break;
            case "com.caldabex.vipre.reset_alarm":
                scheduleResetLocationJob(context, 1);
                break;
            case "com.caldabex.vipre.update_defs":
                scheduleUpdateDefinitionJob(context, 1);
                break;
            case "com.caldabex.vipre.check_update":
                // The literal is written as 1l and boxed to Long because this method takes a Long
                // parameter, unlike the other schedule methods.
                scheduleCheckApplicationUpdateJob(context, 1l);
                break;
            case "com.caldabex.vipre.heartbeat":
                scheduleHeartbeatJob(context, 1);
                break;
            default:
                Log.w(logTag, "Unhandled action.");
                break;
        }
        Log.d(logTag, "onReceive() - exit");
    }

    public static void scheduleUpdateDefinitionJob(Context context, long delay) {
        Log.d(logTag, "scheduleUpdateDefinitionJob - start");
        scheduleJobWithLatency(
                context,
                new ComponentName(context, UpdateDefinitionJob.class),
                UpdateDefinitionJob.jobId,
                delay
        );
        Log.d(logTag, "scheduleUpdateDefinitionJob - exit");
    }

    public static void scheduleScanJob(Context context, long delay) {
        Log.d(logTag, "scheduleScanJob - start");
        scheduleJobWithLatency(
                context,
                new ComponentName(context, FullScanJob.class),
                FullScanJob.jobId,
                delay
        );
        Log.d(logTag, "scheduleScanJob - exit");
    }

    public static void scheduleCheckApplicationUpdateJob(Context context, Long delay) {
        Log.d(logTag, "scheduleCheckApplicationUpdateJob - start");
        scheduleJobWithLatency(
                context,
                new ComponentName(context, CheckApplicationUpdateJob.class),
                CheckApplicationUpdateJob.jobId,
                delay
        );
        Log.d(logTag, "scheduleCheckApplicationUpdateJob - exit");
    }

    public static void scheduleHeartbeatJob(Context context, long delay) {
        Log.d(logTag, "scheduleHeartbeat - enter");
        scheduleJobWithLatency(
                context,
                new ComponentName(context, HeartbeatJob.class),
                HeartbeatJob.jobId,
                delay
        );
        Log.d(logTag, "scheduleHeartbeat - exit");
    }

    public static void scheduleHeartbeatDefault(Context context) {
        Log.d(logTag, "scheduleHeartbeat - enter");
        // HeartbeatJob.interval is passed as the delay, so it is read as milliseconds of latency
        // before a single run. No periodic setting is made here, so each run happens only once.
        scheduleHeartbeatJob(context, HeartbeatJob.interval);
        Log.d(logTag, "scheduleHeartbeat - exit");
    }

    public static void scheduleResetLocationJob(Context context, long delay) {
        Log.d(logTag, "scheduleResetLocation - enter");
        scheduleJobWithLatency(
                context,
                new ComponentName(context, ResetLocationJob.class),
                ResetLocationJob.jobId,
                delay
        );
        Log.d(logTag, "scheduleResetLocation - exit");
    }

    public static void scheduleUpdateLocationJob(Context context, long delay) {
        Log.d(logTag, "scheduleResetLocation - enter");
        scheduleJobWithLatency(
                context,
                new ComponentName(context, UpdateLocationJob.class),
                UpdateLocationJob.jobId,
                delay
        );
        Log.d(logTag, "scheduleResetLocation - exit");
    }

    /**
     * allowJobOverwrite controls only the explicit cancel; the schedule call itself is made in
     * both cases.
     */
    public static void submitJob(Context context, JobInfo jobInfo, boolean allowJobOverwrite) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Calendar nextJobDate = Calendar.getInstance();
        // The logged next run is now plus the minimum latency. For example, a 1 ms latency logs a
        // time 1 ms from now, computed before scheduling.
        nextJobDate.setTimeInMillis(nextJobDate.getTimeInMillis() + jobInfo.getMinLatencyMillis());
        if (allowJobOverwrite) {
            // Cancelling by id first drops any pending job of the same kind, so its old latency
            // and extras do not survive.
            jobScheduler.cancel(jobInfo.getId());
        }
        int result = jobScheduler.schedule(jobInfo);
        // Only success is logged; a failed schedule returns silently with no error to the caller.
        if (result == JobScheduler.RESULT_SUCCESS) {
            Log.i(logTag, jobInfo.getService().getClassName() +
                    " job scheduled successfully. Next run on " +
                    nextJobDate.getTime() +
                    ".");
        }
    }

    public static void scheduleJobWithBundle(Context context, ComponentName component, int jobId, long minDelayMillis, boolean allowJobOverwrite, PersistableBundle jobParams) {
        // With the override deadline equal to the minimum latency and no other constraints set,
        // the job becomes due as soon as the latency passes. For example, a minDelayMillis of 0
        // gives 1 ms for both.
        submitJob(context, new JobInfo.Builder(jobId, component)
                .setMinimumLatency(clampLatency(minDelayMillis))
                .setOverrideDeadline(clampLatency(minDelayMillis))
                .setExtras(jobParams)
                .build(), allowJobOverwrite);
    }

    public static void scheduleJobWithLatency(Context context, ComponentName component, int jobId, long minDelayMillis) {
        // The empty bundle means the scheduled jobs receive no extras from the broadcast that
        // triggered them.
        PersistableBundle persistableBundle = new PersistableBundle();
        VipreJobReceiver.scheduleJobWithBundle(context, component, jobId, minDelayMillis, true, persistableBundle);
    }

    /**
     * Keeps the latency above zero.
     * @param latency time in milliseconds before the job should be run
     * @return parameter if positive; 1 if zero or negative
     * @see android.app.job.JobInfo.Builder#setMinimumLatency(long)
     */
    private static long clampLatency(long latency) {
        // For example, -5 and 0 both become 1, while 300 stays 300.
        return latency <= 0 ? 1 : latency;
    }
}
