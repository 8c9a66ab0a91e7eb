/*
 * Keeps the safe messaging flag in the shared preferences and in the device configuration record
 * in step, in both directions. onCreate loads the first configuration record, copies its flag into
 * the preferences, and then inflates the safe_messaging XML. When onDeviceConfigSynced is called
 * with the flag's key, a changed value goes back to the record through updateDeviceConfig.
 */
package com.mirorix.vipre.ui.preferences;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.ui.BasePreferencesImpl;

public class SafeMessagingHelper extends BasePreferencesImpl
{
  /**
   * Construction reads nothing, so hosts can create the helper as a field; all database work
   * starts in onCreate.
   */
  public SafeMessagingHelper(PreferenceActivity activity) {
    super(activity);
  }

  public SafeMessagingHelper(PreferenceFragment fragment) {
    super(fragment);
  }

  private static final String TAG = "com.mirorix.vipre.ui.preferences.SafeMessagingPreferencesImpl";

  /**
   * Loads the device configuration and copies its values into the shared preferences.
   */
  private void getDeviceConfigUri() {
    final DeviceConfigurationProvider dcp = DeviceConfigurationProvider.findFirst
        (getResolver());
    syncPreferencesFromDb(dcp, getResources(), getSharedPrefs());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    logDebug(TAG, "onCreate() - enter");
    super.onCreate(savedInstanceState);
    // Syncs before addPreferences, so the inflated item reads the database value.
    getDeviceConfigUri();
    addPreferences(R.xml.safe_messaging);
    logDebug(TAG, "onCreate() - exit");
  }


  /**
   * Copies the safe messaging flag from the database into the shared preferences.
   */

  private static void syncPreferencesFromDb(DeviceConfigurationProvider dcp, Resources res,
                                            SharedPreferences sharedPrefs) {
    logDebug(TAG, "setPreferencesFromDB() - enter");
    boolean dbSafeMessagingEnabled = dcp.isSafeMessagingEnabled();
    logDebug(TAG, "setPreferencesFromDB() - COLUMN_SAFE_MESSAGING_ENABLED DB value=" + dbSafeMessagingEnabled);
    String pref = res.getString(R.string.pref_safe_messaging_key);
    // Writes when the key is absent or differs from the database. Database false with stored true
    // rewrites false; equal values write nothing.
    if (!sharedPrefs.contains(pref)) {
      putBooleanPreference(sharedPrefs, pref, dbSafeMessagingEnabled);
    } else if (dbSafeMessagingEnabled != sharedPrefs.getBoolean(pref, false)) {
      putBooleanPreference(sharedPrefs, pref, dbSafeMessagingEnabled);
    }

    logDebug(TAG, "setPreferencesFromDB() - exit");
  }

  @Override
  protected synchronized void onDeviceConfigSynced(SharedPreferences prefs, String key,
                                                   DeviceConfigurationProvider dcp) {
    logDebug(TAG, "onDeviceConfigurationSharedPreferenceChanged() - enter: " + key);
    final String pref = getStringById(R.string.pref_safe_messaging_key);
    if (key.equals(pref)) {
      boolean prefValue = prefs.getBoolean(pref, false);
      // Only a real difference from the record reaches updateDeviceConfig.
      if (prefValue != dcp.isSafeMessagingEnabled()) {
        dcp.setSafeMessagingEnabled(prefValue);
        logDebug(TAG, "onDeviceConfigurationSharedPreferenceChanged() - update DB: " +
            "COLUMN_SAFE_MESSAGING_ENABLED=" + prefValue);
        updateDeviceConfig(dcp);
      }
    }

    logDebug(TAG, "onDeviceConfigurationSharedPreferenceChanged() - exit: " + key);
  }
}
