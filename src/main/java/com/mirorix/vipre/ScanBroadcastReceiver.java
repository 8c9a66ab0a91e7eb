/*
 * Receives scan progress broadcasts and hands their extras to a ScanProgressTask on a new thread,
 * which keeps onReceive short. A null intent or missing extras is only logged in debug.
 */
package com.mirorix.vipre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class ScanBroadcastReceiver extends BroadcastReceiver {
    final VipreApplication application;
    ScanBroadcastReceiver(VipreApplication application) { super(); this.application = application; }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                new Thread(new ScanProgressTask(this, extras, context)).start();
            } else {
                application.logDebug("scan BroadcastReceiver onReceive() - intent NOT NULL");
            }
        } else {
            application.logDebug("scan BroadcastReceiver onReceive() - intent is NULL");
        }
    }
}
