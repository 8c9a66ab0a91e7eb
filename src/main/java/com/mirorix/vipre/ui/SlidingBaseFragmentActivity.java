package com.mirorix.vipre.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.slidingmenu.lib.a.a;

/**
 * Fragment activity with a sliding menu of the registered screens; the menu is built only for
 * subclasses that allow sliding, and the Up action toggles it.
 */
public class SlidingBaseFragmentActivity extends BaseFragmentActivity
{
	public static final String TAG = "com.mirorix.vipre.ui.SlidingBaseFragmentActivity";

	private a slidingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The helper is constructed before super.onCreate and is given the saved state right after
		// it; keep this order.
		slidingHelper = new a(this);
		super.onCreate(savedInstanceState);
		slidingHelper.a(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		if (allowsSliding())
		{
			// Built here, after setContentView, since screens add their menu items while inflating.
			SlidingMenuAdapter adapter = new SlidingMenuAdapter(this);
			ListView menuList = new ListView(this);
			// Opaque dark grey, in ARGB.
			menuList.setBackgroundColor(0xff202020);
			menuList.setAdapter(adapter);
			menuList.setOnItemClickListener(new SlidingMenuItemClickListener(this, adapter, getClass()));
			slidingHelper.b(menuList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			getActionBarCompat().setUpAction(new SlidingMenuCallback(this));
			// the platform bar's home button takes taps only once enabled (home-as-up)
			getActionBarCompat().enableUpNavigation();
		}
		// Runs whether or not sliding is allowed.
		slidingHelper.b(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Called after super, so the helper's state goes into the same bundle.
		slidingHelper.c(outState);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The helper sees key-ups first; the base class gets the event only when the helper
		// returns false.
		return slidingHelper.a(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	protected boolean allowsSliding()
	{
		// Off by default; subclasses override this to get the menu.
		return false;
	}

	void toggleSlidingMenu()
	{
		slidingHelper.toggle();
	}

	public void closeSlidingMenu()
	{
		// Toggles only while the menu is showing, so closing an already closed menu does nothing.
		if (slidingHelper.isMenuShowing())
		{
			slidingHelper.toggle();
		}
	}

	public void logDebug(String message)
	{
		logDebug(TAG, message);
	}
}
