package com.mirorix.vipre.ui.av;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Passes scan progress broadcasts and the answer to the scan-in-progress query to a
 * UsesScanProgressBarFragment as scan state changes.
 */
class ScanStateReceiver extends BroadcastReceiver
{
	final UsesScanProgressBarFragment fragment;
	final ScanStateResultReceiver resultReceiver;

	ScanStateReceiver(UsesScanProgressBarFragment fragment, Handler handler)
	{
		this.fragment = fragment;
		this.resultReceiver = new ScanStateResultReceiver(this, handler);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();
		if (extras == null)
		{
			return;
		}
		int progressType = extras.getInt("com.caldabex.vipre.extra.progressType", -1);
		int status;
		switch (progressType)
		{
			// Progress types map to the service status codes: 2 for a running scan, 3 for none.
			case 1: case 4: case 5: case 7:
				status = 2;
				break;
			case 2: case 3: case 6:
				status = 3;
				break;
			default:
				// Engine and definition progress does not change the scan state.
				status = -1;
		}
		// A status of -1 is still passed on, so subclasses see every progress type.
		fragment.onScanStateChanged(progressType, status, extras.getLong("com.caldabex.vipre.extra.scanId", -1L), extras);
	}

	void onStatus(int resultCode, Bundle resultData)
	{
		// A null result bundle gives scan id -1.
		long scanId = resultData == null ? -1L : resultData.getLong("com.caldabex.vipre.extra.scanId", -1L);
		// progressType 0 marks the answer to the resume query. Any code but 2 counts as no scan
		// running.
		fragment.onScanStateChanged(0, resultCode == 2 ? 2 : 3, scanId, resultData);
	}
}
