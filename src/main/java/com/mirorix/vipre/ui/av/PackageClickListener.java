package com.mirorix.vipre.ui.av;

import android.view.View;

/**
 * Threats-found button: disabled against repeated taps, then hands the scan to the listener.
 */
class PackageClickListener implements View.OnClickListener
{
	final PackageActionListener2 listener;
	final long scanId;

	/**
	 * Disabled before the listener runs so a second tap cannot start a second action. Nothing here
	 * re-enables it.
	 */
	PackageClickListener(PackageActionListener2 listener, long scanId)
	{
		this.listener = listener;
		this.scanId = scanId;
	}

	@Override
	public void onClick(View view)
	{
		view.setEnabled(false);
		listener.onPackageAction(scanId);
	}
}
