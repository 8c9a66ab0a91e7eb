/*
 * Banner callbacks backed by the first stored device record. Visibility, label text and the tap
 * action each read that record anew through the content resolver on every call, so they follow
 * changes to the stored device.
 */
package com.mirorix.vipre.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;

public class DeviceBanner implements ProtectionCallbacks {
    @Override
    public boolean isEnabled(final Context context) {
        return getDevice(context).isShowTicker();
    }

    @Override
    public String getSummary(final Context context) {
        return getDevice(context).getTickerActionText();
    }

    @Override
    public void apply(final Context context) {
        // Opens the ticker URL with the access token and device id attached, as the home banner does.
        final DeviceProvider device = getDevice(context);
        final String url = device.getTickerUrl();
        // With a null or empty ticker URL, a tap does nothing.
        if (url != null && url.length() > 0) {
            // For example, base URL B with token t and device 7 gives
            // B?access_token=t&device_id=7; the values are appended unencoded.
            final String target = url + "?access_token=" + UserProvider.getLocal(context.getContentResolver()).getAccessToken() + "&device_id=" + device.getDeviceId();
            // NEW_TASK lets the launch work when the context is not an Activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private DeviceProvider getDevice(final Context context) {
        return DeviceProvider.getFirst(context.getContentResolver());
    }
}
