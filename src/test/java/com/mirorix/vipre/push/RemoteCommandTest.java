/*
 * Registers a device with a local web service before each test and checks the remote commands the
 * app carries out: lock, unlock, wipe, alarm, deleted and Wi-Fi configuration. One test delivers a
 * command through FCMListenerService as a messaging intent, and the others go through
 * Registered.push with a command name and a target device id. The fields hold the DeviceAdmin
 * component, the device policy shadow and the keyguard manager, so each test can make the admin
 * active and read lock, password and wipe state.
 */
package com.mirorix.vipre.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.mirorix.vipre.FCMListenerService;
import com.mirorix.vipre.Registered;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.receiver.UserPresentActionReceiver;
import com.mirorix.vipre.task.RunningService;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.WebServiceStandIn;

/** Remote commands: MessageDispatcher as FCM and the push server feed it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandTest {
    private WebServiceStandIn webService;
    private Application app;
    private String deviceId;
    private ComponentName admin;
    private ShadowDevicePolicyManager policy;
    private KeyguardManager keyguard;

    @Before
    public void setUp() throws Exception {
        webService = WebServiceStandIn.start();
        deviceId = Registered.register(webService);
        app = RuntimeEnvironment.getApplication();
        admin = new ComponentName(app, DeviceAdmin.class);
        policy = shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE));
        keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
    }

    @After
    public void tearDown() {
        webService.stop();
    }

    @Test
    public void fcmMessageLocksThisDevice() throws Exception {
        policy.setActiveAdmin(admin);
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("command", "lock_now").putExtra("device_id", deviceId);
        // The command and device_id travel as extras of the messaging intent. The lock is polled
        // for rather than checked at once.
        Robolectric.buildService(FCMListenerService.class, message).create().startCommand(0, 1);
        assertTrue(Registered.await(keyguard::isKeyguardLocked, 5));
    }

    @Test
    public void commandsNeedThisDeviceAndAnActiveAdmin() throws Exception {
        // A file in the public Downloads directory shows whether a wipe also removes files from
        // external storage.
        File download = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "a.txt");
        download.getParentFile().mkdirs();
        assertTrue(download.createNewFile());
        // With no active admin, none of these three commands locks the device, wipes it or deletes
        // the file.
        Registered.push(app, "lock", deviceId);
        Registered.push(app, "wipe", deviceId);
        Registered.push(app, "alarm_now", deviceId);
        assertFalse(keyguard.isKeyguardLocked());
        assertEquals(0, policy.getWipeCalledTimes());
        assertTrue(download.exists());

        policy.setActiveAdmin(admin);
        // A command addressed to another device id is ignored, even with an active admin.
        Registered.push(app, "lock", "another-device");
        assertFalse(keyguard.isKeyguardLocked());
        Registered.push(app, "lock", deviceId);
        assertTrue(keyguard.isKeyguardLocked());
        Registered.push(app, "unlock_now", deviceId);
        // unlock_now leaves the password set to the empty string.
        assertEquals("", policy.getLastSetPassword());
        Registered.push(app, "wipe_now", deviceId);
        // wipe_now calls the device policy wipe exactly once and also deletes the Downloads file.
        assertEquals(1, policy.getWipeCalledTimes());
        assertFalse(download.exists());
    }

    @Test
    public void alarmSoundsUntilTheUserIsPresent() throws Exception {
        // Gives Robolectric's media player shadow a 1000 ms entry for the alarm sound resource,
        // with no preparation delay, so the player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.lost_device_alert), new ShadowMediaPlayer.MediaInfo(1000, 0));
        policy.setActiveAdmin(admin);
        Registered.push(app, "alarm_now", deviceId);
        // alarm_now locks the device before the alarm service is seen running.
        assertTrue(keyguard.isKeyguardLocked());
        assertTrue(Registered.await(RunningService.ALARM::isRunning, 5));
        // Delivering user-present directly to the receiver is what stops the alarm.
        new UserPresentActionReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertTrue(Registered.await(() -> !RunningService.ALARM.isRunning(), 5));
    }

    @Test
    public void deletedWipesLocalData() throws Exception {
        policy.setActiveAdmin(admin);
        // The deleted command clears the local user, the device id and the device configuration,
        // and gives up the device admin.
        Registered.push(app, "deleted", deviceId);
        assertFalse(UserProvider.hasLocalUser(app.getContentResolver()));
        assertFalse(DeviceProvider.hasDeviceId(app.getContentResolver()));
        assertFalse(DeviceConfigurationProvider.hasDevice(app.getContentResolver()));
        assertFalse(((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).isAdminActive(admin));
    }

    @Test
    public void wifiConfigCommandAddsTheNetworks() throws Exception {
        // an entry of an unknown encryption type is left out, the others are still added
        JSONArray configs = new JSONArray().put(new JSONObject().put("ssid", "Lab").put("encryption_type", "wep-9"))
                .put(new JSONObject().put("ssid", "Office").put("encryption_type", "wpa2").put("password", "s3cret"));
        // The two entries go into the device's configuration record on the web service, where
        // update_wifi_config is expected to find them.
        webService.record(deviceId, "configuration").put("wifi_configs", configs);
        Registered.push(app, "update_wifi_config", deviceId);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        assertEquals(1, wifi.getConfiguredNetworks().size());
        WifiConfiguration network = wifi.getConfiguredNetworks().get(0);
        // The SSID and key are stored in double quotes, as WifiConfiguration expects for text
        // values.
        assertEquals("\"Office\"", network.SSID);
        assertEquals("\"s3cret\"", network.preSharedKey);
        // The wpa2 entry with a password is set up with WPA_PSK key management.
        assertTrue(network.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertTrue(shadowOf(wifi).wasConfigurationSaved());
    }
}
