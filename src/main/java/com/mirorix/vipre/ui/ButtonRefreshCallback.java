package com.mirorix.vipre.ui;

import com.mirorix.vipre.ui.utils.ObserverCallback;

/**
 * Callback to update the premium button when the device changes
 * 
 */
class ButtonRefreshCallback implements ObserverCallback
{
	/**
	 * Callback that refreshes the premium button when the observed device row changes.
	 */
	final PremiumButtonController _presenter;

	ButtonRefreshCallback(final PremiumButtonController presenter)
	{
		_presenter = presenter;
	}

	@Override
	public void onChanged(boolean selfChange)
	{
		_presenter.updatePremiumButton();
	}
}
