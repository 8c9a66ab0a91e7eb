/*
 * Acts on one scan progress broadcast according to its progress type, then refreshes the widgets
 * from the same extras whatever the type.
 */
package com.mirorix.vipre;

import android.content.Context;
import android.os.Bundle;

import com.mirorix.vipre.scan.ScanStatusStrings;

class ScanProgressTask implements Runnable {
    final ScanBroadcastReceiver receiver;
    final Bundle extras;
    final Context context;

    ScanProgressTask(ScanBroadcastReceiver receiver, Bundle extras, Context context) {
        this.receiver = receiver;
        this.extras = extras;
        this.context = context;
    }

    @Override
    public void run() {
        int progressType = extras.getInt("com.caldabex.vipre.extra.progressType", -1);
        switch (progressType) {
            // Types 2 and 3 first record the scan id in the last-scan preferences, with -1 when it
            // is absent. They then fall through with type 6 to log and move on to the next file.
            case 2:
            case 3:
                receiver.application.updateLastScanPreferences(context, extras.getLong("com.caldabex.vipre.extra.scanId", -1L));
                // falls through
            case 6:
                receiver.application.logDebug("scanBroadcastReceiver() - progress type=" + ScanStatusStrings.getProgressTypeName(progressType));
                receiver.application.scanNextFile();
                break;
            // Type 5 reports a malware event for the package key. An absent type, which defaults
            // to -1, or any unlisted type only updates the widgets.
            case 5:
                long packagePrimaryKey = extras.getLong("com.caldabex.vipre.extra.packagePrimaryKey", -1L);
                receiver.application.trackMalwareEvent(packagePrimaryKey);
        }
        receiver.application.updateWidgets(extras);
    }
}
