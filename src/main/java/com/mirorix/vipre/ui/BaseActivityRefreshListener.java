package com.mirorix.vipre.ui;

import com.mirorix.vipre.ui.utils.ObserverCallback;

/**
 * Callback that refreshes the base activity when the observed content changes
 * 
 */
class BaseActivityRefreshListener implements ObserverCallback
{
	/**
	 * Calls into the activity so it refreshes when observed content changes.
	 */
	final BaseFragmentActivity activity;

	BaseActivityRefreshListener(final BaseFragmentActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onChanged(final boolean selfChange)
	{
		activity.refreshPremiumState();
	}
}
