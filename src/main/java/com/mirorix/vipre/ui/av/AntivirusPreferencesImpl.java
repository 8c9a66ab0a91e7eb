package com.mirorix.vipre.ui.av;

import android.content.Intent;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.ui.BasePreferencesImpl;

/**
 * Antivirus preferences: the last-scan entry and the full/quick scan-now entries, whose summaries
 * and actions follow whether a scan is running.
 */
public class AntivirusPreferencesImpl extends BasePreferencesImpl
{
	static final String KEY_LAST_SCAN = "last_scan";
	static final String KEY_FULL_SCAN_NOW = "full_scan_now";
	static final String KEY_QUICK_SCAN_NOW = "quick_scan_now";

	public AntivirusPreferencesImpl(PreferenceActivity activity)
	{
		super(activity);
	}

	public AntivirusPreferencesImpl(PreferenceFragment fragment)
	{
		super(fragment);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Looked up here: the activity host adds its preference XML only after onCreate.
		Preference lastScan = findPreference(KEY_LAST_SCAN);
		Preference fullNow = findPreference(KEY_FULL_SCAN_NOW);
		Preference quickNow = findPreference(KEY_QUICK_SCAN_NOW);
		// Each entry is optional, and a host without it skips that part.
		if (lastScan != null)
		{
			// The Handler belongs to the calling thread, which in onResume is the UI thread, so
			// the result is handled there.
			askScanState(new LastScanStateReceiver(this, new Handler(), lastScan, ScanDetails.getLatest(getActivity())));
		}
		// Both scan-now entries must exist; if only one does, it gets no listener.
		if (fullNow != null && quickNow != null)
		{
			// 1 is a full scan and 3 a quick scan, the same values openScanActivity takes.
			fullNow.setOnPreferenceClickListener(new ScanNowPreferenceListener(this, 1));
			quickNow.setOnPreferenceClickListener(new ScanNowPreferenceListener(this, 3));
			askScanState(new ScanNowStateReceiver(this, new Handler(), fullNow, quickNow));
		}
	}

	private void askScanState(android.os.ResultReceiver receiver)
	{
		// The answer comes back later through the receiver as a result code, not as a return
		// value.
		getActivity().startService(new Intent(getActivity(), ScanService.class).setAction("com.caldabex.vipre.action.IS_SCAN_IN_PROGRESS")
				.putExtra("com.caldabex.vipre.extra.resultReceiver", receiver));
	}

	/**
	 * Opens the scan screen; a scan type (1 full, 3 quick) starts that scan, a scan id shows that
	 * scan's result, and neither follows the running scan.
	 */
	final void openScanActivity(int scanType, long scanId)
	{
		Intent intent = new Intent(getActivity(), ScanActivity.class);
		// 0 means no scan type, so no extra is added.
		if (scanType != 0)
		{
			intent.putExtra(ScanActivity.EXTRA_SCAN_TYPE, scanType);
		}
		// Ids of 0 or less are left out.
		if (scanId > 0)
		{
			intent.putExtra(ScanActivity.EXTRA_SCAN_ID, scanId);
		}
		getActivity().startActivity(intent);
	}
}
