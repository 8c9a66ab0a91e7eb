/*
 * Keeps the scan id from construction until the click. The which argument is ignored, so every
 * button wired to this listener behaves the same.
 */
package com.mirorix.vipre.ui.av;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Details on the malware dialog: opens the malware details of the scan and closes
 * OpenApkActivity.
 */
class ShowResultDialogListener implements DialogInterface.OnClickListener
{
	final OpenApkActivity activity;
	final Context context;
	final long scanId;

	ShowResultDialogListener(OpenApkActivity activity, Context context, long scanId)
	{
		this.activity = activity;
		this.context = context;
		this.scanId = scanId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// NEW_TASK is added because the start goes through the stored context, which need not be
		// an activity. The activity is finished only after the start call.
		Intent intent = new Intent(context, ScanMalwareActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ScanMalwareActivity.putScanId(intent, scanId);
		context.startActivity(intent);
		activity.finish();
	}
}
