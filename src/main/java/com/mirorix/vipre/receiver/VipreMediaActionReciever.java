/*
 * Handles media broadcasts by running a MediaActionRunnable on a new thread for each one.
 * handleMediaMounted reads the device configuration and, only when active AV scanning is enabled,
 * asks ScanService for a scan of type 2. That scan is held back until at least five minutes after
 * boot.
 */
package com.mirorix.vipre.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.mirorix.vipre.business.resources.BoolIds;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.scan.ScanService;

/**
 * Responds to {@link Intent#ACTION_MEDIA_MOUNTED} broadcast and issues a scan of the new media.
 */
public final class VipreMediaActionReciever extends BroadcastReceiver {
    /**
     * Fixed when the instance is constructed, so a changed debug resource only takes effect in a
     * new instance.
     */
    private final boolean debug;

    public VipreMediaActionReciever(final Context context) {
        debug = context.getApplicationContext().getResources().getBoolean(BoolIds.debug);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        logDebug("onReceive() - enter");

        new Thread(new MediaActionRunnable(this, intent, context)).start();

        logDebug("onReceive() - exit");
    }

    final void handleMediaMounted(Context context, Intent intent) {
        logDebug("handleActionMediaMounted() - enter");

        DeviceConfigurationProvider config = DeviceConfigurationProvider.findFirst(context.getContentResolver());

        if (config.isActiveAvScanEnabled()) {
            final Intent intent1 = new Intent(context, ScanService.class).setAction("com.caldabex.vipre.action.SCAN").putExtra("com.caldabex.vipre.extra.scanType", 2);

            logDebug("elapsed time since boot: " + (SystemClock.elapsedRealtime() / 1000) + " secs");

            // the scan starts no earlier than 5 minutes after boot
            long minStart = (5 * 60 * 1000) - SystemClock.elapsedRealtime();

            // minStart is five minutes minus the time since boot. For example, at 120 s after boot
            // it is 300000 − 120000 = 180000 ms, so the scan is posted 3 minutes later on the main
            // looper. At 400 s it is negative, and the scan is enqueued at once.
            if (minStart > 0) {
                logDebug("delaying SD card scan: " + minStart + "ms");
                (new Handler(context.getMainLooper())).postDelayed(new MediaScanRunnable(this, context, intent1), minStart);
            } else {
                ScanService.enqueueScan(context, intent1);
            }
        }

        logDebug("handleActionMediaMounted() - exit");
    }

    protected VipreMediaActionReciever logDebug(String msg) {
        if (debug) {
            Log.d(VipreMediaActionReciever.class.getName(), msg);
        }

        return this;
    }
}
