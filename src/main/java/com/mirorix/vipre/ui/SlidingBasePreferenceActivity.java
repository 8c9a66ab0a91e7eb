/*
 * Preference screen that builds a menu list in onCreate and hands it to setBehindContentView. The
 * compat action bar's Up action is set to a SlidingPreferenceMenuCallback, and Up navigation is
 * enabled. A home tap goes to the compat bar's navigateUp. toggleSlidingMenu and closeSlidingMenu
 * only change the list's visibility.
 */
package com.mirorix.vipre.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.mirorix.vipre.ui.utils.ActionBarCompat;
import com.slidingmenu.lib.a.c;

/**
 * Preference screen with the sliding menu of the registered screens; the Up action toggles it.
 */
public class SlidingBasePreferenceActivity extends c
{
	private static final String TAG = "com.mirorix.vipre.ui.SlidingBasePreferenceActivity";

	/**
	 * Created on first use by getActionBarCompat and kept from then on.
	 */
	private ActionBarCompat actionBarCompat;
	private View menuView;

	public ActionBarCompat getActionBarCompat()
	{
		if (actionBarCompat == null)
		{
			actionBarCompat = ActionBarCompat.create(this);
		}
		return actionBarCompat;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SlidingMenuAdapter adapter = new SlidingMenuAdapter(this);
		ListView menuList = new ListView(this);
		menuList.setBackgroundColor(0xff202020);
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(new SlidingPreferenceMenuItemClickListener(this, adapter, getClass()));
		// Kept so that toggle and close can reach the list. Both need onCreate to have run first,
		// because menuView is null until then.
		menuView = menuList;
		setBehindContentView(menuList);
		getActionBarCompat().setUpAction(new SlidingPreferenceMenuCallback(this));
		getActionBarCompat().enableUpNavigation();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// android.R.id.home is the platform home button; every other item goes to the superclass.
		if (item.getItemId() == android.R.id.home)
		{
			getActionBarCompat().navigateUp();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected boolean isValidFragment(String fragmentName)
	{
		// Every fragment name is accepted.
		return true;
	}

	// The menu view lies over the content and shows while it is visible.
	void toggleSlidingMenu()
	{
		// Flips between VISIBLE and GONE. INVISIBLE counts as not visible, so it becomes VISIBLE.
		menuView.setVisibility(menuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void closeSlidingMenu()
	{
		menuView.setVisibility(View.GONE);
	}

	public void logDebug(String message)
	{
		logDebug(TAG, message);
	}

	public void logDebug(String tag, String message)
	{
		// Logs at debug level with no level check, unlike the base activities.
		Log.d(tag, message);
	}
}
