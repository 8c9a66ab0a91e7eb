/*
 * On boot-completed broadcasts, runs the application's initialize() if its initialized flag is
 * false, and otherwise only startApplicationServices(); any other action is just logged.
 */
package com.mirorix.vipre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class VipreBootActionReceiver
        extends BroadcastReceiver {
    private final static String TAG = VipreBootActionReceiver.class.getName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(TAG, "onReceive - enter");
        final String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // Requires the application context to be a VipreApplication; any other class throws
            // ClassCastException here.
            VipreApplication app = (VipreApplication) context.getApplicationContext();
            if (!app.initialized) app.initialize(); else app.startApplicationServices();
        }
        Log.d(TAG, "onReceive - exit");
    }
}
