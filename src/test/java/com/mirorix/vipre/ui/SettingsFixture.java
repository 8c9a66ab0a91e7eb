package com.mirorix.vipre.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.mirorix.vipre.Host;
import com.mirorix.vipre.Registered;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;

import java.net.BindException;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.WebServiceStandIn;

/**
 * Fixture of the settings-screen tests: a fresh database and a device registered with the stand-in web
 * service through the app's own providers (sign-up, device, configuration GET), as VipreRESTService does.
 */
final class SettingsFixture {
    final Application app = RuntimeEnvironment.getApplication();
    final ContentResolver resolver = app.getContentResolver();
    final WebServiceStandIn server;
    String deviceId;

    SettingsFixture(WebServiceStandIn server) throws Exception {
        Host.reset(app);
        // Null for tests that never register; register, license, configure and uploaded then fail.
        this.server = server;
    }

    /** Starts the stand-in on its port, waiting while another test run holds the port. */
    static WebServiceStandIn startServer() throws Exception {
        // Up to 601 attempts 200 ms apart, about 120 s, before the BindException is rethrown.
        for (int i = 0;; i++) {
            try {
                return WebServiceStandIn.start();
            } catch (BindException e) {
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** Signs up, registers the device and fetches its configuration. */
    SettingsFixture register() throws Exception {
        addDevice();
        // The query is made only for the configuration fetch it starts; the cursor is closed at
        // once.
        resolver.query(DeviceConfigurationProvider.contentUri, null, null, null, null).close();
        // The fetch is asynchronous, so the test waits for its result.
        await(() -> DeviceConfigurationProvider.hasDevice(resolver));
        return this;
    }

    /** The first two steps of registration: the user signs up and the device is added. */
    SettingsFixture addDevice() throws Exception {
        // The sign-up must present an access code the server knows.
        server.addAccessCode("code-1");
        UserProvider.registerSignup(app, "Ann", "code-1");
        await(() -> UserProvider.getLocal(resolver).isLoggedIn());
        // The group id comes from the signed-in user, so the sign-up wait above must come first.
        DeviceProvider.registerDevice(app, "Ann device", UserProvider.getLocal(resolver).getGroupId(), false);
        await(() -> DeviceProvider.hasDeviceId(resolver));
        // Server records are keyed on this id from here on.
        deviceId = DeviceProvider.getFirst(resolver).getDeviceId();
        return this;
    }

    /** Sets the licence on the server and fetches the device record again, as a sync does. */
    void license(String type) throws Exception {
        server.setLicense(deviceId, type);
        syncDevice();
    }

    /** Sets fields of the device's record on the server and fetches the record, as a sync does. */
    void syncDevice(JSONObject fields) throws Exception {
        // Fields are merged into the server's record in place, so the next fetch returns them.
        for (JSONObject device : server.devices()) {
            if (device.getString("device_id").equals(deviceId)) {
                merge(device, fields);
            }
        }
        syncDevice();
    }

    void syncDevice() throws Exception {
        // The return value is not needed; the call is made for its fetch, whose end is seen
        // through the REST status.
        DeviceProvider.getByDevice(resolver, DeviceProvider.getFirst(resolver));
        await(() -> "200".equals(DeviceProvider.getFirst(resolver).getRestStatus()));
    }

    /** Sets the configuration on the server and has the device fetch it, as a sync does. */
    void configure(JSONObject values) throws Exception {
        // Merged, not replaced, so keys set earlier stay in the configuration.
        merge(server.record(deviceId, "configuration"), values);
        resolver.query(DeviceConfigurationProvider.contentUri, null, null, null, null).close();
        await(() -> "200".equals(DeviceConfigurationProvider.findFirst(resolver).getRestStatus()));
    }

    private static void merge(JSONObject target, JSONObject fields) throws Exception {
        for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
            String key = keys.next();
            // put overwrites a key that is already there; keys not in fields are left alone.
            target.put(key, fields.get(key));
        }
    }

    /** Waits until the configuration the device PUT holds this value under the key. */
    void uploaded(String key, Object value) throws Exception {
        // String forms are compared, so true matches "true" and 1440 matches a long 1440; a
        // missing key gives "null" and the wait goes on.
        await(() -> String.valueOf(value).equals(String.valueOf(server.record(deviceId, "configuration").opt(key))));
    }

    /** Opens the screen as Android does: created, started, resumed, shown. */
    <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Taps the preference's row in the screen's list, as the user does. */
    static void click(PreferenceActivity screen, String key) {
        Preference preference = screen.findPreference(key);
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Identity match, because list positions can differ from preference order when
            // categories take rows.
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
                // Click handlers post to the main looper; idling runs them before the caller
                // asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A key absent from the list, for example one the screen removed, fails loudly.
        throw new AssertionError(key + " not listed");
    }

    /** The class of the next activity the app started. */
    String nextStarted() {
        // Consumes the started activity, so each call returns the next one.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        if (!Registered.await(condition, 10)) {
            throw new AssertionError("timed out");
        }
    }
}
