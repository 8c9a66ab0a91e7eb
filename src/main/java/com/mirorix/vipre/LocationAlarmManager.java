/*
 * Arms or cancels a repeating wake-up alarm that sends the location update action to
 * VipreAlarmReceiver. setIntervalMinutes decides from the tracking flag and the interval. A static
 * last interval shared by all instances stops an unchanged interval from rescheduling the alarm.
 */
package com.mirorix.vipre;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.receiver.VipreAlarmReceiver;

import java.util.concurrent.TimeUnit;

public class LocationAlarmManager {

    private final Context context;
    private final DeviceConfigurationProvider configuration;
    private final AlarmManager alarmManager;
    /**
     * Zero means no alarm is armed. A positive value is the interval last scheduled by any
     * instance.
     */
    private static int lastIntervalMinutes = 0;

    public LocationAlarmManager(Context context, DeviceConfigurationProvider config) {
        this.context = context;
        // A null config falls back to the first configuration record from the content resolver.
        if (config == null) {
            this.configuration = DeviceConfigurationProvider.findFirst(this.context.getContentResolver());
        } else {
            this.configuration = config;
        }
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    }

    public LocationAlarmManager setIntervalMinutes(int minutes) {
        if (this.configuration.isLocationTrackingEnabled() && minutes > 0) {
            // start an alarm using the specified time interval in minutes
            if (minutes != lastIntervalMinutes) {
                cancelAlarm();
                startAlarm(minutes);
                lastIntervalMinutes = minutes;
            }
        } else {
            // cancel any existing alarm
            cancelAlarm();
            // Resetting to 0 lets a later enable re-arm the alarm even when the interval is the
            // same as before.
            lastIntervalMinutes = 0;
        }
        return this;
    }

    private LocationAlarmManager startAlarm(int minutes) {
        PendingIntent pendingIntent = createPendingIntent("com.caldabex.vipre.location_update_action");
        int thirtySeconds = 30000;
        // The first alarm fires 30 s from now and then repeats every minutes times 60 seconds. For
        // example, 15 minutes repeats every 900,000 ms.
        long firstTime = System.currentTimeMillis() + thirtySeconds;

        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                firstTime,
                TimeUnit.SECONDS.toMillis(minutes * 60),
                pendingIntent);

        return this;
    }

    private LocationAlarmManager cancelAlarm() {
        PendingIntent pendingIntent = createPendingIntent("com.caldabex.vipre.location_update_action");
        alarmManager.cancel(pendingIntent);
        return this;
    }

    /**
     * Start and cancel build the same intent, action and request code 0, so cancel matches the
     * PendingIntent of the armed alarm.
     */
    private PendingIntent createPendingIntent(String action) {
        Intent intent = new Intent(this.context, VipreAlarmReceiver.class);
        intent.setAction(action);
        int requestCode = 0;
        int flags = 0;
        return PendingIntent.getBroadcast(this.context, requestCode, intent, flags);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("LocationAlarmManager");
        sb.append("{_context=").append(context);
        sb.append(", _configuration=").append(configuration);
        sb.append('}');
        return sb.toString();
    }
}
