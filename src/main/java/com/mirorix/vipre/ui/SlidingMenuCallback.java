/*
 * Up action that toggles the sliding menu of the fragment activity it was created with.
 */
package com.mirorix.vipre.ui;

import com.mirorix.vipre.ui.utils.UpAction;

class SlidingMenuCallback implements UpAction
{
	final SlidingBaseFragmentActivity activity;

	SlidingMenuCallback(final SlidingBaseFragmentActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onUp()
	{
		activity.toggleSlidingMenu();
	}
}
