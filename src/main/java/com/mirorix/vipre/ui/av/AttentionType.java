package com.mirorix.vipre.ui.av;

/**
 * Defines different types of attention items that are found after a scan.
 * 
 * 
 */
enum AttentionType {

	/** No attention. This is a normal threat item. */
	NONE,
	/** The scan requires attention. */
	SCAN,
	/** Device admin requires attention. */
	DEVICE_ADMIN,
	/** A password must be set. */
	PASSWORD,
	/** The password expired. */
	PASSWORD_EXPIRED
}
