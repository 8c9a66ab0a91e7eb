package com.mirorix.vipre.ui.av;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Receives the scan service's answer to IS_SCAN_IN_PROGRESS for a ScanStateReceiver; detached
 * once the fragment pauses.
 */
class ScanStateResultReceiver extends ResultReceiver
{
	private ScanStateReceiver owner;

	ScanStateResultReceiver(ScanStateReceiver owner, Handler handler)
	{
		super(handler);
		this.owner = owner;
	}

	void detach()
	{
		owner = null;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
		// After detach, a late answer is dropped instead of reaching a paused fragment.
		if (owner != null)
		{
			owner.onStatus(resultCode, resultData);
		}
	}
}
