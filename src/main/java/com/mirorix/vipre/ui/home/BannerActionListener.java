/*
 * Callback through which a banner passes its action URL to the screen hosting it.
 */
package com.mirorix.vipre.ui.home;

public interface BannerActionListener {
	void onBannerAction(String bannerActionUrl);
}
