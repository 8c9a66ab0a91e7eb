package com.mirorix.vipre.ui.av;

import android.preference.Preference;

/**
 * Full or quick scan-now entry: opens the scan screen, which starts a scan of the given type.
 */
class ScanNowPreferenceListener implements Preference.OnPreferenceClickListener
{
	final AntivirusPreferencesImpl impl;
	final int scanType;

	ScanNowPreferenceListener(AntivirusPreferencesImpl impl, int scanType)
	{
		this.impl = impl;
		this.scanType = scanType;
	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// Id 0 means no stored result, so the scan screen requests a scan of this type.
		impl.openScanActivity(scanType, 0L);
		return true;
	}
}
