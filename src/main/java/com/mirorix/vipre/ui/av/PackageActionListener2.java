package com.mirorix.vipre.ui.av;

/**
 * Host of a scan result: asked to act on the threats found by a scan.
 */
public interface PackageActionListener2
{
	/**
	 * scanId identifies the scan whose threats are to be handled.
	 */
	void onPackageAction(long scanId);
}
