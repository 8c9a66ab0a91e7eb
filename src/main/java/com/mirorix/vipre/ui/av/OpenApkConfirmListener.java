package com.mirorix.vipre.ui.av;

import android.content.DialogInterface;

/**
 * Ignore on the malware dialog: installs the APK anyway and closes OpenApkActivity.
 */
class OpenApkConfirmListener implements DialogInterface.OnClickListener
{
	final OpenApkActivity activity;

	OpenApkConfirmListener(OpenApkActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The installer is launched before finish, so the install goes ahead even though this
		// screen closes.
		activity.launchPackageInstaller();
		activity.finish();
	}
}
