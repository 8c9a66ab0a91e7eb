package com.mirorix.vipre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mirorix.vipre.provider.DeviceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.WebServiceStandIn;

/** The device record follows the push token and the Wi-Fi MAC address, locally and at the web service. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRecordTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WebServiceStandIn webService;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        webService = WebServiceStandIn.start();
        deviceId = Registered.register(webService);
    }

    @After
    public void tearDown() {
        webService.stop();
    }

    /**
     * get throws when no record has this id, so a missing registration surfaces as an exception
     * rather than a false match.
     */
    private String remote(String key) {
        return webService.devices().stream().filter(d -> deviceId.equals(d.optString("device_id")))
                .findFirst().get().optString(key);
    }

    @Test
    public void tokenRefreshUpdatesThePushId() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        // Starting the service with the token-refresh action stands in for the callback the push
        // library would deliver.
        Robolectric.buildService(FCMInstanceIdService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        assertTrue(Registered.await(() -> token.equals(remote("push_id")), 10));
        assertEquals(token, DeviceProvider.getFirst(app.getContentResolver()).getPushId());
    }

    @Test
    public void wifiChangeUpdatesAChangedMacAddress() throws Exception {
        // A known wrong address is pushed first and confirmed remotely, so the later change shows
        // as a departure from it.
        DeviceProvider.getFirst(app.getContentResolver()).setMacAddress("stale").pushDetailUpdate(app.getContentResolver());
        assertTrue(Registered.await(() -> "stale".equals(remote("mac_address")), 10));
        // A connected Wi-Fi NetworkInfo in the broadcast extra stands for Wi-Fi coming up; the
        // test expects this to make the app send its current MAC address.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        assertTrue(Registered.await(() -> !"stale".equals(remote("mac_address")), 10));
        // The local record must hold the same address, so the device and the server stay in step
        // rather than only the server changing.
        assertEquals(DeviceProvider.getFirst(app.getContentResolver()).getMacAddress(), remote("mac_address"));
    }
}
