/*
 * Popup listener that reads the MenuItem stored as an overflow entry's tag and passes it to the
 * activity as an options-panel selection.
 */
package com.mirorix.vipre.ui.utils;

import android.view.MenuItem;
import android.view.Window;

import com.mirorix.vipre.ui.popup.ActionItem;
import com.mirorix.vipre.ui.popup.ActionListener;

class OverflowSelectListener implements ActionListener
{
	final ActionBarCompat owner;
	OverflowSelectListener(ActionBarCompat owner)
	{
		this.owner = owner;
	}

	@Override
	public void onItemSelected(ActionItem actionItem)
	{
		MenuItem m = (MenuItem) actionItem.getTag();
		owner.activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m);
	}
}
