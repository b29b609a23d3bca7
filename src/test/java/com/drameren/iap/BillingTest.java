/*
 * Checks the billing path from store broadcasts to native calls and store requests. Tests send
 * store intents to the app's package and idle the main looper so the receiver runs; the Store from
 * Start records each request the billing service sends, and NativeGame records each native call
 * and holds the public key purchase data is checked with. A purchase reaches the game only when
 * that key matches the private key the store signs with.
 */
package com.drameren.iap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import host.NativeGame;
import host.Start;
import host.Store;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String PACKAGE = "com.drameren.HockeyMVP";
    private Context app;
    private Store store;

    @Before
    public void start() throws Exception {
        Start.app();
        app = RuntimeEnvironment.getApplication();
        store = Start.store;
    }

    /**
     * Setting the package sends the intent to this app only; idling runs the receiver before the
     * test reads the calls.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent.setPackage(PACKAGE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void notify(String notificationId) {
        broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId));
    }

    /**
     * Each call makes a new 1024-bit RSA pair, so two calls give different keys; that is how the
     * wrong-key case is built.
     */
    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /**
     * The encoded public key in Base64 without line breaks, the form put into NativeGame.key.
     */
    private static String publicKey(KeyPair keys) {
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /**
     * The BILLING_REQUEST method of each request the store got, in the order sent.
     */
    private List<String> methods() {
        return store.requests.stream().map(request -> request.getString("BILLING_REQUEST")).toList();
    }

    @Test
    public void responseCodeReachesTheGame() {
        // The second broadcast has no extras, so the defaults appear: request id -1 and response
        // code 6.
        broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", 42L).putExtra("response_code", 1));
        broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE"));
        assertEquals(List.of("nativeRequestResponse[42, 1]", "nativeRequestResponse[-1, 6]"), NativeGame.calls);
    }

    @Test
    public void notifyAsksTheStoreAndAnUnpaidAnswerHandsNothingOn() {
        notify("notify-1");
        Bundle request = store.requests.get(0);
        assertEquals("GET_PURCHASE_INFORMATION", request.getString("BILLING_REQUEST"));
        assertArrayEquals(new String[] { "notify-1" }, request.getStringArray("NOTIFY_IDS"));
        assertTrue(request.containsKey("NONCE"));
        assertEquals(2, request.getInt("API_VERSION"));
        assertEquals(PACKAGE, request.getString("PACKAGE_NAME"));
        // No purchase was made, so after the request's response nothing more reaches the game.
        assertEquals(List.of("nativeRequestResponse[1, 0]"), NativeGame.calls);
    }

    @Test
    public void signedPurchaseReachesTheGameAndIsConfirmed() throws Exception {
        KeyPair keys = keyPair();
        NativeGame.key = publicKey(keys);
        store.signWith(keys.getPrivate());
        // Two purchases share one notification id but differ in product, order, payload and time.
        store.purchase("puck_pack", "order-1", "notify-1", "payload-1", 0, 1000L);
        store.purchase("stick_pack", "order-2", "notify-1", "payload-2", 0, 2000L);

        notify("notify-1");
        // The nonce is random, so it is read back from the sent request and expected in each
        // purchase call.
        long nonce = store.requests.get(0).getLong("NONCE");
        assertEquals(List.of("nativeRequestResponse[1, 0]",
                "nativePurchaseStateChanged[puck_pack, " + PACKAGE + ", order-1, notify-1, payload-1, 0, 1000, " + nonce + "]",
                "nativePurchaseStateChanged[stick_pack, " + PACKAGE + ", order-2, notify-1, payload-2, 0, 2000, " + nonce + "]",
                "nativeEndOfPurchaseData[]"), NativeGame.calls);
        // One confirm request follows each purchase handed on, so two purchases under notify-1
        // give two confirms, each naming notify-1.
        assertEquals(List.of("GET_PURCHASE_INFORMATION", "CONFIRM_NOTIFICATIONS", "CONFIRM_NOTIFICATIONS"), methods());
        assertArrayEquals(new String[] { "notify-1" }, store.requests.get(1).getStringArray("NOTIFY_IDS"));
    }

    @Test
    public void purchaseDataThatFailsItsChecksHandsNothingOn() throws Exception {
        KeyPair keys = keyPair();
        // First case: the store has been given no signing key when it answers this notification,
        // and no purchase reaches the game.
        store.purchase("puck_pack", "order-1", "notify-1", "payload-1", 0, 1000L);
        NativeGame.key = publicKey(keys);
        notify("notify-1");

        // Second case: data signed with the private key is checked against another pair's public
        // key, so it fails.
        NativeGame.key = publicKey(keyPair());
        store.signWith(keys.getPrivate());
        notify("notify-1");

        NativeGame.key = publicKey(keys);
        // Third case: text that is not JSON, signed with the matching key and broadcast directly,
        // passes the signature check but yields no purchase.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update("{not json".getBytes());
        broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", "{not json")
                .putExtra("inapp_signature", Base64.encodeToString(signature.sign(), Base64.NO_WRAP)));

        // The malformed data was verified, so it still ends its (empty) purchase data.
        assertEquals(List.of("nativeRequestResponse[1, 0]", "nativeRequestResponse[2, 0]", "nativeEndOfPurchaseData[]"),
                NativeGame.calls);
        // None of the three cases confirms anything; only the two notifications' information
        // requests were sent.
        assertEquals(List.of("GET_PURCHASE_INFORMATION", "GET_PURCHASE_INFORMATION"), methods());
    }
}
