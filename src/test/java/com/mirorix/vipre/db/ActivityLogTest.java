/*
 * Registers the app with a local web service, writes one small file to the app's files directory
 * and starts ScanService directly with a scan intent naming that file. It then polls the local
 * database until exactly one Activity row appears whose log type is the localized completed-scan
 * text, and it stops the web service whether or not the test passes.
 */
package com.mirorix.vipre.db;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.mirorix.vipre.Registered;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.scan.ScanService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebServiceStandIn;

/** The activity log: a scan leaves its event row, marked completed when the scan ends. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLogTest {

    @Test
    public void singleFileScanIsLoggedAsCompleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebServiceStandIn webService = WebServiceStandIn.start();
        try {
            Registered.register(webService);
            File file = new File(app.getFilesDir(), "note.txt");
            Files.write(file.toPath(), "hello".getBytes("UTF-8"));
            // The intent carries scan type 5 and the path of the written file as the single file
            // to scan.
            Intent scan = new Intent(app, ScanService.class).setAction("com.caldabex.vipre.action.SCAN")
                    .putExtra("com.caldabex.vipre.extra.scanType", 5)
                    .putExtra("com.caldabex.vipre.extra.singlePackageFullFilename", file.getPath());
            Robolectric.buildService(ScanService.class, scan).create().startCommand(0, 1);
            String completed = app.getString(R.string.event_vipre_scan_completed);
            // Requiring exactly one row also fails the test if the completed event is logged twice
            // for the one scan.
            assertTrue(Registered.await(() -> {
                try (Cursor c = DatabaseHelper.getInstance(app).getDatabase().rawQuery(
                        "SELECT _id FROM logevent WHERE category = 'Activity' AND log_type = ?", new String[] {completed})) {
                    return c.getCount() == 1;
                }
            }, 20));
        } finally {
            // This runs in finally so that a failed assertion does not leave the web service
            // running for later tests.
            webService.stop();
        }
    }
}
