/*
 * Checks VipreAlarmReceiver with a ScanFixture. The definitions-update alarm runs an update
 * against a local definitions server, the final engine progress type sets how far ahead the next
 * update alarm is, and the daily scan alarm lands on the configured hour. alarmAt finds a
 * scheduled alarm in the alarm manager shadow by the action of its saved intent, and
 * minutesToUpdate turns the update alarm's trigger time into whole minutes from now.
 */
package com.mirorix.vipre.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.scan.ScanFixture;
import com.sun.net.httpserver.HttpServer;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Definition updates and scans started by alarms, and how the outcome sets the next one. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The time of the alarm of the action, or 0. */
    private long alarmAt(String action) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm.triggerAtTime;
            }
        }
        return 0;
    }

    private long minutesToUpdate() {
        // Rounding absorbs the time the test itself takes. With no update alarm, alarmAt gives 0
        // and the result is a large negative number.
        return Math.round((alarmAt("com.caldabex.vipre.update_defs") - System.currentTimeMillis()) / 60000.0);
    }

    @Test
    public void definitionsAlarmUpdatesAndWaitsTwelveHoursWhenCurrent() throws Exception {
        ScanFixture f = new ScanFixture().signIn(false);
        HttpServer server = f.startSpurs();
        try {
            // Serves core version 1 with no added definition lines, so the update finds the
            // definitions current.
            f.serveCore("1", ScanFixture.core(1, ""));

            new VipreAlarmReceiver().onReceive(app, new Intent("com.caldabex.vipre.update_defs"));

            assertTrue(f.await(ScanFixture.ENGINE_PROGRESS, 15, 1));
            // Progress 15 and then 13 are awaited before the alarm is read; 15 is the outcome that
            // sets the next update 12 hours out.
            assertTrue(f.await(ScanFixture.ENGINE_PROGRESS, 13, 1));
            assertEquals(12 * 60, minutesToUpdate());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void engineOutcomeSetsTheNextUpdate() {
        VipreAlarmReceiver receiver = new VipreAlarmReceiver();
        // Each pair is a final progress type and the minutes to the next update it must set: 12
        // and 17 give 5 minutes, 16 and 18 give an hour, and 15 gives 12 hours.
        int[][] cases = {{12, 5}, {16, 60}, {17, 5}, {18, 60}, {15, 12 * 60}};
        for (int[] c : cases) {
            // The receiver is registered again for each case because handling an outcome sets
            // engineProgressReceiver to null, as checked below.
            receiver.registerEngineProgressReceiver(app);
            for (int type : new int[] {11, c[0]}) {
                app.sendBroadcast(new Intent(ScanFixture.ENGINE_PROGRESS).putExtra("com.caldabex.vipre.extra.progressType", type));
                // Idling the main looper delivers each broadcast before the next one is sent.
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("progress " + c[0], c[1], minutesToUpdate());
            assertNull(receiver.engineProgressReceiver);
        }
    }

    @Test
    public void dailyScanAlarmIsSetForTheScanHour() throws Exception {
        new ScanFixture();
        ContentValues config = new ContentValues();
        config.put("antivirus_enabled", true);
        config.put("antivirus_scan_hour", 2);
        config.put("antivirus_scan_frequency_in_days", 1);
        app.getContentResolver().insert(DeviceConfigurationProvider.localContentUri, config);

        // With scan hour 2 and a one-day frequency, the alarm is expected tomorrow at exactly
        // 02:00:00; only the day of the month is compared.
        VipreAlarmReceiver.scheduleDailyScan(app);

        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarmAt("com.caldabex.vipre.scan_action"));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(tomorrow.get(Calendar.DATE), at.get(Calendar.DATE));
        assertEquals(2, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE) + at.get(Calendar.SECOND));
    }
}
