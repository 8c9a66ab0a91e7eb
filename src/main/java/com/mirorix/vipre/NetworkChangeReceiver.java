/*
 * Hands each received intent and context to a NetworkChangeTask on a new thread so onReceive
 * returns at once; log output is gated by debug.
 */
package com.mirorix.vipre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mirorix.vipre.business.R;

public class NetworkChangeReceiver
        extends BroadcastReceiver {
    protected boolean debug;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Set before the first log call, so each broadcast uses the current resource value.
        debug = context.getResources().getBoolean(R.bool.debug);

        log("onReceive() - enter");

        (new Thread(new NetworkChangeTask(this, intent, context))).start();

        log("onReceive() - exit");
    }

    protected final void log(String message) {
        if (debug) {
            Log.d("com.mirorix.vipre.NetworkChangeReceiver", message);
        }
    }

    @Override
    public final String toString() {
        return "NetworkChangeReceiver{_dbg=" + debug + "}";
    }
}
