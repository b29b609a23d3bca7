/*
 * Bridges a game's native code to IronSource interstitial and rewarded-video ads, and collects
 * consent through Google's User Messaging Platform first. Static entry points post messages to a
 * Handler built in the constructor, so the SDK calls run on the thread that created the Everyplay
 * object, and none of them does anything until that constructor has run. The init message requests
 * updated consent information and initializes IronSource at most once, as soon as ads may be
 * requested. Listener callbacks report ad outcomes back through the two native methods, and every
 * closed or failed interstitial starts loading the next one.
 */
package com.drameren.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class Everyplay {

    /**
     * Message codes dispatched by the Handler's switch; each static trigger method sends exactly
     * one of them.
     */
    private static final int MSG_INIT = 0;
    private static final int MSG_SHOW_REWARDED = 1;
    private static final int MSG_SHOW_INTERSTITIAL = 2;
    private static final int MSG_SHOW_CONSENT_FORM = 3;
    /**
     * Static, so the most recently constructed Everyplay replaces the Activity used by every SDK
     * call.
     */
    private static Activity activity;
    /**
     * Set by the constructor and read by isConsentRequired, so that method may only be called
     * after an Everyplay has been constructed.
     */
    public static Everyplay instance;
    private static Handler mHandler;

    private ConsentInformation consentInformation;
    /**
     * Guards initOnce so IronSource initialization runs a single time, even though both the
     * consent-form callback and the direct check in initWithGoogleCMP can reach it.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private RewardedListener rewardedListener = new RewardedListener();
    private InterstitialListener interstitialListener = new InterstitialListener();

    public boolean initialized = false;

    public Everyplay(Activity activity) {
        this.activity = activity;
        instance = this;

        // The no-argument Handler binds to the Looper of the constructing thread, so the
        // constructor must run on a thread with a Looper. Each queued request is then handled
        // there in the order it was sent.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_INIT:
                    initWithGoogleCMP();
                    break;

                case MSG_SHOW_REWARDED:
                    doShowRewarded();
                    break;

                case MSG_SHOW_INTERSTITIAL:
                    doShowInterstitial();
                    break;

                case MSG_SHOW_CONSENT_FORM:
                    showGoogleCMPConsentForm();
                    break;
                }
            }
        };
    }

    /**
     * Initializes IronSource for the interstitial, rewarded video and banner units and registers
     * both listeners before any ad can be shown. It then marks the object initialized and starts
     * preloading the first interstitial.
     */
    public void doInit() {
        IronSource.init(activity, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER);
        IronSource.setConsent(true);
        IronSource.shouldTrackNetworkState(activity, true);
        IronSource.setLevelPlayRewardedVideoListener(rewardedListener);
        IronSource.setLevelPlayInterstitialListener(interstitialListener);
        initialized = true;
        loadInterstitial();
    }

    public void initWithGoogleCMP() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        // On success, the form is shown only if the platform says it is required. Once it is
        // dismissed, with or without an error, ads start if consent allows them. A failed update
        // is only logged, which leaves the direct check below as the only path to initialization.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                // OnConsentInfoUpdateSuccessListener
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        activity,
                        new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError error) {
                                if (error != null) {
                                    Log.w("Everyplay", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
                                }
                                if (consentInformation.canRequestAds()) {
                                    initOnce();
                                }
                            }
                        }
                ),
                // OnConsentInfoUpdateFailureListener
                formError -> Log.w("Everyplay", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()))
        );

        // Checked right away as well, so ads can start without waiting for the asynchronous update
        // when existing consent already permits requests. initOnce keeps this path and the
        // callback from initializing twice.
        if (consentInformation.canRequestAds()) {
            initOnce();
        }
    }

    private void initOnce() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        doInit();
    }

    /**
     * Clears the reward flag before showing, so a close event reports success only if onAdRewarded
     * fired during this showing.
     */
    public void doShowRewarded() {
        rewardedListener.rewarded = false;
        IronSource.showRewardedVideo();
    }

    public void doShowInterstitial() {
        IronSource.showInterstitial();
    }

    void loadInterstitial() {
        IronSource.loadInterstitial();
    }

    /**
     * Fetches consent information lazily when the init message has not run yet, so this can be
     * called before initWithGoogleCMP.
     */
    public boolean isGoogleCMPPrivacyOptionsRequired() {
        if (consentInformation == null) {
            consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        }
        return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Shows the privacy options form so the user can change consent; a dismissal error is only
     * logged.
     */
    public void showGoogleCMPConsentForm() {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(FormError formError) {
                if (formError != null) Log.d("Everyplay", "showPrivacyOptionsForm failed "+formError.getMessage());
            }
        });
    }


    /**
     * The four static triggers below only queue a message. If no Everyplay has been constructed
     * yet, mHandler is null and the request is silently dropped.
     */
    public static void init() {
        if (mHandler != null) {
            Message m = new Message();
            m.what = MSG_INIT;
            mHandler.sendMessage(m);
        }
    }

    public static void showInterstitial() {
        if (mHandler != null) {
            Message m = new Message();
            m.what = MSG_SHOW_INTERSTITIAL;
            mHandler.sendMessage(m);
        }
    }

    public static void showRewarded() {
        if (mHandler != null) {
            Message m = new Message();
            m.what = MSG_SHOW_REWARDED;
            mHandler.sendMessage(m);
        }
    }

    public static void showConsentDialog() {
        if (mHandler != null) {
            Message m = new Message();
            m.what = MSG_SHOW_CONSENT_FORM;
            mHandler.sendMessage(m);
        }
    }

    /**
     * Requires an Everyplay to have been constructed, because it goes through instance.
     */
    public static boolean isConsentRequired() {
        return instance.isGoogleCMPPrivacyOptionsRequired();
    }

    public static boolean canShowRewardedAds() {
        return IronSource.isRewardedVideoAvailable();
    }

    public static boolean canShowInterstitial() {
        return IronSource.isInterstitialReady();
    }

    /**
     * The host activity forwards its lifecycle to IronSource through these two methods.
     */
    public static void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    public static void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    /**
     * Results delivered to native code: an interstitial finished, whether it closed or failed to
     * show; or a rewarded video finished, with placement "default" and whether the reward was
     * granted.
     */
    static native void nativeOnInterstitialCompleted();
    static native void nativeOnVideoCompleted(String placement, boolean success);

    public class RewardedListener implements LevelPlayRewardedVideoListener {
        /**
         * Written by onAdRewarded and read by onAdClosed; doShowRewarded resets it before each
         * showing.
         */
        public boolean rewarded = false;

        @Override
        public void onAdAvailable(AdInfo adInfo) {
        }

        @Override
        public void onAdUnavailable() {
        }

        @Override
        public void onAdOpened(AdInfo adInfo) {
        }

        @Override
        public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
            Log.e("Everyplay", "onRewardedVideoAdShowFailed " + error);
            // A failed show counts as a finished video with no reward, so native code still
            // receives a result.
            nativeOnVideoCompleted("default", false);
        }

        @Override
        public void onAdClicked(Placement p, AdInfo adInfo) {
        }

        @Override
        public void onAdRewarded(Placement p, AdInfo adInfo) {
            Log.d("Everyplay", "onRewardedVideoAdRewarded");
            rewarded = true;
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            Log.d("Everyplay", "onRewardedVideoAdClosed");
            // For example, if the user closes the video before the reward event arrives, rewarded
            // is still false and native code gets false.
            nativeOnVideoCompleted("default", rewarded);
        }
    }

    public class InterstitialListener implements LevelPlayInterstitialListener {
        @Override
        public void onAdReady(AdInfo info) {
            Log.d("Everyplay", "onInterstitialAdReady ");
        }

        @Override
        public void onAdClicked(AdInfo adInfo) {
        }

        @Override
        public void onAdOpened(AdInfo adInfo) {
        }

        @Override
        public void onAdShowSucceeded(AdInfo adInfo) {
        }

        @Override
        public void onAdLoadFailed(IronSourceError error) {
            Log.e("Everyplay", "onInterstitialAdLoadFailed " + error);
        }

        @Override
        public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
            // Show failures and closes are handled alike: native code is told the interstitial
            // finished and another one is requested, so canShowInterstitial can become true again.
            Log.e("Everyplay", "onInterstitialAdShowFailed " +error);
            nativeOnInterstitialCompleted();
            loadInterstitial();
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            Log.d("Everyplay", "onInterstitialAdClosed");
            nativeOnInterstitialCompleted();
            loadInterstitial();
        }
    }
}
