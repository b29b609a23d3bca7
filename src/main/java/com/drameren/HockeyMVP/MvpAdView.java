/*
 * Manages one IronSource banner laid over the game's frame layout, a consent dialog, and Google
 * AdListener callbacks that are forwarded to native code. The static entry points only post a
 * message code to a static Handler. That Handler runs the matching instance method on the thread
 * that built it, which is the main thread because HockeyMVP.onCreate constructs this class. Every
 * entry point does nothing until an instance exists. initAd should run first: it creates the
 * RelativeLayout overlay and, once Everyplay reports it is initialized, the banner; showAd and
 * hideAd then attach the banner to that overlay or detach it, at the position last set.
 */
package com.drameren.HockeyMVP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import com.drameren.ads.Everyplay;
import com.google.android.gms.ads.AdListener;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxHelper;

public class MvpAdView extends AdListener{

	private static final String TAG = "Admob";	
	private Activity mActivity;
	/**
	 * Replaced by each new instance, so static calls reach the most recently constructed view.
	 */
	private static Handler mHandler;
	private static final int INIT_ADVIEW   = 0;
	private static final int SHOW_ADVIEW   = 1;
	private static final int HIDE_ADVIEW   = 2;
	private static final int DELETE_ADVIEW = 3;
	private static final int CREATE_ADTAG  = 4;
	private static final int REQUEST_AD    = 5;
	private static final int SET_ADPOSITION    = 7;

	/**
	 * Read only when the banner is added to the overlay or laid out again, so a new position shows
	 * on the next showView.
	 */
	int mPosition = kBottomCenter;
	/**
	 * Positions for setPosition; any other value adds no alignment rule, so RelativeLayout places
	 * the banner at its default top-left.
	 */
	static final int kBottomLeft   = 1;							
	static final int kTopLeft      = 2;
	static final int kBottomRight  = 3;							
	static final int kTopRight     = 4;
	static final int kTopCenter    = 5;
	static final int kBottomCenter = 6;
	
	
	private static final int SHOW_GDPR_CONSENT_DIALOG = 6;
    static final int GDPR_NOTASKED	= 0;
    static final int  GDPR_YES		= 1;
    static final int GDPR_NO		= 2;


	private static IronSourceBannerLayout mAdView;
    
    
    private RelativeLayout mRelativeLayout = null;
    /**
     * Tracks whether mAdView is currently a child of mRelativeLayout, and decides between addView
     * and updateViewLayout.
     */
    private boolean mAddedToLayout = false;
    
