/*
 * Stores the application context in a static field during onCreate, so code with no activity at
 * hand, such as MvpAdView.initView, can reach it; getContext returns null before then.
 */
package com.drameren.HockeyMVP;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDexApplication;


public class MvpApplication extends MultiDexApplication {

	
	private static Context mContext;

	private static final String TAG = "MvpApplication";

	public static Context getContext() {
		return mContext;
	}

	@Override
	public void onCreate(){

		Log.e(TAG, "onCreate()" );
		mContext = this.getApplicationContext();
	}

	@Override
	public void onLowMemory() {
		Log.e(TAG, "onLowMemory()" );
	}

	@Override
	public void onTerminate() {
		Log.e(TAG, "onTerminate()" );
	}

}
