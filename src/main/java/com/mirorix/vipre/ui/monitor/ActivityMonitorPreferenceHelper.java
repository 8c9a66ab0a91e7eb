/*
 * Keeps the activity-monitoring settings screen and the stored device configuration in step, in
 * both directions. On create, copyDbToPreferences writes six configuration values into the shared
 * preferences under their preference keys before the XML screen is added. onDeviceConfigSynced
 * writes one changed preference back into the configuration and saves it, and onDeviceConfigLoaded
 * pushes a whole configuration into the widgets. On each resume, getDeviceConfigUri disables
 * controls that a non-premium device or a non-phone may not use and refreshes the tracking
 * frequency summary. The configuration holds the frequency as sixty times the hour count kept by
 * the list preference, e.g. 120 against "2".
 */
package com.mirorix.vipre.ui.monitor;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.ui.BasePreferencesImpl;
import com.mirorix.vipre.utils.DeviceUtil;

import java.util.Date;

/**
 * The two constructors let the same helper serve either a PreferenceActivity or a
 * PreferenceFragment owner.
 */
public class ActivityMonitorPreferenceHelper extends BasePreferencesImpl {
    public ActivityMonitorPreferenceHelper(PreferenceActivity owner) {
        super(owner);
    }

    public ActivityMonitorPreferenceHelper(PreferenceFragment owner) {
        super(owner);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        syncPreferencesFromDb();
        addPreferences(R.xml.activity_monitoring);
    }

    /**
     * Enable states and the frequency summary are reapplied on every resume, not only on create,
     * so they reflect the device and configuration as they are when the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        getDeviceConfigUri();
    }

    /**
     * Changes preferences in place and returns nothing. Each findPreference result is null-checked
     * except the frequency one at the end, which must exist in the XML. DeviceProvider.getFirst is
     * expected to return a device record.
     */
    private void getDeviceConfigUri() {
        //
        // Non-premium devices cannot change tracking or monitoring
        //
        DeviceProvider device = DeviceProvider.getFirst(getResolver());
        // The two premium-only preferences are only ever disabled here; their enabled state
        // otherwise comes from the XML.
        if (!device.isPremium()) {
            Preference premiumPreference;

            premiumPreference = findPreference("location_tracking");
            if (premiumPreference != null) premiumPreference.setEnabled(false);

            premiumPreference = findPreference("activity_history_enabled");
            if (premiumPreference != null) premiumPreference.setEnabled(false);
        }

        //
        // Now set data based on device type
        //
        if (!DeviceUtil.isPhone(getActivity().getApplicationContext())) {
            Preference premiumPreference;

            premiumPreference = findPreference("activity_history_message_history_enabled");
            if (premiumPreference != null) {
                // The preference must already have a summary, because StringBuilder does not
                // accept a null CharSequence.
                StringBuilder summary = new StringBuilder(premiumPreference.getSummary());
                summary.append(" (").append(getStringById(R.string.cellular_required)).append(')');
                premiumPreference.setSummary(summary);
                premiumPreference.setEnabled(false);
            }

            premiumPreference = findPreference("activity_history_call_history_enabled");
            if (premiumPreference != null) {
                StringBuilder summary = new StringBuilder(premiumPreference.getSummary());
                summary.append(" (").append(getStringById(R.string.cellular_required)).append(')');
                premiumPreference.setSummary(summary);
                premiumPreference.setEnabled(false);
            }
        }

        //
        // Location tracking summary
        //
        DeviceConfigurationProvider deviceConfiguration = DeviceConfigurationProvider.findFirst(getResolver());
        // Integer division gives whole hours. A stored 1440 gives 24 and the every-day text, while
        // 90 gives 1 and the every-hour text.
        int locationTrackingHours = deviceConfiguration.getLocationTrackingFrequency() / 60;
        findPreference("location_tracking_frequency").setSummary(frequencySummary(locationTrackingHours));
    }

    private void syncPreferencesFromDb() {
        // Copies the stored device configuration into the shared preferences before the screen is built.
        copyDbToPreferences(DeviceConfigurationProvider.findFirst(getActivity().getContentResolver()), getResources(),
                getSharedPrefs());
    }