	public MvpAdView(Activity activity) {
		mActivity = activity;
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				// arg1 carries the tag for CREATE_ADTAG and the position for SET_ADPOSITION;
				// unknown codes are ignored.
				switch (msg.what) {
				case INIT_ADVIEW:
					initView();
					break;
				case SHOW_ADVIEW:
					showView();
					break;
				case HIDE_ADVIEW:
					hideView();
					break;
				case DELETE_ADVIEW:
					deleteView();
					break;
				case CREATE_ADTAG: {
					int tag = msg.arg1;
					createAdTag(tag);
					break;
				}

				case REQUEST_AD:
					requestAd();
					break;
					
				case SHOW_GDPR_CONSENT_DIALOG:
					requestGdprDialog();
					break;
				case SET_ADPOSITION: {
					int position = msg.arg1;
					setAdPosition(position);
					break; 
				}
				default:
					break;
				}
			}
		};
	}
	
	public void onPause() {
	}
	
	public void onResume() {
	}
	
	public void onDestroy() {
		deleteView();
		// The banner is static: it is released with this activity, so the next one makes its own.
		if (mAdView != null) {
			removeFromRelativeLayout();
			IronSource.destroyBanner(mAdView);
			mAdView = null;
		}
	}


	public static boolean getGdprConsent() {
		int consent = Cocos2dxHelper.getIntegerForKey("gdpr", GDPR_NOTASKED);
		// Only an explicit refusal counts as no consent: a player never asked (GDPR_NOTASKED) gets
		// true, the same as GDPR_YES.
		return consent != GDPR_NO;
	}
	private void removeFromRelativeLayout(){
		if ( !mAddedToLayout ) return;
		if ( mAdView != null ){
			if ( mRelativeLayout != null ) {
				mRelativeLayout.removeView(mAdView);
				mAddedToLayout = false;
			}
		}
	}
	private void addToRelativeLayout(){
		if ( mAdView == null ) return;
		if ( mRelativeLayout == null ) return;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		switch(mPosition) {
		case kTopLeft:
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			break;
		case kTopRight:
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			break;
		case kTopCenter:
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			break;
		case kBottomLeft:
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		case kBottomRight:
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		case kBottomCenter:
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		}

		// A view that already has a parent cannot be added again, so an attached banner is only
		// given new layout params.
		if ( mAddedToLayout ){
			mRelativeLayout.updateViewLayout(mAdView, params);
		}else{
			mRelativeLayout.addView(mAdView, params);
			mAddedToLayout = true;
		}
	}
	private void initView(){
		try{
			Context context = MvpApplication.getContext();
			// Without the application context no overlay is made, and a later showView may create
			// a banner but has nowhere to attach it.
			if ( context == null ) return;

			mRelativeLayout = new RelativeLayout(context);
			HockeyMVP.getFrameLayout().addView(mRelativeLayout );
			createBanner();
		}catch (Exception e){
			Log.e(TAG, "Exception initView() "+e );
		}
	}
	void createBanner(){
		// The banner waits for an initialized Everyplay instance; until then mAdView stays null
		// and showView tries again.
		if (Everyplay.instance == null) return;
		if(Everyplay.instance.initialized == false) return;
		// The load result goes to the LevelPlay listener below, not to this class's AdListener
		// methods.
		mAdView = IronSource.createBanner(mActivity, ISBannerSize.BANNER);
		mAdView.setLevelPlayBannerListener(new LevelPlayBannerListener() {
			@Override
			public void onAdLoaded(AdInfo adInfo) {
				Log.d(TAG, "onBannerAdLoaded");
			}

			@Override
			public void onAdLoadFailed(IronSourceError ironSourceError) {
				Log.e(TAG,"Failed to load banner "+ironSourceError);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdView.removeAllViews();
					}
				});
			}

			@Override
			public void onAdClicked(AdInfo adInfo) {
			}

			@Override
			public void onAdScreenPresented(AdInfo adInfo) {
			}

			@Override
			public void onAdScreenDismissed(AdInfo adInfo) {
			}

			@Override
			public void onAdLeftApplication(AdInfo adInfo) {
			}
		});
		IronSource.loadBanner(mAdView);
	}


	/**
	 * Only empties the banner's content; the banner object and its place in the overlay remain, so
	 * loadAd can fill it again.
	 */
	private void deleteView(){
		if (mAdView != null){
			mAdView.removeAllViews();
		}
	}
	/**
	 * Detaches the banner but keeps it, so showView can reattach it without a new load.
	 */
	private void hideView(){
		if ( mAdView != null){
			removeFromRelativeLayout();

		}
	}
	private void showView(){
		if ( mAdView == null) {
			createBanner();
		}

		addToRelativeLayout();
	}
	private void createAdTag(int tag){
		// The tag is ignored; this only reloads the existing banner.
		requestAd();
	}

	private void setAdPosition(int pos){
		// Messages run in queue order, so setPosition followed by showAd lays the banner out at
		// the new position.
		mPosition = pos;
	}
	private void requestAd(){
		if (mAdView != null) {
			IronSource.loadBanner(mAdView);
		}
	}

	@Override
	public void onAdClosed(){
		nativeOnAdClosed();
	}

	public void onAdFailedToLoad(int error){
		nativeOnAdFailedToLoad(error);
	}

	public void onAdLeftApplication(){
	}

	@Override
	public void  onAdLoaded(){
		nativeOnDidReceiveAd();
	}

	@Override
	public void onAdOpened(){
		nativeOnAdOpened();
	}

	public static void initAd(){
		// Messages are queued, so calling initAd and then showAd right away still runs
		// initialization first.
		if ( mHandler != null){
			Message msg = new Message();
			msg.what = INIT_ADVIEW;
			mHandler.sendMessage(msg);
		}
	}

	public static void deleteAd(){
		if ( mHandler != null){
			Message msg = new Message();
			msg.what = DELETE_ADVIEW;
			mHandler.sendMessage(msg);
		}
	}

	public static void loadAd(){
		if (mHandler != null) {

			Message msg = new Message();

			msg.what = REQUEST_AD;

			mHandler.sendMessage(msg);
		}
	}

	public static void showAd(){
		if (mHandler != null){
			Message msg = new Message();
			msg.what = SHOW_ADVIEW;
			mHandler.sendMessage(msg);
		}
	}

	public static void hideAd(){
		if (mHandler != null){
			Message msg = new Message();
			msg.what = HIDE_ADVIEW;
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * Shares its name with the instance method createBanner(), but only queues a reload request.
	 */
	public static void createBanner(int tag){
		if (mHandler != null){
			Message msg = new Message();
			msg.what = CREATE_ADTAG;
			msg.arg1 = tag;
			mHandler.sendMessage(msg);
		}
	}
	
	public static void setPosition(int pos){
		if (mHandler != null){
			Message msg = new Message();
			msg.what = SET_ADPOSITION;
			msg.arg1 = pos;
			mHandler.sendMessage(msg);
		}
	}

	public static void showGdprDialog(){
		if (mHandler != null){
			Message msg = new Message();
			msg.what = SHOW_GDPR_CONSENT_DIALOG;
			mHandler.sendMessage(msg);
		}
	}

	// Consent is asked only within three hours of UTC, and never for Russian locales.
	public static boolean isGDPRConsentRequired() {
		TimeZone tz = TimeZone.getDefault();
		// The raw offset in milliseconds is cut to whole seconds, then to whole hours: +2:00 is
		// 7,200,000 ms, 7200 s, 2 h and passes; +5:30 is 19,800 s, 5 h and fails; -3:30 truncates
		// toward zero to -3 and passes.
		int offsetFromUtc = (int) (tz.getRawOffset() * 0.001) / 3600;
		if (offsetFromUtc < -3 || offsetFromUtc > 3) return false;
		return !Locale.getDefault().getLanguage().contains("ru");
	}

	public void requestGdprDialog() {

		// Russian locales skip the dialog, but the native side still gets the closed callback.
		if (Locale.getDefault().getLanguage().contains("ru")) {
			nativeGDPRConsentDialogClosed();
			return;
		}
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);

		alertDialogBuilder.setTitle("We would like to show ads more relevant to you?");
		
		// It cannot be cancelled, so the player must press a button; each button stores its answer
		// under "gdpr" and then notifies native code.
		alertDialogBuilder.setMessage("By selecting ok you confirm that you are at least 16 old and allow advertising identifier to be sent to our advertising partners.")
				.setCancelable(false)
				.setPositiveButton("OK" , new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						Cocos2dxHelper.setIntegerForKey("gdpr", GDPR_YES);
						nativeGDPRConsentDialogClosed();
					}
				})
				.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						Cocos2dxHelper.setIntegerForKey("gdpr", GDPR_NO);
						nativeGDPRConsentDialogClosed();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	/**
	 * Bound through JNI to native code loaded at runtime; calling one before that code is loaded
	 * throws UnsatisfiedLinkError.
	 */
	static native void nativeOnAdClosed();
	static native void nativeOnAdFailedToLoad(int error);
	static native void nativeOnDidReceiveAd();
	static native void nativeOnAdOpened();
	static native void nativeGDPRConsentDialogClosed();

	
}
