/*
 * Gives names to fixed int values that other code uses as identifiers, keeping each number in one
 * place. Most fields are compile-time constants that javac copies into the classes reading them,
 * so changing a number needs those classes recompiled. Thirteen fields are blank finals, declared
 * near the top plus menu_refresh under the toolbar comment, and get their values only in the
 * static block at the end. Callers read these from this class at run time, and the first read of
 * any of them runs that block, which assigns all thirteen at once. The class holds no mutable
 * state and no methods.
 */
package com.mirorix.vipre.business.resources;

/**
 * Values here run from 2131689473 to 2131689776, apart from the spans used by Drawables and
 * Layouts, so an id from either of those never equals one of these.
 */
public final class Ids {
	
	/**
	 * Blank final set to 2131689541 in the static block, so it is not a constant expression: case
	 * Ids.actionbar_compat_logo is a legal switch label, case Ids.root is not.
	 */
	public final static int root;
	
	public final static int root_container;
	/**
	 * Drawables.colorstrip and Layouts.colorstrip hold different numbers under the same name; use
	 * the class-qualified form so the wrong one is never picked up through a static import.
	 */
	public final static int colorstrip;
	public final static int title;
	public final static int icon;
	public static final int scroller;
	public static final int tracks;
	/**
	 * Layouts also has actionbar_compat, a compile-time constant 2130903043, whereas this one is
	 * 2131689473 and read at run time; the two are not interchangeable.
	 */
	public static final int actionbar_compat;
	/**
	 * The only member of the actionbar_compat group fixed at compile time; actionbar_compat and
	 * actionbar_compat_text beside it come from the static block.
	 */
	public static final int actionbar_compat_logo 				= 2131689475;
	public static final int actionbar_compat_text;
	public final static int menu_refresh_progress;
	public static final int arrow_down;
	public static final int arrow_up;
	
    public static final int action0 = 2131689693;
    public static final int action_container = 2131689690;
    public static final int action_image = 2131689691;
    public static final int action_text = 2131689692;
    public static final int actions = 2131689706;

    /** Top toolbar */
    public final static int menu_refresh;
    /**
     * menu_refresh just above is a blank final and this one a constant, so a switch can use case
     * Ids.menu_moreoverflow but must test menu_refresh separately with an if.
     */
    public final static int menu_moreoverflow 						= 2131689775;
    
    /** Main fragment container */
    public static final int first_fragment_container 				= 2131689555;
    
    /** Notification templates */
    public static final int action_divider = 2131689697;
    public static final int cancel_action = 2131689694;
    public static final int chronometer = 2131689702;
    public static final int end_padder = 2131689708;
    public static final int icon_group = 2131689707;
    public static final int info = 2131689703;
    public static final int media_actions = 2131689696;
    public static final int notification_main_column = 2131689699;
    public static final int notification_main_column_container = 2131689698;
    public static final int right_side = 2131689700;
    public static final int time = 2131689701;

    /** Notification related*/
    public static final int line1 				= 2131689483;
    public static final int line3 				= 2131689484;
    public static final int tag_transition_group 			= 2131689488;
    public static final int tag_unhandled_key_event_manager = 2131689489;
    public static final int tag_unhandled_key_listeners 	= 2131689490;
    public static final int text 							= 2131689491;
    public static final int text2 							= 2131689492;  
    public static final int status_bar_latest_event_content = 2131689695;
    public static final int forever 						= 2131689517;  
    public static final int right_icon 						= 2131689705;  
    public static final int notification_background 		= 2131689704;  
    public static final int scroll 							= 2131689718;  
    public static final int header2 						= 2131689716;  
    public static final int footer 							= 2131689719; 
    
    public final static int framelayout_padding 		= 2131689557;
    /**
     * Its value 2131689556 sits between first_fragment_container (2131689555) and
     * framelayout_padding (2131689557), though the three are declared apart; nothing in the class
     * relies on that adjacency.
     */
    public final static int second_fragment_container 	= 2131689556;
           
    public static final int text_permission_label 		= 2131689709;
    public static final int text_permission_detail 		= 2131689710;
    
    // Scan on demand
    public static final int cancel_scan_button 			= 2131689637;
    public static final int header_text 				= 2131689638;
    public static final int continue_to_scan_text 		= 2131689636;
    public static final int scan_file_progress_text 	= 2131689634;
    public static final int scan_progress 				= 2131689635;
    
