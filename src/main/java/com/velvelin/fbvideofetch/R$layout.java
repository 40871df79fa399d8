package com.velvelin.fbvideofetch;

/**
 * Layout IDs use type byte 0x03 and run in name order, 43 entries with no gaps. They go from
 * 0x7F030000 (abc_action_bar_title_item) to 0x7F03002A (webview_dialog). They are meant for
 * inflating a layout, not for finding views, even where a name such as list or friend_item also
 * appears in R$id.
 */
public final class R$layout {
    public static final int abc_action_bar_title_item = 2130903040;
    public static final int abc_action_bar_up_container = 2130903041;
    public static final int abc_action_bar_view_list_nav_layout = 2130903042;
    public static final int abc_action_menu_item_layout = 2130903043;
    public static final int abc_action_menu_layout = 2130903044;
    public static final int abc_action_mode_bar = 2130903045;
    public static final int abc_action_mode_close_item_material = 2130903046;
    public static final int abc_activity_chooser_view = 2130903047;
    public static final int abc_activity_chooser_view_list_item = 2130903048;
    public static final int abc_expanded_menu_layout = 2130903049;
    public static final int abc_list_menu_item_checkbox = 2130903050;
    public static final int abc_list_menu_item_icon = 2130903051;
    public static final int abc_list_menu_item_layout = 2130903052;
    public static final int abc_list_menu_item_radio = 2130903053;
    public static final int abc_popup_menu_item_layout = 2130903054;
    public static final int abc_screen_content_include = 2130903055;
    public static final int abc_screen_simple = 2130903056;
    public static final int abc_screen_simple_overlay_action_mode = 2130903057;
    public static final int abc_screen_toolbar = 2130903058;
    public static final int abc_search_dropdown_item_icons_2line = 2130903059;
    public static final int abc_search_view = 2130903060;
    public static final int abc_simple_dropdown_hint = 2130903061;
    public static final int action_item_horizontal = 2130903062;
    public static final int action_item_vertical = 2130903063;
    public static final int downloader = 2130903064;
    public static final int drawer_list_item = 2130903065;
    public static final int fragment_explorer = 2130903066;
    public static final int fragment_login = 2130903067;
    public static final int fragment_pager = 2130903068;
    public static final int fragment_search = 2130903069;
    public static final int friend_item = 2130903070;
    public static final int horiz_separator = 2130903071;
    public static final int item_downloader = 2130903072;
    public static final int item_video = 2130903073;
    public static final int list = 2130903074;
    public static final int login_dialog = 2130903075;
    public static final int popup_horizontal = 2130903076;
    public static final int popup_vertical = 2130903077;
    public static final int preference_list_fragment = 2130903078;
    public static final int root = 2130903079;
    public static final int support_simple_spinner_dropdown_item = 2130903080;
    public static final int video_player = 2130903081;
    public static final int webview_dialog = 2130903082;

    /**
     * No instance is ever needed because every member is static.
     */
    public R$layout() {
    }
}
