/*
 * Drives ScanService through ScanFixture the way the app does: through scheduled jobs, queued
 * work, and intents that carry a result receiver. It then checks the result codes, the progress
 * types broadcast, and what lands in the scan tables. Each test builds a fresh fixture, because
 * ScanService keeps its scanning, cancel and update flags in static fields that outlive a test.
 * Progress type 2 is what the tests await as a finished scan's end; a cancelled scan instead ends
 * with type 3. Result code 1 answers an accepted scan, 2 a request refused while a scan runs, 3 a
 * query or cancel with none running, 4 an accepted cancel, 5 a device not signed in, and 8 a scan
 * whose file is missing.
 */
package com.mirorix.vipre.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.PersistableBundle;

import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.job.APScanJob;
import com.mirorix.vipre.job.FullScanJob;
import com.mirorix.vipre.provider.ScanLogProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** ScanService's scans as the app starts them, and the result codes they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScanServiceTest {
    /**
     * Robolectric's external storage; each ScanFixture constructor marks it mounted before the
     * tests write to it.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    @Test
    public void scheduledFullScanRecordsInfectedAppAndFile() throws Exception {
        ScanFixture f = new ScanFixture().signIn(false);
        ScanFixture.write(new File(storage, "Download/bad.txt"), ScanFixture.TEST_VIRUS);
        ScanFixture.write(new File(storage, "clean.txt"), "hello");
        f.install("com.example.bad", ScanFixture.TEST_VIRUS);

        // The job gets no extras; whatever it starts is played out later by await, which runs
        // started services and queued work.
        ScanFixture.runJob(FullScanJob.class, FullScanJob.jobId, null);

        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 2, 1));
        // The first two progress types must be 7 then 1, in that order; subList throws if fewer
        // than two were broadcast.
        assertEquals(Arrays.asList(7, 1), f.progress(ScanFixture.SCAN_PROGRESS).subList(0, 2));
        assertTrue(f.progress(ScanFixture.SCAN_PROGRESS).contains(5));
        List<String> found = f.detections();
        // The format is "item type:file name:threat name". The installed app shows as item type 0
        // under its apk name, and the storage file as type 1.
        assertTrue(found.toString(), found.containsAll(Arrays.asList("0:com.example.bad.apk:Test.File", "1:bad.txt:Test.File")));
        ScanDetails details = ScanDetails.getLatest(f.app);
        assertEquals(1, details.getScanType());
        // Two files are scanned (bad.txt and clean.txt), and only bad.txt counts as file malware;
        // the installed app is counted under packages.
        assertEquals(2, details.getFilesScanned());
        assertEquals(1, details.getFileMalware());
        assertEquals(1, details.getPackagesMalware());
        // There is one scan-log row per scanned file or package, so clean items are logged too.
        assertEquals(details.getFilesScanned() + details.getPackagesScanned(),
                f.app.getContentResolver().query(ScanLogProvider.contentUri, null, null, null, null).getCount());
        JobScheduler jobs = (JobScheduler) f.app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // After the run, a job is pending again under the full scan job's id.
        assertNotNull(jobs.getPendingJob(FullScanJob.jobId));
    }

    @Test
    public void quickScanChecksAppsOnlyAndClearsCleanedOnes() throws Exception {
        ScanFixture f = new ScanFixture().signIn(false);
        ScanFixture.write(new File(storage, "bad.txt"), ScanFixture.TEST_VIRUS);
        f.install("com.example.bad", ScanFixture.TEST_VIRUS);

        // Scan type 3 is the quick scan, as the settings screen starts it.
        assertEquals(1, f.ask(f.scan(3)));
        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 2, 1));
        // Only the app is reported, even though bad.txt on storage holds the same test string.
        assertEquals(Arrays.asList("0:com.example.bad.apk:Test.File"), f.detections());
        assertEquals(1, Package.countActive(f.app));

        f.install("com.example.bad", "cleaned");
        assertEquals(1, f.ask(f.scan(3)));
        // times is 2 because progress counts every broadcast so far, including the first scan's
        // end.
        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 2, 2));
        // The rescan finds the reinstalled package clean, so no active detection is left.
        assertEquals(0, Package.countActive(f.app));
    }

    @Test
    public void whileAScanRunsOthersAreRefusedAndCancelEndsIt() throws Exception {
        ScanFixture f = new ScanFixture().signIn(false);
        List<Integer> during = new CopyOnWriteArrayList<Integer>();
        // This receiver runs when the full scan answers with its result code. Every request it
        // makes therefore meets a scan already in progress.
        f.start(f.scan(1).putExtra("com.caldabex.vipre.extra.resultReceiver", ScanFixture.onResult(code -> {
            // CANCEL_SCAN comes last, so the three requests before it still see the scan running.
            for (String action : new String[] {"IS_SCAN_IN_PROGRESS", "SCAN", "UPDATE_DEFS", "CANCEL_SCAN"}) {
                during.add(f.ask(f.action(action)));
            }
        })));

        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 3, 1));
        // The query, a second scan and a definitions update are each refused with 2, and the
        // cancel is accepted with 4.
        assertEquals(Arrays.asList(2, 2, 2, 4), during);
        assertTrue(f.progress(ScanFixture.SCAN_PROGRESS).contains(8));
        // The cancelled scan never sent the finished type 2.
        assertFalse(f.progress(ScanFixture.SCAN_PROGRESS).contains(2));
        assertTrue(ScanDetails.getLatest(f.app).isScanCanceled());
        // Once the cancelled scan has ended, both a query and another cancel answer 3.
        assertEquals(3, f.ask(f.action("IS_SCAN_IN_PROGRESS")));
        assertEquals(3, f.ask(f.action("CANCEL_SCAN")));
        // the next scan runs to its end
        assertEquals(1, f.ask(f.scanFile(5, ScanFixture.write(new File(storage, "bad.txt"), ScanFixture.TEST_VIRUS))));
        // times 1 is enough here, because the cancelled scan never broadcast type 2.
        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 2, 1));
    }

    @Test
    public void scansNeedASignedInDeviceAndTheirFile() throws Exception {
        ScanFixture f = new ScanFixture();
        // Without signIn there is no local user or device, so both a scan and a definitions update
        // get 5.
        assertEquals(5, f.ask(f.scan(1)));
        assertEquals(5, f.ask(f.action("UPDATE_DEFS")));
        f.signIn(false);
        // Type 4 gets 8 both with a path that was never written and with no path at all.
        assertEquals(8, f.ask(f.scanFile(4, new File(storage, "gone.apk"))));
        assertEquals(8, f.ask(f.scan(4)));
    }

    /**
     * ShadowWorkQueue keeps the work the job enqueues, which Robolectric's JobScheduler would
     * drop; await then hands that work to ScanService.onHandleWork.
     */
    @Test
    @Config(shadows = ShadowWorkQueue.class)
    public void queuedApkScanJobScansItsPath() throws Exception {
        ScanFixture f = new ScanFixture().signIn(false);
        PersistableBundle extras = new PersistableBundle();
        // The job reads the "type" and "path" keys, and type 5 is recorded as the scan's type.
        extras.putInt("type", 5);
        extras.putString("path", ScanFixture.write(new File(f.app.getCacheDir(), "game.apk"), ScanFixture.TEST_VIRUS).getPath());

        ScanFixture.runJob(APScanJob.class, APScanJob.jobId, extras);

        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 2, 1));
        assertEquals(5, ScanDetails.getLatest(f.app).getScanType());
        // The apk in the cache directory is reported as item type 1, a file, not as an installed
        // app.
        assertEquals(Arrays.asList("1:game.apk:Test.File"), f.detections());
    }

    @Test
    public void scanLogIsExported() throws Exception {
        ScanFixture f = new ScanFixture().signIn(false);
        assertEquals(1, f.ask(f.scanFile(5, ScanFixture.write(new File(storage, "bad.txt"), ScanFixture.TEST_VIRUS))));
        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 2, 1));

        // DUMP_SCANLOG is started without a result receiver, so its end is seen only through the
        // toast it shows.
        f.start(f.action("DUMP_SCANLOG"));

        // Polls for up to 5 s (100 × 50 ms), idling the main looper so a toast posted there can
        // appear.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File csv = new File(storage, "VIPRE_Scanlog.csv");
        assertTrue(ShadowToast.getTextOfLatestToast().contains(csv.getPath()));
        List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        // The file holds a header line plus one row, for the one file scanned.
        assertEquals(2, lines.size());
        assertTrue(lines.get(1), lines.get(1).matches("\\d+,.*,.*bad\\.txt,1,Test\\.File,1,Test,Low"));
    }
}
