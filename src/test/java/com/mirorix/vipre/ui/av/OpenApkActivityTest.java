/*
 * Drives OpenApkActivity with ACTION_VIEW intents for an APK file written to external storage,
 * then checks what follows the scan. Depending on the file, the scan leads to one of three
 * outcomes: an alert naming the threat, a hand-off to the package installer with the same file
 * Uri, or an engine-failure dialog plus a definitions-update action. Each test first signs in a
 * ScanFixture and writes its files. It then builds the activity with Robolectric and waits on the
 * fixture's progress before asserting.
 */
package com.mirorix.vipre.ui.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.mirorix.vipre.scan.ScanFixture;

import com.mirorix.vipre.business.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** An APK opened with the app is scanned before it goes to the installer. */
@RunWith(RobolectricTestRunner.class)
public class OpenApkActivityTest {

    @Test
    public void openedApkWithMalwareIsHeldBack() throws Exception {
        ScanFixture f = new ScanFixture().signIn(false);
        // The file holds the fixture's TEST_VIRUS payload, so the dialog below is expected to name
        // Test.File.
        File apk = ScanFixture.write(new File(Environment.getExternalStorageDirectory(), "Download/game.apk"), ScanFixture.TEST_VIRUS);

        // Android hands the app only the file: APKs that it reads as files
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Resolution is checked both ways. A file: Uri with the APK MIME type reaches
        // OpenApkActivity, while the same type on a content: Uri resolves to nothing at all.
        assertEquals(OpenApkActivity.class.getName(), f.app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        assertNull(f.app.getPackageManager().resolveActivity(new Intent(view).setDataAndType(
                Uri.parse("content://downloads/game.apk"), view.getType()), 0));
        // setup() runs the creation lifecycle and nothing else in the test starts the scan, so the
        // scan must begin there.
        Robolectric.buildActivity(OpenApkActivity.class, view).setup();

        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 2, 1));
        assertTrue(f.progress(ScanFixture.SCAN_PROGRESS).contains(5));
        assertEquals("Threats found in this app: Test.File", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void openedCleanApkGoesToTheInstaller() throws Exception {
        ScanFixture f = new ScanFixture().signIn(false);
        File apk = ScanFixture.write(new File(Environment.getExternalStorageDirectory(), "Download/game.apk"), "clean");

        // This intent carries only the file Uri with no MIME type, unlike the malware test, and is
        // still expected to be scanned and forwarded.
        OpenApkActivity activity = Robolectric.buildActivity(OpenApkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(apk))).setup().get();

        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 2, 1));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        // The forwarded intent names the installer component explicitly and keeps the original
        // file Uri, and the activity finishes itself after the hand-off.
        assertEquals("com.android.packageinstaller.PackageInstallerActivity", installer.getComponent().getClassName());
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void engineThatFailsToStartAsksForAnUpdate() throws Exception {
        ScanFixture f = new ScanFixture().signIn(false);
        // A folder named like enginecore.<n>.tmp is built by hand with a core file whose
        // definitions are "not a signature line", and engine_locations points at it. VCore's
        // definition reader throws on any non-comment line that does not split into six semicolon
        // fields, so starting the engine fails.
        File saved = new File(f.app.getFilesDir(), "Definitions/enginecore.5.tmp");
        saved.mkdirs();
        Files.write(new File(saved, "VipreCore.apk").toPath(), ScanFixture.core(1, "not a signature line\n"));
        ScanFixture.write(new File(f.app.getFilesDir(), "engine_locations"), saved.getPath() + "\n");
        File apk = ScanFixture.write(new File(Environment.getExternalStorageDirectory(), "Download/game.apk"), "clean");

        Robolectric.buildActivity(OpenApkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(apk))).setup();

        // Only engine progress is awaited here. Scan progress must lack the value 1, and the
        // update-definitions action must have been recorded.
        assertTrue(f.await(ScanFixture.ENGINE_PROGRESS, 12, 2));
        assertFalse(f.progress(ScanFixture.SCAN_PROGRESS).contains(1));
        assertTrue(f.actions.contains("com.caldabex.vipre.action.UPDATE_DEFS"));
        // Index 1 is the second dialog shown; the failure message is expected there, not on the
        // first one.
        AlertDialog failed = (AlertDialog) ShadowAlertDialog.getShownDialogs().get(1);
        assertEquals(f.app.getString(R.string.vipre_engine_failed_msg), shadowOf(failed).getMessage().toString());
    }
}
