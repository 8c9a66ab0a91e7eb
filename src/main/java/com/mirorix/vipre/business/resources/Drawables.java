/*
 * Gives fixed int values names, so other code refers to each identifier by field instead of
 * writing the number inline. Most fields are compile-time constants: javac copies their numbers
 * into every class that reads them, so editing a number here changes nothing in those classes
 * until they are recompiled. Three fields, ic_dialog_vipre, ic_action_menu and ic_title_home, are
 * blank finals filled in by the static block at the end. Their values are fetched from this class
 * at run time, and the first such read runs that block. There is no mutable state and no method.
 */
package com.mirorix.vipre.business.resources;

/**
 * Every member is static, so an instance would carry nothing; final only stops subclassing, and
 * since no constructor is written, Java still supplies a public no-argument one.
 */
public final class Drawables {
	
	/**
	 * Values in this class run from 2130837504 to 2130837764, a span that no value in Ids or
	 * Layouts enters, so an id taken from one of those classes never equals a field here by
	 * chance.
	 */
	public static final int common_google_signin_btn_icon_disabled = 2130837549;
	public static final int common_google_signin_btn_icon_dark_normal_background = 2130837548;
	public static final int common_google_signin_btn_icon_dark_normal = 2130837547;
	public static final int common_google_signin_btn_icon_dark_focused = 2130837546;
	public static final int common_google_signin_btn_icon_dark = 2130837545;
	public static final int common_google_signin_btn_icon_light_normal_background = 2130837553;
	public static final int common_google_signin_btn_icon_light_normal = 2130837552;
	public static final int common_google_signin_btn_icon_light_focused = 2130837551;
	public static final int common_google_signin_btn_icon_light = 2130837550;
	public static final int common_google_signin_btn_text_disabled = 2130837558;
	public static final int common_google_signin_btn_text_dark_normal_background = 2130837557;
	public static final int common_google_signin_btn_text_dark_normal = 2130837556;
	public static final int common_google_signin_btn_text_dark_focused = 2130837555;
	public static final int common_google_signin_btn_text_dark = 2130837554;
	public static final int common_google_signin_btn_text_light_normal_background = 2130837562;
	public static final int common_google_signin_btn_text_light_normal = 2130837561;
	public static final int common_google_signin_btn_text_light_focused = 2130837560;
	public static final int common_google_signin_btn_text_light = 2130837559;
	public static final int common_full_open_on_phone = 2130837544;
	public static final int googleg_disabled_color_18 = 2130837578;
	public static final int googleg_standard_color_18 = 2130837579;
	/**
	 * Ids and Layouts each declare a colorstrip too, holding 2131689571 and 2130903058 against
	 * 2130837542 here; qualify it with the class name, since wildcard static imports of two of
	 * these classes make a bare colorstrip fail to compile wherever it is used.
	 */
	public static final int colorstrip = 2130837542;
	public static final int quickcontact_arrow_up = 2130837708;
	public static final int quickcontact_arrow_down = 2130837707;
	public static final int quickcontact_photo_frame = 2130837714;
	public static final int quickcontact_bottom_frame = 2130837709;
	public static final int quickcontact_disambig_bottom_bg = 2130837710;
	public static final int quickcontact_disambig_divider = 2130837711;
	public static final int quickcontact_top_frame = 2130837725;
	public static final int quickcontact_slider_btn_normal = 2130837717;
	public static final int quickcontact_slider_btn_pressed = 2130837719;
	public static final int quickcontact_slider_btn_selected = 2130837720;
	public static final int quickcontact_slider_btn = 2130837716;
	public static final int quickcontact_slider_btn_on = 2130837718;
	public static final int quickcontact_slider_grip_bottom = 2130837721;
	public static final int quickcontact_slider_grip_left = 2130837722;
	public static final int quickcontact_slider_grip_right = 2130837723;
	public static final int quickcontact_slider_grip_top = 2130837724;
	public static final int quickcontact_slider_background = 2130837715;
	public static final int quickcontact_drop_shadow = 2130837712;
	public static final int quickcontact_key = 2130837713;
	/**
	 * Blank final, so not a constant expression: case Drawables.ic_menu_info_details compiles as a
	 * switch label, but case Drawables.ic_dialog_vipre does not, nor can this field serve as an
	 * annotation element value.
	 */
	public static final int ic_dialog_vipre;
	public static final int ic_menu_info_details = 2130837655;
	public static final int ic_security_alert = 2130837669;
	public static final int ic_security_safe = 2130837673;
	public static final int ic_list_security_alert = 2130837639;
	public static final int ic_list_security_safe = 2130837640;
	/**
	 * Set only in the static block, to 2130837596, one below ic_action_menu_overflow's 2130837597;
	 * the two also differ in that callers read this one at run time.
	 */
	public static final int ic_action_menu;
	public static final int ic_action_menu_overflow = 2130837597;
	/**
	 * Blank final like ic_action_menu; its neighbour ic_title_refresh is a constant, so a switch
	 * can branch on the refresh value but not on this one.
	 */
	public static final int ic_title_home;
	public static final int ic_title_refresh = 2130837687;
	public static final int ic_action_logo = 2130837594;
	public static final int ic_action_logo_premium = 2130837595;
	public static final int home_streambox = 2130837586;
	public static final int shadow = 2130837734;
	public static final int btn_check_off_pressed_holo_dark= 2130837527;
	public static final int btn_check_off_focused_holo_dark = 2130837525;
	public static final int btn_check_off_disabled_holo_dark = 2130837524;
	public static final int btn_check_off_disabled_focused_holo_dark = 2130837523;
	public static final int btn_check_off_holo_dark = 2130837526;
	public static final int btn_check_on_pressed_holo_dark = 2130837532;
	public static final int btn_check_on_focused_holo_dark = 2130837530;
	public static final int btn_check_on_disabled_holo_dark = 2130837529;
	public static final int btn_check_on_disabled_focused_holo_dark = 2130837528;
	public static final int btn_check_on_holo_dark = 2130837531;
	public static final int btn_check_holo_dark = 2130837522;
	/**
	 * Declaration order does not follow value order (the _normal entry below, 2130837513, comes
	 * before _focused, 2130837512), and nothing in the class depends on either order, so new
	 * fields can be placed anywhere.
	 */
	public static final int alternate_button_square_edges = 2130837510;
	public static final int alternate_button_square_edges_normal = 2130837513;
	public static final int alternate_button_square_edges_focused = 2130837512;
	public static final int alternate_button_square_edges_pressed = 2130837514;
	public static final int alternate_button_square_edges_disabled = 2130837511;
	public static final int red_button_square_edges = 2130837726;
	public static final int red_button_square_edges_normal = 2130837729;
	public static final int red_button_square_edges_focused = 2130837728;
	public static final int red_button_square_edges_pressed = 2130837730;
	public static final int red_button_square_edges_disabled = 2130837727;
	public static final int default_button_square_edges = 2130837573;
	public static final int button_square_edges_normal = 2130837539;
	public static final int button_square_edges_focused = 2130837538;
	public static final int button_square_edges_pressed = 2130837540;
	public static final int button_square_edges_disabled = 2130837537;
	public static final int default_button_rounded_edges = 2130837572;
	public static final int button_rounded_edges_normal = 2130837535;
	public static final int button_rounded_edges_focused = 2130837534;
	public static final int button_rounded_edges_pressed = 2130837536;
	public static final int button_rounded_edges_disabled = 2130837533;
	public static final int progress_horizontal_secure = 2130837705;
	public static final int progress_horizontal_threats = 2130837706;
	public static final int sliding_list_item_background = 2130837735;
	public static final int sliding_list_item_background_normal = 2130837737;
	public static final int sliding_list_item_background_focused = 2130837736;
	public static final int sliding_list_item_background_pressed = 2130837738;
	public static final int default_list_divider = 2130837574;
	public static final int slim_spinner = 2130837739;
	public static final int selector_slim_spinner = 2130837733;
	public static final int slim_spinner_pressed = 2130837740;
	public static final int results_box_effect = 2130837762;
	
