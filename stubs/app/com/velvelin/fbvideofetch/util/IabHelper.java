/*
 * Stand-in for the in-app billing helper (billing service, not rebuilt). Setup succeeds and the
 * inventory holds no purchase, so the app's user is unpaid; a purchase flow is refused. Only a
 * test's own call to grantPurchaseForTest puts a purchase in the inventory.
 */
package com.velvelin.fbvideofetch.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final Map<String, Purchase> grantedForTest = new HashMap<>();

    public boolean mSetupDone = false;
    public boolean mAsyncInProgress = false;
    boolean mDebugLog = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** For tests only: the next inventories hold this purchase. */
    public static void grantPurchaseForTest(String sku, String developerPayload) {
        grantedForTest.put(sku, new Purchase(sku, developerPayload));
    }

    /** For tests only: the inventories hold no purchase again. */
    public static void clearPurchasesForTest() {
        grantedForTest.clear();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Setup succeeds at once on the caller's thread, even when repeated. The library's helper
        // first binds to the billing service, answers later, and throws IllegalStateException if
        // already set up.
        mSetupDone = true;
        if (listener != null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // This answers synchronously and makes no setup check, where the library's helper throws
        // IllegalStateException before setup.
        Inventory inventory = new Inventory();
        for (Purchase purchase : grantedForTest.values()) {
            inventory.addPurchase(purchase);
        }
        if (listener != null) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
            String extraData) {
        if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing is not available here."), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mSetupDone = false;
    }
}
