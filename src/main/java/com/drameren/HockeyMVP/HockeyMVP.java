/*
 * Runs the Cocos2d-x game as its Android activity and ties the ad banner, billing, game-services,
 * Everyplay, network and analytics helpers into the activity lifecycle. onCreate publishes the
 * instance in a static field so static helpers such as openURL, openRateme and getFrameLayout can
 * reach it, then builds each helper. Later callbacks forward to those helpers and assume onCreate
 * has already run. The GL view is kept fullscreen with the navigation bar hidden, both when it is
 * created and whenever the window regains focus.
 */
package com.drameren.HockeyMVP;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.drameren.ads.Everyplay;
import com.drameren.analytics.Analytics;
import com.drameren.gamecenter.GameCenter;
import com.drameren.iap.Iap;
import com.drameren.network.Network;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class HockeyMVP extends Cocos2dxActivity{
    /**
     * Holds the most recently created activity; it is null until onCreate runs, so static callers
     * before that get null or a NullPointerException.
     */
    private static HockeyMVP me;

    private MvpAdView mAdView;
    private Iap iap;
    private GameCenter mGameCenter;
    private Everyplay everyplay;
    private Network network;
    static {
        // Loads the native library named "game" when the class is first initialised, before any
        // activity instance is created.
        System.loadLibrary("game");
    }

    public HockeyMVP() {
    }

    public static Cocos2dxActivity sharedActivity() {
        return me;
    }

    /**
     * The frame layout that holds the GL view of the last created activity.
     */
    public static FrameLayout getFrameLayout() {
        return me.mFrameLayout;
    }

    @Override protected void onStart() {
        super.onStart();
        Analytics.onStartSession();
    }

    @Override protected void onStop() {
        mGameCenter.onStop();
        super.onStop();
        Analytics.onEndSession();
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests 8 bits each of red, green, blue, alpha, depth and stencil.
        glSurfaceView.setEGLConfigChooser(8 , 8, 8, 8, 8, 8);

        // The new view is passed in because hideNavigationBar uses the argument only while the
        // inherited GL view field is still null.
        hideNavigationBar(glSurfaceView);
        return glSurfaceView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        me = this;

        this.mAdView = new MvpAdView(this);
        this.mGameCenter = new GameCenter(this);


        iap = new Iap();
        // Billing is started with the static instance assigned above and stopped again in
        // onDestroy.
        iap.startBillingService(me);

        everyplay = new Everyplay(this);

        network = new Network();
        network.init();
        Analytics.onCreate();
    }

    @Override
    protected void onPause(){
        super.onPause();
        mAdView.onPause();
        Everyplay.onPause(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        Everyplay.onResume(this);

        mAdView.onResume();
    }

    @Override
    public void onDestroy(){
        mAdView.onDestroy();
        iap.stopBillingService();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("GameCenter" , "onActivityResult request=" + requestCode + " result=" + resultCode);
        // Only the sign-in and achievements request codes go to the game-services helper; every
        // result still reaches the superclass.
        if (requestCode == GameCenter.RC_SIGN_IN || requestCode == GameCenter.RC_ACHIEVEMENT_UI) {
            mGameCenter.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static void openURL(String url) {
        // Any failure, such as no app handling the URI or no activity created yet, is silently
        // dropped.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            me.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void openRateme() {
        try {
            String packageName = me.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName));
            me.startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied each time focus returns, passing null so the inherited GL view
        // is used.
        if (hasFocus) {
            hideNavigationBar(null);
        }
    }

    private void hideNavigationBar(Cocos2dxGLSurfaceView glSurfaceView) {
        // Prefers the inherited GL view; the argument is used only while that field is null, and
        // nothing happens when both are null.
        if (mGLSurfaceView != null) {
            glSurfaceView = mGLSurfaceView;
        } else if (glSurfaceView == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            glSurfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