    public static final int cleanedDetailsView 		= 2131689647;
    public static final int cleaned_file_location 	= 2131689649;
    public static final int cleaned_file_location_label = 2131689648;
    public static final int cleaned_date 			= 2131689651;
    public static final int cleaned_date_label 		= 2131689650;
    public static final int white_listed_label 		= 2131689652;
    public static final int fileDetailsView 		= 2131689653;
    public static final int file_location 			= 2131689655;
    public static final int file_location_label 	= 2131689654;
    public static final int file_size 				= 2131689657;
    public static final int file_size_label 		= 2131689656;
    public static final int permissionsListView 	= 2131689658;
    public static final int clean_action_spinner 	= 2131689659;
    public static final int clean_button 			= 2131689660;
    public static final int delete_button 			= 2131689661;
    public static final int results_details_label 	= 2131689663;
    public static final int results_details 		= 2131689664;
    public static final int total_threats_found_details=2131689665;
    public static final int scan_threats_found_button = 2131689666;

    /** File/Package scan results custom page */
    public static final int scandate_label 			= 2131689612;
    public static final int scandate_details 		= 2131689613;
    public static final int scanned_type_label 		= 2131689622;
    public static final int scanned_type_details 	= 2131689623;
    public static final int scanned_details_label 	= 2131689624;
    public static final int scanned_details 		= 2131689625;
    public static final int definitions_details 	= 2131689627;
    public static final int definitions_details_label = 2131689626;
    
    // Standard malware scan page
    public static final int threat_name_label 		= 2131689641;
    public static final int threat_name_id 			= 2131689642;
    public static final int threat_level_label		= 2131689643;
    public static final int threat_level_id 		= 2131689644;
    public static final int threat_type_label 		= 2131689645;
    public static final int threat_type_id 			= 2131689646;
    public static final int icon_only				= 2131689534;
    public static final int package_icon_image 		= 2131689639;
    public static final int package_description_text= 2131689640;
    
    public static final int detail_web_view 		= 2131689683;
    public static final int text_date 				= 2131689726;
    public static final int text_detected_label 	= 2131689725;
    public static final int text_detected_status 	= 2131689724;
    public static final int text_removed_label 		= 2131689727;
    public static final int text_removed_status 	= 2131689728;
    public static final int text_white_listed_label = 2131689729;
    
    /**
     * Plain-word names from here down, such as left, end, all and none, are easily shadowed: a
     * local variable or parameter with the same name silently hides a statically imported field,
     * so refer to them as Ids.left and so on.
     */
    public static final int adjust_height 			= 2131689532;
    public static final int adjust_width 			= 2131689533;
    public static final int auto 					= 2131689536;
    public static final int bottom 					= 2131689499;
    public static final int center 					= 2131689500;
    public static final int center_horizontal 		= 2131689501;
    public static final int center_vertical 		= 2131689502;
    public static final int clip_horizontal 		= 2131689503;
    public static final int clip_vertical 			= 2131689504;
    public static final int dark 					= 2131689537;
    public static final int end 					= 2131689505;
    public static final int fill 					= 2131689506;
    public static final int fill_horizontal 		= 2131689507;
    public static final int fill_vertical 			= 2131689508;
    public static final int standard 				= 2131689528;
    public static final int left 					= 2131689509;
    public static final int light 					= 2131689538;
    public static final int all 					= 2131689514;
    public static final int async 					= 2131689515;
    public static final int blocking 				= 2131689516;
    public static final int italic 					= 2131689518;
    public static final int normal 					= 2131689519;
    public static final int none 					= 2131689513;
    public static final int right 					= 2131689510;
    public static final int start 					= 2131689511;
    public static final int top 					= 2131689512;
    public static final int wide 					= 2131689535;

    // Assigned at class initialisation, so these are not compile-time constants
    static {
        // Assigns exactly the thirteen blank finals, each once; Java rejects a missing or repeated
        // assignment of a final at compile time. No assignment reads another field, so their order
        // here does not matter.
        actionbar_compat = 2131689473;
        actionbar_compat_text = 2131689476;
        arrow_down = 2131689720;
        arrow_up = 2131689717;
        colorstrip = 2131689571;
        icon = 2131689546;
        menu_refresh = 2131689776;
        menu_refresh_progress = 2131689485;
        root = 2131689541;
        root_container = 2131689558;
        scroller = 2131689711;
        title = 2131689493;
        tracks = 2131689712;
    }
}
