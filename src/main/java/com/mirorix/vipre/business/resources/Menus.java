package com.mirorix.vipre.business.resources;

/**
 * Holds menu resource IDs, 2131755011 and up, to pass to a menu inflater.
 */
public final class Menus {
	
	public final static int default_menu_items;
	public final static int moreoverflow_menu_item;
	public final static int refresh_menu_items 			= 2131755014;

	// Assigned at class initialisation, so these are not compile-time constants
	static {
		default_menu_items = 2131755011;
		moreoverflow_menu_item = 2131755013;
	}
	
}
