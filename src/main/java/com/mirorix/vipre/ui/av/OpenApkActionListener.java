/*
 * Dialog button listener that dismisses the dialog through dismissDialog and then finishes
 * OpenApkActivity. Which button was pressed is ignored.
 */
package com.mirorix.vipre.ui.av;

import android.content.DialogInterface;

/**
 * OK on the engine-failed dialog: closes OpenApkActivity.
 */
class OpenApkActionListener implements DialogInterface.OnClickListener
{
	final OpenApkActivity activity;

	OpenApkActionListener(OpenApkActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.dismissDialog();
		activity.finish();
	}
}
