/*
 * Wraps the Chartboost SDK for a game whose logic runs in native code. Static methods take
 * requests to show or hide interstitials, show or cache rewarded videos, and clear the video
 * cache, and post each one as a Message to a Handler. The Handler then runs the matching instance
 * method on the thread that built the object. Ad locations cross the native boundary as integer
 * ids, converted to and from Chartboost location strings by getIdForLocation and getLocationForId.
 * A ChartboostDelegate sends some SDK events back to native code with those ids, and the owning
 * Activity must forward its lifecycle calls here.
 */
package com.drameren.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.drameren.HockeyMVP.MvpApplication;

import java.io.File;

// The Interstitial is the facade for the interface with chartboost.
public class Interstitial
{
	// MEMBER CONSTANTS
	private final static String APP_ID = "YOUR_CHARTBOOST_APP_ID";
	private final static String APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";
	
	// Message what values
	private final static int SHOW = 0;
	private final static int HIDE = 1;
	private final static int SHOW_VIDEO = 2;
	private final static int CACHE_VIDEO = 3;
	private final static int CLEAR_CACHE = 4;
	
	// MEMBER DATA
	private static Handler mHandler;
	
	/**
	 * Only interstitial display, rewarded-video close and complete, and the more-apps close,
	 * dismiss, click, display and failure events reach native code; the other callbacks do
	 * nothing. Locations are converted with getIdForLocation, so any unrecognised location is
	 * reported as id 1.
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate()
	{
		@Override
		public void didCacheInterstitial(String location)
		{
		}
		
		@Override
		public void didClickInterstitial(String location)
		{
		}
		
		@Override
		public void didCloseInterstitial(String location)
		{
		}

		@Override
		public void didDismissInterstitial(String location)
		{
		}

		@Override
		public void didDisplayInterstitial(String location)
		{
			int iD = getIdForLocation(location);
			nativeDidDisplayInterstitial(iD);
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
		{
		}
		
		@Override
		public void didCacheMoreApps(String location)
		{
		}
		
		@Override
		public void didCloseMoreApps(String location)
		{
			nativeDidCloseMoreApps();
		}

		@Override
		public void didDismissMoreApps(String location)
		{
			nativeDidDismissMoreApps();
		}
		
		@Override
		public void didClickMoreApps(String location)
		{
			nativeDidClickMoreApps();
		}
		
		@Override
		public void didDisplayMoreApps(String location)
		{
			nativeDidDisplayMoreApps();
		}
		
		@Override
		public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error)
		{
			// The error crosses as the ordinal of the CBImpressionError enum, so native code must
			// number errors in the enum's declaration order.
			nativeDidFailToLoadMoreApps(error.ordinal());
		}
		
		
		@Override
		public void didCacheRewardedVideo(String location)
		{
		}
		
		@Override
		public void didDismissRewardedVideo(String location)
		{
		}
		
		@Override
		public void didCloseRewardedVideo(String location)
		{
			int iD = getIdForLocation(location);
			nativeDidCloseRewardedVideo(iD);
		}
		
		@Override
		public void didClickRewardedVideo(String location)
		{
		}
		
		@Override
		public void didCompleteRewardedVideo(String location, int reward)
		{
			int iD = getIdForLocation(location);
			nativeDidCompleteRewardedVideo(iD, reward);
		}
		
		@Override
		public void didDisplayRewardedVideo(String location)
		{
		}
		
		@Override
		public void willDisplayVideo(String location)
		{
		}
		
		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
		{
		}
		
	};
	
	// Callbacks into the native code layer.
	// ---------------------------------------------------------------------
	static native void nativeDidCloseMoreApps();
	static native void nativeDidDismissMoreApps();
	static native void nativeDidClickMoreApps();
	static native void nativeDidDisplayMoreApps();
	static native void nativeDidFailToLoadMoreApps(int error);
	
	static native void nativeDidDisplayInterstitial(int iD);
	static native void nativeDidCloseInterstitial(int iD);
	
	static native void nativeDidCloseRewardedVideo(int iD);
	static native void nativeDidDismissRewardedVideo(int iD);
	static native void nativeDidClickRewardedVideo(int iD);
	static native void nativeDidCompleteRewardedVideo(int iD, int reward);
	static native void nativeDidDisplayRewardedVideo(int iD);
	static native void nativeWillDisplayVideo(int iD);
	static native void nativeDidFailToLoadRewardedVideo(int iD, int error);
	
	static native void nativeDidDismissInterstitial(int iD);
	static native void nativeDidClickInterstitial(int iD);
	static native void nativeDidFailToLoadInterstitial(int iD,int reason);
	
	/**
	 * The id of the "Default" location, and also the fallback for any location string or id that
	 * is not in the table.
	 */
	private static final int kDefault = 1;
	
