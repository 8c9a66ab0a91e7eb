/*
 * Feeds storage events straight into a RecursiveFileObserver wired to a DelayedScanListener, as
 * the app sets it up, and checks which events lead to scans. Each event is reported on the test
 * thread with the interrupt flag set, so the listener's wait ends at once, and started scans are
 * then awaited through ScanFixture's progress records.
 */
package com.mirorix.vipre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.FileObserver;

import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.scan.ScanFixture;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On-access scanning: APKs written to storage are scanned one after another. */
@RunWith(RobolectricTestRunner.class)
public class OnAccessScanTest {
    private final String root = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** The storage observer as the app builds it (VipreApplication.startApplicationServices). */
    private RecursiveFileObserver observer(ScanFixture f) {
        RecursiveFileObserver observer = new RecursiveFileObserver(root, FileObserver.MOVED_TO | FileObserver.CLOSE_WRITE);
        observer.addListener(new DelayedScanListener((VipreApplication) f.app));
        return observer;
    }

    /** Reports the event; the listener's 10 s wait is cut short by an interrupt. */
    private static void event(RecursiveFileObserver observer, int event, File file) {
        // Setting the flag first makes the listener's wait end at once rather than block the test.
        Thread.currentThread().interrupt();
        observer.onEvent(event, file.getPath());
        // Clears the flag again; left set, it would disturb the next blocking call on this thread.
        Thread.interrupted();
    }

    @Test
    public void writtenApksAreScannedInTurn() throws Exception {
        ScanFixture f = new ScanFixture();
        ((VipreApplication) f.app).initialize();
        f.signIn(true);
        RecursiveFileObserver observer = observer(f);

        // A non-APK file must start no service, which is checked before any APK is written.
        event(observer, FileObserver.CLOSE_WRITE, ScanFixture.write(new File(root, "Download/notes.txt"), ScanFixture.TEST_VIRUS));
        assertNull(shadowOf(f.app).peekNextStartedService());
        // A finished write and a move into place must each lead to a scan.
        event(observer, FileObserver.CLOSE_WRITE, ScanFixture.write(new File(root, "Download/one.apk"), ScanFixture.TEST_VIRUS));
        event(observer, FileObserver.MOVED_TO, ScanFixture.write(new File(root, "Download/two.apk"), ScanFixture.TEST_VIRUS));

        // Two scans must report progress; both the latest scan record and the progress list show
        // scan type 5, the latter exactly twice, once per APK.
        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 2, 2));
        assertEquals(5, ScanDetails.getLatest(f.app).getScanType());
        assertEquals(2, Collections.frequency(f.progress(ScanFixture.SCAN_PROGRESS), 5));
    }

    @Test
    public void notWithoutActiveScanning() throws Exception {
        // Signed in with false, so the same APK write must start no service.
        ScanFixture f = new ScanFixture().signIn(false);

        event(observer(f), FileObserver.CLOSE_WRITE, ScanFixture.write(new File(root, "Download/one.apk"), ScanFixture.TEST_VIRUS));

        assertNull(shadowOf(f.app).peekNextStartedService());
    }
}
