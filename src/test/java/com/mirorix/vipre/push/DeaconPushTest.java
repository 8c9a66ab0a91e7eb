/*
 * Runs a local push server socket alongside the web service and checks that, after boot, the app's
 * Deacon client joins the device's channel and acts on commands sent over it. accept() waits on
 * another thread for the client's connection and its first line, and send() writes one
 * newline-terminated line back on that socket. setUp and tearDown start and stop both servers
 * around each test. The test carries a locate command through to a posted location, then sends
 * channel info with a lower message id and expects the client to reconnect with a plain JOIN.
 */
package com.mirorix.vipre.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.mirorix.vipre.Registered;
import com.mirorix.vipre.provider.DeviceProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import standin.WebServiceStandIn;

/** Boot starts the app's services; a push server command reaches MessageDispatcher through Deacon. */
@RunWith(RobolectricTestRunner.class)
public class DeaconPushTest {
    private WebServiceStandIn webService;
    private ServerSocket pushServer;

    @Before
    public void setUp() throws Exception {
        webService = WebServiceStandIn.start();
        pushServer = Registered.pushServer();
    }

    @After
    public void tearDown() throws Exception {
        Registered.stopPush(pushServer);
        webService.stop();
    }

    /** Accepts the Deacon client's connection and returns it with its first line (the JOIN). */
    private CompletableFuture<Object[]> accept() {
        // The blocking accept runs off the test thread. A failure comes back as a null socket plus
        // the exception text, so the JOIN assertion shows the error instead of the future failing.
        return CompletableFuture.supplyAsync(() -> {
            try {
                Socket s = pushServer.accept();
                return new Object[] {s, new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine()};
            } catch (Exception e) {
                return new Object[] {null, e.toString()};
            }
        });
    }

    private static void send(Object[] connection, String line) throws Exception {
        ((Socket) connection[0]).getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void afterBootTheLocateCommandPostsTheLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String deviceId = Registered.register(webService);
        String channel = "channel-" + deviceId;
        // The accept is started before the boot broadcast so that the first connection the client
        // makes is the one captured.
        CompletableFuture<Object[]> first = accept();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(Registered.await(first::isDone, 20));
        assertEquals("JOIN " + channel + " BACKTRACK 0", first.get()[1]);
        // The line gives the channel, message id 7 and a JSON payload; that id is what
        // getLastPushMessageId must report afterwards.
        send(first.get(), channel + " 7 {\"command\":\"locate\"}");
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // A GPS listener registered with the location manager shows that the locate command has
        // started.
        assertTrue(Registered.await(() -> !locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 10));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5);
        fix.setLongitude(-0.12);
        fix.setAccuracy(5f);
        // The simulated fix is delivered to that listener, and the app is expected to post it to
        // the web service's locations list.
        locations.simulateLocation(fix);
        assertTrue(Registered.await(() -> !webService.list(deviceId, "locations").isEmpty(), 10));
        JSONObject posted = webService.list(deviceId, "locations").get(0);
        assertEquals(51.5, posted.getDouble("latitude"), 1e-6);
        assertEquals(7, DeviceProvider.getFirst(app.getContentResolver()).getLastPushMessageId());

        // the server knows only message 3: the client forgets its message id and joins anew
        CompletableFuture<Object[]> second = accept();
        send(first.get(), "CHANNELINFO " + channel + " 3");
        assertTrue(Registered.await(second::isDone, 10));
        assertEquals("JOIN " + channel, second.get()[1]);
    }
}
