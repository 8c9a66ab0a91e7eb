package com.mirorix.vipre.ui.about;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.ui.utils.ObserverCallback;

/**
 * This listener is responsible only for responding to changes in it's activities configuration provider.
 */
class ConfigChangeListener implements ObserverCallback {
    final AboutAppPreferences activity;

    ConfigChangeListener(AboutAppPreferences context) {
        activity = context;
    }

    @Override
    public void onChanged(boolean selfChange) {
        DeviceConfigurationProvider config = DeviceConfigurationProvider.findFirst(activity.getContentResolver());
        activity.restricted = config.isFeatureRestrictionEnabled();
        activity.refreshPreferences();
    }
}
