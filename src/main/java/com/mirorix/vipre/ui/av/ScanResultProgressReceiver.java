/*
 * Routes scan progress broadcasts to a ScanResultFragment by progress type. Type 1 applies the
 * scan extras, type 4 updates progress, and types 2 and 3 report completion with the scan id.
 */
package com.mirorix.vipre.ui.av;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Feeds scan progress broadcasts to a ScanResultFragment: start, progress and end of the scan.
 */
class ScanResultProgressReceiver extends BroadcastReceiver
{
	final ScanResultFragment fragment;

	ScanResultProgressReceiver(ScanResultFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();
		// Broadcasts with no extras, or arriving while the fragment has no view, are dropped, so
		// the fragment methods run only with a view.
		if (extras == null || fragment.getView() == null)
		{
			return;
		}
		switch (extras.getInt("com.caldabex.vipre.extra.progressType", -1))
		{
			case 1:
				fragment.applyScanExtras(extras);
				break;
			case 4:
				fragment.updateProgress(extras);
				break;
			case 2:
			case 3:
				// Both 2 and 3 arrive here; a missing scan id is passed on as -1.
				fragment.onScanCompleted(extras.getLong("com.caldabex.vipre.extra.scanId", -1L));
				break;
		}
	}
}
