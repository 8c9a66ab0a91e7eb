/*
 * Called only when the dialog is cancelled, for example by Back, not when it is simply dismissed.
 * It finishes OpenApkActivity.
 */
package com.mirorix.vipre.ui.av;

import android.content.DialogInterface;

/**
 * Closes OpenApkActivity when its dialog is cancelled.
 */
class OpenApkCloseListener implements DialogInterface.OnCancelListener
{
	final OpenApkActivity activity;

	OpenApkCloseListener(OpenApkActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.finish();
	}
}
