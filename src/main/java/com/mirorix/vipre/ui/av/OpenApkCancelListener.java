/*
 * Runs on cancellation, such as Back, but not on a plain dismiss. It then finishes
 * OpenApkActivity; the dialog argument is unused.
 */
package com.mirorix.vipre.ui.av;

import android.content.DialogInterface;

/**
 * Closes OpenApkActivity when its dialog is cancelled.
 */
class OpenApkCancelListener implements DialogInterface.OnCancelListener
{
	final OpenApkActivity activity;

	OpenApkCancelListener(OpenApkActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.finish();
	}
}
