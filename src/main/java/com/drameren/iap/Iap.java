package com.drameren.iap;

import android.app.Activity;

/**
 * Bridges native game code to in-app billing. HockeyMVP starts and stops the billing service;
 * BillingReceiver hands the store's answers on through the static methods, which pass them to
 * native code.
 */
public class Iap {

    private BillingService mBillingService;

    /**
     * Binds the store's billing service
     */
    public void startBillingService(Activity activity) {
        mBillingService = new BillingService();
        mBillingService.bind(activity);
    }

    /**
     * Unbinds the store's billing service
     */
    public void stopBillingService() {
        mBillingService.unbind();
    }

    public static void checkRequestResponse(long requestId, int responseCode) {
        nativeRequestResponse(requestId, responseCode);
    }

    public static void checkPurchaseState(String productId, String packageName, String orderId,
            String notificationId, String developerPayload, int purchaseState, long purchaseTime, long nonce) {
        nativePurchaseStateChanged(productId, packageName, orderId, notificationId, developerPayload,
                purchaseState, purchaseTime, nonce);
    }

    public static void endOfPurchaseData() {
        nativeEndOfPurchaseData();
    }

    /**
     * Resolved from the library that HockeyMVP loads. nativeAnnaJokuKakka gives the Base64 public
     * key that purchase data is verified with.
     */
    static native String nativeAnnaJokuKakka();
    static native void nativeRequestResponse(long requestId, int responseCode);
    static native void nativePurchaseStateChanged(String productId, String packageName, String orderId,
            String notificationId, String developerPayload, int purchaseState, long purchaseTime, long nonce);
    static native void nativeEndOfPurchaseData();
}
