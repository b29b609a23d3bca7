// Stand-in for the game's native library ("game", C++, not in this repo): Robolectric shadows of the
// classes with native methods (robolectric.properties lists them). Each call is recorded with its
// arguments and logged. Iap's key call gives no key unless a test's own call sets one.
package host;

import android.util.Log;

import com.drameren.HockeyMVP.MvpAdView;
import com.drameren.ads.Everyplay;
import com.drameren.iap.Iap;
import com.drameren.network.Network;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these shadow bodies in place of the native methods, so each one only appends
 * its name and arguments to calls and logs it, and the key method only returns key.
 */
public class NativeGame {
    /** The calls so far, each as its name and arguments, e.g. nativeRequestLogin[0, {}]. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /** The Base64 public key that Iap.nativeAnnaJokuKakka gives; empty is no key. */
    public static String key = "";

    static void record(String name, Object... args) {
        String call = name + Arrays.toString(args);
        calls.add(call);
        Log.i("NativeGame", call);
    }

    @Implements(MvpAdView.class)
    public static class ShadowMvpAdView {
        @Implementation
        protected static void nativeOnAdClosed() {
            record("nativeOnAdClosed");
        }

        @Implementation
        protected static void nativeOnAdFailedToLoad(int error) {
            record("nativeOnAdFailedToLoad", error);
        }

        @Implementation
        protected static void nativeOnDidReceiveAd() {
            record("nativeOnDidReceiveAd");
        }

        @Implementation
        protected static void nativeOnAdOpened() {
            record("nativeOnAdOpened");
        }

        @Implementation
        protected static void nativeGDPRConsentDialogClosed() {
            record("nativeGDPRConsentDialogClosed");
        }
    }

    @Implements(Everyplay.class)
    public static class ShadowEveryplay {
        @Implementation
        protected static void nativeOnInterstitialCompleted() {
            record("nativeOnInterstitialCompleted");
        }

        @Implementation
        protected static void nativeOnVideoCompleted(String placement, boolean success) {
            record("nativeOnVideoCompleted", placement, success);
        }
    }

    @Implements(Network.class)
    public static class ShadowNetwork {
        @Implementation
        protected static void nativePostLeaderboard(int code) {
            record("nativePostLeaderboard", code);
        }

        @Implementation
        protected static void nativeRequestLeaderboard(int code, String response) {
            record("nativeRequestLeaderboard", code, response);
        }

        @Implementation
        protected static void nativeRequestLogin(int code, String response) {
            record("nativeRequestLogin", code, response);
        }
    }

    @Implements(Iap.class)
    public static class ShadowIap {
        @Implementation
        protected static String nativeAnnaJokuKakka() {
            return key;
        }

        @Implementation
        protected static void nativeRequestResponse(long requestId, int responseCode) {
            record("nativeRequestResponse", requestId, responseCode);
        }

        @Implementation
        protected static void nativePurchaseStateChanged(String productId, String packageName, String orderId,
                String notificationId, String developerPayload, int purchaseState, long purchaseTime, long nonce) {
            record("nativePurchaseStateChanged", productId, packageName, orderId, notificationId, developerPayload,
                    purchaseState, purchaseTime, nonce);
        }

        @Implementation
        protected static void nativeEndOfPurchaseData() {
            record("nativeEndOfPurchaseData");
        }
    }
}