    /**
     * For each of the six settings, the configuration value is written into the shared preferences
     * only when the key is missing or holds a different value, so keys that already match are left
     * untouched. The method is static and works only on the values passed in, without touching any
     * widget.
     */
    private static void copyDbToPreferences(DeviceConfigurationProvider device, Resources resources,
                                            SharedPreferences sharedPrefs) {
        logDebug("com.mirorix.vipre.ui.monitor.ActivityMonitorImpl", "setPreferencesFromDB() - enter");
        /* Location tracking */
        boolean bValue = device.isLocationTrackingEnabled();
        logDebug("com.mirorix.vipre.ui.monitor.ActivityMonitorImpl", "setPreferencesFromDB() - COLUMN_GPS_LOCATION_TRACKING DB value=" + bValue);
        if (!sharedPrefs.contains("location_tracking")) {
            putBooleanPreference(sharedPrefs, "location_tracking", bValue);
        } else {
            // The false default never applies here, because contains has already confirmed that
            // the key exists.
            if (bValue != sharedPrefs.getBoolean("location_tracking", false))
                putBooleanPreference(sharedPrefs, "location_tracking", bValue);
        }

        /* Location tracking frequency */
        int iValue = device.getLocationTrackingFrequency();
        // The list preference stores hours as a string. A stored 120 becomes "2", and because of
        // integer division 150 also becomes "2".
        String sValue = Integer.toString(iValue / 60);
        logDebug("com.mirorix.vipre.ui.monitor.ActivityMonitorImpl", "setPreferencesFromDB() - COLUMN_GPS_UPDATE_FREQUENCY DB value=" + sValue);
        if (!sharedPrefs.contains("location_tracking_frequency")) {
            putStringPreference(sharedPrefs, "location_tracking_frequency", sValue);
        } else {
            // The comparison works in configuration units. A saved "2" counts as 120, so a stored
            // 150 differs and the preference is rewritten to "2" again. A non-numeric saved string
            // makes parseInt throw NumberFormatException.
            if (iValue != (Integer.parseInt(sharedPrefs.getString("location_tracking_frequency", "1")) * 60))
                putStringPreference(sharedPrefs, "location_tracking_frequency", sValue);
        }

        /* Activity monitoring */
        bValue = device.isMonitorEnabled();
        logDebug("com.mirorix.vipre.ui.monitor.ActivityMonitorImpl", "setPreferencesFromDB() - COLUMN_MONITOR_ENABLED DB value=" + bValue);
        if (!sharedPrefs.contains("activity_history_enabled")) {
            putBooleanPreference(sharedPrefs, "activity_history_enabled", bValue);
        } else {
            if (bValue != sharedPrefs.getBoolean("activity_history_enabled", false))
                putBooleanPreference(sharedPrefs, "activity_history_enabled", bValue);
        }

        /* "Web History" monitoring */
        bValue = device.isMonitorWebHistory();
        logDebug("com.mirorix.vipre.ui.monitor.ActivityMonitorImpl", "setPreferencesFromDB() - COLUMN_MONITOR_WEB_HISTORY DB value=" + bValue);
        if (!sharedPrefs.contains("activity_history_web_history_enabled")) {
            putBooleanPreference(sharedPrefs, "activity_history_web_history_enabled", bValue);
        } else {
            if (bValue != sharedPrefs.getBoolean("activity_history_web_history_enabled", false))
                putBooleanPreference(sharedPrefs, "activity_history_web_history_enabled", bValue);
        }

        /* "Call History" monitoring */
        bValue = device.isMonitorCalls();
        logDebug("com.mirorix.vipre.ui.monitor.ActivityMonitorImpl", "setPreferencesFromDB() - COLUMN_MONITOR_CALLS DB value=" + bValue);
        if (!sharedPrefs.contains("activity_history_call_history_enabled")) {
            putBooleanPreference(sharedPrefs, "activity_history_call_history_enabled", bValue);
        } else {
            if (bValue != sharedPrefs.getBoolean("activity_history_call_history_enabled", false))
                putBooleanPreference(sharedPrefs, "activity_history_call_history_enabled", bValue);
        }

        /* "Text History" monitoring */
        bValue = device.isMonitorTexts();
        logDebug("com.mirorix.vipre.ui.monitor.ActivityMonitorImpl", "setPreferencesFromDB() - COLUMN_MONITOR_TEXTS DB value=" + bValue);
        if (!sharedPrefs.contains("activity_history_message_history_enabled")) {
            putBooleanPreference(sharedPrefs, "activity_history_message_history_enabled", bValue);
        } else {
            if (bValue != sharedPrefs.getBoolean("activity_history_message_history_enabled", false))
                putBooleanPreference(sharedPrefs, "activity_history_message_history_enabled", bValue);
        }
        logDebug("com.mirorix.vipre.ui.monitor.ActivityMonitorImpl", "setPreferencesFromDB() - exit");
    }

