package com.velvelin.fbvideofetch;

/**
 * This class has a single entry, 0x7F0F0000. It names a whole menu resource to inflate, not any
 * single menu item; item IDs live in R$id.
 */
public final class R$menu {
    public static final int menu = 2131689472;

    public R$menu() {
    }
}
