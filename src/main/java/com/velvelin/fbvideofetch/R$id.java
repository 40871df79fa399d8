package com.velvelin.fbvideofetch;

/**
 * View and menu-item IDs share type byte 0x0D, so 2131558400 is 0x7F0D0000. Unlike the drawables,
 * these entries are not in name order: home and up take entries 0 and 1, and RelativeLayout1 takes
 * entry 120 (0x78). The 151 entries from 0x7F0D0000 to 0x7F0D0096 have no gaps, and every value
 * must stay unique within this class.
 */
public final class R$id {
    /**
     * An ID only names a view within whichever hierarchy is searched. The same ID may appear in
     * several layouts, and findViewById returns null when the searched hierarchy has no view with
     * it.
     */
    public static final int RelativeLayout1 = 2131558520;
    public static final int action_bar = 2131558470;
    public static final int action_bar_activity_content = 2131558403;
    public static final int action_bar_container = 2131558469;
    public static final int action_bar_root = 2131558465;
    public static final int action_bar_spinner = 2131558402;
    public static final int action_bar_subtitle = 2131558452;
    public static final int action_bar_title = 2131558451;
    public static final int action_context_bar = 2131558471;
    public static final int action_menu_divider = 2131558405;
    public static final int action_menu_presenter = 2131558406;
    public static final int action_mode_bar = 2131558467;
    public static final int action_mode_bar_stub = 2131558466;
    public static final int action_mode_close_button = 2131558453;
    public static final int activity_chooser_view_content = 2131558454;
    public static final int adjust_height = 2131558409;
    public static final int adjust_width = 2131558410;
    public static final int adview_container = 2131558538;
    public static final int always = 2131558441;
    public static final int arrow_down = 2131558529;
    public static final int arrow_up = 2131558528;
    public static final int back_button = 2131558531;
    public static final int beginning = 2131558448;
    public static final int book_now = 2131558425;
    public static final int button_bar = 2131558530;
    public static final int buyButton = 2131558421;
    public static final int buy_now = 2131558426;
    public static final int buy_with_google = 2131558427;
    public static final int cancelDownload = 2131558487;
    public static final int checkbox = 2131558462;
    public static final int classic = 2131558429;
    public static final int collapseActionView = 2131558442;
    public static final int content_frame = 2131558535;
    public static final int decor_content_parent = 2131558468;
    public static final int default_activity_button = 2131558457;
    public static final int dialog = 2131558446;
    public static final int dialogProgressBar = 2131558544;
    public static final int dialogRoot = 2131558543;
    public static final int disableHome = 2131558435;
    public static final int donate_with_google = 2131558428;
    public static final int downloader = 2131558537;
    public static final int drawer_layout = 2131558534;
    public static final int dropdown = 2131558447;
    public static final int edit_query = 2131558472;
    public static final int end = 2131558449;
    public static final int expand_activities_button = 2131558455;
    public static final int expanded_menu = 2131558461;
    public static final int explorer_progress = 2131558494;
    public static final int explorer_webview = 2131558493;
    public static final int fragment_container = 2131558536;
    public static final int friend_item = 2131558501;
    public static final int grayscale = 2131558430;
    public static final int holo_dark = 2131558416;
    public static final int holo_light = 2131558417;
    public static final int home = 2131558400;
    public static final int homeAsUp = 2131558436;
    public static final int hybrid = 2131558412;
    public static final int icon = 2131558459;
    public static final int ifRoom = 2131558443;
    public static final int image = 2131558456;
    public static final int infoText = 2131558518;
    public static final int iv_icon = 2131558484;
    public static final int left_drawer = 2131558541;
    /**
     * This is a view ID, 0x7F0D0077, and it is distinct from the layout R$layout.list, which is
     * 0x7F030022. Both are ints, so inflating with this value or finding a view with the layout
     * value compiles but fails at runtime.
     */
    public static final int list = 2131558519;
    public static final int listMode = 2131558433;
    public static final int list_item = 2131558458;
    public static final int loginProgressBar = 2131558525;
    public static final int loginText = 2131558524;
    public static final int login_alternative = 2131558499;
    public static final int login_button = 2131558498;
    public static final int login_image = 2131558496;
    public static final int login_name = 2131558521;
    public static final int login_password = 2131558522;
    public static final int login_text = 2131558497;
    public static final int match_parent = 2131558423;
    /**
     * Menu item IDs are compile-time constants, so they can serve as switch labels. A changed
     * value reaches callers only after those callers are recompiled.
     */
    public static final int menu_about = 2131558550;
    public static final int menu_faq = 2131558549;
    public static final int menu_feedback = 2131558547;
    public static final int menu_group = 2131558545;
    public static final int menu_plus = 2131558548;
    public static final int menu_settings = 2131558546;
    public static final int middle = 2131558450;
    public static final int monochrome = 2131558431;
    public static final int name = 2131558503;
    public static final int never = 2131558444;
    public static final int next_button = 2131558533;
    public static final int none = 2131558411;
    public static final int normal = 2131558413;
    public static final int pager = 2131558500;
    public static final int partialDownload = 2131558491;
    public static final int pauseDownload = 2131558489;
    public static final int percentage = 2131558490;
    public static final int prefButton = 2131558504;
    public static final int production = 2131558418;
    public static final int profile_pic = 2131558502;
    public static final int progressBar = 2131558539;
    public static final int progressBarDownload = 2131558486;
    public static final int progress_circular = 2131558407;
    public static final int progress_horizontal = 2131558408;
    public static final int radio = 2131558464;
    public static final int relative_layout_drawer = 2131558540;
    public static final int rl_block = 2131558495;
    public static final int sandbox = 2131558419;
    public static final int satellite = 2131558414;
    public static final int scroller = 2131558526;
    public static final int search_badge = 2131558474;
    public static final int search_bar = 2131558473;
    public static final int search_button = 2131558475;
    public static final int search_close_btn = 2131558480;
    public static final int search_edit_frame = 2131558476;
    public static final int search_go_btn = 2131558482;
    public static final int search_mag_icon = 2131558477;
    public static final int search_plate = 2131558478;
    public static final int search_src_text = 2131558479;
    public static final int search_voice_btn = 2131558483;
    public static final int selectionDetails = 2131558422;
    public static final int shortcut = 2131558463;
    public static final int showAllDownloads = 2131558488;
    public static final int showCustom = 2131558437;
    public static final int showHome = 2131558438;
    public static final int showTitle = 2131558439;
    public static final int show_password = 2131558523;
    public static final int skip_button = 2131558532;
    public static final int slide = 2131558432;
    public static final int split_action_bar = 2131558404;
    public static final int strict_sandbox = 2131558420;
    public static final int submit_area = 2131558481;
    public static final int tabMode = 2131558434;
    public static final int terrain = 2131558415;
    public static final int textDrawer = 2131558492;
    public static final int title = 2131558460;
    public static final int tracks = 2131558527;
    public static final int tv_title = 2131558485;
    public static final int up = 2131558401;
    public static final int useLogo = 2131558440;
    public static final int video = 2131558542;
    public static final int videoActions = 2131558514;
    public static final int videoDate = 2131558516;
    public static final int videoDown_canc = 2131558507;
    public static final int videoDown_image = 2131558505;
    public static final int videoDown_length = 2131558508;
    public static final int videoDown_name = 2131558506;
    public static final int videoDown_progress = 2131558509;
    public static final int videoDown_text = 2131558510;
    public static final int videoImage = 2131558511;
    public static final int videoLength = 2131558517;
    public static final int videoName = 2131558513;
    public static final int videoOwner = 2131558515;
    public static final int withText = 2131558445;
    public static final int wrap_content = 2131558424;
    public static final int youtubeLogo = 2131558512;

    /**
     * No instance is ever needed because every member is static.
     */
    public R$id() {
    }
}
