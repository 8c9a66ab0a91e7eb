package com.mirorix.vipre.ui.av;

/**
 * Shows the malware dialog for a finished APK scan on the UI thread.
 */
class OpenApkRunnable implements Runnable
{
	final OpenApkActivity activity;
	final long scanId;

	OpenApkRunnable(OpenApkActivity activity, long scanId)
	{
		this.activity = activity;
		this.scanId = scanId;
	}

	@Override
	public void run()
	{
		// Shows the scan whose id was fixed when this runnable was built.
		activity.showMalwareDialog(scanId);
	}
}
