/*
 * Up action that toggles the sliding menu of the preference activity it was created with.
 */
package com.mirorix.vipre.ui;

import com.mirorix.vipre.ui.utils.UpAction;

class SlidingPreferenceMenuCallback implements UpAction
{
	final SlidingBasePreferenceActivity activity;

	SlidingPreferenceMenuCallback(final SlidingBasePreferenceActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onUp()
	{
		activity.toggleSlidingMenu();
	}
}
