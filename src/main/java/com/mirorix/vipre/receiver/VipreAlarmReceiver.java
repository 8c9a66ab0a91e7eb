package com.mirorix.vipre.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.mirorix.vipre.business.resources.BoolIds;
import com.mirorix.vipre.business.resources.Integers;
import com.mirorix.vipre.job.FullScanJob;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.task.GpsListenerTask;
import com.mirorix.vipre.task.HeartbeatTask;
import com.mirorix.vipre.utils.AppUpdateService;

import java.util.Calendar;

/**
 * A {@link BroadcastReceiver} for handling scheduled alarm events:
 * <ul>
 * <li>heartbeat</li>
 * <li>scanning AV if enabled</li>
 * <li>updating AV definitions</li>
 * <li>checking for application updates</li>
 * </ul>
 */
public final class VipreAlarmReceiver extends BroadcastReceiver {
    BroadcastReceiver engineProgressReceiver;

    private boolean debug = false;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Reread on every broadcast because the system creates a new receiver instance per
        // delivery, so field state does not carry over.
        debug = context.getResources().getBoolean(BoolIds.debug);

        logDebug("onReceive() - enter");

        // The work runs on a separate thread so onReceive returns at once; nothing keeps the
        // process alive for that thread after onReceive returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                logDebug("run() - enter");

