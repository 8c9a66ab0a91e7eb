package com.mirorix.vipre.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.preference.PreferenceActivity;

import com.mirorix.vipre.Registered;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.ui.backup.BackupPreferences;
import com.mirorix.vipre.ui.backup.ManageBackupsPreferences;
import com.mirorix.vipre.ui.lostdevice.LostDevicePreferences;
import com.mirorix.vipre.ui.monitor.ActivityMonitorPreferences;
import com.mirorix.vipre.ui.preferences.ParentalControlsPreferences;
import com.mirorix.vipre.ui.settings.SettingsPreferences;
import com.mirorix.vipre.ui.settings.SettingsPreferencesHC;
import com.mirorix.vipre.ui.update.UpdateActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private static WebServiceStandIn server;
    private SettingsFixture f;

    @BeforeClass
    public static void start() throws Exception {
        // startServer retries on BindException up to 600 times with 200 ms sleeps, so it waits
        // about two minutes for a busy port before rethrowing.
        server = SettingsFixture.startServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void lostDeviceTogglesTheAdminAndUploadsItsState() throws Exception {
        f = new SettingsFixture(server).register();
        PreferenceActivity screen = f.open(LostDevicePreferences.class);
        SettingsFixture.click(screen, "lost_device_enabled");
        // The first tap asks Android to add the device admin, so only the action of the started
        // intent is checked, not a component.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(f.app).getNextStartedActivity().getAction());
        // the user accepts: Android activates the admin and tells the receiver
        ComponentName admin = new ComponentName(f.app, DeviceAdmin.class);
        // Robolectric shows no system consent screen, so the test plays Android's part: it marks
        // the admin active on the shadow and calls onEnabled by hand.
        DevicePolicyManager dpm = (DevicePolicyManager) f.app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(admin);
        new DeviceAdmin().onEnabled(f.app, new Intent());
        // uploaded compares String.valueOf of both sides, so a boolean true stored on the server
        // and the string "true" both match here.
        f.uploaded("device_admin", true);

        SettingsFixture.click(screen, "lost_device_enabled");
        // The second tap must deactivate the admin itself; the disabled callback is again called
        // by hand, as Android would after the removal.
        assertFalse(dpm.isAdminActive(admin));
        new DeviceAdmin().onDisabled(f.app, new Intent());
        f.uploaded("device_admin", false);
    }

    @Test
    public void settingsEntriesOpenTheirScreens() throws Exception {
        f = new SettingsFixture(server).register();
        PreferenceActivity screen = f.open(SettingsPreferences.class);
        // Each pair is a preference key on the settings screen and the suffix of the activity
        // class under com.mirorix.vipre.ui that the tap must start.
        String[][] entries = {{"activity_monitoring", "monitor.ActivityMonitorPreferences"},
                {"parental_controls_screen", "preferences.ParentalControlsPreferences"},
                {"security", "av.SecurityPreferences"}, {"backup", "backup.BackupPreferences"}};
        for (String[] entry : entries) {
            SettingsFixture.click(screen, entry[0]);
            // nextStarted takes the next intent off Robolectric's queue of started activities, so
            // each pass checks only what its own tap started.
            assertEquals("com.mirorix.vipre.ui." + entry[1], f.nextStarted());
        }
    }

    @Test
    public void backupUploadsTheChoicesAndOffersThePremiumOnesToPremiumOnly() throws Exception {
        f = new SettingsFixture(server).register();
        PreferenceActivity backup = f.open(BackupPreferences.class);
        SettingsFixture.click(backup, "automatic_backup");
        f.uploaded("backup_enabled", true);
        SettingsFixture.click(backup, "manage_backups");
        assertEquals(ManageBackupsPreferences.class.getName(), f.nextStarted());

        PreferenceActivity manage = f.open(ManageBackupsPreferences.class);
        SettingsFixture.click(manage, "backup_contacts");
        f.uploaded("backup_contacts", true);
        // On the default licence the three premium backup choices are listed but disabled, while
        // contacts could be switched on above.
        for (String key : new String[] {"backup_bookmarks", "backup_pictures", "backup_dictionary"}) {
            assertFalse(key, manage.findPreference(key).isEnabled());
        }
        // license sets the type on the server and re-fetches the device record; the screen is then
        // opened again so the checks run on a new instance.
        f.license("premium");
        manage = f.open(ManageBackupsPreferences.class);
        for (String key : new String[] {"backup_bookmarks", "backup_pictures", "backup_dictionary"}) {
            SettingsFixture.click(manage, key);
            f.uploaded(key, true);
        }
        assertTrue(manage.findPreference("backup_contacts").isEnabled());
    }

    @Test
    public void activityMonitorShowsTheStoredSettingsAndUploadsChangesHoursAsMinutes() throws Exception {
        f = new SettingsFixture(server).register();
        f.license("premium");
        // The server holds the frequency in minutes and the screen in hours: 240 minutes is shown
        // as the list value "4".
        f.configure(new JSONObject().put("location_tracking_enabled", true).put("location_tracking_frequency", 240));
        PreferenceActivity screen = f.open(ActivityMonitorPreferences.class);
        ListPreference frequency = (ListPreference) screen.findPreference("location_tracking_frequency");
        assertEquals("4", frequency.getValue());
        assertTrue(((CheckBoxPreference) screen.findPreference("location_tracking")).isChecked());
        SettingsFixture.click(screen, "location_tracking_frequency");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // Idling the main looper runs the dialog's click handlers before the upload is polled.
        shadowOf(Looper.getMainLooper()).idle();
        f.uploaded("location_tracking_frequency", 1440);
        assertEquals("Every day", frequency.getSummary());

        SettingsFixture.click(screen, "activity_history_enabled");
        f.uploaded("monitor_enabled", true);
        SettingsFixture.click(screen, "activity_history_web_history_enabled");
        f.uploaded("monitor_web_history", true);
        // Switching web history on also stores a positive monitor_web_history_on_at value
        // alongside the flag in the uploaded configuration.
        assertTrue(f.server.record(f.deviceId, "configuration").getLong("monitor_web_history_on_at") > 0);
    }

    @Test
    public void parentalControlsUploadTheirFlags() throws Exception {
        f = new SettingsFixture(server).register();
        f.license("premium");
        f.configure(new JSONObject().put("parental_web_browsing_enabled", true).put("parental_texting_enabled", false));
        PreferenceActivity parental = f.open(ParentalControlsPreferences.class);
        // the screen says "block", the configuration says "enabled"
        assertFalse(((CheckBoxPreference) parental.findPreference("parental_controls_block_web_browsing")).isChecked());
        // Texting is false in the configuration, so its "block" box is checked; web browsing is
        // true, so its box was unchecked.
        assertTrue(((CheckBoxPreference) parental.findPreference("parental_controls_block_texting")).isChecked());
        SettingsFixture.click(parental, "parental_controls");
        f.uploaded("parental_enabled", true);
        SettingsFixture.click(parental, "parental_controls_block_web_browsing");
        // Each tap flips a block box, and the upload holds the inverse: checking "block web
        // browsing" uploads enabled false.
        f.uploaded("parental_web_browsing_enabled", false);
        SettingsFixture.click(parental, "parental_controls_block_texting");
        f.uploaded("parental_texting_enabled", true);
    }

    @Test
    public void settingsHeadersShowEachScreenInItsFragment() throws Exception {
        f = new SettingsFixture(server).register();
        PreferenceActivity headers = f.open(SettingsPreferencesHC.class);
        String[] keys = {"show_notifications", "location_tracking", "parental_controls", "automatic_backup"};
        ListView list = headers.getListView();
        for (int i = 0; i < keys.length; i++) {
            // Header rows are tapped by position, so keys must follow the order of the headers
            // list.
            list.performItemClick(null, i, i);
            // Idling commits the fragment transaction that the header tap posts, so the fragment
            // manager holds the newly shown screen.
            shadowOf(Looper.getMainLooper()).idle();
            PreferenceFragment shown = (PreferenceFragment) headers.getFragmentManager().getFragments().get(0);
            assertNotNull(keys[i], shown.findPreference(keys[i]));
        }
    }

    @Test
    public void premiumAndPhoneSettingsAreOfferedToPremiumDevicesAndPhonesOnly() throws Exception {
        f = new SettingsFixture(server).register();
        // Rows are grouped by screen, in the same order as the screens array built below: activity
        // monitor, parental controls, then security.
        String[][] gated = {{"location_tracking", "activity_history_enabled"}, {"parental_controls"},
                {"safemessaging", "callblocking"}};
        // Pass 0 runs on the default licence and expects every gated row disabled; pass 1 runs
        // after the upgrade and expects them enabled.
        for (int premium = 0; premium < 2; premium++) {
            // Screens are opened again on each pass so the second pass reads the premium state.
            PreferenceActivity[] screens = {f.open(ActivityMonitorPreferences.class),
                    f.open(ParentalControlsPreferences.class), security()};
            for (int i = 0; i < gated.length; i++) {
                for (String key : gated[i]) {
                    assertEquals(key, premium == 1, screens[i].findPreference(key).isEnabled());
                }
            }
            server.setLicense(f.deviceId, "premium");
            // Unlike the fixture's license, the change reaches the app as a pushed update_device
            // message; the wait ends once the local device record reports premium.
            Registered.push(f.app, "update_device", f.deviceId);
            SettingsFixture.await(() -> DeviceProvider.getFirst(f.resolver).isPremium());
        }
        // Each pair is an entry on the security screen and the switch on the screen it opens; the
        // switch key is also the uploaded configuration key.
        String[][] switches = {{"safemessaging", "safe_messaging_enabled"}, {"callblocking", "safe_calling_enabled"}};
        for (String[] entry : switches) {
            SettingsFixture.click(follow(security(), entry[0]), entry[1]);
            f.uploaded(entry[1], true);
        }
        TelephonyManager phone = (TelephonyManager) f.app.getSystemService(Context.TELEPHONY_SERVICE);
        // With no phone radio, screens opened afterwards mark phone features "(needs a phone)",
        // and safe messaging is disabled even though the device is now premium.
        shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertEquals("Record calls (needs a phone)", f.open(ActivityMonitorPreferences.class)
                .findPreference("activity_history_call_history_enabled").getSummary().toString());
        assertEquals("Block texting (needs a phone)", f.open(ParentalControlsPreferences.class)
                .findPreference("parental_controls_block_texting").getTitle().toString());
        Preference safeMessaging = security().findPreference("safemessaging");
        assertEquals("Safe messaging (needs a phone)", safeMessaging.getTitle().toString());
        assertFalse(safeMessaging.isEnabled());
    }

    /** Settings → Security, as the user goes there. */
    private PreferenceActivity security() throws Exception {
        // Opens the settings screen and follows its security entry to whatever activity that
        // starts.
        return follow(f.open(SettingsPreferences.class), "security");
    }

    /** Taps the entry and opens the screen that it starts, as Android does. */
    private PreferenceActivity follow(PreferenceActivity screen, String key) throws Exception {
        SettingsFixture.click(screen, key);
        // Takes the intent the tap started off the queue, so a later nextStarted will not see it
        // again.
        Intent next = shadowOf(f.app).getNextStartedActivity();
        // The activity is built with the started intent itself, so its extras arrive as Android
        // would pass them; the cast fails if the target is not a PreferenceActivity.
        return (PreferenceActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    @Test
    public void choicesAreNotUploadedBeforeTheDeviceIsRegistered() throws Exception {
        // Stops after the device is added, without the configuration fetch that register performs.
        f = new SettingsFixture(server).addDevice();
        SettingsFixture.click(f.open(BackupPreferences.class), "automatic_backup");
        // A fixed one-second sleep, since there is no event to wait for when nothing should be
        // uploaded; the device's configuration must stay empty.
        Thread.sleep(1000);
        assertEquals(0, server.record(f.deviceId, "configuration").length());
    }

    @Test
    public void premiumButtonOffersAPendingUpdateOrTheServersTicker() throws Exception {
        f = new SettingsFixture(server).register();
        // A registered device with no pending update and no ticker hides the premium button.
        assertEquals(View.GONE, f.open(LostDevicePreferences.class).findViewById(R.id.pref_premium).getVisibility());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(f.app);
        // commit writes synchronously, so the screen opened on the next line already sees the
        // pending update.
        prefs.edit().putBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", true).commit();
        Button button = (Button) f.open(LostDevicePreferences.class).findViewById(R.id.pref_premium);
        assertEquals("Update", button.getText().toString());
        button.performClick();
        assertEquals(UpdateActivity.class.getName(), f.nextStarted());

        prefs.edit().remove("com.caldabex.vipre.UPDATE_AVAILABLE").commit();
        // With the update flag removed, ticker fields are set on the server's device record and
        // fetched back by a sync.
        f.syncDevice(new JSONObject().put("show_ticker", true).put("ticker_action_text", "Go premium")
                .put("ticker_url", "http://127.0.0.1:8089/upsell"));
        // The same button from the screen opened earlier changes its text once the ticker arrives,
        // so the test polls rather than reopening.
        SettingsFixture.await(() -> "Go premium".equals(button.getText().toString()));
        button.performClick();
        // The started URL is the ticker URL followed by "?", so a query string is appended to it.
        assertTrue(shadowOf(f.app).getNextStartedActivity().getDataString().startsWith("http://127.0.0.1:8089/upsell?"));
    }
}
