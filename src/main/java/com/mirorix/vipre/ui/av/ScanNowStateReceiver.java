/*
 * Applies the scan service's reply about a running scan to the full and quick scan-now
 * preferences. For any result other than 2, both are enabled with their normal summaries. While a
 * scan runs, both are disabled, and the bundle's scan type decides which one reads in progress and
 * which reads please wait.
 */
package com.mirorix.vipre.ui.av;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.Preference;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.scan.ScanStatusStrings;

/*default*/class ScanNowStateReceiver extends ResultReceiver 
{
	final Preference preference;
	final Preference quickScanPreference;
	final AntivirusPreferencesImpl impl;
	
	ScanNowStateReceiver(AntivirusPreferencesImpl impl, Handler handler, Preference fullNowPref, Preference quickNowPref)
	{
		super(handler);
		
		this.impl = impl;
		this.preference = fullNowPref;
		this.quickScanPreference = quickNowPref;
	}
	
	@Override
	protected void onReceiveResult(int resultCode, Bundle bundle)
	{
        // Replies that arrive after the screen is gone are dropped.
        if (impl.getActivity() == null)
        	return;
		
        AntivirusPreferencesImpl.logDebug("com.mirorix.vipre.ui.av.AntivirusPreferencesImpl", "initScanPrefs() onReceiveResult(1) - resultCode=" + ScanStatusStrings.getStatusName(resultCode));
        
		// 2: scan in progress
		if (resultCode != 2)
		{
			preference.setEnabled(true);
			preference.setSummary(R.string.antivirus_fullscan_now_summary);
			
			quickScanPreference.setEnabled(true);
			quickScanPreference.setSummary(R.string.antivirus_quickscan_now_summary);
		}
		else
		{
			// A missing scan type defaults to 1, which takes the else branch.
			int type = bundle.getInt("com.caldabex.vipre.extra.scanType", 1);
			
            AntivirusPreferencesImpl.logDebug("com.mirorix.vipre.ui.av.AntivirusPreferencesImpl", "initScanPrefs() scan in progress - resultCode= " + resultCode);

			// Type 3 marks the full preference please-wait and the quick one in progress; every
			// other type swaps the two summaries.
			if (type == 3)
			{
				preference.setSummary(R.string.antivirus_scan_please_wait);
				preference.setEnabled(false);
				
				quickScanPreference.setSummary(R.string.antivirus_scan_in_progress);
				quickScanPreference.setEnabled(false);
			}
			else
			{
				preference.setSummary(R.string.antivirus_scan_in_progress);
				preference.setEnabled(false);
				
				quickScanPreference.setSummary(R.string.antivirus_scan_please_wait);
				quickScanPreference.setEnabled(false);
			}
		}
	}
}
