/*
 * Drives BizUserLoginActivity, reached through this app's own launcher entries, against a
 * WebServiceStandIn that accepts only CODE-1 and is started fresh for each test. The register
 * helper types a name and a code, taps next, waits for progress and returns the closed alert's
 * text; the success case expects that text to be null. A good login then needs device admin
 * granted before the finished screen leads home. Bad input leaves no user on either side and no
 * admin grant.
 */
package com.mirorix.vipre.ui.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.inputmethod.EditorInfo;

import com.mirorix.vipre.Host;
import com.mirorix.vipre.Registered;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebServiceStandIn;

/** The business login against the stand-in web service. */
@RunWith(RobolectricTestRunner.class)
public class BizUserLoginTest {
    private WebServiceStandIn webService;
    private Application app;
    private Host host;
    private Activity login;

    @Before
    public void setUp() throws Exception {
        webService = WebServiceStandIn.start();
        webService.addAccessCode("CODE-1");
        app = RuntimeEnvironment.getApplication();
        host = new Host(app);
        // the business login's own launcher entry, as the user taps it
        Intent entry = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Of the launcher entries this package declares, only the one for BizUserLoginActivity is
        // started. If none matched, login would stay null.
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(entry, 0)) {
            if (info.activityInfo.name.equals(BizUserLoginActivity.class.getName())) {
                login = host.start(entry.setClassName(app, info.activityInfo.name));
            }
        }
    }

    @After
    public void tearDown() {
        webService.stop();
    }

    private String register(String name, String code) throws Exception {
        host.type(login, R.id.enter_username_edittext, name);
        host.type(login, R.id.enter_accesscode_edittext, code);
        host.tap(login, R.id.next_button);
        host.awaitProgress();
        // Returns the text of the alert closed after progress ends, for callers to compare with
        // the expected error string.
        return Host.closeAlert();
    }

    @Test
    public void registersUserAndDeviceThenFinishedScreenThenHome() throws Exception {
        assertEquals(null, register("Bob", "CODE-1"));
        // grantDeviceAdmin must report true before the next started intent is taken as the
        // finished screen and started by the test.
        assertTrue(host.grantDeviceAdmin(login));
        Activity finished = host.start(host.nextStarted());
        assertTrue(finished instanceof RegistrationFinishedActivity);
        host.tap(finished, R.id.get_started_button);
        assertEquals(HomeFragmentActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        // The server's first user must carry the typed name, and its first device must match the
        // locally stored device id. A later launch then goes straight home.
        assertEquals("Bob", webService.users().get(0).getString("name"));
        assertEquals(webService.devices().get(0).getString("device_id"),
                DeviceProvider.getFirst(app.getContentResolver()).getDeviceId());
        assertTrue(Registered.launch(host, app) instanceof HomeFragmentActivity);
    }

    @Test
    public void blankNameOrCodeAndRefusedCodeShowTheirDialogsAndLetTheUserRetry() throws Exception {
        // A blank name and a blank code each give their own message. The code field's GO action
        // then submits the refused CODE-2 without the button.
        assertEquals(app.getString(R.string.registration_username_blank_or_empty), register(" ", "CODE-1"));
        assertEquals(app.getString(R.string.registration_accesscode_blank_or_empty), register("Bob", " "));
        host.type(login, R.id.enter_accesscode_edittext, "CODE-2");
        host.pressKey(login, R.id.enter_accesscode_edittext, EditorInfo.IME_ACTION_GO);
        host.awaitProgress();
        // After a refused code the next button is enabled again so the user can retry. No user is
        // stored on either side, and no admin grant is possible.
        assertEquals("invalid signup key\n\nis not valid.", Host.closeAlert());
        assertTrue(login.findViewById(R.id.next_button).isEnabled());
        assertTrue(webService.users().isEmpty());
        assertFalse(UserProvider.hasLocalUser(app.getContentResolver()));
        assertFalse(host.grantDeviceAdmin(login));
    }
}
