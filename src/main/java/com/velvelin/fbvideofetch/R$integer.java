package com.velvelin.fbvideofetch;

/**
 * This class uses type byte 0x0A, and google_play_services_version is entry 0, 0x7F0A0000.
 */
public final class R$integer {
    public static final int abc_config_activityDefaultDur = 2131361795;
    public static final int abc_config_activityShortDur = 2131361794;
    public static final int abc_max_action_buttons = 2131361796;
    public static final int google_play_services_version = 2131361792;
    public static final int preference_fragment_scrollbarStyle = 2131361793;

    /**
     * No instance is ever needed because every member is static.
     */
    public R$integer() {
    }
}
