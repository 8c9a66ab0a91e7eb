/*
 * Shows an about screen of preferences: the definitions date and version, an editable user name,
 * the app version, the device id, a EULA link, a legal notice link and an uninstall entry.
 * onResume reads the device configuration and device records, registers a content observer on
 * each, and fills the summaries through refreshPreferences. The change listeners in this package
 * rewrite the shared restricted and defVersion fields and call refreshPreferences again. onPause
 * drops the restricted dialog and unregisters both observers. Uninstall either shows a restricted
 * notice, or turns device admin off and opens the system delete screen; when admin is active it
 * asks for confirmation first, and it re-enables admin when that screen returns.
 */
package com.mirorix.vipre.ui.about;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.ui.SlidingBasePreferenceActivity;
import com.mirorix.vipre.ui.utils.ActivityContentObserver;
import com.mirorix.vipre.ui.utils.DialogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Preference screen showing information about the app.
 */
public class AboutAppPreferences extends SlidingBasePreferenceActivity implements DialogInterface.OnClickListener, Preference.OnPreferenceClickListener {
    /**
     * Cached display text from buildDefVersion, kept package-visible so ProviderChangeListener can
     * replace it before it calls refreshPreferences.
     */
    String defVersion;
    /**
     * Copy of the configuration's feature restriction flag, rewritten by ConfigChangeListener; it
     * decides whether an uninstall click shows the restricted notice or goes on to uninstall.
     */
    boolean restricted;

    private AlertDialog restrictedDialog;

