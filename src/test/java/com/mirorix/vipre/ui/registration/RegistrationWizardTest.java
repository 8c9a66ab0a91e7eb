/*
 * Drives RegistrationWizardActivity against a WebServiceStandIn that accepts only CODE-1 and is
 * started fresh for each test. The success test fills the wizard, waits for the request and grants
 * device admin. It then checks that home opens and that the server and local providers hold the
 * same user and device, plus the build, system and configuration records the app sends. The
 * failure test tries a blank name, a blank code and a refused code, each reported in an alert, and
 * checks that nothing was registered.
 */
package com.mirorix.vipre.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import com.mirorix.vipre.Host;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebServiceStandIn;

/** The registration wizard against the stand-in web service, through VipreRESTService and the providers. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationWizardTest {
    private WebServiceStandIn webService;
    private Application app;
    private Host host;
    private Activity wizard;

    @Before
    public void setUp() throws Exception {
        webService = WebServiceStandIn.start();
        webService.addAccessCode("CODE-1");
        app = RuntimeEnvironment.getApplication();
        host = new Host(app);
        wizard = host.start(new Intent(app, RegistrationWizardActivity.class));
    }

    @After
    public void tearDown() {
        webService.stop();
    }

    @Test
    public void registersUserAndDeviceThenOpensHomeOnceAdminIsGranted() throws Exception {
        // Next starts disabled; fillWizard is called before it is tapped.
        assertFalse(wizard.findViewById(R.id.next_button).isEnabled());
        host.fillWizard(wizard, "Ann", "CODE-1");
        host.tap(wizard, R.id.next_button);
        host.awaitProgress();

        assertTrue(host.grantDeviceAdmin(wizard));
        assertEquals(HomeFragmentActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        JSONObject device = webService.devices().get(0);
        ContentResolver resolver = app.getContentResolver();
        assertEquals("Ann", webService.users().get(0).getString("name"));
        assertEquals("Ann", UserProvider.getLocal(resolver).getName());
        assertEquals(device.getString("device_id"), DeviceProvider.getFirst(resolver).getDeviceId());
        // The build record's model is "robolectric", which is the model Robolectric reports. The
        // system record must carry an os_name.
        assertEquals("robolectric", webService.record(device.getString("device_id"), "build_info").get("model"));
        assertTrue(webService.record(device.getString("device_id"), "system_info").has("os_name"));
        String deviceId = device.getString("device_id");
        // The configuration record's device_admin flag arrives after the grant, so it is polled
        // rather than read once.
        assertTrue(host.await(() -> webService.record(deviceId, "configuration").optBoolean("device_admin"), 10));
    }

    @Test
    public void emptyNameOrCodeAndRefusedCodeShowTheirDialogsAndRegisterNothing() throws Exception {
        host.fillWizard(wizard, " ", "CODE-1");
        // Pressing SEND on the code field submits just as the next button does. Both blank cases
        // share the single invalid-args message, unlike the business login's two separate
        // messages.
        host.pressKey(wizard, R.id.enter_accesscode_edittext, EditorInfo.IME_ACTION_SEND);
        host.awaitProgress();
        assertEquals(app.getString(R.string.registration_invalid_args), Host.closeAlert());

        host.type(wizard, R.id.enter_username_edittext, "Ann");
        host.type(wizard, R.id.enter_accesscode_edittext, " ");
        host.tap(wizard, R.id.next_button);
        host.awaitProgress();
        assertEquals(app.getString(R.string.registration_invalid_args), Host.closeAlert());

        // Only the code changes here and the name Ann typed above remains, so the refusal comes
        // from CODE-2 alone.
        host.type(wizard, R.id.enter_accesscode_edittext, "CODE-2");
        host.tap(wizard, R.id.next_button);
        host.awaitProgress();
        assertEquals("invalid signup key\n\nis not valid.", Host.closeAlert());
        assertTrue(webService.users().isEmpty());
        assertFalse(UserProvider.hasLocalUser(app.getContentResolver()));
        // After a refusal no admin grant is possible, matching the empty user records on both
        // sides.
        assertFalse(host.grantDeviceAdmin(wizard));
    }
}