                // A null intent is ignored without logging the exit message.
                if (intent != null) {
                    final String action = intent.getAction();

                    logDebug("onReceive() - action=" + action);

                    if ("com.caldabex.vipre.scan_action".equals(action)) {
                        startFullScan(context);
                    } else if ("com.caldabex.vipre.location_update_action".equals(action)
                            || "com.caldabex.vipre.location_update_motion".equals(action)) {
                        runLocationUpdate(context);
                    } else if ("com.caldabex.vipre.reset_alarm".equals(action)) {
                        onResetAlarm(context);
                    } else if ("com.caldabex.vipre.update_defs".equals(action)) {
                        startDefinitionUpdate(context);
                    } else if ("com.caldabex.vipre.heartbeat".equals(action)) {
                        runHeartbeat(context);
                    } else if ("com.caldabex.vipre.check_update".equals(action)) {
                        // Only the presence of the extra counts, not its value; it is set by the
                        // one-shot retry alarm so that run re-arms the recurring check.
                        boolean hasExtra = intent.hasExtra("EXTRA_RESET_ALARM");
                        checkForUpdates(context, hasExtra);
                    } else {
                        logDebug("onReceive() - unhandled action: " + action);
                    }

                    logDebug("run() - exit");
                }
            }
        }).start();

        logDebug("onReceive() - exit");
    }

    /**
     * Same action and request code as the retry intent, and PendingIntent equality ignores extras,
     * so cancelling one also cancels the other.
     */
    private static PendingIntent buildUpdateCheckIntent(Context context) {
        Intent update = new Intent(context, VipreAlarmReceiver.class);
        update.setAction("com.caldabex.vipre.check_update");
        PendingIntent updatePending = PendingIntent.getBroadcast(context, 0, update, PendingIntent.FLAG_UPDATE_CURRENT);
        return updatePending;
    }

    /**
     * schedule recurring check for application update
     *
     * @param context Context
     */
    public static void scheduleUpdateCheck(Context context) {
        // The resource is in seconds; the 1000L multiplier makes the product a long so large
        // values do not overflow int.
        long interval = 1000L * context.getApplicationContext().getResources().getInteger(
                Integers.update_check_seconds);

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent updatePending = buildUpdateCheckIntent(context);

        // cancel any previous check and start anew
        alarms.cancel(updatePending);

        // start the alarm in 1 minute from now
        alarms.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, interval, updatePending);
    }

    /**
     * Matches buildUpdateCheckIntent for PendingIntent identity; FLAG_UPDATE_CURRENT replaces the
     * extras of an existing PendingIntent, so the extra is always present after this builder runs.
     */
    private static PendingIntent buildResetAlarmIntent(Context context) {
        Intent update = new Intent(context, VipreAlarmReceiver.class);
        update.setAction("com.caldabex.vipre.check_update");
        update.putExtra("EXTRA_RESET_ALARM", true);
        return PendingIntent.getBroadcast(context, 0, update, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * schedule a one-time retry of the application update check; the retry also reschedules the recurring check
     *
     * @param context Context
     */
    public static void scheduleUpdateRetry(Context context) {
        long interval = 1000L * context.getApplicationContext().getResources().getInteger(
                Integers.update_retry_seconds);

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Because this matches the recurring check's PendingIntent, the cancel and the one-shot
        // set replace the recurring update alarm until the retry fires and reschedules it.
        PendingIntent updatePending = buildResetAlarmIntent(context);

        // cancel any previous check
        alarms.cancel(updatePending);

        alarms.set(AlarmManager.RTC_WAKEUP, interval + System.currentTimeMillis(), updatePending);
    }

    /**
     * cancels checking for application updates
     *
     * @param context Context
     */
    public static void cancelUpdateCheck(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent updatePending = buildUpdateCheckIntent(context);
        alarms.cancel(updatePending);
    }

    /**
     * When reschedule is true the recurring alarm is re-armed before the check starts, so a retry
     * restores the normal cadence.
     */
    private void checkForUpdates(Context context, final boolean reschedule) {
        logDebug("checking for updates...");

        if (reschedule) {
            scheduleUpdateCheck(context);
        }

        final Intent checkUpdate = new Intent("com.caldabex.vipre.ACTION_CHECK_UPDATE_AVAILABLE");
        checkUpdate.setClass(context.getApplicationContext(), AppUpdateService.class);

        context.startService(checkUpdate);
    }

    final VipreAlarmReceiver startFullScan(final Context context) {
        Intent fullScan = new Intent(context.getApplicationContext(), ScanService.class).setAction(
                "com.caldabex.vipre.action.SCAN");

        // The callback runs on the main looper; result code 1 means the scan was accepted and any
        // other code defers it.
        ResultReceiver callBack = new ResultReceiver(new Handler(
                context.getMainLooper())) {
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode != 1) {
                    // defer AV scan for 5 mins
                    logDebug("deferring scan");
                    deferScan(context, 5);
                } else {
                    logDebug("starting full scan");
                }
            }
        };

        fullScan.putExtra("com.caldabex.vipre.extra.resultReceiver", callBack);
        fullScan.putExtra("com.caldabex.vipre.extra.scanType", 1);

        context.startService(fullScan);

        return this;
    }

    private static PendingIntent buildScanIntent(Context context) {
        Intent update = new Intent(context, VipreAlarmReceiver.class);
        update.setAction("com.caldabex.vipre.scan_action");
        PendingIntent updatePending = PendingIntent.getBroadcast(context, 0, update, 0);
        return updatePending;
    }

    /**
     * Uses the same PendingIntent as the daily scan, so deferring replaces the scheduled daily
     * scan alarm.
     */
    static void deferScan(final Context context, int minutes) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent updatePending = buildScanIntent(context);

        // cancel any previous check
        alarms.cancel(updatePending);

        Calendar after = Calendar.getInstance();
        // Calendar is lenient, so minutes past 59 roll into the next hour; for example 10:58 plus
        // 5 becomes 11:03.
        after.set(Calendar.MINUTE, after.get(Calendar.MINUTE) + minutes);

        alarms.set(AlarmManager.RTC_WAKEUP, after.getTimeInMillis(), updatePending);
    }

    /**
     * Cancels the scheduled scan: the daily scan alarm and, on O and later, the full scan job.
     *
     * @param context Context
     */
    public static void cancelDailyScan(final Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(buildScanIntent(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(FullScanJob.jobId);
        }
    }

    /**
     * Schedules the next parameterized scan
     *
     * @param context Context
     */
    public static void scheduleDailyScan(final Context context) {
        // Cancels before checking the setting, so disabling antivirus removes any pending scan.
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent updatePending = buildScanIntent(context);

        // cancel any previous check
        alarms.cancel(updatePending);

        ContentResolver resolver = context.getContentResolver();
        // The result of findFirst is dereferenced without a null check, so a configuration row
        // must exist.
        DeviceConfigurationProvider config = DeviceConfigurationProvider.findFirst(resolver);

        // only schedule alarms if enabled!
        if (config.isAntivirusEnabled()) {
            Calendar startupTime = Calendar.getInstance();
            // The configured hour of day; a value of 2 gives 02:00:00.
            startupTime.set(Calendar.HOUR_OF_DAY, config.getAntivirusScanHour());
            startupTime.set(Calendar.MINUTE, 0);
            startupTime.set(Calendar.SECOND, 0);
            startupTime.set(Calendar.MILLISECOND, 0);

            int startDay = startupTime.get(Calendar.DAY_OF_MONTH);

            // The alarm is set frequency days after today's scan hour; for example a frequency of 1
            // on the 31st rolls over to the 1st of the next month.
            startupTime.set(Calendar.DAY_OF_MONTH, startDay + config.getAntivirusScanFrequencyInDays());

            alarms.set(AlarmManager.RTC_WAKEUP, startupTime.getTimeInMillis(), updatePending);
        }
    }

    /**
     * The receiver is registered on the application context so it outlives this broadcast; the
     * null check prevents registering twice from the same instance.
     */
    final void registerEngineProgressReceiver(Context context) {
        if (engineProgressReceiver == null) {
            engineProgressReceiver = new EngineStatusReceiver(this);

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.caldabex.vipre.action.broadcast.ENGINE_PROGRESS");

            logDebug("registerEngineProgressReceiver() - registerReceiver");
            context.getApplicationContext().registerReceiver(engineProgressReceiver,
                    filter);
        }
    }

    /**
     * Must be called on the same instance that registered, since the reference is held only in
     * this field.
     */
    final void unregisterEngineProgressReceiver(Context context) {
        if (engineProgressReceiver != null) {
            logDebug("unregisterEngineProgressReceiver() - unregisterReceiver");
            context.getApplicationContext().unregisterReceiver(engineProgressReceiver);
            engineProgressReceiver = null;
        }
    }

    final VipreAlarmReceiver startDefinitionUpdate(final Context context) {
        Intent updateDefs = new Intent(context.getApplicationContext(), ScanService.class).setAction(
                "com.caldabex.vipre.action.UPDATE_DEFS").putExtra("com.caldabex.vipre.extra.resultReceiver",
                (new ResultReceiver(new Handler(context.getMainLooper())) {
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // Result code 6 means the update started; any other result retries 300
                        // seconds later.
                        if (resultCode == 6) {
                            logDebug("defs update started");
                            // defs update started... listen for progress...
                            registerEngineProgressReceiver(context);
                        } else {
                            logDebug("deferring defs update - scan in progress");
                            // re-schedule defs update 5 mins from now
                            scheduleDefsUpdate(context, 60 * 5);
                        }
                    }
                }));

        context.startService(updateDefs);

        return this;
    }

    private static PendingIntent buildUpdateDefsIntent(Context context) {
        Intent update = new Intent(context, VipreAlarmReceiver.class);
        update.setAction("com.caldabex.vipre.update_defs");
        PendingIntent updatePending = PendingIntent.getBroadcast(context, 0, update, 0);
        return updatePending;
    }

    /**
     * schedules another virus defs update on the specified interval
     *
     * @param context  Context
     * @param interval time interval in seconds to wait before attempting to update the virus definitions
     */
    public static void scheduleDefsUpdate(Context context, int interval) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent updatePending = buildUpdateDefsIntent(context);

        // cancel any previous check
        alarms.cancel(updatePending);

        Calendar updateTime = Calendar.getInstance();
        // add() normalises overflow across fields, so any number of seconds is valid.
        updateTime.add(Calendar.SECOND, interval);

        alarms.set(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), updatePending);
    }

    /**
     * schedules another virus defs update 12 hours from now
     *
     * @param context Context
     */
    public static void scheduleDefsUpdateDefault(Context context) {
        int UPDATE_PERIOD = 60 * 60 * 12; // 12hour

        scheduleDefsUpdate(context, UPDATE_PERIOD);
    }

    /**
     * schedules the recurring heartbeat with the first run 10 seconds from now.
     *
     * @param context Context
     */
    public static void scheduleHeartbeatDefault(Context context) {
        scheduleHeartbeat(context, 10); // application server heart beat freq
    }

    /*
     * cancel heartbeat
     */
    public static void cancelHeartbeat(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent updatePending = buildHeartbeatIntent(context);
        alarms.cancel(updatePending);
    }

    /**
     * schedules the heartbeat recurring check, repeating every 24 hours.
     *
     * @param context    Context
     * @param startAfter time interval in seconds to wait before doing first heartbeat
     */
    public static void scheduleHeartbeat(Context context, int startAfter) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pending = buildHeartbeatIntent(context);

        // cancel any previous scheduled heartbeat
        alarms.cancel(pending);
        // 86,400,000 ms still fits in an int, so the int arithmetic does not overflow here.
        long interval = 1000 * 60 * 60 * 24; /// fixed 24hour

        // startAfter * 1000 is int arithmetic and overflows for startAfter above about 2.1 million
        // seconds.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + startAfter * 1000, interval, pending);
    }

    private static PendingIntent buildHeartbeatIntent(Context context) {
        Intent heartBeat = new Intent(context, VipreAlarmReceiver.class);
        heartBeat.setAction("com.caldabex.vipre.heartbeat");
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, heartBeat, 0);
        return pending;
    }

    final void runHeartbeat(final Context context) {
        HeartbeatTask task = new HeartbeatTask(context);
        task.execute();
    }

    final void runLocationUpdate(final Context context) {
        GpsListenerTask task = GpsListenerTask.create(context);
        task.execute();
    }

    /**
     * Returns without doing anything; the reset action is accepted but performs no work here.
     */
    protected VipreAlarmReceiver onResetAlarm(Context context) {
        return this;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VipreAlarmReceiver{");
        builder.append(", _dbg=");
        builder.append(debug);
        builder.append('}');
        return builder.toString();
    }

    protected void logDebug(final String msg) {
        if (debug) {
            Log.d(VipreAlarmReceiver.class.getName(), msg);
        }
    }
}
