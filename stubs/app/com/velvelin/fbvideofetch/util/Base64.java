/*
 * Stand-in for the in-app billing helper's Base64 (billing service, not rebuilt): a real
 * encoder that hands on to android.util.Base64.
 */
package com.velvelin.fbvideofetch.util;

public class Base64 {

    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
