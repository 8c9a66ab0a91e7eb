/*
 * Header-based preference activity for the lost-device section. It lists headers from
 * lost_device_headers, sets up the premium button on create and refreshes it on resume, and sends
 * the Up button back to the home activity.
 */
package com.mirorix.vipre.ui.lostdevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.PremiumButtonController;
import com.mirorix.vipre.ui.SlidingBasePreferenceActivity;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;

import java.util.List;

public class LostDevicePreferencesHC extends SlidingBasePreferenceActivity {

    private final PremiumButtonController premiumButtonController = new PremiumButtonController(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up in onCreate so the button exists before onResume refreshes it.
        premiumButtonController.setupPremiumButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        premiumButtonController.onResume();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.lost_device_headers, target);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (HomeFragmentActivity.class != null) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Up navigation returns to the home screen
                    Intent intent = new Intent(this, HomeFragmentActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing home
                    // activity in the task instead of stacking a new screen on top of them.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
            }
        }
        // Every item, whether it is Up or not, is reported as handled.
        return true;
    }
}
