package com.mirorix.vipre;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SystemInformationProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.push.DeaconManager;
import com.mirorix.vipre.push.MessageDispatcher;
import com.mirorix.vipre.receiver.DeviceAdmin;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import standin.WebServiceStandIn;

/**
 * Test state for the jobs that need a registered device. {@link #store} stores what a registration leaves
 * (user, device and configuration rows through the app's providers, signed up at the stand-in web service),
 * activates the device admin with its policies and grants the permissions home asks for; {@link #register}
 * registers through VipreRESTService ACTION_REGISTER as the wizard does.
 */
public final class Registered {
    public static final String NAME = "Robin";
    public static final String CODE = "ACCESS-1";

    private Registered() {
    }

    /** Stores a registered user and device; returns the user as the stand-in made it, with the device_id. */
    public static JSONObject store(Application app, WebServiceStandIn webService) throws Exception {
        // Resets first, so the rows below go to a fresh database helper.
        Host.reset(app);
        webService.addAccessCode(CODE);
        JSONObject user = post("users", null, new JSONObject().put("name", NAME).put("signup_key", CODE));
        String token = user.getString("access_token");
        // The device is made with the new user's token and in the user's group.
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
        // Stored as a boolean, not as a string like the other columns.
        values.put("show_ticker", device.getBoolean("show_ticker"));
        resolver.insert(DeviceProvider.localUri, values);
        values = new ContentValues();
        values.put("device_id", device.getString("device_id"));
        // The configuration row carries only the device_id.
        resolver.insert(DeviceConfigurationProvider.localContentUri, values);
        ComponentName admin = new ComponentName(app, DeviceAdmin.class);
        ShadowDevicePolicyManager dpm = shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE));
        dpm.setActiveAdmin(admin);
        // All six policies are granted, so any policy check the app makes passes.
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

    /** Starts the app from the launcher and follows the activities it starts; returns the last. */
    public static Activity launch(Host host, Application app) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // At most 5 activities, so a loop of activities cannot run forever.
        for (int i = 0; intent != null && i < 5; i++) {
            activity = host.start(intent);
            intent = host.nextStarted();
        }
        return activity;
    }

    /** POSTs the body, wrapped as the app wraps it, to the stand-in; returns the reply. */
    public static JSONObject post(String path, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger(
                "webservice.port", WebServiceStandIn.DEFAULT_PORT) + WebServiceStandIn.BASE + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (token != null) {
            // Only calls made after sign-up carry a token; "users" is posted without one.
            c.setRequestProperty("X-Vipremobile-Access-Token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            // The body is wrapped under the path minus its last letter: "users" → "user",
            // "devices" → "device".
            out.write(new JSONObject().put(path.substring(0, path.length() - 1), body).toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a refused request fails the caller.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter reads the whole reply as one token; an empty reply throws.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /**
     * Registers "Ann" with an access code the stand-in accepts; returns the device id. A step whose
     * loopback reply lands before its observer is registered stalls, so the request is repeated
     * then, as the wizard's next attempt would: registration resumes at the first missing step.
     */
    public static String register(WebServiceStandIn webService) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.reset(app);
        webService.addAccessCode(CODE);
        Intent intent = new Intent(app, VipreRESTService.class).setAction(VipreRESTService.ACTION_REGISTER);
        VipreRESTService.putExtraNameAndCode(intent, "Ann", CODE);
        // Created once; each startCommand below reaches the same instance, as repeated
        // startService calls would.
        ServiceController<VipreRESTService> service = Robolectric.buildService(VipreRESTService.class, intent).create();
        // Up to 4 attempts of 15 s each, so about 60 s before giving up. A successful
        // system-information row marks the last step as done.
        for (int startId = 1; startId <= 4; startId++) {
            service.startCommand(0, startId);
            if (await(() -> {
                SystemInformationProvider info = SystemInformationProvider.loadLocal(app.getContentResolver());
                return info != null && info.isSuccessful();
            }, 15)) {
                // Returns the id of the first local device row, the one this registration stored.
                return DeviceProvider.getFirst(app.getContentResolver()).getDeviceId();
            }
        }
        throw new IllegalStateException("registration did not finish");
    }

    /** Hands a push command for the device to MessageDispatcher, as the push client does, on this thread. */
    public static void push(Application app, String command, String deviceId) {
        Bundle extras = new Bundle();
        extras.putString("command", command);
        extras.putString("device_id", deviceId);
        new MessageDispatcher(app, extras, new ComponentName(app, DeviceAdmin.class)).setRunInThread(false).execute();
    }

    /** A push server socket for the Deacon client; the stand-in gives new devices its port. */
    public static ServerSocket pushServer() throws Exception {
        // Port 0 picks a free port, with a backlog of 1, on loopback only.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // accept gives up after 20 s instead of hanging the test.
        server.setSoTimeout(20000);
        System.setProperty("push.port", String.valueOf(server.getLocalPort()));
        return server;
    }

    /** Stops the app's Deacon client (which would otherwise retry forever), then the push server. */
    public static void stopPush(ServerSocket server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field field = VipreApplication.class.getDeclaredField("cloudMessaging");
        field.setAccessible(true);
        DeaconManager deacon = (DeaconManager) field.get(app);
        if (deacon != null) {
            deacon.unregister(DeviceProvider.getFirst(app.getContentResolver()));
        }
        // Cleared so that later tests do not give devices the port of a closed socket.
        System.clearProperty("push.port");
        server.close();
    }

    /** Idles the main looper until the condition holds or the seconds pass. */
    public static boolean await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Unlike Host.await, this only idles the main looper: services started meanwhile are not
        // run.
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }
}
