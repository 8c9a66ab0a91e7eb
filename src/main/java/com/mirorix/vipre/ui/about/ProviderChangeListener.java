package com.mirorix.vipre.ui.about;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.ui.utils.ObserverCallback;

/**
 * This listener responds to changes in the device provider that effect the about pane information
 */
class ProviderChangeListener implements ObserverCallback {
    final AboutAppPreferences activity;

    ProviderChangeListener(AboutAppPreferences p) {
        activity = p;
    }

    @Override
    public void onChanged(boolean selfChange) {
        DeviceProvider provider = DeviceProvider.getFirst(activity.getContentResolver());
        activity.defVersion = activity.buildDefVersion(provider);
        activity.refreshPreferences();
    }
}