	// Permitted locations
	private static final int kStartup = 2;
	private static final int kHomeScreen = 3;
	private static final int kMainMenu = 4;
	private static final int kGameScreen = 5;
	private static final int kAchievements = 6;
	private static final int kQuests = 7;
	private static final int kPause = 8;
	private static final int kLevelStart = 9;
	private static final int kLevelComplete = 10;
	private static final int kTurnComplete = 11;
	private static final int kIAPStore = 12;
	private static final int kItemStore = 13;
	private static final int kGameOver = 14;
	private static final int kLeaderBoard = 15;
	private static final int kSettings = 16;
	private static final int kQuit = 17;
	
	
	/**
	 * Tests each name in turn with exact, case-sensitive equals, so "Level Start" gives 9, while
	 * "level start" or an empty string gives 1. A null location throws NullPointerException. For
	 * ids 2 to 17 this is the inverse of getLocationForId, so the strings here must stay identical
	 * to those in the switch.
	 */
	public static int getIdForLocation(String location)
	{
		int iD = 1;
		if (location.equals("Startup"))
			iD = 2;
		else if (location.equals("Home Screen"))
			iD = 3;
		else if (location.equals("Main Menu"))
			iD = 4;
		else if (location.equals("Game Screen"))
			iD = 5;
		else if (location.equals("Achievements"))
			iD = 6;
		else if (location.equals("Quests"))
			iD = 7;
		else if (location.equals("Pause"))
			iD = 8;
		else if (location.equals("Level Start"))
			iD = 9;
		else if (location.equals("Level Complete"))
			iD = 10;
		else if (location.equals("Turn Complete"))
			iD = 11;
		else if (location.equals("IAP Store"))
			iD = 12;
		else if (location.equals("GItem Store"))
			iD = 13;
		else if (location.equals("Game Over"))
			iD = 14;
		else if (location.equals("Leaderboard"))
			iD = 15;
		else if (location.equals("Settings"))
			iD = 16;
		else if (location.equals("Quit"))
			iD = 17;
			
		return iD;
	}
	
	/**
	 * Ids 2 to 17 map to their names, for example 12 gives "IAP Store". Id 1 and any other value,
	 * such as 0, a negative number or 18, give "Default".
	 */
	public static String getLocationForId(int iD)
	{
		String location = "Default";
		switch (iD)
		{
		case kStartup:
			location = "Startup";
			break;
		case kHomeScreen:
			location = "Home Screen";
			break;
		case kMainMenu:
			location = "Main Menu";
			break;
		case kGameScreen:
			location = "Game Screen";
			break;
		case kAchievements:
			location = "Achievements";
			break;
		case kQuests:
			location = "Quests";
			break;
		case kPause:
			location = "Pause";
			break;
		case kLevelStart:
			location = "Level Start";
			break;
		case kLevelComplete:
			location = "Level Complete";
			break;
		case kTurnComplete:
			location = "Turn Complete";
			break;
		case kIAPStore:
			location = "IAP Store";
			break;
		case kItemStore:
			location = "GItem Store";
			break;
		case kGameOver:
			location = "Game Over";
			break;
		case kLeaderBoard:
			location = "Leaderboard";
			break;
		case kSettings:
			location = "Settings";
			break;
		case kQuit:
			location = "Quit";
			break;
			
		// kDefault falls through to default and so gives the same result as an unknown id.
		case kDefault:;
		default:
			location = "Default";
			break;
		}
		
		return location;
	}
	
