package com.mirorix.vipre.ui.utils;

import android.content.Context;

import com.mirorix.vipre.provider.DeviceProvider;

/**
 * Banner state comes from the first device record; nothing here guards against a missing record.
 */
public class DeviceBanner implements ProtectionCallbacks {
    @Override
    public boolean isEnabled(final Context context) {
        // Reads the device record on each call, so it reflects the current state.
        return getDevice(context).isShowTicker();
    }

    @Override
    public String getSummary(final Context context) {
        return getDevice(context).getTickerActionText();
    }

    @Override
    public void apply(final Context context) {
    }

    private DeviceProvider getDevice(final Context context) {
        return DeviceProvider.getFirst(context.getContentResolver());
    }
}
