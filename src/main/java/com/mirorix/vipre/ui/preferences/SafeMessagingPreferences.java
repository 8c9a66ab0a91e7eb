/*
 * Activity host for the safe messaging screen. The helper inflates the XML in its own onCreate,
 * and onCreate, onResume and onPause are forwarded after each base call.
 */
package com.mirorix.vipre.ui.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SafeMessagingPreferences extends PreferenceActivity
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
  }

  @Override
  public void onPause() {
    super.onPause();
    safeMessagingHelper.onPause();
  }
}
