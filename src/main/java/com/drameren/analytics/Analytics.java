package com.drameren.analytics;

import android.os.SystemClock;
import android.util.Log;

/**
 * Times the game's sessions. HockeyMVP opens a session in onStart and closes it in onStop, and the
 * length of each session is logged when it ends.
 */
public class Analytics {

    private static final String TAG = "Analytics";
    private static long sessionStart;

    public static void onCreate() {
        Log.i(TAG, "onCreate()");
    }

    public static void onStartSession() {
        sessionStart = SystemClock.elapsedRealtime();
        Log.i(TAG, "session started");
    }

    public static void onEndSession() {
        Log.i(TAG, "session ended after " + (SystemClock.elapsedRealtime() - sessionStart) + " ms");
    }
}
