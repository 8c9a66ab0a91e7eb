package com.mirorix.vipre.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.mirorix.vipre.Registered;
import com.mirorix.vipre.receiver.VipreAlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.WebServiceStandIn;

/** The heartbeat: DELETE D/heartbeat; a failed one is retried 300 s later. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTaskTest {

    @Test
    public void failedHeartbeatIsRetriedAfter300Seconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        WebServiceStandIn webService = WebServiceStandIn.start();
        try {
            String deviceId = Registered.register(webService);
            new HeartbeatTask(app).setRunInThread(false).execute();
            assertEquals("DELETE", webService.list(deviceId, "heartbeat").get(0).getString("method"));
            // The successful heartbeat leaves no alarm scheduled.
            assertNull(alarms.peekNextScheduledAlarm());
        } finally {
            webService.stop();
        }
        // start is taken just before the broadcast. The retry's trigger time minus start must then
        // be 300 000 ms, within 5000 ms either way.
        long start = System.currentTimeMillis();
        app.sendBroadcast(new Intent(app, VipreAlarmReceiver.class).setAction("com.caldabex.vipre.heartbeat"));
        assertTrue(Registered.await(() -> alarms.peekNextScheduledAlarm() != null, 10));
        ShadowAlarmManager.ScheduledAlarm retry = alarms.peekNextScheduledAlarm();
        assertEquals(300_000, retry.getTriggerAtMs() - start, 5000);
        // The retry alarm fires the same heartbeat action again.
        assertEquals("com.caldabex.vipre.heartbeat", shadowOf(retry.operation).getSavedIntent().getAction());
    }
}
