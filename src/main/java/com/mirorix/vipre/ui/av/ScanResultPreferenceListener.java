package com.mirorix.vipre.ui.av;

import android.preference.Preference;

/**
 * Last-scan entry while no scan runs: opens the result of the latest scan.
 */
class ScanResultPreferenceListener implements Preference.OnPreferenceClickListener
{
	final LastScanStateReceiver receiver;

	ScanResultPreferenceListener(LastScanStateReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// Until the latest scan's details are known, a tap does nothing but is still reported as
		// handled.
		if (receiver.scanDetails != null)
		{
			receiver.impl.openScanActivity(0, receiver.scanDetails.getScanId());
		}
		return true;
	}
}
