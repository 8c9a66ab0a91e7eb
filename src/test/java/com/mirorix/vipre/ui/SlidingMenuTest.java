package com.mirorix.vipre.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mirorix.vipre.Host;
import com.mirorix.vipre.Registered;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.about.AboutAppPreferences;
import com.mirorix.vipre.ui.av.AntivirusPreferences;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.scan.ScanFixture;
import com.mirorix.vipre.ui.av.SecurityPreferencesHC;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;
import com.mirorix.vipre.ui.lostdevice.LostDevicePreferences;
import com.mirorix.vipre.ui.lostdevice.LostDevicePreferencesHC;
import com.mirorix.vipre.ui.settings.SettingsPreferences;
import com.mirorix.vipre.ui.settings.SettingsPreferencesHC;
import com.mirorix.vipre.ui.utils.ProtectionStatus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import standin.WebServiceStandIn;

/** The sliding menu of home and of the preference screens, and the home dashboard list. */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {
    /**
     * Listed in menu order: position 0 is home and positions 1 to 4 are the screens the menu
     * opens.
     */
    private static final List<Class<?>> SCREENS = Arrays.asList(HomeFragmentActivity.class, AntivirusPreferences.class,
            LostDevicePreferences.class, SettingsPreferences.class, AboutAppPreferences.class);
    private static WebServiceStandIn webService;
    private Application app;
    private Host host;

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
        Registered.store(app, webService);
        ProtectionStatus.markFirstRun(app);
        host = new Host(app);
    }

    @Test
    public void upOpensTheMenuWhoseEntriesOpenTheirScreens() throws Exception {
        Activity home = Registered.launch(host, app);
        ListView menu = menu(home);
        tapUp(home);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // getView builds the row at position 4 so its title can be read; it must be About, the
        // last of the SCREENS entries.
        assertEquals("About", ((TextView) menu.getAdapter().getView(4, null, menu).findViewById(R.id.row_title)).getText());
        // Back closes the open menu and leaves home
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, menu.getVisibility());
        assertFalse(home.isFinishing());
        Activity screen = null;
        // Starts at 1 to skip home; each pass opens the menu on home again, checks the started
        // class and starts that screen, so afterwards screen holds the last one.
        for (int i = 1; i < SCREENS.size(); i++) {
            tapUp(home);
            shadowOf(menu).performItemClick(i);
            Intent next = host.nextStarted();
            assertEquals(SCREENS.get(i).getName(), next.getComponent().getClassName());
            assertFalse(home.isFinishing());
            screen = host.start(next);
        }
        // a preference screen's menu: its entry for home opens home and the screen finishes
        tapUp(screen);
        // Position 0 of a preference screen's menu is home; choosing it starts home and finishes
        // the screen.
        shadowOf(menu(screen)).performItemClick(0);
        assertEquals(HomeFragmentActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreensListTheTabletScreensAndExportTheLastScansLog() throws Exception {
        ScanFixture scan = new ScanFixture();
        // Installs a package carrying the test virus so the quick scan has something to report.
        scan.install("com.example.game", ScanFixture.TEST_VIRUS);
        HomeFragmentActivity home = (HomeFragmentActivity) Registered.launch(host, app);
        shadowOf(home).clickMenuItem(R.id.actionbar_action_quickscan);
        // Waits, up to Host.await's limit of 20, until a scan record exists and at least one
        // package is active.
        assertTrue(host.await(() -> ScanDetails.getLatest(app) != null && Package.countActive(app) > 0, 20));

        // the sliding menu's Security: the headers, then Last scan result's export
        tapUp(home);
        ListView menu = menu(home);
        // The Security entry is found by its title resource instead of a fixed position, since the
        // large screen lists its own screens and order.
        for (int i = 0; i < menu.getCount(); i++) {
            if (((SlidingMenuItem) menu.getItemAtPosition(i)).titleResource == R.string.home_btn_security) {
                shadowOf(menu).performItemClick(i);
            }
        }
        PreferenceActivity security = (PreferenceActivity) host.start(host.nextStarted());
        assertTrue(security instanceof SecurityPreferencesHC);
        // Header position 1 is the last scan result screen, whose menu offers the scan log export.
        security.getListView().performItemClick(null, 1, 1);
        host.idle(Duration.ofMillis(100));
        shadowOf(security).clickMenuItem(R.id.menu_dump_scanlog);
        assertTrue(host.await(() -> ShadowToast.getTextOfLatestToast() != null, 10));
        File log = new File(Environment.getExternalStorageDirectory(), "VIPRE_Scanlog.csv");
        // The toast names the file written to external storage, and the file must contain the
        // virus's entry.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(log.getAbsolutePath()));
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("Test.File"));

        // home's dashboard list, beside its dashboard
        ListView list = (ListView) home.findViewById(R.id.dashboard_list);
        List<Class<?>> tablet = Arrays.asList(SecurityPreferencesHC.class, LostDevicePreferencesHC.class,
                SettingsPreferencesHC.class);
        // The dashboard list's first three rows start the tablet screens in the order listed
        // above.
        for (int i = 0; i < 3; i++) {
            shadowOf(list).performItemClick(i);
            assertEquals(tablet.get(i).getName(), host.nextStarted().getComponent().getClassName());
        }
    }

    /** A phone's process: the menu as home makes it there, without the tablet's screens and order. */
    @After
    public void phoneMenu() {
        // Swaps each HC class back for its phone screen and adds About again, undoing what the
        // large-screen home did.
        SlidingMenuAdapter.replaceItemClass(SecurityPreferencesHC.class, AntivirusPreferences.class);
        SlidingMenuAdapter.replaceItemClass(LostDevicePreferencesHC.class, LostDevicePreferences.class);
        SlidingMenuAdapter.replaceItemClass(SettingsPreferencesHC.class, SettingsPreferences.class);
        SlidingMenuAdapter.addItem(R.string.menu_main_about, R.drawable.ic_menu_about, AboutAppPreferences.class);
    }

    /** The sliding menu lies over the content, as its last view. */
    private static ListView menu(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The menu is added over the content as its last child, so it is taken from there rather
        // than by an id.
        return (ListView) content.getChildAt(content.getChildCount() - 1);
    }

    /** Taps the action bar's home button as a user would: only when it is enabled. */
    private void tapUp(Activity activity) {
        // The click goes to the home icon's grandparent in the decor view, the view whose click
        // the activity handles as up.
        ShadowView.clickOn((View) activity.getWindow().getDecorView().findViewById(android.R.id.home).getParent().getParent());
        // Lets the menu's queued work run for 100 ms before the test checks its state.
        host.idle(java.time.Duration.ofMillis(100));
    }
}
