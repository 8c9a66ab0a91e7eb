/*
 * Keeps three parental control flags in the shared preferences and in the device configuration
 * record in step, and adjusts the parental controls screen for the device. onCreate first copies
 * the record into the preferences, then inflates the parental_controls XML so the items show those
 * values, then disables items the device cannot use. The master switch is stored unchanged. The
 * web browsing and texting items mean "block", so they hold the inverse of the record's enabled
 * columns. onDeviceConfigSynced maps a changed item back onto the record and saves it with
 * updateDeviceConfig.
 */
package com.mirorix.vipre.ui.preferences;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.ui.BasePreferencesImpl;
import com.mirorix.vipre.utils.DeviceUtil;

public class ParentalControlsHelper extends BasePreferencesImpl {
  /**
   * Construction reads nothing, unlike the call blocking helper; the database sync waits for
   * onCreate, so hosts can build this helper as a field initializer.
   */
  protected ParentalControlsHelper(PreferenceActivity activity) {
    super(activity);
  }

  protected ParentalControlsHelper(PreferenceFragment fragment) {
    super(fragment);
  }

  private static final String TAG = "com.mirorix.vipre.ui.preferences.ParentalControlsPreferencesImpl";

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
    super.onCreate(savedInstanceState);
    // Must run before addPreferences, so the inflated items pick up the synced values rather than
    // their defaults.
    getDeviceConfigUri();
    addPreferences(R.xml.parental_controls);
    DeviceProvider deviceProvider = DeviceProvider.getFirst(getResolver());
    // On a non-premium device the master switch stays visible but cannot be toggled.
    if (!deviceProvider.isPremium()) {
      Preference parentalControlsPref = findPreference("parental_controls");
      // findPreference returns null when the inflated XML has no item with that key; the item is
      // then skipped.
      if (parentalControlsPref != null) {
        parentalControlsPref.setEnabled(false);
      }
    }

    // Without a phone, texting cannot be blocked. A title T becomes T followed by a space and the
    // cellular_required text in parentheses, and the item is disabled.
    if (!DeviceUtil.isPhone(getActivity().getApplicationContext())) {
      Preference parentalControlsTextingPref = findPreference("parental_controls_block_texting");
      if (parentalControlsTextingPref != null) {
        final StringBuilder sb =  new StringBuilder(parentalControlsTextingPref.getTitle());
        sb.append(" (").append(getStringById(R.string.cellular_required)).append(')');
        parentalControlsTextingPref.setTitle(sb);
        parentalControlsTextingPref.setEnabled(false);
      }
    }

  }


  /**
   * Copies the parental control flags from the database into the shared preferences.
   */

  private static void syncPreferencesFromDb(DeviceConfigurationProvider dcp, Resources res,
                                            SharedPreferences sharedPrefs) {
    logDebug(TAG, "setPreferencesFromDB() - enter");
    final boolean dbParentalEnabled = dcp.isParentalEnabled();
    logDebug(TAG, "setPreferencesFromDB() - COLUMN_PARENTAL_ENABLED DB value=" + dbParentalEnabled);
    // Same rule as the other flags: write when the key is absent or its value differs, and
    // otherwise leave it.
    if (!sharedPrefs.contains("parental_controls")) {
      putBooleanPreference(sharedPrefs, "parental_controls",
          dbParentalEnabled);
    } else if (dbParentalEnabled != sharedPrefs.getBoolean
        ("parental_controls", false)) {
      putBooleanPreference(sharedPrefs, "parental_controls",
          dbParentalEnabled);
    }

    boolean dbParentalWebBrowsingEnabled = dcp.isParentalWebBrowsingEnabled();
    logDebug(TAG, "setPreferencesFromDB() - COLUMN_PARENTAL_WEB_BROWSING_ENABLED DB value=" +
        dbParentalWebBrowsingEnabled);
    // Because of the inversion, the stored block value is out of step when it equals the enabled
    // column. Enabled true with block true rewrites block as false; enabled true with block false
    // writes nothing.
    if (!sharedPrefs.contains("parental_controls_block_web_browsing")) {
      // the preference means "block", the DB column means "enabled", so the value is inverted
      putBooleanPreference(sharedPrefs, "parental_controls_block_web_browsing",
          !dbParentalWebBrowsingEnabled);
    } else if (dbParentalWebBrowsingEnabled == sharedPrefs.getBoolean(
        "parental_controls_block_web_browsing", false)) {
      // the preference means "block", the DB column means "enabled", so the value is inverted
      putBooleanPreference(sharedPrefs, "parental_controls_block_web_browsing",
          !dbParentalWebBrowsingEnabled);
    }

    boolean dbParentalTextingEnabled = dcp.isParentalTextingEnabled();
    logDebug(TAG, "setPreferencesFromDB() - COLUMN_PARENTAL_TEXTING_ENABLED DB value=" +
        dbParentalTextingEnabled);
    // The ternary is plain negation: enabled true stores block false. The else branch rewrites
    // only when the block value equals the enabled value.
    if (!sharedPrefs.contains("parental_controls_block_texting")) {
      putBooleanPreference(sharedPrefs,
          "parental_controls_block_texting",
          (dbParentalTextingEnabled) ? false : true);
    } else if (dbParentalTextingEnabled == sharedPrefs.getBoolean(
        "parental_controls_block_texting", false)) {
      putBooleanPreference(sharedPrefs,
          "parental_controls_block_texting",
          (dbParentalTextingEnabled) ? false : true);
    }
  }

  @Override
  protected synchronized void onDeviceConfigSynced(SharedPreferences prefs, String key,
                                                   DeviceConfigurationProvider dcp) {
    logDebug(TAG, "onDeviceConfigurationSharedPreferenceChanged() - enter: " + key);
    // Each key is tested on its own, and at most one branch matches a given key.
    if (key.equals("parental_controls")) {
      boolean prefValue = prefs.getBoolean(key, false);
      if (prefValue != dcp.isParentalEnabled()) {
        dcp.setParentalEnabled(prefValue);
        updateDeviceConfig(dcp);
      }
    }

    if (key.equals("parental_controls_block_web_browsing")) {
      boolean prefValue = prefs.getBoolean(key, false);
      // the preference means "block", the DB column means "enabled"
      if (prefValue == dcp.isParentalWebBrowsingEnabled()) {
        // Saves the inverse: a block preference of true sets enabled to false on the record.
        dcp.setParentalWebBrowsingEnabled(!prefValue);
        // Logged after the setter, so the JSON already holds the new value.
        logDebug(TAG, "onDeviceConfigurationSharedPreferenceChanged() - setting device config=" +
            dcp.toJsonString());
        updateDeviceConfig(dcp);
      }
    }

    if (key.equals("parental_controls_block_texting")) {
      boolean prefValue = prefs.getBoolean(key, false);
      // the preference means "block", the DB column means "enabled"
      if (prefValue == dcp.isParentalTextingEnabled()) {
        // Same inversion as web browsing: block true saves enabled false, and block false saves
        // enabled true.
        dcp.setParentalTextingEnabled(!prefValue);
        logDebug(TAG, "onDeviceConfigurationSharedPreferenceChanged() - setting device config=" +
            dcp.toJsonString());
        updateDeviceConfig(dcp);
      }
    }
  }
}
