package com.mirorix.vipre.tracking;

import android.app.Activity;
import android.preference.PreferenceActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Preference screen whose views are reported to the analytics tracker; other activity classes
 * are reported too once registered with registerTrackedClass.
 */
public class TrackedPreferenceActivity extends PreferenceActivity
{
	/**
	 * Exact classes only: a subclass of a registered class is reported only if it is registered
	 * itself.
	 */
	private static final Set trackedClasses = new HashSet();

	public static void registerTrackedClass(Class activityClass)
	{
		trackedClasses.add(activityClass);
	}

	public static void trackScreen(Activity activity)
	{
		// Instances of this class and its subclasses are always reported.
		if (activity instanceof TrackedPreferenceActivity || trackedClasses.contains(activity.getClass()))
		{
			// Logged as a Screen/View event, with the simple class name as label and 0 as value.
			AnalyticsTracker.getInstance().trackEvent("Screen", "View", activity.getClass().getSimpleName(), 0);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		trackScreen(this);
	}

	@Override
	protected boolean isValidFragment(String fragmentName)
	{
		return true;
	}
}