    /**
     * Handles one preference key per call. The matching block reads the new value and, only when
     * it differs from the configuration, sets it, logs it and saves it through updateDeviceConfig.
     * Any other key passes through with no effect. Because the method is synchronized on the
     * helper, it never overlaps onDeviceConfigLoaded on the same instance.
     */
    @Override
    protected synchronized void onDeviceConfigSynced(SharedPreferences sharedPrefs, String key,
                                                     DeviceConfigurationProvider deviceConfiguration) {
        logDebug("com.mirorix.vipre.ui.monitor.ActivityMonitorImpl", "onDeviceConfigurationSharedPreferenceChanged() - enter: " + key);
        /* Location tracking */
        if (key.equals("location_tracking")) {
            // The false default is used only if the key has no stored value.
            boolean bValue = sharedPrefs.getBoolean(key, false);
            if (bValue != deviceConfiguration.isLocationTrackingEnabled()) {
                deviceConfiguration.setLocationTrackingEnabled(bValue);
                logDebug("com.mirorix.vipre.ui.monitor.ActivityMonitorImpl", "onDeviceConfigurationSharedPreferenceChanged() - update DB: COLUMN_GPS_LOCATION_TRACKING=" + bValue);
                updateDeviceConfig(deviceConfiguration);
            }
        }

        /* Location tracking frequency */
        if (key.equals("location_tracking_frequency")) {
            String sValue = sharedPrefs.getString(key, "1");
            if (!sValue.equals(Integer.toString(deviceConfiguration.getLocationTrackingFrequency() * 60))) {
                // parseInt throws NumberFormatException on a non-numeric list value. The hour
                // count is multiplied by 60 before saving, so "24" saves 1440, and the summary is
                // refreshed from the same hour count.
                int frequency = Integer.parseInt(sValue);
                deviceConfiguration.setLocationTrackingFrequency(frequency * 60);
                logDebug("com.mirorix.vipre.ui.monitor.ActivityMonitorImpl", "onDeviceConfigurationSharedPreferenceChanged() - update DB: COLUMN_GPS_UPDATE_FREQUENCY=" + deviceConfiguration.getLocationTrackingFrequency());
                updateDeviceConfig(deviceConfiguration);
                findPreference("location_tracking_frequency").setSummary(frequencySummary(frequency));
            }
        }

        /* Activity monitoring */
        if (key.equals("activity_history_enabled")) {
            boolean bValue = sharedPrefs.getBoolean(key, false);
            if (bValue != deviceConfiguration.isMonitorEnabled()) {
                deviceConfiguration.setMonitorEnabled(bValue);
                logDebug("com.mirorix.vipre.ui.monitor.ActivityMonitorImpl", "onDeviceConfigurationSharedPreferenceChanged() - update DB: COLUMN_MONITOR_ENABLED=" + bValue);
                updateDeviceConfig(deviceConfiguration);
            }
        }

        /* "Web History" monitoring */
        if (key.equals("activity_history_web_history_enabled")) {
            boolean bValue = sharedPrefs.getBoolean(key, false);
            if (bValue != deviceConfiguration.isMonitorWebHistory()) {
                deviceConfiguration.setMonitorWebHistory(bValue);
                logDebug("com.mirorix.vipre.ui.monitor.ActivityMonitorImpl", "onDeviceConfigurationSharedPreferenceChanged() - update DB: COLUMN_MONITOR_WEB_HISTORY=" + bValue);
                // Only switching monitoring on records a start time, in seconds since the epoch
                // (Date milliseconds divided by 1000). Switching it off keeps the earlier
                // timestamp.
                if (bValue) {
                    deviceConfiguration.setMonitorWebHistoryOnAt((new Date().getTime()) / 1000);
                }
                updateDeviceConfig(deviceConfiguration);
            }
        }

        /* "Call History" monitoring */
        if (key.equals("activity_history_call_history_enabled")) {
            boolean bValue = sharedPrefs.getBoolean(key, false);
            if (bValue != deviceConfiguration.isMonitorCalls()) {
                deviceConfiguration.setMonitorCalls(bValue);
                logDebug("com.mirorix.vipre.ui.monitor.ActivityMonitorImpl", "onDeviceConfigurationSharedPreferenceChanged() - update DB: COLUMN_MONITOR_CALLS=" + bValue);
                // Same rule as web history: a start time in seconds is recorded only when call
                // monitoring is turned on.
                if (bValue) {
                    deviceConfiguration.setMonitorCallsOnAt((new Date().getTime()) / 1000);
                }
                updateDeviceConfig(deviceConfiguration);
            }
        }

        /* Activity monitoring - Text monitoring */
        if (key.equals("activity_history_message_history_enabled")) {
            boolean bValue = sharedPrefs.getBoolean(key, false);
            if (bValue != deviceConfiguration.isMonitorTexts()) {
                deviceConfiguration.setMonitorTexts(bValue);
                logDebug("com.mirorix.vipre.ui.monitor.ActivityMonitorImpl", "onDeviceConfigurationSharedPreferenceChanged() - update DB: COLUMN_MONITOR_TEXTS=" + bValue);
                // Same rule as web history: a start time in seconds is recorded only when text
                // monitoring is turned on.
                if (bValue) {
                    deviceConfiguration.setMonitorTextsOnAt((new Date().getTime()) / 1000);
                }
                updateDeviceConfig(deviceConfiguration);
            }
        }
        logDebug("com.mirorix.vipre.ui.monitor.ActivityMonitorImpl", "onDeviceConfigurationSharedPreferenceChanged() - exit: " + key);
    }

