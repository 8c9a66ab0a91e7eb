/*
 * Activity-monitoring settings as a tracked preference activity, forwarding create, resume and
 * pause to the helper that holds all sync and display logic.
 */
package com.mirorix.vipre.ui.monitor;

import android.os.Bundle;

import com.mirorix.vipre.tracking.TrackedPreferenceActivity;

public class ActivityMonitorPreferences extends TrackedPreferenceActivity {
    /**
     * Built during field initialization, before onCreate runs, with this activity as owner.
     */
    final ActivityMonitorPreferenceHelper helper = new ActivityMonitorPreferenceHelper(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper.onCreate(savedInstanceState);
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
