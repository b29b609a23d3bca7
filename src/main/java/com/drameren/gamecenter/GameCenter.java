/*
 * Signs the player into Google Play Games, then shows or unlocks achievements for the game. The
 * constructor stores the Activity and sign-in client in static fields that every static method
 * uses, so it must run first. Sign-in is launched as an activity for result, and the host activity
 * has to forward results to onActivityResult, which connects on success. A preference flag, true
 * when absent, controls whether onStart starts sign-in automatically. It is cleared when the user
 * cancels sign-in or the achievements screen asks for reconnection, and set again after a
 * successful connection.
 */
package com.drameren.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.drameren.HockeyMVP.HockeyMVP;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GameCenter {

    static final String TAG = "GameCenter";
    static final String PREFERENCES = "gamecenter";
    static final String LOGIN_ON_START = "login_on_start";
    static Activity mActivity;
    static boolean mGooglePlayUi;
    static GoogleSignInClient mSignInClient;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, to tell
     * sign-in results apart from achievement-screen results.
     */
    public static final int RC_SIGN_IN = 9001; // Sign-in waiting result
    public static final int RC_ACHIEVEMENT_UI = 9003; // Achievements waiting result

    static AchievementsClient mAchievementsClient;
    private static GameCenter sGameCenter;


    /**
     * Requests default games sign-in with the lite games scope, and registers this object for
     * authenticatePlayer.
     */
    public GameCenter(Activity a) {
        mActivity = a;
        mSignInClient = GoogleSignIn.getClient(mActivity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestScopes(Games.SCOPE_GAMES_LITE).build());
        sGameCenter = this;
    }

    /**
     * The result arrives in onActivityResult with RC_SIGN_IN.
     */
    private static void connectPlay() {
        // Request sign-in to Google Play
        Log.d(TAG, "Show signin intent");
        Intent signInIntent = mSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Starts sign-in automatically only when mGooglePlayUi is false and the stored flag allows it.
     * On first launch the flag is absent and reads as true.
     */
    public void onStart() {
        Log.d(TAG, "onStart");
        // Log into play services
        if (!mGooglePlayUi && getBoolFlag(LOGIN_ON_START)) {
            connectPlay();
        }
    }

    public void onStop() {
    }

    /**
     * Reads a flag from the private "gamecenter" preferences, defaulting to true when it was never
     * written.
     */
    private static boolean getBoolFlag(String flag) {
        SharedPreferences sharedPref = mActivity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
        return sharedPref.getBoolean(flag, true);
    }

    private static void setBoolFlag(String flag, boolean value) {
        SharedPreferences sharedPref = mActivity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor preference = sharedPref.edit();
        preference.putBoolean(flag, value);
        // commit writes synchronously, so the flag is stored before the method returns.
        preference.commit();
    }

    /**
     * Routes Play Games popups into the game's frame layout, caches an achievements client for the
     * account and re-enables automatic sign-in.
     */
    static void onConnected(GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "GPG connected");
        Games.getGamesClient(mActivity, googleSignInAccount).setViewForPopups(HockeyMVP.getFrameLayout());
        mAchievementsClient = Games.getAchievementsClient(mActivity, googleSignInAccount);
        setBoolFlag(LOGIN_ON_START, true);
    }

    private void onSignInFailed() {
    }

    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        Log.d(TAG, "onActivityResult" + responseCode + " " + requestCode);

        if (requestCode == RC_SIGN_IN) {
            try {
                // Extracts the sign-in outcome from the returned intent. Any exception thrown
                // while handling it is caught below and treated as a failed sign-in.
                Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                if (signInTask.isSuccessful()) {
                    onConnected(signInTask.getResult());
                } else {
                    // A cancellation by the user turns off automatic sign-in, so onStart stops
                    // prompting on every launch. Other failures are logged and leave the flag as
                    // it was.
                    if (responseCode == Activity.RESULT_CANCELED) {
                        Log.d(TAG, "Error gpg login cancelled");
                        setBoolFlag(LOGIN_ON_START, false); // Don't try again on start up
                    } else {
                        Log.e(TAG, "Error gpg login " + signInTask.getException().toString());
                    }

                    onSignInFailed();
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception handling activity result " + e);
                onSignInFailed();
            }
        } else if (requestCode == RC_ACHIEVEMENT_UI) {
            // When the achievements screen reports that reconnection is required, the flag is
            // cleared so startup no longer launches sign-in on its own.
            if (responseCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                setBoolFlag(LOGIN_ON_START, false);
            }
        }
    }

    public static void reportScore(long score, String leaderboard) {
    }

    public static void showLeaderboard(int num) {}

    public static void showAchievements() {


        Log.d(TAG, "Show achievements");
        // With no signed-in account, sign-in is launched instead of the achievements screen, and
        // the caller has to ask again after signing in.
        if (GoogleSignIn.getLastSignedInAccount(mActivity) == null) {
            connectPlay();
        }
        else
        {


            // Runs on the UI thread. The achievements intent is fetched asynchronously and started
            // only when that task succeeds, with its result coming back as RC_ACHIEVEMENT_UI.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Games.getAchievementsClient(mActivity, GoogleSignIn.getLastSignedInAccount(mActivity)).getAchievementsIntent().addOnSuccessListener(
                                new OnSuccessListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent1) {
                                        mActivity.startActivityForResult(intent1, RC_ACHIEVEMENT_UI);
                                    }
                                }
                        );
                    } catch (Exception e) {
                        Log.e(TAG, "Exception showing achievements UI " + e);
                    }
                }
            });
        }
    }

    /**
     * Unlocks the achievement for the last signed-in account. If the call throws, the exception is
     * logged and nothing else happens.
     */
    public static void reportAchievement(String achievement) {
        Log.d(TAG, "reportAchievement() achievement=" + achievement);
        try {
            AchievementsClient ach = Games.getAchievementsClient(mActivity, GoogleSignIn.getLastSignedInAccount(mActivity));
            ach.unlock(achievement);
        }catch(Exception e){
            Log.e(TAG,"Exception reporting achievement " + e);
        }
    }

    /**
     * Runs the same startup sign-in check as onStart, on the UI thread, and does nothing when no
     * GameCenter has been constructed.
     */
    public static void authenticatePlayer()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( sGameCenter != null )
                {
                    sGameCenter.onStart();
                }

            }
        });
    }

    /**
     * Behaves the same as showAchievements.
     */
    public static void showGamecenter() {
        showAchievements();
    }
}
