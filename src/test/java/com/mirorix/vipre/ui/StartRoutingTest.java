package com.mirorix.vipre.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.mirorix.vipre.Host;
import com.mirorix.vipre.VipreRESTService;
import com.mirorix.vipre.provider.SystemInformationProvider;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;
import com.mirorix.vipre.ui.registration.RegistrationWizardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebServiceStandIn;

/** The start stub sends an unregistered app to the wizard and a registered one home. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {
    private WebServiceStandIn webService;

    @Before
    public void setUp() throws Exception {
        webService = WebServiceStandIn.start();
        webService.addAccessCode("CODE-1");
    }

    @After
    public void tearDown() {
        webService.stop();
    }

    @Test
    public void startsOnTheWizardUntilRegisteredThenOnHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host host = new Host(app);
        Intent start = new Intent(app, StartupStubFragmentActivity.class);
        // Starting the stub on a fresh app must start the wizard next.
        host.start(start);
        assertEquals(RegistrationWizardActivity.class.getName(), host.nextStarted().getComponent().getClassName());

        Intent register = new Intent(VipreRESTService.ACTION_REGISTER).setClass(app, VipreRESTService.class);
        VipreRESTService.putExtraNameAndCode(register, "Cy", "CODE-1");
        app.startService(register);
        // Polls, up to a limit of 30, until the local system information record exists and reports
        // success; a null record means it is not written yet.
        host.await(() -> {
            SystemInformationProvider info = SystemInformationProvider.loadLocal(app.getContentResolver());
            return info != null && info.isSuccessful();
        }, 30);
        // The same intent again, now on a registered app, must start home.
        host.start(start);
        assertEquals(HomeFragmentActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }
}
