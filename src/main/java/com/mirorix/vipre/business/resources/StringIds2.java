/*
 * Gives string entries int codes as public static final fields of a final class that other code
 * reads by name. It has no methods and no instance state. Most fields get their literal in the
 * declaration, which makes them constant variables that javac copies into every class that reads
 * them. The rest are blank finals assigned in the static block. Reads of those go through the
 * field at run time, and the first such read starts class initialization.
 */
package com.mirorix.vipre.business.resources;

/**
 * Fields are listed in name order, not numeric order. For example, the common_ fields start at
 * 2131165184 even though they come after cleaned_date_label at 2131165306. With no declared
 * constructor, Java supplies a public no-argument constructor, and an instance carries no state.
 */
public final class StringIds2 {
    /**
     * The four acra_crash_report fields use consecutive values 2131165209 to 2131165212. They are
     * inlined constants, so changing a literal here reaches other classes only when those classes
     * are recompiled.
     */
    public static final int acra_crash_report_auth_login = 2131165209;
    public static final int acra_crash_report_auth_password = 2131165210;
    public static final int acra_crash_report_key = 2131165211;
    public static final int acra_crash_report_uri = 2131165212;
    /**
     * This is a blank final, assigned 2131165228 at the start of the static block. Java requires
     * exactly one assignment before initialization finishes, so deleting that assignment fails
     * compilation. Because it is not a constant expression, it cannot be used as a switch case
     * label.
     */
    public static final int alert_dialog_cancel;
    public static final int alert_dialog_delete = 2131165229;
    public static final int alert_dialog_details = 2131165230;
    public static final int alert_dialog_ignore = 2131165231;
    /**
     * Assigned 2131165232 in the static block, it fills the gap between alert_dialog_ignore
     * (2131165231) and alert_dialog_retry (2131165233). That makes the alert_dialog values run
     * from 2131165228 to 2131165233 with no hole.
     */
    public static final int alert_dialog_ok;
    public static final int alert_dialog_retry = 2131165233;
    public static final int all_threats_removed_text = 2131165234;
    public static final int anti_virus_scan_label;
    public static final int ap_scan_type = 2131165266;
    public static final int app_name = 2131165267;
    /**
     * application_id and application_scan_type are assigned 2131165268 and 2131165269 in the
     * static block. Those values sit between app_name (2131165267) and assistant_relation
     * (2131165270).
     */
    public static final int application_id;
    public static final int application_scan_type;
    public static final int assistant_relation = 2131165270;
    public static final int attention_items = 2131165275;
    public static final int back = 2131165284;
    public static final int brother_relation = 2131165296;
    public static final int cancel = 2131165298;
    public static final int canceling_scan = 2131165299;
    public static final int child_relation = 2131165304;
    public static final int clean_malware = 2131165305;
    public static final int cleaned_date_label = 2131165306;
    /**
     * The common_ fields on these 18 lines hold the contiguous values 2131165184 through
     * 2131165201. These are the lowest numbers in the class.
     */
    public static final int common_google_play_services_enable_button = 2131165184;
    public static final int common_google_play_services_enable_text = 2131165185;
    public static final int common_google_play_services_enable_title = 2131165186;
    public static final int common_google_play_services_install_button = 2131165187;
    public static final int common_google_play_services_install_text = 2131165188;
    public static final int common_google_play_services_install_title = 2131165189;
    public static final int common_google_play_services_notification_channel_name = 2131165190;
    public static final int common_google_play_services_notification_ticker = 2131165191;
    public static final int common_google_play_services_unknown_issue = 2131165192;
    public static final int common_google_play_services_unsupported_text = 2131165193;
    public static final int common_google_play_services_update_button = 2131165194;
    public static final int common_google_play_services_update_text = 2131165195;
    public static final int common_google_play_services_update_title = 2131165196;
    public static final int common_google_play_services_updating_text = 2131165197;
    public static final int common_google_play_services_wear_update_text = 2131165198;
    public static final int common_open_on_phone = 2131165199;
    public static final int common_signin_button_text = 2131165200;
    public static final int common_signin_button_text_long = 2131165201;
    public static final int custom_name = 2131165314;
    public static final int custom_relation = 2131165315;
    public static final int custom_sip = 2131165316;
    public static final int default_name = 2131165319;
    /**
     * This is a blank final set to 2131165323 in the static block. It falls directly before
     * description_logo (2131165324), which is an inlined literal.
     */
    public static final int description_home;
    public static final int description_logo = 2131165324;
    public static final int description_refresh = 2131165325;
    public static final int device_admin_explanation;
    public static final int disable_vipre_mobile_device_admin;
    public static final int domestic_partner_relation = 2131165336;
    public static final int dump_scanlog = 2131165337;
    public static final int eula_url = 2131165343;
    /**
     * The event_ fields are all blank finals with values from 2131165344 to 2131165351. No field
     * in this class holds 2131165350, which lies between event_vipre_scan_completed_intent
     * (2131165349) and event_vipre_scan_inprogress_intent (2131165351).
     */
    public static final int event_vipre_location_intent;
    public static final int event_vipre_scan;
    public static final int event_vipre_scan_canceled;
    public static final int event_vipre_scan_canceled_intent;
    public static final int event_vipre_scan_completed;
    public static final int event_vipre_scan_completed_intent;
    public static final int event_vipre_scan_inprogress_intent;
    /**
     * Assigned 2131165352 in the static block, it comes just before father_relation at 2131165353.
     */
    public static final int extended_media_scan;
    public static final int father_relation = 2131165353;
    public static final int file_location_label = 2131165359;
    public static final int file_size_bytes = 2131165360;
    public static final int file_size_label = 2131165361;
    public static final int forgot_pw_url = 2131165367;
    public static final int friend_relation = 2131165370;
    public static final int full_scan_type;
    public static final int fullscan_extra_keyword = 2131165372;
    public static final int gcm_sender_id = 2131165374;
    public static final int home_sip = 2131165391;
    public static final int infected_items = 2131165392;
    public static final int initials_name = 2131165393;
    public static final int initiating_scan = 2131165394;
    /**
     * The three label_ blank finals get the consecutive values 2131165395, 2131165396 and
     * 2131165397 in the static block.
     */
    public static final int label_basic;
    public static final int label_premium;
    public static final int label_premium_trial;
    public static final int legal_url = 2131165401;
    /**
     * location_event_message and location_event_type are assigned 2131165404 and 2131165405, just
     * after legal_url (2131165401).
     */
    public static final int location_event_message;
    public static final int location_event_type;
    public static final int maiden_name = 2131165431;
    public static final int malware_admin_deactivate = 2131165432;
    public static final int malware_admin_title = 2131165433;
    public static final int malware_file_deleted = 2131165436;
    public static final int malware_file_not_deleted = 2131165437;
    public static final int malware_found_app_text = 2131165438;
    public static final int malware_found_apps_text = 2131165439;
    public static final int malware_found_full_text = 2131165440;
    public static final int malware_found_sdcard_text = 2131165441;
    public static final int malware_white_listed = 2131165442;
    public static final int manager_relation = 2131165451;
    public static final int mother_relation = 2131165456;
    public static final int next = 2131165466;
    /**
     * This blank final is set to 2131165468 in the static block. Its counterpart yes at the end of
     * the list gets 2131165700, and both are read at run time rather than inlined.
     */
    public static final int no;
    public static final int other_name = 2131165479;
    public static final int other_sip = 2131165480;
    public static final int package_scan;
    public static final int parent_relation = 2131165483;
    public static final int partner_relation = 2131165488;
    public static final int pending = 2131165490;
    public static final int pluralize = 2131165495;
    public static final int preference_notifications_key = 2131165507;
    public static final int prev = 2131165517;
    public static final int product_mode_preference_default_value = 2131165518;
    public static final int product_mode_preference_dialog_title = 2131165519;
    public static final int product_mode_preference_key = 2131165520;
    public static final int product_mode_preference_summary = 2131165521;
    public static final int product_mode_preference_title = 2131165522;
    public static final int referred_by_relation = 2131165525;
    public static final int registration_device_name_append = 2131165528;
    public static final int relative_relation = 2131165543;
    public static final int remove_malware = 2131165546;
    public static final int rest_interface = 2131165550;
    /**
     * The two rest_ blank finals are set to 2131165551 and 2131165552, following rest_interface
     * (2131165550), which is an inlined literal.
     */
    public static final int rest_request_connect_exception;
    public static final int rest_response_processing_err;
    public static final int result_details_malware_so_far = 2131165556;
    public static final int review = 2131165560;
    public static final int scan_activity_loading_dialog_message = 2131165568;
    public static final int scan_activity_title = 2131165569;
    public static final int scan_apps_details_text = 2131165570;
    public static final int scan_canceled = 2131165571;
    public static final int scan_complete = 2131165573;
    public static final int scan_detail_engine_version_label = 2131165574;
    public static final int scan_detail_label = 2131165575;
    public static final int scan_detail_scandate_label = 2131165576;
    public static final int scan_details_canceled = 2131165577;
    public static final int scan_details_text = 2131165578;
    public static final int scan_dialog_msg_already_scanning = 2131165579;
    public static final int scan_dialog_title = 2131165580;
    public static final int scan_listitem_cleaned = 2131165582;
    public static final int scan_listitem_detected = 2131165583;
    public static final int scan_listitem_white_listed = 2131165584;
    public static final int scan_malware_list_header_text_plural = 2131165585;
    public static final int scan_malware_list_header_text_removed = 2131165586;
    public static final int scan_malware_list_header_text_single = 2131165587;
    public static final int scan_threats_found = 2131165590;
    public static final int scanned_result_label = 2131165591;
    public static final int scanned_type_label = 2131165592;
    public static final int scanning = 2131165593;
    public static final int scanning_cancelled = 2131165594;
    public static final int scanning_done = 2131165595;
    public static final int scanning_prefix = 2131165596;
    public static final int scanning_will_continue_to = 2131165597;
    public static final int settings_name = 2131165601;
    public static final int short_name = 2131165602;
    public static final int sister_relation = 2131165604;
    public static final int spouse_relation = 2131165605;
    /**
     * These four blank finals are assigned 2131165606 through 2131165609. They come right after
     * spouse_relation (2131165605).
     */
    public static final int spurs_package;
    public static final int spurs_product;
    public static final int spurs_url;
    public static final int spurs_vendor;
    /**
     * It sorts here by name, but its value 2131165203 lies just past the common_ block and far
     * below its neighbour support_url (2131165623).
     */
    public static final int status_bar_notification_info_overflow = 2131165203;
    public static final int support_url = 2131165623;
    public static final int threat_level_label = 2131165624;
    public static final int threat_name_label = 2131165625;
    public static final int threat_type_label = 2131165626;
    public static final int total_threats_found_text = 2131165630;
    public static final int traces_webserviceURI = 2131165631;
    public static final int uncategorized_permission_group = 2131165634;
    public static final int vipre_engine_failed_msg = 2131165659;
    public static final int vipre_engine_failed_title = 2131165660;
    public static final int vipre_engine_starting_msg = 2131165661;
    public static final int vipre_engine_starting_title = 2131165662;
    /**
     * The webservice fields hold the unbroken run 2131165668 to 2131165687, with inlined literals
     * and blank finals mixed inside it. The numbers alone do not show which form a field uses.
     * Moving a field from one form to the other changes whether callers pick up a new value
     * without being recompiled.
     */
    public static final int webserviceURI;
    public static final int webservice_date_format;
    public static final int webservice_device;
    public static final int webservice_device_activities;
    public static final int webservice_device_blockedphrases;
    public static final int webservice_device_build_info;
    /**
     * Unlike webservice_device_build_info just above it, this field is an inlined literal
     * (2131165674). Callers therefore embed the number itself instead of reading the field.
     */
    public static final int webservice_device_call_log = 2131165674;
    public static final int webservice_device_configuration;
    public static final int webservice_device_contacts = 2131165676;
    public static final int webservice_device_dictionary = 2131165677;
    public static final int webservice_device_location;
    public static final int webservice_device_messages = 2131165679;
    public static final int webservice_device_movies = 2131165680;
    public static final int webservice_device_phonenumbers;
    public static final int webservice_device_pictures = 2131165682;
    public static final int webservice_device_replace;
    public static final int webservice_device_system_info;
    public static final int webservice_device_web_history = 2131165685;
    /**
     * webservice_update and webservice_user are set to 2131165686 and 2131165687 in the static
     * block. website_blog then continues at 2131165688.
     */
    public static final int webservice_update;
    public static final int webservice_user;
    public static final int website_blog = 2131165688;
    public static final int website_custom = 2131165689;
    public static final int website_ftp = 2131165690;
    public static final int website_home = 2131165691;
    public static final int website_homepage = 2131165692;
    public static final int website_other = 2131165693;
    public static final int website_profile = 2131165694;
    public static final int website_work = 2131165695;
    public static final int white_listed_label = 2131165698;
    public static final int work_sip = 2131165699;
    public static final int yes;

