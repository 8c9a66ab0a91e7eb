/*
 * A plain dismiss does not trigger this; only a cancel such as Back does. It then finishes
 * OpenApkActivity, ignoring the dialog.
 */
package com.mirorix.vipre.ui.av;

import android.content.DialogInterface;

/**
 * Closes OpenApkActivity when its dialog is cancelled.
 */
class OpenApkDismissListener implements DialogInterface.OnCancelListener
{
	final OpenApkActivity activity;

	OpenApkDismissListener(OpenApkActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.finish();
	}
}
