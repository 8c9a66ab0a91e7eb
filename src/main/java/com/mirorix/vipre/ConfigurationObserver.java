/*
 * Applies a changed device configuration record across the app. In order, it reports the record,
 * reschedules location alarms, tracks device-admin changes, reschedules the periodic scan and
 * applies admin policies. Below Android O the daily scan goes through an alarm receiver. From O
 * on, a job is scheduled after the delay from millisUntilNextScan, which also sets the static
 * FullScanJob.interval.
 */
package com.mirorix.vipre;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.mirorix.vipre.job.FullScanJob;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.receiver.VipreAlarmReceiver;
import com.mirorix.vipre.receiver.VipreJobReceiver;
import com.mirorix.vipre.utils.ErrorReportHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ConfigurationObserver extends BaseObserver {

    public ConfigurationObserver(Context context, Handler handler) {
        super(context, handler, "com.mirorix.vipre.DeviceConfigurationObserver");
    }

    @Override
    public final void onChange(boolean selfChange) {
        log("onChange() - enter: selfChange=" + selfChange);
        final DeviceConfigurationProvider config = getConfigurationProvider();
        log("config: " + config.toJsonString());
        ErrorReportHelper.reportDeviceConfiguration(config);
        scheduleLocationUpdates(config);
        updateDeviceAdminState(config);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            VipreAlarmReceiver.scheduleDailyScan(getContext().getApplicationContext());
        }else {
            final long millis = millisUntilNextScan();
            VipreJobReceiver.scheduleScanJob(getContext().getApplicationContext(), millis);
        }
        DeviceAdmin.applyPolicies(getContext(), config);
        log("onChange() - exit");
    }

    /**
     * Returns the delay to the next scan boundary and sets FullScanJob.interval to match. A
     * frequency of exactly 7 days targets a Sunday midnight, and any other value targets the next
     * midnight. Example: at 22:30:00 the daily branch gives tomorrow 00:00 minus now, about
     * 5,400,000 ms.
     */
    private long millisUntilNextScan() {
        long millis;
        int daysPerWeek = 7;

        if (DeviceConfigurationProvider.findFirst(getContext().getContentResolver()).getAntivirusScanFrequencyInDays() == daysPerWeek) {
            FullScanJob.interval = TimeUnit.DAYS.toMillis(daysPerWeek);
            Calendar cal = Calendar.getInstance();
            // Setting DAY_OF_WEEK moves within the current calendar week, whose first day depends
            // on the default locale. Adding 7 days below then moves one week past that Sunday at
            // 00:00.
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.add(Calendar.DATE, daysPerWeek);
            millis = cal.getTimeInMillis() - new Date().getTime();
        } else {
            FullScanJob.interval = TimeUnit.DAYS.toMillis(1);
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // Resets the time of day to 00:00:00 on today's date. The add below turns it into
            // tomorrow's midnight.
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            cal.add(Calendar.DATE, 1);
            millis = cal.getTimeInMillis() - new Date().getTime();

        }
        return  millis;
    }

    private void scheduleLocationUpdates(DeviceConfigurationProvider config) {
        // A new manager is built on every change. It relies on its static last interval to leave
        // an unchanged alarm alone.
        LocationAlarmManager locationManager = new LocationAlarmManager(getContext(), config);
        locationManager.setIntervalMinutes(config.getLocationTrackingFrequency());
    }

    private final static String LAST_DEVICE_ADMIN_KEY = "com.mirorix.vipre.DeviceConfigurationObserver.DeviceAdmin";
    /**
     * Remembers the last seen device-admin flag in the default shared preferences. The first call
     * only stores the flag and sends no broadcast. Later calls broadcast a notify action only when
     * the flag differs from the stored one, writing the new value first so that an unchanged
     * repeat sends nothing.
     */
    private void updateDeviceAdminState(DeviceConfigurationProvider config) {
        log("deviceAdminNotification() - admin=" + config.isDeviceAdmin());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (!prefs.contains(LAST_DEVICE_ADMIN_KEY)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(LAST_DEVICE_ADMIN_KEY, config.isDeviceAdmin());
            editor.commit();
        } else {
            if (config.isDeviceAdmin() != prefs.getBoolean(LAST_DEVICE_ADMIN_KEY, false)) {
                // device admin changed
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(LAST_DEVICE_ADMIN_KEY, config.isDeviceAdmin());
                editor.commit();

                String action = (config.isDeviceAdmin())
                        ? "com.caldabex.vipre.NOTIFY_DEVICE_ADMIN"
                        : "com.caldabex.vipre.NOTIFY_NOT_DEVICE_ADMIN";
                Intent i = new Intent(action);
                getContext().sendBroadcast(i);
            }
        }
    }
}
