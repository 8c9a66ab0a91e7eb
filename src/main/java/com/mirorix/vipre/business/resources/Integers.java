package com.mirorix.vipre.business.resources;

/**
 * Holds integer resource IDs, not the integer values themselves. Passing update_check_seconds
 * straight in as a number of seconds would use the ID instead of the configured value.
 */
public final class Integers {
	
	public static final int cancel_button_image_alpha			= 2131296258;
	public static final int status_bar_notification_info_maxnum = 2131296260;
	public final static int update_check_seconds;
	public final static int update_retry_seconds;
	
	// Google Play services library
	public static final int google_play_services_version 		= 2131296259;

	// Assigned at class initialisation, so these are not compile-time constants
	static {
		update_check_seconds = 2131296261;
		update_retry_seconds = 2131296262;
	}
}
