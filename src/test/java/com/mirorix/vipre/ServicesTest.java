package com.mirorix.vipre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.mirorix.vipre.job.FullScanJob;
import com.mirorix.vipre.job.HeartbeatJob;
import com.mirorix.vipre.provider.SubscriptionDataProvider;
import com.mirorix.vipre.tracking.AnalyticsTracker;
import com.mirorix.vipre.utils.DeviceUtil;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import standin.WebServiceStandIn;

/**
 * The application's services once started: the heartbeat job, premium services by licence,
 * location tracking by configuration, app events posted as activities.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private WebServiceStandIn webService;
    private ServerSocket pushServer;
    private VipreApplication app;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        webService = WebServiceStandIn.start();
        pushServer = Registered.pushServer();
        deviceId = Registered.register(webService);
        app = (VipreApplication) RuntimeEnvironment.getApplication();
        app.initialize();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the Deacon client before the push server closes; otherwise it would keep retrying
        // against a closed port.
        Registered.stopPush(pushServer);
        webService.stop();
    }

    /**
     * Reads a private boolean flag of the application by reflection; a missing or renamed field
     * fails the test with IllegalStateException instead of reading false.
     */
    private boolean started(String flag) {
        try {
            Field field = VipreApplication.class.getDeclaredField(flag);
            field.setAccessible(true);
            return field.getBoolean(app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void premiumServicesFollowTheLicence() throws Exception {
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(HeartbeatJob.class.getName(), jobs.getPendingJob(HeartbeatJob.jobId).getService().getClassName());
        Registered.push(app, "update_device", deviceId);
        // Without premium the flag must stay false for the whole 2 s window, so this await is
        // expected to time out.
        assertFalse(Registered.await(() -> started("premiumStarted"), 2));
        webService.setLicense(deviceId, "premium");
        Registered.push(app, "update_device", deviceId);
        assertTrue(Registered.await(() -> started("premiumStarted"), 10));
        webService.setLicense(deviceId, "free");
        Registered.push(app, "update_device", deviceId);
        assertTrue(Registered.await(() -> !started("premiumStarted"), 10));
    }

    /** Pushes update_device until the stored subscription is as the server's, then until the account type is. */
    private void assertAccount(boolean trial, String type) throws Exception {
        // The tracker singleton's custom variables; slot 3 holds an array whose second element is
        // the account type checked below.
        Field field = AnalyticsTracker.class.getDeclaredField("customVariables");
        field.setAccessible(true);
        Map<?, ?> variables = (Map<?, ?>) field.get(AnalyticsTracker.getInstance());
        Registered.push(app, "update_device", deviceId);
        assertTrue(Registered.await(() -> DeviceUtil.hasSubscription(app) == trial, 10));
        // Cleared so an account type recorded before the subscription changed cannot satisfy the
        // check; the second push must record it afresh.
        variables.clear();
        Registered.push(app, "update_device", deviceId);
        assertTrue(Registered.await(() -> variables.containsKey(3) && type.equals(((Object[]) variables.get(3))[1]), 10));
    }

    @Test
    public void accountTypeFollowsLicenceAndTrial() throws Exception {
        // Waits until the subscription row has been stored (id above 0) before comparing account
        // types.
        assertTrue(Registered.await(() -> SubscriptionDataProvider.loadLocal(app.getContentResolver()).getId() > 0, 10));
        assertAccount(false, "free");
        webService.setLicense(deviceId, "premium");
        webService.setTrial(deviceId, true);
        assertAccount(true, "trial");
        // During a trial the app must not use the device record; once the trial ends under a
        // premium licence it must.
        assertFalse(DeviceUtil.shouldUseDeviceRecord(app));
        webService.setTrial(deviceId, false);
        assertAccount(false, "premium");
        assertTrue(DeviceUtil.shouldUseDeviceRecord(app));
    }

    @Test
    public void configuredLocationTrackingPostsTheLocationOnItsAlarm() throws Exception {
        webService.record(deviceId, "configuration").put("location_tracking_enabled", true)
                .put("location_tracking_frequency", 15);
        Registered.push(app, "update_device_configuration", deviceId);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Picks the alarm whose PendingIntent carries the location update action, or null while
        // none is scheduled yet.
        Supplier<ShadowAlarmManager.ScheduledAlarm> tracking = () -> alarms.getScheduledAlarms().stream()
                .filter(a -> "com.caldabex.vipre.location_update_action".equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .findFirst().orElse(null);
        assertTrue(Registered.await(() -> tracking.get() != null, 10));
        // The frequency is in minutes: 15 becomes 15 × 60,000 = 900,000 ms between alarms.
        assertEquals(15 * 60_000, tracking.get().getIntervalMs());
        alarms.fireAlarm(tracking.get());
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Firing the alarm must lead to a GPS listener being registered; only then does the
        // simulated fix reach the app.
        assertTrue(Registered.await(() -> !locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 10));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        locations.simulateLocation(fix);
        assertTrue(Registered.await(() -> !webService.list(deviceId, "locations").isEmpty(), 10));
    }

    @Test
    public void scheduledScansFollowTheConfiguredFrequency() throws Exception {
        // Runs 7 days then 1 day, so the second pass shows the interval follows a change rather
        // than keeping its first value; 7 days is 604,800,000 ms.
        for (int days : new int[] {7, 1}) {
            webService.record(deviceId, "configuration").put("antivirus_scan_frequency_in_days", days);
            Registered.push(app, "update_device_configuration", deviceId);
            assertTrue("every " + days + " days", Registered.await(() -> FullScanJob.interval == TimeUnit.DAYS.toMillis(days), 10));
        }
    }

    @Test
    public void removedAppIsPostedAsAnActivity() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        assertTrue(Registered.await(() -> !webService.list(deviceId, "activities").isEmpty(), 10));
        JSONObject activity = webService.list(deviceId, "activities").get(0);
        assertEquals("app_event", activity.getString("category"));
        assertEquals("removed", activity.getJSONObject("details").getString("action"));
        assertEquals("com.example.game", activity.getJSONObject("details").getString("package_name"));
    }
}
