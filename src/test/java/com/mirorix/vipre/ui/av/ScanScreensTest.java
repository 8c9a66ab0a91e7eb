/*
 * Runs ScanActivity and ScanMalwareActivity over a ScanFixture, using an installed package or a
 * downloaded file that carries the TEST_VIRUS payload. The details list is reached two ways: from
 * the scan screen's threats button, which passes a scan-id extra, or from the LAST_SCAN action.
 * The item helper asserts that the list has exactly one row and returns that row's text. The
 * deletion test follows a row click through to the delete button, then checks the file, the
 * header, the list count and the broadcast.
 */
package com.mirorix.vipre.ui.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirorix.vipre.Host;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.scan.ScanFixture;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The scan screen runs a scan and shows it; the malware details list the threats and delete them. */
@RunWith(RobolectricTestRunner.class)
public class ScanScreensTest {

    @Test
    public void quickScanShowsProgressThenTheThreatWhichOpensTheDetails() throws Exception {
        ScanFixture f = new ScanFixture().signIn(false);
        f.install("com.example.game", ScanFixture.TEST_VIRUS);
        // The package is installed into the fixture before the activity is built, so it exists
        // when setup starts the scan of type 3.
        Intent intent = new Intent(f.app, ScanActivity.class).putExtra(ScanActivity.EXTRA_SCAN_TYPE, 3);

        ScanActivity screen = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();

        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 2, 1));
        ProgressBar progress = (ProgressBar) screen.findViewById(R.id.scan_progress);
        // Once done, the bar's max and progress both read 2 and it is GONE. The summary is read
        // from every text in the window and matched as substrings.
        assertEquals(2, progress.getMax());
        assertEquals(2, progress.getProgress());
        assertEquals(View.GONE, progress.getVisibility());
        String shown = Host.texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Scan complete") && shown.contains("1 threat found in apps"));

        // The threats button starts ScanMalwareActivity with the latest scan's id under a key
        // built from the class name plus ".ScanId". The details screen is then built from that
        // very intent.
        screen.findViewById(R.id.scan_threats_found_button).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScanDetails.getLatest(f.app).getScanId(), opened.getLongExtra(ScanMalwareActivity.class.getName() + ".ScanId", 0));
        Activity details = Robolectric.buildActivity(ScanMalwareActivity.class, opened).setup().get();
        assertEquals("com.example.game (Test.File)", item(details));
    }

    @Test
    public void malwareDetailsListTheThreatAndDeleteIt() throws Exception {
        ScanFixture f = new ScanFixture().signIn(false);
        File file = ScanFixture.write(new File(Environment.getExternalStorageDirectory(), "Download/game.apk"), ScanFixture.TEST_VIRUS);
        // The file is scanned straight through the fixture with no screen. Both entry points below
        // must then show its threat, named by file name rather than package.
        f.start(f.scanFile(5, file));
        assertTrue(f.await(ScanFixture.SCAN_PROGRESS, 2, 1));

        // as the notification opens it: all active threats
        Intent lastScan = new Intent(f.app, ScanMalwareActivity.class).setAction("com.mirorix.vipre.intent.action.LAST_SCAN");
        assertEquals("game.apk (Test.File)", item(Robolectric.buildActivity(ScanMalwareActivity.class, lastScan).setup().get()));
        // as the scan screen opens it: the scan's threats
        Intent intent = new Intent(f.app, ScanMalwareActivity.class);
        ScanMalwareActivity.putScanId(intent, ScanDetails.getLatest(f.app).getScanId());
        Activity screen = Robolectric.buildActivity(ScanMalwareActivity.class, intent).setup().get();
        assertEquals("game.apk (Test.File)", item(screen));
        // Clicking the row shows the threat's details, confirmed by the full file path appearing.
        // The main looper is idled after each click so posted UI work runs before the asserts.
        shadowOf((ListView) screen.findViewById(android.R.id.list)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Host.texts(screen.getWindow().getDecorView()).contains(file.getPath()));
        // Delete must remove the file from disk, empty the list, change the header text and
        // broadcast the malware-deleted action.
        screen.findViewById(R.id.delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        assertEquals("All threats removed", ((TextView) screen.findViewById(R.id.header_text)).getText().toString());
        assertEquals(0, ((ListView) screen.findViewById(android.R.id.list)).getCount());
        assertTrue(shadowOf(f.app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.caldabex.vipre.MALWARE_DELETED".equals(i.getAction())));
    }

    /**
     * Fails unless the list holds exactly one row, then returns that row's toString. The tests
     * expect that text as a name followed by the threat name in parentheses.
     */
    private static String item(Activity screen) {
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        return list.getAdapter().getItem(0).toString();
    }
}
