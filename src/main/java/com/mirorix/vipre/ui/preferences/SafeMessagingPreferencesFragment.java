/*
 * Fragment host for the safe messaging screen. It forwards onCreate, onResume and onPause to a
 * SafeMessagingHelper, which syncs and inflates the XML. Each onResume also checks the device
 * again, disabling the item when the device is not premium or is not a phone.
 */
package com.mirorix.vipre.ui.preferences;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.utils.DeviceUtil;

public class SafeMessagingPreferencesFragment extends PreferenceFragment
{
  private final SafeMessagingHelper safeMessagingHelper = new SafeMessagingHelper(this);

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    safeMessagingHelper.onCreate(savedState);
  }

  @Override
  public void onResume() {
    super.onResume();
    safeMessagingHelper.onResume();
    // Checked on every resume rather than once in onCreate; this code only ever disables the item
    // and never re-enables it.
    DeviceProvider deviceProvider = DeviceProvider.getFirst(getActivity().getContentResolver());
    if (!deviceProvider.isPremium()) {
      Preference safeMessagingPref = findPreference(getString(R.string
          .pref_safe_messaging_key));
      if (safeMessagingPref != null) {
        safeMessagingPref.setEnabled(false);
      }
    }

    if (!DeviceUtil.isPhone(getActivity().getApplicationContext())) {
      Preference safeMessagingPref = findPreference(getString(R.string
          .pref_safe_messaging_key));
      if (safeMessagingPref != null) {
        // For a cellular_required text x the suffix is " (x)". With the check below, a title T
        // becomes "T (x)" on the first resume and stays that way on later ones.
        final String suffix = " (" + getString(R.string.cellular_required) + ')';
        // onResume runs repeatedly; add the suffix only once
        if (!String.valueOf(safeMessagingPref.getTitle()).endsWith(suffix)) {
          final StringBuilder sb =  new StringBuilder(safeMessagingPref.getTitle());
          sb.append(suffix);
          safeMessagingPref.setTitle(sb);
        }
        safeMessagingPref.setEnabled(false);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    safeMessagingHelper.onPause();
  }
}
