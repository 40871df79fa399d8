package com.velvelin.fbvideofetch;

/**
 * This class has a single entry, 0x7F060000. Raw files are packaged unprocessed and are read back
 * as a byte stream, so any parsing is up to the reader.
 */
public final class R$raw {
    public static final int gtm_analytics = 2131099648;

    public R$raw() {
    }
}
