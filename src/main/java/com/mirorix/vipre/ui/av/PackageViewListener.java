package com.mirorix.vipre.ui.av;

/**
 * Host of the threat list: told when a threat entry is opened or closed.
 */
public interface PackageViewListener
{
	/**
	 * Called with the package id of the tapped threat.
	 */
	void onPackageOpened(long packageId);

	void onPackageClosed(long packageId);
}
