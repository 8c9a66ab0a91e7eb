package com.mirorix.vipre.ui.av;

import android.preference.Preference;

/**
 * Last-scan entry while a scan runs: opens the scan screen following that scan.
 */
class ScanActivityPreferenceListener implements Preference.OnPreferenceClickListener
{
	final LastScanStateReceiver receiver;

	ScanActivityPreferenceListener(LastScanStateReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// Type 0 and id 0 request no scan and show no stored result, so the screen follows the
		// running scan.
		receiver.impl.openScanActivity(0, 0L);
		return true;
	}
}
