package com.velvelin.fbvideofetch;

/**
 * String IDs use type byte 0x08 and are not in name order. store_picture_title is entry 0
 * (0x7F080000) and about_info is entry 128 (0x7F080080). The 131 entries end at login_warning,
 * 0x7F080082, with no gaps, and every value must stay unique within this class.
 */
public final class R$string {
    /**
     * An ID names a string, not its text. The text returned for the same ID depends on the locale
     * and configuration at lookup time, so compare IDs and look text up again after a
     * configuration change instead of caching it.
     */
    public static final int abc_action_bar_home_description = 2131230764;
    /**
     * If this text carries format placeholders, every translation must take the same arguments in
     * the same order. Callers pass one argument list for all locales, and a mismatch only shows at
     * runtime in the affected language.
     */
    public static final int abc_action_bar_home_description_format = 2131230768;
    public static final int abc_action_bar_home_subtitle_description_format = 2131230769;
    public static final int abc_action_bar_up_description = 2131230765;
    public static final int abc_action_menu_overflow_description = 2131230766;
    public static final int abc_action_mode_done = 2131230763;
    public static final int abc_activity_chooser_view_see_all = 2131230776;
    public static final int abc_activitychooserview_choose_application = 2131230775;
    public static final int abc_searchview_description_clear = 2131230772;
    public static final int abc_searchview_description_query = 2131230771;
    public static final int abc_searchview_description_search = 2131230770;
    public static final int abc_searchview_description_submit = 2131230773;
    public static final int abc_searchview_description_voice = 2131230774;
    public static final int abc_shareactionprovider_share_with = 2131230778;
    public static final int abc_shareactionprovider_share_with_application = 2131230777;
    public static final int abc_toolbar_collapse_description = 2131230767;
    public static final int about_info = 2131230848;
    public static final int accept = 2131230722;
    public static final int alternative_warning = 2131230849;
    public static final int app_name = 2131230762;
    public static final int back_button_label = 2131230758;
    public static final int billing_not_ready = 2131230826;
    public static final int bookmarks = 2131230787;
    public static final int com_crashlytics_android_build_id = 2131230779;
    public static final int common_android_wear_notification_needs_update_text = 2131230729;
    public static final int common_android_wear_update_text = 2131230742;
    public static final int common_android_wear_update_title = 2131230740;
    public static final int common_google_play_services_enable_button = 2131230738;
    public static final int common_google_play_services_enable_text = 2131230737;
    public static final int common_google_play_services_enable_title = 2131230736;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131230731;
    public static final int common_google_play_services_install_button = 2131230735;
    public static final int common_google_play_services_install_text_phone = 2131230733;
    public static final int common_google_play_services_install_text_tablet = 2131230734;
    public static final int common_google_play_services_install_title = 2131230732;
    public static final int common_google_play_services_invalid_account_text = 2131230746;
    public static final int common_google_play_services_invalid_account_title = 2131230745;
    public static final int common_google_play_services_needs_enabling_title = 2131230730;
    public static final int common_google_play_services_network_error_text = 2131230744;
    public static final int common_google_play_services_network_error_title = 2131230743;
    public static final int common_google_play_services_notification_needs_installation_title = 2131230727;
    public static final int common_google_play_services_notification_needs_update_title = 2131230728;
    public static final int common_google_play_services_notification_ticker = 2131230726;
    public static final int common_google_play_services_sign_in_failed_text = 2131230756;
    public static final int common_google_play_services_sign_in_failed_title = 2131230755;
    public static final int common_google_play_services_unknown_issue = 2131230747;
    public static final int common_google_play_services_unsupported_text = 2131230749;
    public static final int common_google_play_services_unsupported_title = 2131230748;
    public static final int common_google_play_services_update_button = 2131230750;
    public static final int common_google_play_services_update_text = 2131230741;
    public static final int common_google_play_services_update_title = 2131230739;
    public static final int common_open_on_phone = 2131230753;
    public static final int common_signin_button_text = 2131230751;
    public static final int common_signin_button_text_long = 2131230752;
    public static final int commono_google_play_services_api_unavailable_text = 2131230754;
    public static final int create_calendar_message = 2131230725;
    public static final int create_calendar_title = 2131230724;
    public static final int data_error = 2131230819;
    public static final int decline = 2131230723;
    public static final int deselect = 2131230793;
    public static final int dest_error = 2131230828;
    public static final int down_error = 2131230829;
    public static final int download_destination = 2131230839;
    public static final int download_hd = 2131230837;
    public static final int download_hd_description = 2131230838;
    public static final int download_paused = 2131230815;
    public static final int download_resumed = 2131230814;
    public static final int download_user = 2131230840;
    public static final int download_user_description = 2131230841;
    public static final int downmgr_error = 2131230827;
    public static final int drawer_close = 2131230806;
    public static final int drawer_open = 2131230805;
    /**
     * Error-message IDs like this one are ints until they are shown. Resolving one against a
     * context whose resources lack it throws Resources.NotFoundException rather than returning
     * empty text.
     */
    public static final int error_occurred = 2131230812;
    public static final int external_sd = 2131230842;
    public static final int external_sd_description = 2131230843;
    public static final int fb_error = 2131230817;
    public static final int feed = 2131230780;
    public static final int feed_ended = 2131230831;
    public static final int folder_error = 2131230821;
    public static final int friends = 2131230783;
    public static final int groups = 2131230784;
    public static final int hd_not_available = 2131230833;
    public static final int hello = 2131230761;
    public static final int hide_all = 2131230810;
    public static final int illegal_chars = 2131230824;
    public static final int invalid_session = 2131230823;
    public static final int invalid_url = 2131230832;
    public static final int liked_videos = 2131230782;
    public static final int load_more = 2131230794;
    public static final int login_compatibility_description = 2131230847;
    public static final int login_compatibility_title = 2131230846;
    public static final int login_warning = 2131230850;
    public static final int menu_about = 2131230795;
    public static final int menu_download = 2131230802;
    public static final int menu_feedback = 2131230797;
    public static final int menu_help = 2131230798;
    public static final int menu_hide_downloaded = 2131230804;
    public static final int menu_plus = 2131230796;
    public static final int menu_refresh = 2131230803;
    public static final int menu_search = 2131230800;
    public static final int menu_select = 2131230801;
    public static final int menu_settings = 2131230799;
    public static final int my_pages = 2131230786;
    public static final int my_videos = 2131230781;
    public static final int native_downloader = 2131230844;
    public static final int native_downloader_description = 2131230845;
    public static final int next_button_label = 2131230759;
    public static final int no_video_selected = 2131230820;
    public static final int nodata = 2131230816;
    public static final int not_connected = 2131230813;
    public static final int not_mounted = 2131230825;
    public static final int open_downloads = 2131230788;
    public static final int pages = 2131230785;
    public static final int parse_error = 2131230818;
    public static final int pause_download = 2131230808;
    public static final int posts_by_you = 2131230791;
    public static final int resume_download = 2131230807;
    public static final int saved_videos = 2131230792;
    public static final int search_message = 2131230811;
    public static final int show_all = 2131230809;
    public static final int skip_button_label = 2131230760;
    public static final int store_picture_message = 2131230721;
    public static final int store_picture_title = 2131230720;
    public static final int tagged_videos = 2131230790;
    public static final int thumbsize = 2131230834;
    public static final int timeline_videos = 2131230789;
    public static final int timeout = 2131230822;
    public static final int try_again_feed = 2131230830;
    public static final int video_hd = 2131230835;
    public static final int video_hd_description = 2131230836;
    public static final int wallet_buy_button_place_holder = 2131230757;

    /**
     * No instance is ever needed because every member is static.
     */
    public R$string() {
    }
}
