/*
 * On Android O and later, enqueues a scan with an empty intent when this broadcast arrives. On
 * earlier versions it does nothing.
 */
package com.mirorix.vipre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mirorix.vipre.scan.ScanService;

public class VipreUpgradeActionReceiver extends BroadcastReceiver {
    @Override
   public void onReceive(Context context, Intent intent) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            ScanService.enqueueScan(context, new Intent());
        }
    }
}
