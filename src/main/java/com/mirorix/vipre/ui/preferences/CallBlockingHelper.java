/*
 * Keeps the safe calling flag in the shared preferences and in the device configuration record in
 * step, in both directions. Construction loads the first configuration record through the content
 * resolver and copies its flag into the preferences. When onDeviceConfigSynced is called with the
 * flag's key, a changed value is written back to the record and saved with updateDeviceConfig. One
 * helper serves both activity and fragment hosts.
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

public class CallBlockingHelper extends BasePreferencesImpl
{
  public CallBlockingHelper(PreferenceActivity activity) {
    super(activity);
    // Runs at construction, before onCreate, so the stored value is in place before the XML is
    // inflated.
    getDeviceConfigUri();
  }

  /**
   * Fragment variant; like the activity constructor, it reads the database at construction.
   */
  public CallBlockingHelper(PreferenceFragment fragment) {
    super(fragment);
    getDeviceConfigUri();
  }

  private static final String TAG = "com.mirorix.vipre.ui.preferences.CallBlockingPreferencesImpl";

  /**
   * Loads the device configuration and copies its values into the shared preferences.
   */
  private void getDeviceConfigUri() {
    // The sync below calls methods on the returned record with no null check, so a configuration
    // record must exist when the helper is built.
    final DeviceConfigurationProvider dcp = DeviceConfigurationProvider.findFirst
        (getResolver());
    syncPreferencesFromDb(dcp, getResources(), getSharedPrefs());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Only logs around the base call and inflates no XML, because both hosts call
    // addPreferencesFromResource themselves after building the helper.
    logDebug(TAG, "onCreate() - enter");
    super.onCreate(savedInstanceState);
    logDebug(TAG, "onCreate() - exit");
  }


  /**
   * Copies the safe calling flag from the database into the shared preferences.
   */

  private static void syncPreferencesFromDb(DeviceConfigurationProvider dcp, Resources res,
                                            SharedPreferences sharedPrefs) {
    logDebug(TAG, "setPreferencesFromDB() - enter");
    boolean dbSafeCallingEnabled = dcp.isSafeCallingEnabled();
    logDebug(TAG, "setPreferencesFromDB() - COLUMN_SAFE_CALLING_ENABLED DB value=" + dbSafeCallingEnabled);
    String pref = res.getString(R.string.pref_safe_calling_enabled_key);
    // Writes only when the key is absent or its stored value differs. For example, database true
    // and stored false takes the second branch and writes true, while database true and stored
    // true writes nothing. The getBoolean default is never used here, because contains has already
    // succeeded.
    if (!sharedPrefs.contains(pref)) {
      putBooleanPreference(sharedPrefs, pref, dbSafeCallingEnabled);
    } else if (dbSafeCallingEnabled != sharedPrefs.getBoolean(pref, false)) {
      putBooleanPreference(sharedPrefs, pref, dbSafeCallingEnabled);
    }

    logDebug(TAG, "setPreferencesFromDB() - exit");
  }

  /**
   * Synchronized on the helper, so two calls cannot interleave their compare and save on the same
   * record.
   */
  @Override
  protected synchronized void onDeviceConfigSynced(SharedPreferences prefs, String key,
                                                   DeviceConfigurationProvider dcp) {
    logDebug(TAG, "onDeviceConfigurationSharedPreferenceChanged() - enter: " + key);
    final String pref = getStringById(R.string.pref_safe_calling_enabled_key);
    if (key.equals(pref)) {
      boolean prefValue = prefs.getBoolean(pref, false);
      // Comparing first means updateDeviceConfig runs only on a real difference from the record.
      if (prefValue != dcp.isSafeCallingEnabled()) {
        dcp.setSafeCallingEnabled(prefValue);
        logDebug(TAG, "onDeviceConfigurationSharedPreferenceChanged() - update DB: " +
            "COLUMN_SAFE_MESSAGING_ENABLED=" + prefValue);
        updateDeviceConfig(dcp);
      }
    }

    logDebug(TAG, "onDeviceConfigurationSharedPreferenceChanged() - exit: " + key);
  }
}