    /**
     * Counts of 1 and 24 have their own texts. Any other count, including 0 from a frequency under
     * 60, fills the format string's placeholder, so 6 gives the summary format with 6 inserted.
     */
    private String frequencySummary(int locationTrackingHours) {
        final String frequencySummary;
        switch (locationTrackingHours) {
            case 1:
                frequencySummary = getStringById(R.string.location_tracking_frequency_every_hour);
                break;
            case 24:
                frequencySummary = getStringById(R.string.location_tracking_frequency_every_day);
                break;
            default:
                frequencySummary = String.format(getStringById(R.string.location_tracking_frequency_summary_format), locationTrackingHours);
                break;
        }
        return frequencySummary;
    }

    /**
     * Pushes each configuration value into its widget, with the frequency written as hours in a
     * string, as copyDbToPreferences does. The casts require that all six keys exist in the XML,
     * with the frequency declared as a ListPreference and the rest as CheckBoxPreference;
     * otherwise this throws.
     */
    @Override
    protected synchronized void onDeviceConfigLoaded(DeviceConfigurationProvider deviceConfiguration) {
        ((CheckBoxPreference) findPreference("location_tracking")).setChecked(deviceConfiguration.isLocationTrackingEnabled());
        ((ListPreference) findPreference("location_tracking_frequency")).setValue(
                Integer.toString(deviceConfiguration.getLocationTrackingFrequency() / 60));
        ((CheckBoxPreference) findPreference("activity_history_enabled")).setChecked(deviceConfiguration.isMonitorEnabled());
        ((CheckBoxPreference) findPreference("activity_history_web_history_enabled")).setChecked(deviceConfiguration.isMonitorWebHistory());
        ((CheckBoxPreference) findPreference("activity_history_message_history_enabled")).setChecked(deviceConfiguration.isMonitorTexts());
        ((CheckBoxPreference) findPreference("activity_history_call_history_enabled")).setChecked(deviceConfiguration.isMonitorCalls());
    }
}
