/*
 * Fragment host for the call blocking screen: it builds a CallBlockingHelper in onCreate, inflates
 * the call_blocking XML itself, and forwards onCreate, onResume and onPause to the helper after
 * each base call.
 */
package com.mirorix.vipre.ui.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.business.R;

public class CallBlockingPreferencesFragment extends PreferenceFragment
{
  private CallBlockingHelper callBlockingHelper;

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    // Built once attached, because its constructor reads the database into the preferences.
    callBlockingHelper = new CallBlockingHelper(this);

    // Inflated after the helper's constructor has synced the preference, so the item reads the
    // database value.
    addPreferencesFromResource(R.xml.call_blocking);
    callBlockingHelper.onCreate(savedState);
  }

  @Override
  public void onResume() {
    super.onResume();
    callBlockingHelper.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    callBlockingHelper.onPause();
  }
}
