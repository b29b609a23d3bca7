/*
 * Handles in-app billing broadcasts. A response code goes to Iap.checkRequestResponse, and a
 * notification id starts a purchase-information request through BillingService. A purchase-state
 * change carries signed JSON that is verified before use. Verification decodes the key string from
 * Iap.nativeAnnaJokuKakka into an RSA public key and checks a SHA1withRSA signature over the raw
 * data. Only on success is each order parsed, passed to Iap.checkPurchaseState and confirmed,
 * followed by Iap.endOfPurchaseData.
 */
package com.drameren.iap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives in-app billing broadcasts and verifies purchase data
 * 
 */
public class BillingReceiver extends BroadcastReceiver {

    /**
     * Extra names read from the incoming billing intents.
     */
    private static final String INAPP_REQUEST_ID = "request_id";
    private static final String INAPP_RESPONSE_CODE = "response_code";
    private static final String INAPP_SIGNATURE = "inapp_signature";
    private static final String INAPP_SIGNED_DATA = "inapp_signed_data";
    private static final String NOTIFICATION_ID = "notification_id";
    private static final String TAG = "BillingReceiver";

    /**
     * Dispatches the billing broadcasts
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any action other than these three is ignored.
        if (action.equals("com.android.vending.billing.RESPONSE_CODE")) {
            // -1 is used when the broadcast carries no request id.
            long requestId = intent.getLongExtra(INAPP_REQUEST_ID, -1);
            // 6 is the error response code used when none is given
            int responseCodeIndex = intent.getIntExtra(INAPP_RESPONSE_CODE, 6);
            responseCode(requestId, responseCodeIndex);
        } else if (action.equals("com.android.vending.billing.IN_APP_NOTIFY")) {
            String notifyId = intent.getStringExtra(NOTIFICATION_ID);
            inappNotify(notifyId);
        } else if (action.equals("com.android.vending.billing.PURCHASE_STATE_CHANGED")) {
            String signedData = intent.getStringExtra(INAPP_SIGNED_DATA);
            String signature = intent.getStringExtra(INAPP_SIGNATURE);
            purchaseStateChanged(signedData, signature);
        }
    }

    /**
     * Checks the status of the request
     */
    private void responseCode(long requestId, int responseCode) {
        Iap.checkRequestResponse(requestId, responseCode);

    }

    /**
     * Requests the purchase information for a notification
     */
    private void inappNotify(String notifyId) {
        BillingService.getPurchaseInformation(notifyId);
    }

    /**
     * Verifies the signed purchase data and processes it
     */
    private void purchaseStateChanged(String signedData, String signature) {

        // A null or empty signature means nothing is parsed, confirmed or ended for this
        // broadcast.
        if (!TextUtils.isEmpty(signature)) {
            String key = Iap.nativeAnnaJokuKakka();
            PublicKey myKey = generatePublicKey(key);
            // generatePublicKey returns null on any decoding or key error, and that also stops
            // processing here.
            if (myKey != null) {
                if (verify(myKey, signedData, signature)) {
                    parsePurchaseData(signedData, signature);
                    // Runs after parsing even when parsing returned early on invalid JSON, as long
                    // as the signature check passed.
                    Iap.endOfPurchaseData();
                }
            }
        }
    }

    /**
     * Parses the purchase details
     */
    private void parsePurchaseData(String signedData, String signature) {
        JSONObject jObject;
        try {
            jObject = new JSONObject(signedData);
        } catch (JSONException e) {
            // Invalid JSON processes no orders and confirms no notifications.
            return;
        }
        try {
            // A single nonce, defaulting to 0 when absent, is passed along with every order in
            // this payload.
            long nonce = jObject.optLong("nonce");
            JSONArray orders = jObject.optJSONArray("orders");
            if (orders != null) {
                int numOrders = orders.length();
                for (int i = 0; i < numOrders; i++) {
                    // Entries that are not JSON objects are skipped.
                    JSONObject object = orders.optJSONObject(i);
                    if (object != null) {
                         // Missing fields fall back to the opt defaults (empty strings or 0)
                         // instead of throwing.
                         String productId = object.optString("productId"); 
                         String packageName= object.optString("packageName"); 
                         String orderId = object.optString("orderId"); 
                         String notificationId = object.optString("notificationId"); 
                         String developerPayload = object.optString("developerPayload");
                         int purchaseState = object.optInt("purchaseState"); 
                         long purchaseTime = object.optLong("purchaseTime"); 
                         Iap.checkPurchaseState(productId,packageName,
                        		 orderId,notificationId,
                        		 developerPayload,purchaseState,purchaseTime,nonce);
                         // Each order is confirmed right after it is checked. Because the catch is
                         // outside the loop, an exception on one order stops all the orders after
                         // it.
                         BillingService.confirmNotification(notificationId);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Generate public key
     *
     * @return PublicKey
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        PublicKey key = null;
        try {
            // Invalid Base64 throws IllegalArgumentException, which is caught below and leaves the
            // key null.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (IllegalArgumentException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeySpecException e) {
        }
        return key;
    }

    /**
     * Verifies the signature of the signed data
     *
     * @return boolean
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {

        boolean success = false;

        try {
            Signature sig;
            sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // The signature covers the string's bytes in the platform default charset, so the data
            // must be passed exactly as it was received.
            sig.update(signedData.getBytes());
            // A mismatch returns false, and so does any exception caught below; only a successful
            // check returns true.
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                success = true;
            }
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        } catch (SignatureException e) {
        } catch (IllegalArgumentException e) {
        }

        return success;
    }
}
