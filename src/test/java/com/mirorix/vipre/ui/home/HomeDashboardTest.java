/*
 * Launches the home screen as a registered user against a WebServiceStandIn that is started once
 * for the whole class. The tests check the flippy dashboard's side A and side B in the no-threat
 * and stored-threat states, the server-driven ticker, and the menu's quick scan and update check.
 * setUp stores a registered user, marks the device password as sufficient and creates a Host. Each
 * test then launches through Registered.launch and reads views by id. The helpers find the
 * dashboard fragment by its "dashboard" tag, the id of the flipper's current view, and a
 * TextView's text.
 */
package com.mirorix.vipre.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mirorix.vipre.Host;
import com.mirorix.vipre.LaunchApp;
import com.mirorix.vipre.Registered;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.ui.update.UpdateActivity;
import com.mirorix.vipre.ui.utils.ProtectionStatus;
import com.mirorix.vipre.utils.ErrorReportHelper;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.WebServiceStandIn;

/** Home from the launcher once registered: banner, flippy dashboard and its two states. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class HomeDashboardTest {
    private static WebServiceStandIn webService;
    private Application app;
    private Host host;
    /**
     * The stored user's JSON, read for its group id, access token and device id in the assertions.
     */
    private JSONObject user;

    @BeforeClass
    public static void startWebService() throws Exception {
        webService = WebServiceStandIn.start();
    }

    @AfterClass
    public static void stopWebService() {
        webService.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        user = Registered.store(app, webService);
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActivePasswordSufficient(true);
        host = new Host(app);
    }

    @Test
    public void noThreatsShowsSecuredWithScanDateAndTheServersBanner() throws Exception {
        // Ticker fields are set on every device record before launch, so the banner text and
        // action come from the server's data.
        for (JSONObject device : webService.devices()) {
            device.put("show_ticker", true).put("ticker_message", "Go premium for call blocking")
                    .put("ticker_action_text", "Upgrade").put("ticker_url", "http://127.0.0.1:8089/upgrade");
        }
        HomeFragmentActivity home = (HomeFragmentActivity) Registered.launch(host, app);
        FlippyDashboardFragment dashboard = dashboard(home);
        // The error reporter's user and device details must both contain the user's group id as a
        // JSON fragment, e.g. "group_id":"<id>".
        String group = "\"group_id\":\"" + user.getString("group_id") + "\"";
        assertTrue(ErrorReportHelper.getErrorReporter().getCustomData("user_detail").contains(group));
        assertTrue(ErrorReportHelper.getErrorReporter().getCustomData("device_detail").contains(group));
        // the first run's quick scan ends and the dashboard turns to side B; a tap turns it back
        assertTrue(host.await(() -> current(dashboard) == R.id.side_b_fragment_container, 30));
        String sideB = Host.texts(home.findViewById(R.id.side_b_fragment_container));
        // Once the scan has ended, side B must not contain the attention-scan string.
        assertFalse(sideB, sideB.contains(app.getString(R.string.attention_scan_item)));
        dashboard.dashboardFlipper.performClick();
        assertEquals(R.id.side_a_fragment_container, current(dashboard));
        assertEquals("Secured", text(home, R.id.text_title));
        assertEquals(View.VISIBLE, home.findViewById(R.id.secured_icon).getVisibility());
        // Only non-emptiness of the scan date is checked, because its text depends on when the
        // scan ran.
        assertTrue(text(home, R.id.scandate_details).length() > 0);
        // The ticker is awaited on its own, because it may appear after the dashboard has flipped.
        assertTrue(host.await(() -> home.findViewById(R.id.ticker_message).isShown(), 10));
        assertEquals("Go premium for call blocking", text(home, R.id.ticker_message));
        // The image is shaped by the native graphics mode and the fixed screen qualifiers on the
        // class.
        LaunchApp.screenshot(home, new File("target/screenshots/home.png"));
        home.findViewById(R.id.ticker_action).performClick();
        // The ticker action opens the server's URL with the access token and device id appended as
        // query parameters, so the expected string is built from the stored user.
        assertEquals("http://127.0.0.1:8089/upgrade?access_token=" + user.getString("access_token") + "&device_id="
                + user.getString("device_id"), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void storedThreatShowsThreatsFoundAndListsIt() throws Exception {
        // Unlike the first test, first run is marked before launch, and the dashboard is expected
        // to stay on side A.
        ProtectionStatus.markFirstRun(app);
        // One package row carrying threat Trojan.Dialer is inserted straight into the database, so
        // home reads a threat without any scan running.
        new Package("com.example.dialer", "Free Dialer", "1/2/26 10:00 AM", 1, 0, "/data/app/dialer.apk",
                "Trojan.Dialer", "high", "trojan", 7).insert2(DatabaseHelper.getInstance(app).getDatabase());
        HomeFragmentActivity home = (HomeFragmentActivity) Registered.launch(host, app);
        FlippyDashboardFragment dashboard = dashboard(home);
        assertEquals(R.id.side_a_fragment_container, current(dashboard));
        assertEquals("Threats found", text(home, R.id.text_title));
        assertEquals(View.VISIBLE, home.findViewById(R.id.threats_icon).getVisibility());
        dashboard.dashboardFlipper.performClick();
        // A short idle lets the flip and side B's list lay out before the list's first child is
        // read.
        host.idle(Duration.ofMillis(100));
        // Side B's container holds the list as its first child. The first row's name view shows
        // the app label, not the package name.
        ListView list = (ListView) ((ViewGroup) home.findViewById(R.id.side_b_fragment_container)).getChildAt(0);
        assertEquals("Free Dialer", ((TextView) list.getChildAt(0).findViewById(R.id.text_item_name)).getText().toString());
    }

    @Test
    public void menuItemsStartAQuickScanAndFindAnAppUpdate() throws Exception {
        ProtectionStatus.markFirstRun(app);
        HomeFragmentActivity home = (HomeFragmentActivity) Registered.launch(host, app);
        shadowOf(home).clickMenuItem(R.id.actionbar_action_quickscan);
        // The quick-scan menu item is confirmed by the latest stored scan having type 3.
        assertTrue(host.await(() -> ScanDetails.getLatest(app) != null, 10));
        assertEquals(3, ScanDetails.getLatest(app).getScanType());

        // The ticker must be hidden before the update check, so its showing afterwards can only
        // come from that check.
        assertFalse(home.findViewById(R.id.ticker_message).isShown());
        // The server now offers a newer version. After the update-check menu item, the ticker
        // shows the update message and its action opens UpdateActivity.
        webService.setUpdate(new JSONObject().put("version", "9.0.0").put("url", "http://127.0.0.1:8089/app.apk")
                .put("released_at", "2030-01-01T00:00:00Z").put("sha1", "0").put("size", 1));
        shadowOf(home).clickMenuItem(R.id.menu_main_update_check);
        assertTrue(host.await(() -> home.findViewById(R.id.ticker_message).isShown(), 10));
        assertEquals(app.getString(R.string.update_message_text), text(home, R.id.ticker_message));
        home.findViewById(R.id.ticker_action).performClick();
        assertEquals(UpdateActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }

    private static FlippyDashboardFragment dashboard(HomeFragmentActivity home) {
        return (FlippyDashboardFragment) home.getSupportFragmentManager().findFragmentByTag("dashboard");
    }

    /**
     * Returns the view id of the flipper's current child, which the tests compare against the side
     * A and side B container ids.
     */
    private static int current(FlippyDashboardFragment dashboard) {
        return dashboard.dashboardFlipper.getCurrentView().getId();
    }

    private static String text(HomeFragmentActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
