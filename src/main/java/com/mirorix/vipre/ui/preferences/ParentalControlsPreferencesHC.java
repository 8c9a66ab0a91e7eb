package com.mirorix.vipre.ui.preferences;

import android.os.Bundle;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.tracking.TrackedPreferenceActivity;
import com.mirorix.vipre.ui.PremiumButtonController;

import java.util.List;

/**
 * Tracked activity that shows the parental controls screen as a list of headers loaded from XML,
 * with a premium button managed by a PremiumButtonController. The button is set up in onCreate and
 * refreshed in onResume.
 */
public class ParentalControlsPreferencesHC extends TrackedPreferenceActivity {
    private final PremiumButtonController headersHelper = new PremiumButtonController(this);

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        headersHelper.setupPremiumButton();

    }

    @Override
    public void onResume() {
        super.onResume();
        headersHelper.onResume();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // PreferenceActivity calls this to fill target with the header entries it lists.
        loadHeadersFromResource(R.xml.parental_controls_headers, target);
    }
}
