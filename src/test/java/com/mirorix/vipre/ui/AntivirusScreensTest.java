/*
 * Opens the antivirus settings screens through SettingsFixture and checks their summaries and the
 * ScanActivity intents their preferences start. It also checks the scan progress screen against a
 * full scan that ScanFixture plays out. For the preference screens ScanService is not run. Instead
 * the test takes the IS_SCAN_IN_PROGRESS requests the screen started and answers them through
 * their result receivers with the codes the service uses. Scan details rows are written straight
 * to the database to set up the last scan shown.
 */
package com.mirorix.vipre.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.scan.ScanFixture;
import com.mirorix.vipre.ui.av.AntivirusPreferences;
import com.mirorix.vipre.ui.av.ScanActivity;
import com.mirorix.vipre.ui.av.SecurityPreferencesHC;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AntivirusScreensTest {
    /**
     * The prefix of ScanActivity's extra keys; "ScanType" and "ScanId" are appended to it.
     */
    private static final String EXTRA = "com.mirorix.vipre.ui.av.ScanActivity.";

    @Test
    public void antivirusPreferencesSummariseTheLastScanAndStartScans() throws Exception {
        SettingsFixture f = new SettingsFixture(null);
        // The timestamp lies 3 × 86 400 000 ms plus 60 000 ms back, which the summary shows as
        // "Last scan 3 days ago".
        DatabaseHelper.getInstance(f.app).exists(ScanDetails.forScanId(7).setScanType(3)
                .setTimestamp(System.currentTimeMillis() - 3 * 86400000L - 60000));
        PreferenceActivity screen = f.open(AntivirusPreferences.class);
        // the screen asks ScanService whether a scan runs; the test answers as ScanService does when none runs (3)
        Intent lastScanAsked = shadowOf(f.app).getNextStartedService();
        // The screen starts two service requests, taken here in the order they were started; only
        // the second's action is checked, and both are answered below.
        Intent scanNowAsked = shadowOf(f.app).getNextStartedService();
        assertEquals("com.caldabex.vipre.action.IS_SCAN_IN_PROGRESS", scanNowAsked.getAction());
        receiver(lastScanAsked).send(3, null);
        receiver(scanNowAsked).send(3, null);
        // Idles the main looper so anything the answers posted there has run before the summaries
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Last scan 3 days ago", screen.findPreference("last_scan").getSummary());
        assertTrue(screen.findPreference("last_scan").isEnabled());

        SettingsFixture.click(screen, "full_scan_now");
        // Full scan starts ScanActivity with type 1, and quick scan with type 3.
        assertEquals(1, shadowOf(f.app).getNextStartedActivity().getIntExtra(EXTRA + "ScanType", 0));
        SettingsFixture.click(screen, "quick_scan_now");
        assertEquals(3, shadowOf(f.app).getNextStartedActivity().getIntExtra(EXTRA + "ScanType", 0));
        SettingsFixture.click(screen, "last_scan");
        Intent result = shadowOf(f.app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), result.getComponent().getClassName());
        // Last scan opens ScanActivity on the stored scan id 7.
        assertEquals(7, result.getLongExtra(EXTRA + "ScanId", 0));

        // a quick scan runs meanwhile
        Bundle running = new Bundle();
        running.putInt("com.caldabex.vipre.extra.scanType", 3);
        // Answering the same receiver again, with 2 and scan type 3, turns the screen to a quick
        // scan in progress.
        receiver(scanNowAsked).send(2, running);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Scan in progress", screen.findPreference("quick_scan_now").getSummary());
        assertFalse(screen.findPreference("full_scan_now").isEnabled());
    }

    @Test
    public void fullScanCountsAppsAndFilesAheadOfItsProgress() throws Exception {
        SettingsFixture f = new SettingsFixture(null);
        ScanFixture scan = new ScanFixture().signIn(false);
        scan.install("com.example.game", "clean");
        for (int i = 0; i < 5; i++) {
            ScanFixture.write(new File(Environment.getExternalStorageDirectory(), "file" + i + ".txt"), "clean");
        }
        SettingsFixture.click(f.open(AntivirusPreferences.class), "full_scan_now");
        // The activity is built from the intent the click started, so it carries scan type 1.
        ScanActivity screen = Robolectric.buildActivity(ScanActivity.class, shadowOf(f.app).getNextStartedActivity()).setup().get();

        assertTrue(scan.await(ScanFixture.SCAN_PROGRESS, 2, 1));
        // The progress bar's maximum is 7 for this setup of one installed app and five storage
        // files.
        assertEquals(7, ((ProgressBar) screen.findViewById(R.id.scan_progress)).getMax());
        for (Intent progress : shadowOf(f.app).getBroadcastIntents()) {
            // A broadcast's current count must never exceed its maximum count; 7 stands in when a
            // broadcast carries no maximum.
            assertTrue(progress.getLongExtra("com.caldabex.vipre.extra.currentCount", 0)
                    <= progress.getLongExtra("com.caldabex.vipre.extra.maxCount", 7));
        }
    }

    private static ResultReceiver receiver(Intent asked) {
        // The result receiver travels as a parcelable extra of the started request.
        return asked.getParcelableExtra("com.caldabex.vipre.extra.resultReceiver");
    }

    @Test
    public void lastScanResultShowsTheLatestScan() throws Exception {
        SettingsFixture f = new SettingsFixture(null);
        DatabaseHelper.getInstance(f.app).exists(ScanDetails.forScanId(7).setScanType(3).setPackagesScanned(12)
                .setTimestamp(System.currentTimeMillis()));
        PreferenceActivity headers = f.open(SecurityPreferencesHC.class);
        // Clicks the header at position 1 and idles so the click's posted work runs before the
        // view is looked up.
        headers.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The stored 12 packages scanned show as "12 apps scanned".
        assertEquals("12 apps scanned", ((TextView) headers.findViewById(R.id.scanned_details)).getText().toString());
        // nothing was found, so the notification may go
        assertEquals("com.caldabex.vipre.CLEAR_NOTIFICATION_LOCK", shadowOf(f.app).getBroadcastIntents().get(0).getAction());
    }
}