	// METHODS
	// -------
	public Interstitial(Activity activity)
	{
		// The SDK is started and told of onCreate before the delegate is set, so the delegate
		// receives only events that arrive after this constructor.
		Chartboost.startWithAppId(activity, APP_ID, APP_SIGNATURE);
		
		Chartboost.onCreate(activity);
		Chartboost.setDelegate(delegate);
			
		// A Handler built without a Looper binds to the constructing thread's Looper, so the
		// constructor must run on a thread that has one, or the call throws. The field is static:
		// each new instance replaces it, and later requests reach the newest instance. Before any
		// instance exists, the static posting methods throw NullPointerException.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// arg1 carries the location id for SHOW, SHOW_VIDEO and CACHE_VIDEO. Unknown what
				// values are ignored.
				switch (msg.what)
				{
					case SHOW:
					{
						showInterstitial(msg.arg1);
						break;
					}
					case HIDE:
					{
						hideInterstitial();
						break;
					}
					case SHOW_VIDEO:
					{
						showRewardedVideoAd(msg.arg1);
						break;
					}
					case CACHE_VIDEO:
					{
						cacheRewardedVideoAd(msg.arg1);
						break;
					}
					case CLEAR_CACHE:
					{
						clearChartboostCache();
						break;
					}
				}					
			}
		};
	}
	
	/**
	 * Looks for a ".chartboost" folder first in the external storage root, then in the app's own
	 * cache directory. It deletes the contents of that folder's "videos" folder and then makes
	 * sure a rewarded video is cached again for the default location. This runs on the Handler's
	 * thread.
	 */
	public void clearChartboostCache()
	{
		Log.d("Chartboost java", "clearChartboostCache() - IN");
		
		File chartboostCache = null;
		File dir = Environment.getExternalStorageDirectory();
		File [] files;
		if (dir.isDirectory())
		{
			// Check the sd card for the directory.
			files = dir.listFiles();
			if (null != files)
			{
				for (File file : files)
				{
					String fileName = file.getName();
					// compareTo returns 0 only for equal strings, so the name must match exactly.
					// A match counts only if it is a directory whose listing succeeds.
					if (0 == fileName.compareTo(".chartboost"))
					{
						if (file.isDirectory())
						{
							files = file.listFiles();
							if (null != files)
							{
								// The folder exists on the sdcard
								chartboostCache = file;
							}
						}
					}
				}
			}
		}
		
		if (chartboostCache == null)
		{
			// Used only when the external storage search found nothing; the application context
			// supplies the internal cache directory.
			Context context = MvpApplication.getContext();
			dir = context.getCacheDir();
			if (dir != null)
			{
				if (dir.isDirectory())
				{
					// Check the non sd card for the directory.
					files = dir.listFiles();
					if (null != files)
					{
						for (File file : files)
						{
							String fileName = file.getName();
							if (0 == fileName.compareTo(".chartboost"))
							{
								if (file.isDirectory())
								{
									files = file.listFiles();
									if (null != files)
									{
										// The folder exists in the app cache
										chartboostCache = file;
									}
								}
							}
						}
					}
				}
			}
		}
		
		// If you found a chartboost cache folder delete its cached videos.
		if (null != chartboostCache)
		{
			// Only direct children of "videos" are deleted. File.delete returns false and removes
			// nothing for a non-empty directory, so nested folders, and then "videos" itself, can
			// survive. Return values are ignored.
			File [] subFiles = chartboostCache.listFiles();
			for (File file : subFiles)
			{
				String fileName = file.getName();
				if (0 == fileName.compareTo("videos"))
				{
					if (file.isDirectory())
					{
						files = file.listFiles();
						if (null != files)
						{
							for (File f : files)
							{
								f.delete();
							}
							file.delete();
						}
					}
				}
			}
		}
		
		// Re-cache a rewarded video for the default location if none is available.
		String defaultLocation = getLocationForId(kDefault);
		// Checked right after deletion. A new cache request is made directly, not posted, because
		// this code already runs on the Handler's thread.
		boolean video = Chartboost.hasRewardedVideo(defaultLocation);
		Log.d("Chartboost java", "clearChartboostCache() has video ads="+video);
		if (!video)
		{
			cacheRewardedVideoAd(kDefault);
		}
		
	}
	
	// --------------------------------------------------------------------------------------------------
	// Below are the handler-side implementations of the queued requests.
	//
	public void cacheRewardedVideoAd(int iD)
	{
		// Converts the id to its location string, so an unknown id caches for "Default".
		String location = getLocationForId(iD);
		Log.d("Chartboost java", "cacheRewardedVideoAd() location="+location);
		Chartboost.cacheRewardedVideo(location);
	}
	
	/**
	 * Same id conversion as cacheRewardedVideoAd; an unknown id shows the "Default" placement.
	 */
	public void showRewardedVideoAd(int iD)
	{
		String location = getLocationForId(iD);
		Log.d("Chartboost java", "showRewardedVideoAd() location="+location);
		Chartboost.showRewardedVideo(location);
	}
	
	/**
	 * Id conversion as above; the interstitial is shown for the resulting location.
	 */
	public void showInterstitial(int iD)
	{
		String location = getLocationForId(iD);
		Chartboost.showInterstitial(location);
	}
	
	/**
	 * Closes whatever impression the SDK currently shows; there is no per-location choice.
	 */
	public void hideInterstitial()
	{
		Chartboost.closeImpression();
	}
	
	// --------------------------------------------------------------------------------------------------
	// Below are the activity lifecycle calls forwarded to Chartboost.
	//
	public void onStart(Activity activity)
	{
		// These forwards must be called from the matching callbacks of the Activity, so the SDK
		// tracks the Activity's state.
		Chartboost.onStart(activity);
				
	}
	
	public void onPause(Activity activity)
	{
		
		Chartboost.onPause(activity);
		
	}
	
	public void onResume(Activity activity)
	{
		
		Chartboost.onResume(activity);
				
	}
	
	public void onStop(Activity activity)
	{
		
		Chartboost.onStop(activity);
	}
	
	public void onDestroy(Activity activity)
	{
		Chartboost.onDestroy(activity);
	}
	
	public boolean onBackPressed()
	{
		// Passes the SDK's answer straight through, so the Activity can decide whether to run its
		// own back handling.
		return Chartboost.onBackPressed();
	}

	// --------------------------------------------------------------------------------------------------
	// Below methods post requests to the handler to show, hide and cache ads.
	//
	
	public static void show(int iD)
	{
		// A new Message is built on each call. sendMessage returns at once, and showInterstitial
		// runs later on the Handler's thread, in posting order.
		Message msg = new Message();
		msg.arg1 = iD;
		msg.what = SHOW;
		mHandler.sendMessage(msg);
	}
	
	public static void hide()
	{
		Message msg = new Message();
		msg.what = HIDE;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Queued like show, so the video starts on the Handler's thread after earlier requests.
	 */
	public static void showRewardedVideo(int iD)
	{
		Log.d("Chartboost Java", "showRewardedVideo() - IN");
		Message msg = new Message();
		msg.arg1 = iD;
		msg.what = SHOW_VIDEO;
		mHandler.sendMessage(msg);
	}
	
	public static boolean hasRewardedVideo(int iD)
	{
		// Unlike the other static methods, this asks the SDK directly on the caller's thread
		// instead of posting to the Handler.
		String location = getLocationForId(iD);
		boolean value = Chartboost.hasRewardedVideo(location);
		return value;
	}
	
	public static void cacheRewardedVideo(int iD)
	{
		// Caching is queued, so a hasRewardedVideo call made right after this may still return
		// false.
		Message msg = new Message();
		msg.arg1 = iD;
		msg.what = CACHE_VIDEO;
		mHandler.sendMessage(msg);
	}
	
	
	/**
	 * Queues the disk scan and deletion, so the file work in clearChartboostCache runs on the
	 * Handler's thread rather than the caller's.
	 */
	public static void clearCache()
	{
		Message msg = new Message();
		msg.what = CLEAR_CACHE;
		mHandler.sendMessage(msg);
	}
}
