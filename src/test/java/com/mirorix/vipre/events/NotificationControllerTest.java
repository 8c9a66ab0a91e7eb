/*
 * Drives NotificationController through a sequence of device states and checks what the status
 * notification's content intent opens after each one. It starts from a reset Host with an update
 * flagged and one detected package. It then removes the threat, makes a device admin active with a
 * weak password and then an expired one, clears the expiration and finally clears the update flag.
 * opens() drains the main looper before reading the notification, so the controller's handling of
 * each broadcast has run.
 */
package com.mirorix.vipre.events;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mirorix.vipre.Host;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.receiver.DeviceAdmin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/** The status notification shows the first warning that applies, else the update, else home. */
@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String opens() {
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(NotificationController.ID);
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        // A component-less intent, such as a device policy settings action, is identified by its
        // action instead.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
    }

    @Test
    public void warningsComeInPriorityOrder() throws Exception {
        Host.reset(app);
        ComponentName admin = new ComponentName(app, DeviceAdmin.class);
        ShadowDevicePolicyManager policy = shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", true).commit();
        // The Trojan detection makes the first notification open ScanMalwareActivity, ahead of the
        // pending update.
        DatabaseHelper.getInstance(app).exists(new Package("a.b", "AB", "t", 1, 1, "/sdcard/ab.apk", "Trojan", "high", "trojan", 7));
        new NotificationController(app);
        assertEquals("com.mirorix.vipre.ui.av.ScanMalwareActivity", opens());

        // Once the package is marked deleted, no malware warning applies, and with no active admin
        // the next warning asks for the device admin to be added.
        Package.markDeleted(app, "/sdcard/ab.apk", "now");
        app.sendBroadcast(new Intent("com.caldabex.vipre.MALWARE_DELETED"));
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, opens());

        policy.setActiveAdmin(admin);
        policy.setActivePasswordSufficient(false);
        app.sendBroadcast(new Intent("com.caldabex.vipre.NOTIFY_DEVICE_ADMIN"));
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, opens());

        policy.setActivePasswordSufficient(true);
        // A password expiration one second in the past still leads to the set-new-password screen,
        // even though the password is sufficient.
        policy.setPasswordExpiration(admin, System.currentTimeMillis() - 1000);
        app.sendBroadcast(new Intent("com.caldabex.vipre.NOTIFY_DEVICE_ADMIN"));
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, opens());

        // An expiration of 0 clears the expired state, so the pending update now comes first.
        policy.setPasswordExpiration(admin, 0);
        app.sendBroadcast(new Intent("com.caldabex.vipre.NOTIFY_DEVICE_ADMIN"));
        assertEquals("com.mirorix.vipre.ui.StartupStubFragmentActivity", opens());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", false).commit();
        // No broadcast follows the preference change, yet the home screen is expected, so the
        // controller picks up this change without one.
        assertEquals("com.mirorix.vipre.ui.home.HomeFragmentActivity", opens());
    }
}
