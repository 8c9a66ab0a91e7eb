/*
 * Fragment form of the lost-device settings. Each lifecycle callback it overrides (create, start,
 * resume, pause, stop, destroy) first runs the framework step and then forwards to the helper,
 * which holds all the screen logic.
 */
package com.mirorix.vipre.ui.lostdevice;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class LostDevicePreferencesFragment extends PreferenceFragment {
    /**
     * Created with the fragment as owner when the fragment object is constructed, before it is
     * attached.
     */
    private final LostDevicePreferenceHelper helper = new LostDevicePreferenceHelper(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        helper.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        helper.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        helper.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        helper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        helper.onResume();
    }
}
