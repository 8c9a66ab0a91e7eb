/*
 * Hosts the lost-device settings in a sliding preference activity, forwarding create, resume and
 * pause to the shared helper, which adds the lost_device screen.
 */
package com.mirorix.vipre.ui.lostdevice;

import android.os.Bundle;

import com.mirorix.vipre.ui.SlidingBasePreferenceActivity;

public class LostDevicePreferences extends SlidingBasePreferenceActivity {
    /**
     * Built during field initialization, before onCreate runs, with this activity as owner.
     */
    final LostDevicePreferenceHelper helper = new LostDevicePreferenceHelper(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper.onCreate(savedInstanceState);
        getActionBarCompat().setHomeTitle(null, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        helper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        helper.onPause();
    }
}
