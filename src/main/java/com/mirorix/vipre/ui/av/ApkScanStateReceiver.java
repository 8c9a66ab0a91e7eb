/*
 * Takes the scan service's reply to the scan-state query that OpenApkActivity sends. On result
 * code 3 it starts a user-initiated scan of only the APK the activity was opened with, found by
 * the path of the launch intent's data URI; any other code is only logged.
 */
package com.mirorix.vipre.ui.av;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.scan.ScanStatusStrings;

/*default*/class ApkScanStateReceiver extends ResultReceiver 
{
	final OpenApkActivity activity;
	
	ApkScanStateReceiver(OpenApkActivity activity, Handler handler)
	{
		super(handler);
		
		this.activity = activity;
	}
	
	@Override
	protected void onReceiveResult(int resultCode, Bundle bundle)
	{
		activity.logDebug("com.mirorix.vipre.ui.av.OpenApkActivity", "startScan() onReceiveResult() - resultCode=" + ScanStatusStrings.getStatusName(resultCode));
		
		// 3: scan service not running, so start a single package scan
		if (resultCode == 3)
		{
			Intent intent = new Intent(activity.getApplicationContext(), ScanService.class).setAction("com.caldabex.vipre.action.SCAN").
				putExtra("com.caldabex.vipre.extra.userInitiatedScan", true).
				putExtra("com.caldabex.vipre.extra.scanType", 5).
				putExtra("com.caldabex.vipre.extra.singlePackageFullFilename", activity.intent.getData().getPath());
			
            // From API 26 the service is started as a foreground service; older releases use a
            // plain start.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) 
            	activity.startService(intent);
            else
            	activity.startForegroundService(intent);
		}
	}
}
