package com.mirorix.vipre;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.os.Bundle;

import com.mirorix.vipre.push.MessageDispatcher;
import com.mirorix.vipre.receiver.DeviceAdmin;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebServiceStandIn;

/** The application's services once started: premium services follow the licence the web service gives. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private WebServiceStandIn webService;
    private ServerSocket pushServer;
    private VipreApplication app;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        webService = WebServiceStandIn.start();
        pushServer = Registered.pushServer();
        deviceId = Registered.register(webService);
        app = (VipreApplication) RuntimeEnvironment.getApplication();
        app.initialize();
    }

    @After
    public void tearDown() throws Exception {
        Registered.stopPush(pushServer);
        webService.stop();
    }

    private boolean started(String flag) {
        try {
            Field field = VipreApplication.class.getDeclaredField(flag);
            field.setAccessible(true);
            return field.getBoolean(app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void updateDevice() {
        Bundle extras = new Bundle();
        extras.putString("command", "update_device");
        new MessageDispatcher(app, extras, new ComponentName(app, DeviceAdmin.class)).setRunInThread(false).execute();
    }

    @Test
    public void premiumServicesFollowTheLicence() throws Exception {
        assertTrue(started("servicesStarted"));
        updateDevice();
        assertFalse(Registered.await(() -> started("premiumStarted"), 2));
        webService.setLicense(deviceId, "premium");
        updateDevice();
        assertTrue(Registered.await(() -> started("premiumStarted"), 10));
        webService.setLicense(deviceId, "free");
        updateDevice();
        assertTrue(Registered.await(() -> !started("premiumStarted"), 10));
    }
}
