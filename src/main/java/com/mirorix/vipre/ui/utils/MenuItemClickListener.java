/*
 * Listener for compat bar buttons: it records the clicked view on the owner, then passes the menu
 * item to the activity as an options-panel selection.
 */
package com.mirorix.vipre.ui.utils;

import android.view.MenuItem;
import android.view.View;
import android.view.Window;

class MenuItemClickListener implements View.OnClickListener
{
	final ActionBarCompat owner;
	final MenuItem menuItem;

	MenuItemClickListener(ActionBarCompat owner, MenuItem menuItem)
	{
		this.owner = owner;
		this.menuItem = menuItem;
	}

	@Override
	public void onClick(View view)
	{
		owner.clickedView = view;
		owner.activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem);
	}
}
