package com.mirorix.vipre.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.mirorix.vipre.Host;
import com.mirorix.vipre.Registered;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.ui.legalnotice.LegalNoticeActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.WebServiceStandIn;

/** About: the registered-to rename through the web service, legal notices and the uninstall gate. */
@RunWith(RobolectricTestRunner.class)
public class AboutRenameTest {
    private static WebServiceStandIn webService;
    private Application app;
    private Host host;
    private JSONObject user;

    @BeforeClass
    public static void startWebService() throws Exception {
        webService = WebServiceStandIn.start();
    }

    @AfterClass
    public static void stopWebService() {
        webService.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The returned user record holds the device_id and user_id that the assertions and
        // serverUser read.
        user = Registered.store(app, webService);
        host = new Host(app);
    }

    @Test
    public void renameReachesTheWebService() throws Exception {
        AboutAppPreferences about = (AboutAppPreferences) host.start(new Intent(app, AboutAppPreferences.class));
        EditTextPreference name = (EditTextPreference) about.findPreference("registered_to");
        assertEquals(Registered.NAME, name.getSummary());
        // The device id row shows the id of the stored registration.
        assertEquals(user.getString("device_id"), about.findPreference("device_id").getSummary());
        click(about, "registered_to");
        // The text is set while the dialog is open; the positive button then saves it to the
        // preference.
        name.getEditText().setText("Morgan");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.await(() -> "Morgan".equals(serverUser().optString("name")), 10));
        assertEquals("Morgan", name.getSummary());
    }

    @Test
    public void legalNoticesShowTheLicences() throws Exception {
        AboutAppPreferences about = (AboutAppPreferences) host.start(new Intent(app, AboutAppPreferences.class));
        click(about, "legal");
        // The legal entry's tap is followed by starting the intent it fired.
        LegalNoticeActivity legal = (LegalNoticeActivity) host.start(host.nextStarted());
        assertEquals("file:///android_asset/licenses.html",
                shadowOf((WebView) legal.findViewById(R.id.detail_web_view)).getLastLoadedUrl());
    }

    @Test
    public void uninstallTurnsTheAdminOffAfterConfirmingAndIsBlockedWhenRestricted() throws Exception {
        AboutAppPreferences about = (AboutAppPreferences) host.start(new Intent(app, AboutAppPreferences.class));
        click(about, "uninstall");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle(Duration.ofMillis(100));
        assertEquals(Intent.ACTION_DELETE, shadowOf(about).getNextStartedActivityForResult().intent.getAction());
        assertFalse(DeviceAdmin.isActive(app));

        ContentValues restricted = new ContentValues();
        restricted.put("feature_restriction_enabled", true);
        // Writes the restriction straight into the local configuration, without going through the
        // server.
        app.getContentResolver().update(DeviceConfigurationProvider.localContentUri, restricted, null, null);
        about = (AboutAppPreferences) host.start(new Intent(app, AboutAppPreferences.class));
        click(about, "uninstall");
        assertEquals(app.getString(R.string.restricted_dialog_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        // A restricted uninstall shows its dialog and starts nothing.
        assertNull(shadowOf(about).getNextStartedActivityForResult());
    }

    private JSONObject serverUser() {
        for (JSONObject u : webService.users()) {
            if (u.optString("user_id").equals(user.optString("user_id"))) {
                return u;
            }
        }
        // An empty object when no user matches, so optString gives an empty string and the await
        // keeps polling instead of failing.
        return new JSONObject();
    }

    /**
     * Taps every list row holding the preference, with no error when none does, then lets the
     * screen's work run for 100 ms.
     */
    private void click(PreferenceActivity screen, String key) {
        ListAdapter adapter = screen.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == screen.findPreference(key)) {
                shadowOf(screen.getListView()).performItemClick(i);
            }
        }
        host.idle(Duration.ofMillis(100));
    }
}
