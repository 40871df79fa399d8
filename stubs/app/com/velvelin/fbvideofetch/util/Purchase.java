/*
 * Stand-in for the in-app billing helper's purchase (billing service, not rebuilt): its SKU and
 * developer payload.
 */
package com.velvelin.fbvideofetch.util;

public class Purchase {
    final String mSku;
    final String mDeveloperPayload;

    Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
