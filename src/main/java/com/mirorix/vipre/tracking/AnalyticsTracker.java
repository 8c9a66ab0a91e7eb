package com.mirorix.vipre.tracking;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Analytics wrapper. The analytics service is not part of this build: the session, custom
 * variables and events are only recorded here, in memory, and logged.
 */
public final class AnalyticsTracker
{
	private static final String TAG = "com.mirorix.vipre.tracking.AnalyticsTracker";
	/**
	 * Created at class load; one instance per process.
	 */
	private static final AnalyticsTracker instance = new AnalyticsTracker();

	/** Start time of the current session; null when no session is running. */
	private Long session;
	/** slot -> {name, value, scope} */
	private final Map customVariables = new HashMap();
	/** {category, action, label, value} per event, oldest first. */
	private final List events = new ArrayList();

	private AnalyticsTracker()
	{
	}

	public static AnalyticsTracker getInstance()
	{
		return instance;
	}

	/**
	 * Returns null until a session has been started.
	 */
	public synchronized Object getSession()
	{
		return session;
	}

	/**
	 * The context is not used.
	 */
	public synchronized void startSession(Context context)
	{
		// An existing session is kept; only startNewSession replaces its start time.
		if (session == null)
			session = Long.valueOf(System.currentTimeMillis());
	}

	public synchronized void startNewSession()
	{
		session = Long.valueOf(System.currentTimeMillis());
	}

	public synchronized void trackEvent(String category, String action, String label, int value)
	{
		// Events are kept for the life of the process; nothing here removes them.
		events.add(new Object[] { category, action, label, Integer.valueOf(value) });
		Log.d(TAG, "event: " + category + " / " + action + " / " + label + " / " + value);
	}

	public synchronized void setCustomVariable(int slot, String name, String value, int scope)
	{
		// A later call with the same slot replaces the earlier entry.
		customVariables.put(Integer.valueOf(slot), new Object[] { name, value, Integer.valueOf(scope) });
		Log.d(TAG, "custom variable " + slot + ": " + name + " = " + value + " (scope " + scope + ")");
	}
}
