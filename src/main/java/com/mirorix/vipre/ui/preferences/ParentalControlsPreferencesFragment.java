package com.mirorix.vipre.ui.preferences;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Fragment host for the parental controls screen. It forwards onCreate, onStart, onResume,
 * onPause, onStop and onDestroy to a ParentalControlsHelper, always after the matching base call.
 * The helper syncs, inflates and adjusts the items in its onCreate.
 */
public class ParentalControlsPreferencesFragment extends PreferenceFragment
{
  /**
   * Built at field initialization; the helper touches the database and the XML only in onCreate.
   */
  private final ParentalControlsHelper parentalControlsHelper = new ParentalControlsHelper(this);

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    parentalControlsHelper.onCreate(savedState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    parentalControlsHelper.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    parentalControlsHelper.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    parentalControlsHelper.onStop();
  }

  @Override
  public void onPause() {
    super.onPause();
    parentalControlsHelper.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    parentalControlsHelper.onResume();
  }
}
