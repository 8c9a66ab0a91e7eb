/*
 * Forwards content change notifications for one Uri to an ObserverCallback on the activity's UI
 * thread. The static register methods create an observer tied to an activity or to a fragment's
 * activity, then register it for exact Uri matches. unregister removes it from the resolver and
 * drops the callback and activity. onChange saves selfChange in a field and posts the observer
 * itself as the Runnable, so run reads that saved value.
 */
package com.mirorix.vipre.ui.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.mirorix.vipre.business.resources.BoolIds;

public class ActivityContentObserver extends ContentObserver implements Runnable
{
	private ObserverCallback callback;
	private boolean debug;
	/**
	 * Holds the latest value only; a second onChange before run executes overwrites it.
	 */
	private boolean selfChange;
	private Activity activity;

	private ActivityContentObserver()
	{
		// The handler binds to the constructing thread's looper, so construction needs a thread
		// that has one.
		super(new Handler());
	}

	public ActivityContentObserver(Activity activity, ObserverCallback callback)
	{
		this();
		this.activity = activity;
		this.callback = callback;
		this.debug = this.activity.getApplicationContext().getResources().getBoolean(BoolIds.debug);
	}

	public ActivityContentObserver(Fragment fragment, ObserverCallback callback)
	{
		this();
		this.activity = fragment.getActivity();
		this.callback = callback;
		this.debug = this.activity.getApplicationContext().getResources().getBoolean(BoolIds.debug);
	}

	@Override
	public void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		this.selfChange = selfChange;
		if(activity != null)
		{
			// Posts itself so the callback always runs on the UI thread while an activity is set.
			activity.runOnUiThread(this);
		}
		else
		{
			// With no activity, the callback runs on the notifying thread; after unregister the
			// callback is null too, so nothing happens.
			run();
		}
	}

	@Override
	public void run()
	{
		if(callback != null)
		{
			callback.onChanged(selfChange);
		}
	}

	public static ActivityContentObserver registerForFragment(Fragment fragment, ObserverCallback callback, Uri uri)
	{
		boolean debug = fragment.getActivity().getApplicationContext().getResources().getBoolean(BoolIds.debug);
		if(debug)
		{
			Log.d("com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver", "registerObserver(Fragment) - Uri: " + uri.toString());
		}
		ActivityContentObserver contentObserver = new ActivityContentObserver(fragment, callback);
		// false restricts notifications to this exact Uri, with no descendants.
		fragment.getActivity().getContentResolver().registerContentObserver(uri, false, contentObserver);
		return contentObserver;
	}

	public static ActivityContentObserver registerForActivity(Activity activity, ObserverCallback callback, Uri uri)
	{
		boolean debug = activity.getApplicationContext().getResources().getBoolean(BoolIds.debug);
		if(debug)
		{
			Log.d("com.mirorix.vipre.ui.utils.FragmentOrActivityContentObserver", "registerObserver(Activity) - Uri: " + uri.toString());
		}
		ActivityContentObserver contentObserver = new ActivityContentObserver(activity, callback);
		activity.getContentResolver().registerContentObserver(uri, false, contentObserver);
		return contentObserver;
	}

	// unregisters the content observer and drops its references
	public static void unregister(ActivityContentObserver contentObserver)
	{
		if(contentObserver != null)
		{
			Activity activity = contentObserver.activity;
			if(activity != null)
			{
				// Runs only while the activity is still set, so a second unregister call does
				// nothing.
				activity.getApplicationContext().getContentResolver().unregisterContentObserver(contentObserver);
				contentObserver.callback = null;
				contentObserver.activity = null;
			}
		}
	}
}
