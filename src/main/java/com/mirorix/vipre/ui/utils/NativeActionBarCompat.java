/*
 * Variant for Honeycomb and later, where the activity has a platform action bar. It skips building
 * the view-based bar and setting its title, always turns off the menu split, and leaves the menu
 * key unclaimed. onStart, onStop and enableUpNavigation set the platform display options and do
 * nothing if there is no action bar. The menu passed to inflateMenu is kept in a field.
 */
package com.mirorix.vipre.ui.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

public class NativeActionBarCompat extends ActionBarCompat
{
	private Menu menu;

	protected NativeActionBarCompat(Activity activity)
	{
		super(activity);
	}

	// do nothing - the activity defines its own menu
	@Override
	public void initialize(Bundle savedInstanceState)
	{
	}

	@Override
	public boolean inflateMenu(int resId, int splitIndex, Menu menu)
	{
		this.menu = menu;
		// Passing 0 and −1 takes the base no-split branch, which clears hiddenItems and the
		// overflow id.
		return super.inflateMenu(0, -1, menu);
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item)
	{
		item.getItemId();
		return super.onMenuItemSelected(item);
	}

	@Override
	public void setTitle(CharSequence title)
	{
		// do nothing
	}

	@Override
	public void setColorStrip(int color)
	{
		// no color strip on large screen devices
		if(!DialogHelper.isLargeScreen(activity))
		{
			// Large screens skip this call, so they get no color strip.
			super.setColorStrip(color);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e)
	{
		// Returns false for the menu key, so the platform handles it instead.
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			// do nothing - we'll use action bar
			return false;
		}
		else
		{
			return super.onKeyDown(keyCode, e);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if(activity.getActionBar() != null)
		{
			// The mask limits the change to these two bits: home and logo are switched on, and the
			// up flag is left as it was.
			activity.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if(activity.getActionBar() != null)
		{
			// Switches on home-as-up and the logo, and leaves any other display options unchanged.
			activity.getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_USE_LOGO, ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_USE_LOGO);
		}
	}

	@Override
	public void enableUpNavigation()
	{
		if(activity.getActionBar() != null)
		{
			// Sets only the home-as-up bit.
			activity.getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
		}
	}
}