	/**
	 * Here too the first field, _selected at 2130837507, is not the lowest; _focused at 2130837504
	 * is the smallest value in the whole class.
	 */
	public static final int action_menu_item_selected = 2130837507;
	public static final int action_menu_item_pressed = 2130837506;
	public static final int action_menu_item_focused = 2130837504;
	public static final int action_menu_item_normal = 2130837505;
	public static final int actionbar_compat_button = 2130837508;
	public static final int actionbar_compat_separator = 2130837509;
	
	// Notification related
	public final static int notification_action_background 				= 2130837693;
	/**
	 * This group writes the modifiers as final static rather than static final; Java treats both
	 * orders the same, so these are ordinary compile-time constants inlined into callers.
	 */
	public final static int notification_bg 								= 2130837694;
	public final static int notification_bg_low 							= 2130837695;
	public final static int notification_bg_low_normal 					= 2130837696;
	public final static int notification_bg_low_pressed 					= 2130837697;
	public final static int notification_bg_normal 						= 2130837698;
	public final static int notification_bg_normal_pressed 				= 2130837699;
	public final static int notification_icon_background 				= 2130837701;
	public final static int notification_tile_bg 						= 2130837702;
	public final static int notify_panel_notification_icon_bg 			= 2130837703;
	public final static int notification_template_icon_bg 				= 2130837763;
	public final static int notification_template_icon_low_bg 			= 2130837764;

	// Assigned at class initialisation, so these are not compile-time constants
	static {
		// Each of the three blank finals must be assigned exactly once in this block: removing an
		// assignment, repeating one, or also giving the field an initializer at its declaration is
		// a compile error. Because callers read these at run time, changing one of these numbers
		// reaches them without recompiling them, unlike every other field here.
		ic_action_menu = 2130837596;
		ic_dialog_vipre = 2130837609;
		ic_title_home = 2130837686;
	}

}
