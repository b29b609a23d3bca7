/*
 * Loads and shows a full-screen AerServ interstitial and reports dismissal and rewards to native
 * code. The constructor initialises the SDK and creates a Handler bound to its thread. init and
 * show post messages that run loadAd and onShow on that thread. A readiness flag is cleared on
 * each load and set on PRELOAD_READY, so canShowAds can answer directly without the handler. After
 * each dismissal the next interstitial is loaded at once.
 */
package com.drameren.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.aerserv.sdk.AerServSdk;

import java.util.List;

public class AerservVideo implements AerServEventListener {

    private static final String TAG = "AerservVideo";
    private static final String PLACEMENT_ID = "YOUR_VIDEO_PLACEMENT_ID";
    private static final int INIT = 0;
    private static final int SHOW = 1;

    private static Handler mHandler = null;
    private static Activity mActivity = null;
    private static AerServInterstitial mAd = null;
    /**
     * canShowAds reads this from whichever thread calls it; loadAd and the event callback write
     * it.
     */
    private static Boolean mIsReady = false;

    public AerservVideo(Activity activity) {
        mActivity = activity;
        AerServSdk.init(activity, "YOUR_AERSERV_APP_ID");

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INIT:
                        onInit();
                    break;
                    case SHOW:
                        onShow();
                    break;
                }
            };
        };
    }

    public void onPause() {
        Log.e(TAG, "onPause() - IN");
        if (mAd != null) {
            mAd.pause();
        }
    }

    public void onResume() {
        Log.e(TAG, "onResume() - IN");
        if (mAd != null) {
            mAd.play();
        }
    }
    
    public void onDestroy() {
        Log.e(TAG, "onDestroy() - IN");
        if (mAd != null) {
            mAd.kill();
            mAd = null;
        }
    }
    
    private void loadAd() {
        Log.e(TAG, "loadAd() - IN");
        // Readiness is cleared before the new interstitial is created, so canShowAds returns false
        // until this load reports PRELOAD_READY.
        mIsReady = false;
        final AerServConfig config = new AerServConfig(mActivity, PLACEMENT_ID);
        config.setEventListener(this);
        config.setPreload(true);
        if (mAd != null) {
            mAd.kill();
            mAd = null;
        }
        // The new interstitial replaces the previous one, which is killed first.
        mAd = new AerServInterstitial(config);
    }

    private void onInit() {
        Log.e(TAG, "onInit() - IN");
        loadAd();
    }

    private void onShow() {
        Log.e(TAG, "onShow() - IN");
        // show is attempted whether or not the preload has finished; only a null interstitial is
        // skipped.
        if (mAd != null) {
            mAd.show();
        }
    }

    public static void init() {
        Log.e(TAG, "init() - IN");
        // The call is dropped when no instance has been constructed yet.
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = INIT;
            mHandler.sendMessage(msg);
        }
    }

    public static void show() {
        Log.e(TAG, "show()");
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = SHOW;
            mHandler.sendMessage(msg);
        }
    }

    public static boolean canShowAds() {
        Log.e(TAG, "canShowAds() ready=" + mIsReady);
        return mIsReady;
    }
    
    static native void nativeOnVideoDismissed();
    static native void nativeOnVideoCompleted();
    
    @Override
    public void onAerServEvent(final AerServEvent event, final List<Object> list) {
        Log.e(TAG, "onAerServEvent() event=" + event);
        // On dismissal the next ad starts loading before native code is notified, so the flag is
        // already false when the native side runs. A reward fires only the completed callback, and
        // other events are ignored.
        switch (event) {
            case PRELOAD_READY:
                mIsReady = true;
                break;
            case AD_DISMISSED:
                loadAd();
                nativeOnVideoDismissed();
                break;
            case VC_REWARDED:
                nativeOnVideoCompleted();
            break;
        }
    }  
}
