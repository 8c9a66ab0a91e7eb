package com.mirorix.vipre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.mirorix.vipre.ui.update.UpdateActivity;
import com.mirorix.vipre.utils.AppUpdateService;
import com.mirorix.vipre.utils.UpdateChecker;
import com.mirorix.vipre.utils.UpdateException;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.WebServiceStandIn;

/** App update: the manifest at B/update, announced only when newer, downloaded only when its SHA-1 matches. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private static final byte[] APK = "new apk".getBytes(StandardCharsets.UTF_8);
    private final VipreApplication app = (VipreApplication) RuntimeEnvironment.getApplication();
    private WebServiceStandIn webService;
    private HttpServer files;

    @Before
    public void setUp() throws Exception {
        webService = WebServiceStandIn.start();
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request to this path gets the same bytes, so any download always yields APK.
        files.createContext("/vipre.apk", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            exchange.getResponseBody().write(APK);
            exchange.close();
        });
        files.start();
    }

    @After
    public void tearDown() {
        files.stop(0);
        webService.stop();
    }

    /**
     * The URL carries the port chosen at start, so manifest works only after setUp; size is the
     * true length of APK.
     */
    private JSONObject manifest(String version, String sha1) throws Exception {
        return new JSONObject().put("version", version).put("released_at", "2024-01-01").put("size", APK.length)
                .put("url", "http://127.0.0.1:" + files.getAddress().getPort() + "/vipre.apk").put("sha1", sha1);
    }

    /**
     * Hex-encodes the digest, two lowercase digits per byte; for example, byte 0x0a becomes "0a".
     */
    private static String sha1(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void newerVersionIsAnnounced() throws Exception {
        // The push server is stopped in finally, so a failed assertion cannot leave it running for
        // later tests.
        ServerSocket pushServer = Registered.pushServer();
        try {
            Registered.register(webService);
            app.initialize();
            webService.setUpdate(manifest("1.0.1", sha1(APK)));
            app.checkForAppUpdate();
            Intent check;
            // Started services are taken from the queue until the AppUpdateService intent comes
            // up, since the app may start others first; if the queue runs dry, the null intent
            // ends the test with an exception.
            do {
                check = shadowOf(app).getNextStartedService();
            } while (!check.getComponent().getClassName().equals(AppUpdateService.class.getName()));
            // Robolectric does not run started services on its own, so the service is built from
            // the captured intent and given one start command.
            Robolectric.buildService(AppUpdateService.class, check).create().startCommand(0, 1);
            // The flag may be set later, so the test polls for up to 10 seconds instead of
            // asserting at once.
            assertTrue(Registered.await(() -> PreferenceManager.getDefaultSharedPreferences(app)
                    .getBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", false), 10));
            assertTrue(shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> "com.caldabex.vipre.NOTIFY_APP_UPDATE_AVAILABLE".equals(i.getAction())));
        } finally {
            Registered.stopPush(pushServer);
        }
    }

    @Test
    public void acceptedUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        Registered.register(webService);
        webService.setUpdate(manifest("1.0.1", sha1(APK)));
        // A new Host resets static state and binds the real service instances that UpdateActivity
        // talks to.
        Host host = new Host(app);
        host.start(new Intent(app, UpdateActivity.class));
        // Checks the exact class, so a ProgressDialog, which is an AlertDialog subclass, does not
        // count.
        assertTrue(host.await(() -> ShadowDialog.getLatestDialog().getClass() == AlertDialog.class, 10));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Peeking leaves the intent queued, so the next line still receives it.
        assertTrue(host.await(() -> shadowOf(app).peekNextStartedActivity() != null, 10));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The apk is handed to the installer through a content URI of the app's provider, not a
        // file path.
        assertEquals("content://com.mirorix.vipre.business.provider/updates/vipre.apk", install.getData().toString());
    }

    @Test
    public void onlyANewerVersionCountsAndAWrongChecksumIsRefused() throws Exception {
        Registered.register(webService);
        UpdateChecker checker = new UpdateChecker(app);
        // Equal and lower versions both make fetchManifest return null, so only a strictly newer
        // version counts.
        for (String notNewer : new String[] {"1.0.0", "0.9.9"}) {
            webService.setUpdate(manifest(notNewer, sha1(APK)));
            assertNull(checker.fetchManifest());
        }
        // The manifest advertises a newer version but the SHA-1 of other bytes, so the downloaded
        // apk must be refused with UpdateException.
        webService.setUpdate(manifest("1.1.0", sha1("other".getBytes(StandardCharsets.UTF_8))));
        try {
            checker.downloadApk(checker.fetchManifest());
            fail("checksum mismatch accepted");
        } catch (UpdateException expected) {
            // rejected
        }
    }
}
