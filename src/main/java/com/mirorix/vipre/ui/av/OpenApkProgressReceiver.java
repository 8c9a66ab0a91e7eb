/*
 * Broadcast receiver that passes each broadcast's extras bundle to OpenApkActivity's
 * dispatchProgress.
 */
package com.mirorix.vipre.ui.av;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands scan and engine progress broadcasts to OpenApkActivity.
 */
class OpenApkProgressReceiver extends BroadcastReceiver
{
	final OpenApkActivity activity;

	OpenApkProgressReceiver(OpenApkActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();
		// getExtras returns null when the intent carries no extras, so such broadcasts are dropped
		// without any log.
		if (extras != null)
		{
			activity.dispatchProgress(extras);
		}
	}
}
