/*
 * Reads the scan id from a bundle when run and passes it, with the stored context, to the
 * receiver's onScanFinished.
 */
package com.mirorix.vipre.receiver;

import android.content.Context;
import android.os.Bundle;

/**
 * Passes the scan id from the extras to the {@link ScanWebServiceReceiver}.
 */
class ScanIdRunnable implements Runnable {
    final ScanWebServiceReceiver receiver;
    final Context context;
    final Bundle extras;

    ScanIdRunnable(final ScanWebServiceReceiver receiver, final Context context, Bundle extras) {
        this.receiver = receiver;
        this.context = context;
        this.extras = extras;
    }

    @Override
    public void run() {
        // getLong returns -1 when the bundle has no scan id, so onScanFinished receives -1 in that
        // case.
        receiver.onScanFinished(context, extras.getLong("com.caldabex.vipre.extra.scanId", -1));
    }
}
