/*
 * Exercises the package, media and scan-report receivers with a ScanFixture, a local web service
 * and ShadowWorkQueue, whose work list the tests check for queued work. An install or mount leads
 * to a scan only when signIn's flag is true, while package events are posted to the web service
 * either way. events() waits until the first device on the web service holds at least n
 * activities, then reduces each one to its category and one detail field.
 */
package com.mirorix.vipre.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.scan.ScanFixture;
import com.mirorix.vipre.scan.ShadowWorkQueue;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.WebServiceStandIn;

/** The receivers that start scans and report them, registered at run time by the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWorkQueue.class)
public class ScanReceiversTest {
    private final File storage = Environment.getExternalStorageDirectory();
    private WebServiceStandIn webService;

    @Before
    public void setUp() throws Exception {
        webService = WebServiceStandIn.start();
    }

    @After
    public void tearDown() {
        webService.stop();
    }

    /** The events posted to the web service, as "category detail", once there are n. */
    private List<String> events(int n, String detail) throws Exception {
        List<JSONObject> posted = webService.list(webService.devices().get(0).getString("device_id"), "activities");
        // Waits at most 100 × 50 ms, about five seconds. After that it returns whatever the list
        // holds, so a short list fails the caller's assertion.
        for (int i = 0; i < 100 && posted.size() < n; i++) {
            Thread.sleep(50);
        }
        List<String> events = new ArrayList<String>();
        for (JSONObject event : posted) {
            // A missing detail becomes an empty string through optString, so the entry still reads
            // as the category followed by a space.
            events.add(event.getString("category") + " " + event.getJSONObject("details").optString(detail));
        }
        return events;
    }

    private static Intent packageIntent(String action) {
        // Both the install and the removal intents name com.example.bad, which the fixture
        // installs with the test virus.
        return new Intent(action, Uri.parse("package:com.example.bad"));
    }

    @Test
    public void installedPackageIsScannedReportedAndMarkedOnRemoval() throws Exception {
        ScanFixture f = new ScanFixture().signIn(webService, true);
        f.install("com.example.bad", ScanFixture.TEST_VIRUS);

        new ViprePackageActionReceiver(f.app).onReceive(f.app, packageIntent(Intent.ACTION_PACKAGE_ADDED));

        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 2, 1));
        // The latest scan record has type 4 for this install scan, and the one detection is the
        // package's apk.
        assertEquals(4, ScanDetails.getLatest(f.app).getScanType());
        assertEquals(Arrays.asList("0:com.example.bad.apk:Test.File"), f.detections());
        assertEquals(Arrays.asList("app_event installed"), events(1, "action"));

        new ViprePackageActionReceiver(f.app).onReceive(f.app, packageIntent(Intent.ACTION_PACKAGE_REMOVED));
        assertEquals(Arrays.asList("app_event installed", "app_event removed"), events(2, "action"));
        // Removal keeps the package row and sets its removed flag.
        Cursor rows = DatabaseHelper.getInstance(f.app).queryByPackageName("com.example.bad");
        assertTrue(rows.moveToFirst());
        assertTrue(Package.populateFromCursor(rows).isRemoved());
    }

    @Test
    public void mountedMediaIsScannedFiveMinutesAfterBootEachTime() throws Exception {
        ScanFixture f = new ScanFixture().signIn(true);
        ScanFixture.write(new File(storage, "bad.txt"), ScanFixture.TEST_VIRUS);
        VipreMediaActionReciever receiver = new VipreMediaActionReciever(f.app);
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + storage));

        receiver.onReceive(f.app, mounted);
        // The pause gives any work started at once time to appear; the queue must still be empty
        // before the clock moves.
        Thread.sleep(300);
        assertTrue(ShadowWorkQueue.work.isEmpty());
        // Moving the main looper's clock on five minutes runs the delayed media scan, which
        // records type 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));

        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 2, 1));
        assertEquals(2, ScanDetails.getLatest(f.app).getScanType());
        assertEquals(Arrays.asList("1:bad.txt:Test.File"), f.detections());
        // mounted again: the queued scan keeps the engine of the last one, which must start again
        receiver.onReceive(f.app, mounted);
        // The count argument rises to 2, so this waits for a second progress-2 broadcast, and the
        // detections are the same single hit as before.
        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 2, 2));
        assertEquals(Arrays.asList("1:bad.txt:Test.File"), f.detections());
    }

    @Test
    public void onlyActiveScanningScansInstallsAndMedia() throws Exception {
        ScanFixture f = new ScanFixture().signIn(webService, false);
        f.install("com.example.bad", ScanFixture.TEST_VIRUS);

        new ViprePackageActionReceiver(f.app).onReceive(f.app, packageIntent(Intent.ACTION_PACKAGE_ADDED));
        new VipreMediaActionReciever(f.app).onReceive(f.app, new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + storage)));

        assertEquals(Arrays.asList("app_event installed"), events(1, "action"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Even past the five-minute delay, no service has been started and no work queued, because
        // signIn's flag is false.
        assertEquals(null, shadowOf(f.app).getNextStartedService());
        assertTrue(ShadowWorkQueue.work.isEmpty());
    }

    @Test
    public void finishedScansAreReportedButCleanFileScansAreNot() throws Exception {
        ScanFixture f = new ScanFixture().signIn(webService, false);
        // The report receiver is registered here so that scan progress broadcasts reach it.
        f.app.registerReceiver(new ScanWebServiceReceiver(f.app), new IntentFilter(ScanFixture.SCAN_PROGRESS));
        File bad = ScanFixture.write(new File(storage, "bad.txt"), ScanFixture.TEST_VIRUS);

        // The clean file is scanned and awaited first, then the infected one.
        assertEquals(1, f.ask(f.scanFile(5, ScanFixture.write(new File(storage, "clean.txt"), "hello"))));
        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 2, 1));
        assertEquals(1, f.ask(f.scanFile(5, bad)));
        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 2, 2));

        // Only one activity is posted, for the infected file, with scan type file; its threats
        // list names Test.File.
        assertEquals(Arrays.asList("security_scan_event file"), events(1, "scan_type"));
        JSONObject threat = webService.list(webService.devices().get(0).getString("device_id"), "activities").get(0)
                .getJSONObject("details").getJSONArray("threats").getJSONObject(0);
        assertEquals("Test.File", threat.getString("name"));
    }
}
