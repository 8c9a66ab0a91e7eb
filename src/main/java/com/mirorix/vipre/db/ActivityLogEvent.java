package com.mirorix.vipre.db;

import android.content.Context;

public class ActivityLogEvent extends LogEvent {

    /**
     * C'Tor
     * @param context
     * @param eventTime
     * @param eventType
     * @param title
     */
	public ActivityLogEvent(final Context context,
			final String eventTime,
			final String eventType,
			final String title) {
        // Fixes the alert type to Activity; all other fields pass through unchanged.
        super(context, AlertType.Activity, eventTime, eventType, title);
    }
}