    static {
        // Each assignment here runs once, in textual order, when the class is initialized. None of
        // them reads another field, so reordering these lines does not change any value.
        alert_dialog_cancel = 2131165228;
        alert_dialog_ok = 2131165232;
        anti_virus_scan_label = 2131165237;
        application_id = 2131165268;
        application_scan_type = 2131165269;
        description_home = 2131165323;
        device_admin_explanation = 2131165328;
        disable_vipre_mobile_device_admin = 2131165334;
        event_vipre_location_intent = 2131165344;
        event_vipre_scan = 2131165345;
        event_vipre_scan_canceled = 2131165346;
        event_vipre_scan_canceled_intent = 2131165347;
        event_vipre_scan_completed = 2131165348;
        event_vipre_scan_completed_intent = 2131165349;
        event_vipre_scan_inprogress_intent = 2131165351;
        extended_media_scan = 2131165352;
        full_scan_type = 2131165371;
        label_basic = 2131165395;
        label_premium = 2131165396;
        label_premium_trial = 2131165397;
        location_event_message = 2131165404;
        location_event_type = 2131165405;
        no = 2131165468;
        package_scan = 2131165482;
        // These two assignments give the rest_ fields the numbers directly after rest_interface
        // (2131165550).
        rest_request_connect_exception = 2131165551;
        rest_response_processing_err = 2131165552;
        spurs_package = 2131165606;
        spurs_product = 2131165607;
        spurs_url = 2131165608;
        spurs_vendor = 2131165609;
        webserviceURI = 2131165668;
        webservice_date_format = 2131165669;
        webservice_device = 2131165670;
        webservice_device_activities = 2131165671;
        webservice_device_blockedphrases = 2131165672;
        webservice_device_build_info = 2131165673;
        webservice_device_configuration = 2131165675;
        webservice_device_location = 2131165678;
        webservice_device_phonenumbers = 2131165681;
        webservice_device_replace = 2131165683;
        webservice_device_system_info = 2131165684;
        webservice_update = 2131165686;
        webservice_user = 2131165687;
        // 2131165700 is the highest value in the class, one above work_sip (2131165699).
        yes = 2131165700;
    }
}
