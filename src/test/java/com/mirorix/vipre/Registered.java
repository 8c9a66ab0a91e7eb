package com.mirorix.vipre;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SystemInformationProvider;
import com.mirorix.vipre.push.DeaconManager;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.WebServiceStandIn;

/**
 * Test state for the jobs that need a registered device: resets the app's static state, then
 * registers a user, a device and its configuration with the stand-in web service the way the
 * registration wizard does (VipreRESTService ACTION_REGISTER).
 */
public final class Registered {
    public static final String CODE = "ACCESS-1";

    private Registered() {
    }

    /** Closes and forgets the static database and registration state of an earlier test. */
    public static void reset() throws Exception {
        Field db = DatabaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        if (db.get(null) != null) {
            ((DatabaseHelper) db.get(null)).close();
            db.set(null, null);
        }
        Field info = VipreRESTService.class.getDeclaredField("actionInfo");
        info.setAccessible(true);
        ((List<?>) info.get(null)).clear();
        VipreRESTService.clients.clear();
    }

    /**
     * Registers "Ann" with an access code the stand-in accepts; returns the device id. A step whose
     * loopback reply lands before its observer is registered stalls, so the request is repeated
     * then, as the wizard's next attempt would: registration resumes at the first missing step.
     */
    public static String register(WebServiceStandIn webService) throws Exception {
        reset();
        webService.addAccessCode(CODE);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, VipreRESTService.class).setAction(VipreRESTService.ACTION_REGISTER);
        VipreRESTService.putExtraNameAndCode(intent, "Ann", CODE);
        ServiceController<VipreRESTService> service = Robolectric.buildService(VipreRESTService.class, intent).create();
        for (int startId = 1; startId <= 4; startId++) {
            service.startCommand(0, startId);
            if (await(() -> {
                SystemInformationProvider info = SystemInformationProvider.loadLocal(app.getContentResolver());
                return info != null && info.isSuccessful();
            }, 15)) {
                return DeviceProvider.getFirst(app.getContentResolver()).getDeviceId();
            }
        }
        throw new IllegalStateException("registration did not finish");
    }

    /** A push server socket for the Deacon client; the stand-in gives new devices its port. */
    public static ServerSocket pushServer() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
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
        System.clearProperty("push.port");
        server.close();
    }

    /** Idles the main looper until the condition holds or the seconds pass. */
    public static boolean await(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }
}
