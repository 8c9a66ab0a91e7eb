package com.mirorix.vipre.ui.utils;

import android.content.Context;

/**
 * Callbacks for one protection feature: check it, summarize it and configure it.
 */
public interface ProtectionCallbacks
{
	// check to see if its enabled
	boolean isEnabled(Context context);

	// return a short description of the status
	String getSummary(Context context);

	// configure it
	void apply(Context context);
}
