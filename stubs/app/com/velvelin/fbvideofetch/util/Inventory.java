/*
 * Stand-in for the in-app billing helper's inventory (billing service, not rebuilt): the
 * purchases it was given, by SKU.
 */
package com.velvelin.fbvideofetch.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    /**
     * This holds purchases only, where the library's inventory also keeps SKU details.
     */
    final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
