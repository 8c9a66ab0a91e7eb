/*
 * Applies the scan service's reply about whether a scan is running to the last-scan preference. It
 * shows either an in-progress summary that opens the scan activity, or how long ago the stored
 * scan ran, with a click that opens its results. The preference and ScanDetails are captured when
 * the receiver is built, so the age comes from that snapshot.
 */
package com.mirorix.vipre.ui.av;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.Preference;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.scan.ScanStatusStrings;

import java.util.Date;

/*default*/class LastScanStateReceiver extends ResultReceiver 
{
	final Preference preference;
	final ScanDetails scanDetails;
	final AntivirusPreferencesImpl impl;	
	
	LastScanStateReceiver(AntivirusPreferencesImpl impl, Handler handler, Preference preference, ScanDetails scanDetails)
	{
		super(handler);
		
		this.impl = impl;
		this.preference = preference;
		this.scanDetails = scanDetails;
	}
	
	@Override
	protected void onReceiveResult(int resultCode, Bundle bundle)
	{
        // The reply can arrive after the screen has gone; with no activity, the preference is left
        // untouched.
        if (impl.getActivity() == null)
        	return;

        AntivirusPreferencesImpl.logDebug("com.mirorix.vipre.ui.av.AntivirusPreferencesImpl", "initLastScanDetails() onReceiveResult(1) - resultCode=" + ScanStatusStrings.getStatusName(resultCode));
        
		// 2: scan in progress
		if (resultCode == 2)
		{
			AntivirusPreferencesImpl.logDebug("com.mirorix.vipre.ui.av.AntivirusPreferencesImpl", "initLastScanDetails() scan in progress - resultCode= " + resultCode);
			
			preference.setSummary(R.string.antivirus_scan_in_progress);
			preference.setEnabled(true);
			preference.setOnPreferenceClickListener(new ScanActivityPreferenceListener(this));
		}
		else
		{
			AntivirusPreferencesImpl.logDebug("com.mirorix.vipre.ui.av.AntivirusPreferencesImpl", "initLastScanDetails() scan not in progress - resultCode= " + resultCode);

			// No stored scan: the preference is disabled, though the result listener is still
			// attached below.
			if (scanDetails == null)
			{
				preference.setSummary(R.string.antivirus_no_last_scan_summary);
				preference.setEnabled(false);
			}
			else
			{
				preference.setEnabled(true);
				
				Date scanDate = new Date(scanDetails.getTimestamp());
				// Whole days, rounded down by integer division: a scan 36 hours ago gives
				// 129,600,000 ms, then 129,600 s, then 1 day; one 50 hours ago gives 2.
				long days = (new Date().getTime() - scanDate.getTime()) / 1000 / 86400;
				
				// Any age under 24 hours, or a timestamp later than now, gives 0 or less and takes
				// the less-than-a-day summary.
				if (days > 0)
				{
					// The second argument is the pluralize resource only when days exceed 1: 1 day
					// passes an empty string, 3 days passes the pluralize string.
					String s = String.format(impl.getStringById(R.string.antivirus_last_scan_days_summary),Long.toString(days), days > 1 ? (impl.getResources().getString(R.string.pluralize)) : "");
					preference.setSummary(s);
				}
				else
				{
					preference.setSummary(R.string.antivirus_last_scan_less_than_day_summary);
				}
			}

			preference.setOnPreferenceClickListener(new ScanResultPreferenceListener(this));
		}
	}
}
