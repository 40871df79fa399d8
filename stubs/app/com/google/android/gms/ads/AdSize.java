/*
 * Stand-in for the AdMob ad service's AdSize (not rebuilt): the one size the app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * Fixed at 50 dp here; the AdMob smart banner takes its height from the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
