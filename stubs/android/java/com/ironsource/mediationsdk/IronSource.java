// Stand-in for the ironSource ads SDK (not served by any registry here): it answers through the
// listeners that the app registers, as the SDK would. Loads finish later on the main thread; a show
// with nothing loaded fails.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.Arrays;

/**
 * Unlike the real ironSource SDK, nothing here reaches the network or opens an ad screen: init
 * marks a rewarded video available at once without calling onAdAvailable, and each show calls its
 * listener's callbacks synchronously, inside the show call.
 */
public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO, BANNER }

    private static final String TAG = "IronSource";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static LevelPlayInterstitialListener interstitialListener;
    private static LevelPlayRewardedVideoListener rewardedListener;
    private static boolean interstitialReady;
    private static boolean rewardedAvailable;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        Log.i(TAG, "init " + appKey + " " + Arrays.toString(adUnits));
        rewardedAvailable = true;
    }

    public static void setConsent(boolean consent) {
        Log.i(TAG, "setConsent " + consent);
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        main.post(() -> {
            interstitialReady = true;
            interstitialListener.onAdReady(new AdInfo());
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        AdInfo info = new AdInfo();
        if (!interstitialReady) {
            interstitialListener.onAdShowFailed(new IronSourceError(509, "No interstitial ready"), info);
            return;
        }
        interstitialReady = false;
        interstitialListener.onAdOpened(info);
        interstitialListener.onAdShowSucceeded(info);
        interstitialListener.onAdClosed(info);
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedAvailable;
    }

    public static void showRewardedVideo() {
        AdInfo info = new AdInfo();
        if (!rewardedAvailable) {
            rewardedListener.onAdShowFailed(new IronSourceError(509, "No rewarded video available"), info);
            return;
        }
        rewardedAvailable = false;
        rewardedListener.onAdOpened(info);
        rewardedListener.onAdRewarded(new Placement(), info);
        rewardedListener.onAdClosed(info);
        main.post(() -> rewardedAvailable = true);
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    /** Puts a placeholder ad in the banner. */
    public static void loadBanner(IronSourceBannerLayout banner) {
        TextView ad = new TextView(banner.getContext());
        ad.setText("Ad");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0, 90, 160));
        banner.removeAllViews();
        banner.addView(ad);
        banner.listener.onAdLoaded(new AdInfo());
    }

    /** Drops the banner's ad and listener; it loads nothing more. */
    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.removeAllViews();
        banner.listener = null;
    }

    /**
     * This and onPause do nothing here, while the real SDK is told of the activity's lifecycle
     * through them.
     */
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
