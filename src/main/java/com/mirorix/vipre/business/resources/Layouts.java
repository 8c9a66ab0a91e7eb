/*
 * Names fixed int values, 2130903042 to 2130903119, that callers use as identifiers. Five fields
 * are blank finals given values in the static block and read at run time; the rest are
 * compile-time constants that javac copies into callers, so changing one of those requires
 * recompiling the callers.
 */
package com.mirorix.vipre.business.resources;

public final class Layouts {
	
	/**
	 * Blank final, assigned 2130903042 in the static block; it cannot be a switch case label,
	 * while a constant such as actionbar_compat can.
	 */
	public static final int action_item;
    public static final int activity_singlepane_empty;
    /**
     * Ids.actionbar_compat shares this name but is 2131689473; mixing the two up passes a number
     * from the other class's range.
     */
    public static final int actionbar_compat 					= 2130903043;
    public static final int actionbar_indeterminate_progress 	= 2130903044;
    public static final int activity_scan 						= 2130903049;
    public static final int activity_scan_malware 				= 2130903050;
    public static final int activity_scan_malware_tablet 		= 2130903051;
    public static final int activity_scan_tablet 				= 2130903052;
    /**
     * Drawables.colorstrip and Ids.colorstrip use the same name with other values; qualify with
     * Layouts.
     */
    public static final int colorstrip 							= 2130903058;
    public static final int fragment_page;
    public static final int fragment_scan_in_progress			= 2130903075;
    public static final int fragment_scan_malware_found			= 2130903076;
    public static final int fragment_scan_malware_pkg_delete	= 2130903077;
    public static final int fragment_scan_result				= 2130903079;
    public static final int icon_preference;
    public static final int legal_notice_detail_webview 		= 2130903089;
    public static final int list_item_review 					= 2130903091;
    public static final int popup;
    public static final int preference 							= 2130903112;
    public static final int quickaction							= 2130903115;
    public static final int scan_list_item_icon_text			= 2130903117;
    public static final int simple_list_item_multiple_choice	= 2130903119;
    public static final int permissions_list_item_icon_text		= 2130903110;
    
    // Notification styles
    public static final int notification_action  				= 2130903095;
    public static final int notification_action_tombstone 		= 2130903096;
    public static final int notification_media_action 			= 2130903097;
    public static final int notification_media_cancel_action 	= 2130903098;
    public static final int notification_template_big_media 	= 2130903099;
    public static final int notification_template_big_media_custom = 2130903100;
    public static final int notification_template_big_media_narrow = 2130903101;
    public static final int notification_template_big_media_narrow_custom = 2130903102;
    public static final int notification_template_custom_big 	= 2130903103;
    public static final int notification_template_icon_group 	= 2130903104;
    public static final int notification_template_lines_media 	= 2130903105;
    public static final int notification_template_media 		= 2130903106;
    public static final int notification_template_media_custom 	= 2130903107;
    public static final int notification_template_part_chronometer 	= 2130903108;
    public static final int notification_template_part_time 	= 2130903109;

    // Assigned at class initialisation, so these are not compile-time constants
    static {
        // Assigns the five blank finals once each, which Java requires at compile time; changing a
        // number here reaches callers without recompiling them.
        action_item = 2130903042;
        activity_singlepane_empty = 2130903053;
        fragment_page = 2130903074;
        icon_preference = 2130903086;
        popup = 2130903111;
    }

}
