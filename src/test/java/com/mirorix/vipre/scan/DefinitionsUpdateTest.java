/*
 * Serves definition cores from the fixture's local definitions server and checks updates started
 * by the scheduled UpdateDefinitionJob, by the home screen's update menu item and by a direct
 * UPDATE_DEFS request. After a good update, the stored definitions version changes and the next
 * scan detects a signature that only the new core has. A core that fails to start leaves version 1
 * in place, and the old definitions keep detecting. A held server response shows that other
 * requests get a different reply while an update runs, and that the update then times out.
 */
package com.mirorix.vipre.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Environment;

import com.mirorix.vipre.Host;
import com.mirorix.vipre.Registered;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.job.UpdateDefinitionJob;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.ui.utils.ProtectionStatus;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Definition updates from the definitions server, as the scheduled job starts them. */
@RunWith(RobolectricTestRunner.class)
public class DefinitionsUpdateTest {
    private ScanFixture f;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        f = new ScanFixture().signIn(false);
        server = f.startSpurs();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String defsVersion() {
        return DeviceProvider.getFirst(f.app.getContentResolver()).getDefsVersion();
    }

    @Test
    public void scheduledUpdateLoadsNewerCoreAndScansWithIt() throws Exception {
        // Core 2 adds one definition line whose marker text only the new core detects.
        f.serveCore("2", ScanFixture.core(2, "9;Test.New;Test;High;text;NEW-THREAT-MARKER\n"));

        ScanFixture.runJob(UpdateDefinitionJob.class, UpdateDefinitionJob.jobId, null);

        assertTrue(f.await(ScanFixture.ENGINE_PROGRESS, 11, 2));
        // The engine progress types after the first two must be 14, 15 and 10, in that order.
        assertEquals(Arrays.asList(14, 15, 10), f.progress(ScanFixture.ENGINE_PROGRESS).subList(2, 5));
        // The first request to the definitions server must carry device=42; the full request is
        // the failure message.
        assertTrue(f.spursRequests.get(0), f.spursRequests.get(0).contains("&device=42"));
        assertEquals("2", defsVersion());
        JobScheduler jobs = (JobScheduler) f.app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A pending job afterwards shows the update job is scheduled again after running.
        assertNotNull(jobs.getPendingJob(UpdateDefinitionJob.jobId));
        assertScansWithTheNewCore();
    }

    @Test
    public void homesUpdateDefinitionsLoadsNewerCore() throws Exception {
        f.serveCore("2", ScanFixture.core(2, "9;Test.New;Test;High;text;NEW-THREAT-MARKER\n"));
        ProtectionStatus.markFirstRun(f.app);
        Activity home = Registered.launch(new Host(f.app), f.app);
        shadowOf(home).clickMenuItem(R.id.menu_main_updatedefs);

        assertTrue(f.await(ScanFixture.ENGINE_PROGRESS, 11, 2));
        assertEquals("2", defsVersion());
        assertScansWithTheNewCore();
    }

    /** The next scan finds a file that only the new core's definitions detect. */
    private void assertScansWithTheNewCore() throws Exception {
        File file = ScanFixture.write(new File(Environment.getExternalStorageDirectory(), "new.txt"), "NEW-THREAT-MARKER");
        // A second progress 13 is awaited before the scan is requested.
        assertTrue(f.await(ScanFixture.ENGINE_PROGRESS, 13, 2));
        assertEquals(1, f.ask(f.scanFile(5, file)));
        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 2, 1));
        assertEquals(Arrays.asList("1:new.txt:Test.New"), f.detections());
    }

    @Test
    public void aCoreThatFailsToStartIsDroppedForThePreviousOne() throws Exception {
        f.serveCore("2", ScanFixture.core(2, "not a signature line\n"));

        assertEquals(6, f.ask(f.action("UPDATE_DEFS")));

        assertTrue(f.await(ScanFixture.ENGINE_PROGRESS, 13, 2));
        // Progress 15 still appears although the new core fails; the full progress list is the
        // failure message.
        assertTrue(f.progress(ScanFixture.ENGINE_PROGRESS).toString(), f.progress(ScanFixture.ENGINE_PROGRESS).contains(15));
        // The version stays at 1, and the next scan still finds the test virus with the previous
        // definitions.
        assertEquals("1", defsVersion());
        File file = ScanFixture.write(new File(Environment.getExternalStorageDirectory(), "bad.txt"), ScanFixture.TEST_VIRUS);
        assertEquals(1, f.ask(f.scanFile(5, file)));
        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 2, 1));
        assertEquals(Arrays.asList("1:bad.txt:Test.File"), f.detections());
    }

    @Test
    public void whileUpdatingOthersWaitAndASlowServerTimesOut() throws Exception {
        f.serveCore("1", ScanFixture.core(1, ""));
        // f.hold keeps the definitions server from answering until it is counted down, so the
        // update stays in progress.
        f.hold = new CountDownLatch(1);

        // The updateDefsTimeout extra of 2 lets the held update time out.
        assertEquals(6, f.ask(f.action("UPDATE_DEFS").putExtra("com.caldabex.vipre.extra.updateDefsTimeout", 2)));
        // While the update runs, each of these requests, a second UPDATE_DEFS included, gets reply
        // 7.
        for (String action : new String[] {"SCAN", "CANCEL_SCAN", "IS_SCAN_IN_PROGRESS", "UPDATE_DEFS"}) {
            assertEquals(action, 7, f.ask(f.action(action)));
        }

        // Progress 18 arrives before the latch is released, and progress 15 must not have been
        // reported at all.
        assertTrue(f.await(ScanFixture.ENGINE_PROGRESS, 18, 1));
        f.hold.countDown();
        assertFalse(f.progress(ScanFixture.ENGINE_PROGRESS).contains(15));
    }
}
