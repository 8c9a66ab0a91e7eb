package com.mirorix.vipre.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;

import com.mirorix.vipre.business.resources.Drawables;
import com.mirorix.vipre.business.resources.StyleIds;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.tracking.TrackedPreferenceActivity;
import com.mirorix.vipre.ui.utils.ActionBarCompat;
import com.mirorix.vipre.ui.utils.ActivityContentObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's fragment activities: logging helpers, the compat action bar, and a logo that
 * follows the premium state of the device while the activity is resumed.
 */
public class BaseFragmentActivity extends FragmentActivity
{
	// Classes registered as roots of the task; isRootActivity() answers from this list.
	private static final List rootActivityClasses = new ArrayList();

	/**
	 * Levels use the android.util.Log constants, where lower means more verbose.
	 */
	protected int logLevel = Log.INFO;
	protected int consoleLogLevel = Log.INFO;

	private ActionBarCompat actionBarCompat;
	private ActivityContentObserver deviceObserver;

	public static void registerActivityClass(Class activityClass)
	{
		// Duplicate registrations are ignored, so each class appears only once.
		if (!rootActivityClasses.contains(activityClass))
		{
			rootActivityClasses.add(activityClass);
		}
	}

	public boolean isRootActivity()
	{
		// Matches the exact runtime class; subclasses of a registered class do not count.
		return rootActivityClasses.contains(getClass());
	}

	public ActionBarCompat getActionBarCompat()
	{
		// Created on first use and reused for the rest of the activity's life.
		if (actionBarCompat == null)
		{
			actionBarCompat = ActionBarCompat.create(this);
		}
		return actionBarCompat;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// No content view is set here; subclasses set their own (some request window features first).
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		TrackedPreferenceActivity.trackScreen(this);
		// Registered on every resume and dropped on pause, so the logo follows changes only while
		// the activity is resumed.
		deviceObserver = ActivityContentObserver.registerForActivity(this, new BaseActivityRefreshListener(this), DeviceProvider.localUri);
		// Also refreshed at once, since changes made during the pause were not observed.
		refreshPremiumState();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ActivityContentObserver.unregister(deviceObserver);
		// Cleared so that the observer from the previous resume is not kept.
		deviceObserver = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home goes to the compat bar's up action in place of the default handling.
		if (item.getItemId() == android.R.id.home)
		{
			getActionBarCompat().navigateUp();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the premium logo on the platform action bar when the device holds a premium licence.
	 */
	void refreshPremiumState()
	{
		// Without a platform action bar, nothing is changed.
		if (getActionBar() != null)
		{
			boolean premium = DeviceProvider.getFirst(getContentResolver()).isPremium();
			getActionBar().setLogo(premium ? Drawables.ic_action_logo_premium : Drawables.ic_action_logo);
		}
	}

	/**
	 * Builds an alert with the given title and message; the caller adds buttons and shows it.
	 */
	protected AlertDialog newAlertDialog(String title, String message)
	{
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, StyleIds.AlertDialog)).create();
		dialog.setTitle(title);
		dialog.setMessage(message);
		return dialog;
	}

	public void log(String message)
	{
		log(getClass().getName(), message);
	}

	public void log(String tag, String message)
	{
		// Uses consoleLogLevel, not logLevel, as the priority of every entry.
		Log.println(consoleLogLevel, tag, message);
	}

	public void log(String tag, String message, Throwable error)
	{
		// The stack trace is appended to the message as a single log entry.
		Log.println(consoleLogLevel, tag, message + '\n' + Log.getStackTraceString(error));
	}

	public void logDebug(String tag, String message)
	{
		// Printed only when logLevel is DEBUG or VERBOSE; the default of INFO suppresses it.
		if (logLevel <= Log.DEBUG)
		{
			Log.d(tag, message);
		}
	}

	public void logError(String message, Throwable error)
	{
		logError(getClass().getName(), message, error);
	}

	public void logError(String tag, String message, Throwable error)
	{
		Log.e(tag, message, error);
	}
}
