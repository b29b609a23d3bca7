/*
 * Manages an Amazon 320x50 banner placed directly in the host's frame layout and passes its
 * lifecycle to native code. Public static entry points post message codes to a Handler bound to
 * the constructor's thread, which dispatches each code to its view worker. State is static and is
 * replaced by each new instance. Loading and showing are separate steps: auto-show is disabled, so
 * a loaded ad stays hidden until showAd. The SDK callbacks on this listener translate load results
 * and error codes for native code.
 */
package com.drameren.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.DefaultAdListener;
import com.drameren.HockeyMVP.HockeyMVP;

/**
 * Extends DefaultAdListener, so only the callbacks overridden below need bodies.
 */
public class AmazonAds extends DefaultAdListener {

    private static final String BANNER_KEY = "YOUR_AMAZON_APP_KEY"; 
    private static final String TAG = "Amazon";
    
    private static final int INIT_ADVIEW = 0;
    private static final int SHOW_ADVIEW = 1;
    private static final int HIDE_ADVIEW = 2;
    private static final int DELETE_ADVIEW = 3;
    private static final int REQUEST_AD = 4;

    private static Activity mActivity = null;
    private static AdLayout mAdView = null;

    private static Handler mHandler = null;

    public AmazonAds(Activity activity) {
        mActivity = activity;

        // The app key is registered with the SDK before initView builds any AdLayout.
        AdRegistration.setAppKey(BANNER_KEY);

        // Handler() uses the constructing thread's Looper, so all view work runs on that thread;
        // unknown codes are ignored.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case INIT_ADVIEW: {
                    initView();
                }
                break;
                case REQUEST_AD: {
                    requestAd();
                }
                break;
                case SHOW_ADVIEW: {
                    showView();
                }
                break;
                case HIDE_ADVIEW: {
                    hideView();
                }
                break;
                case DELETE_ADVIEW: {
                    deleteView();
                }
                break;
                }
            };
        };
    }
        
    static native void nativeOnAdOpened();

    static native void nativeOnAdClosed();
    
    static native void nativeOnAdFailedToLoad(int errorCode);

    static native void nativeOnDidReceiveAd();
    
    public void onDestroy() {
        deleteView();
    }

    private void initView() {
        if (mAdView == null) {
            // The guard keeps a second initAd from adding another banner.
            mAdView = new AdLayout(mActivity, AdSize.SIZE_320x50);
            // With auto-show disabled, a finished load waits for the showAd call in showView.
            mAdView.disableAutoShow();
            mAdView.setListener(this);
            mAdView.setVisibility(View.INVISIBLE);

            // Converts dp to pixels: density 3.0 yields 960x150, and the casts truncate any
            // fraction.
            float scale = mActivity.getResources().getDisplayMetrics().density;
            int widthDPI = (int)(320 * scale);
            int heightDPI = (int)(50 * scale);

            // With no wrapper, the LEFT|BOTTOM gravity pins the banner to the frame's bottom-left
            // corner.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthDPI, heightDPI, Gravity.LEFT | Gravity.BOTTOM);
            mAdView.setLayoutParams(params);
            FrameLayout layout = HockeyMVP.getFrameLayout();
            layout.addView(mAdView);
            // The timeout is set once here, before any requestAd can call loadAd.
            mAdView.setTimeout(30000);
        }
    }

    private void requestAd() {
        if (mAdView != null) {
            mAdView.loadAd();
        }
    }

    /**
     * Removes the view from the layout before destroy, then clears the field so initAd can create
     * a new banner.
     */
    public void deleteView() {
        if (null != mAdView) {
            FrameLayout layout = HockeyMVP.getFrameLayout();
            layout.removeView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }
    }

    public void hideView() {
        if (mAdView != null) {
            mAdView.setVisibility(View.INVISIBLE);
        }
    }

    public void showView() {
        if (mAdView != null) {
            // showAd displays the loaded ad, and visibility is restored because the view was
            // created invisible.
            mAdView.showAd();
            mAdView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdLoaded(Ad ad, AdProperties properties) {
        nativeOnDidReceiveAd();
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {
        // Maps SDK error codes to integers for native code: REQUEST_ERROR 4, INTERNAL_ERROR 3,
        // NO_FILL 2, NETWORK_TIMEOUT 1, NETWORK_ERROR 0. Any other code also stays 0, the same
        // value as a network error.
        int errorCode = 0;
        AdError.ErrorCode errCode = error.getCode();
        if (errCode == AdError.ErrorCode.REQUEST_ERROR) {
            errorCode = 4;
        } else if (errCode == AdError.ErrorCode.INTERNAL_ERROR) {
            errorCode = 3;
        } else if (errCode == AdError.ErrorCode.NO_FILL) {
            errorCode = 2;
        } else if (errCode == AdError.ErrorCode.NETWORK_TIMEOUT) {
            errorCode = 1;
        } else if (errCode == AdError.ErrorCode.NETWORK_ERROR) {
            errorCode = 0;
        }

        nativeOnAdFailedToLoad(errorCode);
    }

    @Override
    public void onAdExpanded(Ad ad) {
        // An expanded ad reports as opened; collapse and dismissal both report as closed.
        nativeOnAdOpened();
    }

    @Override
    public void onAdCollapsed(Ad ad) {
        nativeOnAdClosed();
    }

    @Override
    public void onAdDismissed(Ad ad) {
        nativeOnAdClosed();
    }

    public static void initAd() {
        // No-op until a constructor has created the handler; otherwise the code is queued behind
        // earlier messages.
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = INIT_ADVIEW;
            mHandler.sendMessage(msg);
        }
    }

    public static void deleteAd() {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = DELETE_ADVIEW;
            mHandler.sendMessage(msg);
        }
    }    
    
    public static void loadAd() {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = REQUEST_AD;
            mHandler.sendMessage(msg);
        }
    }
    
    public static void showAd() {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = SHOW_ADVIEW;
            mHandler.sendMessage(msg);
        }
    }

    public static void hideAd() {
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = HIDE_ADVIEW;
            mHandler.sendMessage(msg);
        }
    }
}