    /**
     * Whether device admin was active when uninstall was requested; restoreDeviceAdmin reads it to
     * turn admin back on after the delete screen returns.
     */
    private boolean adminActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.about_app);
        setContentView(R.layout.about_preference_wrapper);
        getActionBarCompat().setHomeTitle(null, 0);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (restricted) {
            showRestrictedDialog();
        } else {
            confirmUninstall();
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only dialog id 0 is requested (from confirmUninstall), so every id gets the yes/no
        // uninstall confirmation, with this activity handling the buttons.
        return DialogHelper.createYesNoDialog(this, R.string.uninstall_dlg_title, R.string.uninstall_dlg_text, this);
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // Runs for every request code and result, including the legal notice screen's, because
        // restoreDeviceAdmin acts only when adminActive is set.
        restoreDeviceAdmin();
        super.onActivityResult(request, result, data);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        // Only the positive button goes on to uninstall; any other button cancels the dialog and
        // leaves device admin untouched.
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            startUninstall();
        } else {
            dialog.cancel();
        }
    }

    private ActivityContentObserver configObserver = null;

    private ActivityContentObserver providerObserver = null;

    @Override
    public void onResume() {
        super.onResume();

        // The findFirst result is used without a check, so a configuration record must exist; each
        // resume registers new observers, and onPause must unregister them to keep the pair
        // balanced.
        DeviceConfigurationProvider provider = DeviceConfigurationProvider.findFirst(getContentResolver());
        final Uri uri = DeviceConfigurationProvider.contentUri.buildUpon().appendPath(Long.toString(provider.getId())).build();
        configObserver = ActivityContentObserver.registerForActivity(this, new ConfigChangeListener(this), uri);

        restricted = provider.isFeatureRestrictionEnabled();

        DeviceProvider deviceProvider = DeviceProvider.getFirst(getContentResolver());
        // defVersion has to be set before refreshPreferences below reads it through getDefVersion.
        defVersion = buildDefVersion(deviceProvider);
        // The device observer uri uses the device record's id.
        final Uri providerUri = DeviceProvider.localUri.buildUpon().appendPath(Long.toString(deviceProvider.getId())).build();
        providerObserver = ActivityContentObserver.registerForActivity(this, new ProviderChangeListener(this), providerUri);

        refreshPreferences();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drop the restricted dialog so it does not outlive the paused activity;
        // showRestrictedDialog builds a new one next time.
        if (restrictedDialog != null) {
            if (restrictedDialog.isShowing()) {
                restrictedDialog.dismiss();
            }
            restrictedDialog = null;
        }

        // These match the registrations made in onResume, which assigns new observers on the next
        // resume.
        if (configObserver != null) {
            getContentResolver().unregisterContentObserver(configObserver);
        }
        if (providerObserver != null) {
            getContentResolver().unregisterContentObserver(providerObserver);
        }
    }

    /**
     * Re-reads the user and device records and rewrites each preference; it runs on resume and
     * from the change listeners, and it is safe to repeat because it replaces listeners rather
     * than adding them.
     */
    final void refreshPreferences() {
        Preference def_version = findPreference("def_version");
        // Reads the cached defVersion rather than querying the provider again.
        def_version.setSummary(getDefVersion());

        final UserProvider provider = UserProvider.getLocal(getContentResolver());
        final Preference registered_to = findPreference("registered_to");
        registered_to.setSummary(provider.getName());

        // the user name can be edited from this preference.
        final EditTextPreference etp = (EditTextPreference) registered_to;
        // The edit box starts from the stored name; UserNameChangeListener saves edits and keeps
        // the summary in step.
        etp.setText(provider.getName());
        etp.setOnPreferenceChangeListener(new UserNameChangeListener(this, provider));

        Preference vipre_mobile_version = findPreference("vipre_mobile_version");
        vipre_mobile_version.setSummary(getAppVersion());

        DeviceProvider fp = DeviceProvider.getFirst(getContentResolver());

        Preference device_id = findPreference("device_id");
        device_id.setSummary(fp.getDeviceId());

        Preference review_eula = findPreference("review_eula");
        // Tapping the EULA entry launches a view intent for the URL held in the string resource.
        review_eula.setIntent(createViewIntent(R.string.eula_url));

        final Preference legal = findPreference("legal");
        legal.setOnPreferenceClickListener(new LegalNoticeClickListener(this));

        Preference uninstall = findPreference("uninstall");
        // A restricted configuration shows the badge in parentheses; otherwise the summary is
        // cleared, so a lifted restriction removes the badge.
        if (restricted) {
            uninstall.setSummary("(" + getString(R.string.feature_restricted_badge) + ")");
        } else {
            uninstall.setSummary("");
        }
        uninstall.setOnPreferenceClickListener(this);
    }

    private void showRestrictedDialog() {
        // Dismiss any dialog still showing before the reference is replaced, so only one
        // restricted notice is on screen.
        if (restrictedDialog != null && restrictedDialog.isShowing()) {
            restrictedDialog.dismiss();
        }

        Context context = new ContextThemeWrapper(this, R.style.AlertDialog);
        restrictedDialog = DialogHelper.createOkDialog(context,
                R.drawable.ic_dialog_vipre,
                R.string.restricted_dialog_title,
                R.string.restricted_dialog_message,
                null);
        restrictedDialog.show();
    }

    /**
     * Build the definitions version string to be shown to the user.
     *
     * @param deviceProvider provider holding the definitions date and version
     * @return The string to be displayed.
     */
    String buildDefVersion(DeviceProvider deviceProvider) {
        String version = deviceProvider.getDefsVersion();
        String date = deviceProvider.getDefsDate();
        final StringBuilder buffer = new StringBuilder();
        try {
            SimpleDateFormat outFormat = new SimpleDateFormat("MM/dd/yyyy");
            // The Z marks UTC, so the time is read as UTC and shown in the device's zone.
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            inFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A matching date is rewritten as MM/dd/yyyy, with the version appended in parentheses
            // when it is non-empty; an empty date gives the no-definitions text and ignores the
            // version.
            if (!TextUtils.isEmpty(date)) {
                date = outFormat.format(inFormat.parse(date));
                buffer.append(date);
                if (!TextUtils.isEmpty(version)) {
                    buffer.append(" (").append(version).append(')');
                }
            } else {
                buffer.append(getText(R.string.no_defs_loaded));
            }
        } catch (ParseException e) {
            Log.d("com.mirorix.vipre", "buildDefVersion()", e);
            // parse throws before anything is appended, so on a date that doesn't match the input
            // pattern the buffer holds only the raw date and no version.
            buffer.append(date);
        }
        return buffer.toString();
    }

    private String getDefVersion() {
        return defVersion;
    }

    private String getAppVersion() {
        String version;
        try {
            final PackageManager pm = getPackageManager();
            // versionName of this app's own package; the fallback string is used only when that
            // lookup throws NameNotFoundException.
            final PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("com.mirorix.vipre", "could not get version number", e);
            version = getString(R.string.no_app_version);
        }
        return version;
    }

    private Intent createViewIntent(int adResId) {
        final String eulaUrl = getString(adResId);
        final Intent i = new Intent(Intent.ACTION_VIEW);
        final Uri parse = Uri.parse(eulaUrl);
        i.setData(parse);
        return i;
    }

    private void confirmUninstall() {
        // The state is recorded so restoreDeviceAdmin can re-enable admin later; with admin active
        // the user confirms first, otherwise the delete screen opens at once.
        adminActive = DeviceAdmin.isActive(this);
        if (adminActive) {
            showDialog(0);
        } else {
            startUninstall();
        }
    }

    private void restoreDeviceAdmin() {
        if (adminActive) {
            DeviceAdmin.setActive(this, true);
        }
    }

    private void startUninstall() {
        // Admin is deactivated before the delete screen starts; request code 0 sends the result to
        // onActivityResult, which restores admin if it was active.
        DeviceAdmin.setActive(this, false);
        final String thePackage = getPackageName();
        final Intent uninstall = new Intent(Intent.ACTION_DELETE);
        final Uri uri = Uri.fromParts("package", thePackage, null);
        uninstall.setData(uri);
        startActivityForResult(uninstall, 0);
    }
}
