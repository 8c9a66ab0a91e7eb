package com.mirorix.vipre;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.receiver.DeviceAdmin;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import standin.WebServiceStandIn;

/**
 * Test helper: the registered state a registration leaves. Signs a user and a device up at the
 * stand-in web service and stores them as registration does (user, device and configuration rows
 * through the app's providers), activates the device admin with its policies as the wizard has the
 * user do, and grants the permissions home asks for.
 */
public final class Registered {
    public static final String NAME = "Robin";

    private Registered() {
    }

    /** Stores a registered user and device; returns the user as the stand-in made it, with the device_id. */
    public static JSONObject store(Application app, WebServiceStandIn webService) throws Exception {
        resetDatabase(app);
        webService.addAccessCode("CODE-1");
        JSONObject user = post("users", null, new JSONObject().put("name", NAME).put("signup_key", "CODE-1"));
        String token = user.getString("access_token");
        JSONObject device = post("devices", token, new JSONObject().put("name", "Phone").put("group_id",
                user.getString("group_id")));
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        for (String key : new String[] {"user_id", "access_token", "name", "group_id", "email"}) {
            values.put(key, user.getString(key));
        }
        resolver.insert(UserProvider.LOCAL_URI, values);
        values = new ContentValues();
        for (String key : new String[] {"device_id", "name", "license_type", "group_id"}) {
            values.put(key, device.getString(key));
        }
        values.put("show_ticker", device.getBoolean("show_ticker"));
        resolver.insert(DeviceProvider.localUri, values);
        values = new ContentValues();
        values.put("device_id", device.getString("device_id"));
        resolver.insert(DeviceConfigurationProvider.localContentUri, values);
        ComponentName admin = new ComponentName(app, DeviceAdmin.class);
        ShadowDevicePolicyManager dpm = shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE));
        dpm.setActiveAdmin(admin);
        for (int policy : new int[] {DeviceAdminInfo.USES_POLICY_EXPIRE_PASSWORD, DeviceAdminInfo.USES_POLICY_FORCE_LOCK,
                DeviceAdminInfo.USES_POLICY_LIMIT_PASSWORD, DeviceAdminInfo.USES_POLICY_RESET_PASSWORD,
                DeviceAdminInfo.USES_POLICY_WATCH_LOGIN, DeviceAdminInfo.USES_POLICY_WIPE_DATA}) {
            dpm.grantPolicy(admin, policy);
        }
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.GET_ACCOUNTS",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_NETWORK_STATE");
        return user.put("device_id", device.getString("device_id"));
    }

    /** The database helper is a process-wide singleton: each test's providers get their own. */
    private static void resetDatabase(Application app) throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field helper = DbBase.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            try (ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(info.authority)) {
                if (client.getLocalContentProvider() instanceof DbBase) {
                    helper.set(client.getLocalContentProvider(), DatabaseHelper.getInstance(app));
                }
            }
        }
    }

    /** Starts the app from the launcher and follows the activities it starts; returns the last. */
    public static Activity launch(Host host, Application app) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        for (int i = 0; intent != null && i < 5; i++) {
            activity = host.start(intent);
            intent = host.nextStarted();
        }
        return activity;
    }

    private static JSONObject post(String path, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger(
                "webservice.port", WebServiceStandIn.DEFAULT_PORT) + WebServiceStandIn.BASE + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("X-Vipremobile-Access-Token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put(path.substring(0, path.length() - 1), body).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }
}
