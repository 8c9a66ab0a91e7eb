/*
 * Only a cancel calls this, for example Back; a plain dismiss does not. When called, it finishes
 * OpenApkActivity and ignores the dialog argument.
 */
package com.mirorix.vipre.ui.av;

import android.content.DialogInterface;

/**
 * Closes OpenApkActivity when its dialog is cancelled.
 */
class OpenApkBackListener implements DialogInterface.OnCancelListener
{
	final OpenApkActivity activity;

	OpenApkBackListener(OpenApkActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.finish();
	}
}
