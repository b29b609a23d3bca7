/*
 * Drives a 320x50 banner pinned to the bottom-left of the host's frame layout and forwards its
 * events to native code. The public static entry points only post a message code to a Handler, and
 * its handleMessage runs the matching worker on the thread that ran the constructor. All state
 * except the wrapper layout is static, so the latest constructed instance's activity and handler
 * serve every call. initAd must be posted before loadAd or showAd, because each worker does
 * nothing while the banner is null. Messages on one handler run in the order they were sent.
 */
package com.drameren.ads;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.drameren.HockeyMVP.HockeyMVP;

import java.util.List;

/**
 * Events from the banner arrive through onAerServEvent because requestAd registers this instance
 * as the config's listener.
 */
public class AerservAds implements AerServEventListener {

    /**
     * Message codes for handleMessage; each value must stay distinct because the switch dispatches
     * on them.
     */
    private static final int INIT_ADVIEW = 0;
    private static final int SHOW_ADVIEW = 1;
    private static final int HIDE_ADVIEW = 2;
    private static final int DELETE_ADVIEW = 3;
    private static final int REQUEST_AD = 4;
    private static final String PLACEMENT_ID = "YOUR_BANNER_PLACEMENT_ID";
    private static final String TAG = "AerservAds";

    /**
     * Static, so it is shared by all instances and overwritten by each constructor call.
     */
    private static HockeyMVP mActivity = null;
    private static AerServBanner mAdView = null;
    /**
     * Holds the full-screen wrapper that initView adds to the frame layout; unlike the banner it
     * is an instance field.
     */
    private        RelativeLayout mRelativeLayout = null;

    private static Handler mHandler = null;

    public AerservAds(HockeyMVP activity) {
        mActivity = activity;
        // Handler() binds to the Looper of the constructing thread, so every worker runs there
        // whatever thread called a static entry point; unknown codes fall through the switch and
        // are ignored.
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

    @Override
    public void onAerServEvent(final AerServEvent event, final List<Object> list) {
        switch (event) {
            case PRELOAD_READY:
                nativeOnDidReceiveAd();
            break;
    
            case AD_CLICKED:
                nativeOnAdOpened();
            break;
    
            case AD_DISMISSED:
                nativeOnAdClosed();
            break;
    
            case AD_FAILED:
                nativeOnAdFailedToLoad(0);
            break;
        }
    }
    
    public void onDestroy() {
        deleteView();
    }

    private void initView() {
        // The guard makes a repeated initAd a no-op while a banner exists.
        if (mAdView == null) {
            mAdView = new AerServBanner(mActivity);
            // The banner starts invisible, so nothing appears until showView runs.
            mAdView.setVisibility(View.INVISIBLE);

            // Converts the 320x50 dp size to pixels: density 2.0 gives 640x100, and density 1.5
            // gives 480x75 because the casts truncate.
            float scale = mActivity.getResources().getDisplayMetrics().density;
            int widthDPI = (int)(320 * scale);
            int heightDPI = (int)(50 * scale);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthDPI, heightDPI);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mAdView.setLayoutParams(params);

            //Create relative layout to hold AerServBanner
            mRelativeLayout = new RelativeLayout(mActivity);

            RelativeLayout.LayoutParams relLayoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);

            // The wrapper fills the frame, so the ALIGN_PARENT_LEFT and ALIGN_PARENT_BOTTOM rules
            // pin the banner to the screen's bottom-left corner.
            FrameLayout layout = HockeyMVP.getFrameLayout();
            layout.addView(mRelativeLayout, relLayoutParams);

            mRelativeLayout.addView(mAdView);
        }
    }

    private void deleteView() {
        // Detaches the banner from its wrapper and the wrapper from the frame before kill, then
        // clears the fields so a later initAd builds fresh views.
        if (null != mAdView) {
            if (null != mRelativeLayout) {
                FrameLayout layout = HockeyMVP.getFrameLayout();
                mRelativeLayout.removeView(mAdView);
                layout.removeView(mRelativeLayout);
                mRelativeLayout = null;
            }
            mAdView.kill();
            mAdView = null;
        }
    }

    private void requestAd() {
        if (mAdView != null) {
                // Each request builds a fresh config with preloading on and a timeout of 30000,
                // and applies it to the existing banner. Nothing is requested before initView has
                // run.
                final AerServConfig conf = new AerServConfig(mActivity, PLACEMENT_ID);
                conf.setEventListener(this);
                conf.setPreload( true );
                conf.setTimeout(30000);
                mAdView.configure(conf);
                //banner.configure() configures AerServbanner with set preferences.
        }
    }

    public void hideView() {
        if (mAdView != null) {
            mAdView.setVisibility(View.INVISIBLE);
        }
    }

    public void showView() {
        if (mAdView != null) {
            // show() runs before the view is made visible, because the banner was created
            // invisible.
            mAdView.show();
            mAdView.setVisibility(View.VISIBLE);
        }
    }

    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void onResume() {
        if (mAdView != null) {
            mAdView.play();
        }
    }
    
    public static void initAd() {
        // Before any instance is constructed the handler is null, and the request is dropped
        // without notice.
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
