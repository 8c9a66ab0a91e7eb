/*
 * Re-reads the debug flag from resources on each broadcast and only writes entry and exit log
 * lines when it is set; no other work happens here.
 */
package com.mirorix.vipre.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mirorix.vipre.business.resources.BoolIds;

/**
 * Invoked on device boot
 */
public final class VipreBootActionReceiver extends BroadcastReceiver {
    /**
     * Holds the value read by the latest onReceive and stays false until the first broadcast, so
     * toString reports false before then.
     */
    private boolean debug;

    @Override
    public void onReceive(Context context, Intent intent) {
        debug = context.getApplicationContext().getResources().getBoolean(BoolIds.debug);

        if (debug) {
            Log.d(VipreBootActionReceiver.class.getName(), "onReceive() - enter");
            Log.d(VipreBootActionReceiver.class.getName(), "onReceive() - exit");
        }
    }

    @Override
    public String toString() {
        return "VipreBootActionReceiver{" + "_dbg=" + debug + '}';
    }
}
