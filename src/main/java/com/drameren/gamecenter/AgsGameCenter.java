/*
 * Connects the game's leaderboard and achievement calls to the Amazon Games service. The
 * constructor starts the client with a fixed feature set and a callback, and that callback alone
 * sets the availability flag. The two overlay methods do something only when the client reports
 * itself ready. reportScore maps a numeric category to a leaderboard name, and reportAchievement
 * rewrites the shared achievement id. Both submit asynchronously and only log the outcome from
 * their response callbacks.
 */
package com.drameren.gamecenter;

import android.app.Activity;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;

import java.util.EnumSet;

public class AgsGameCenter implements GameCenterImpl {

    /** All the features that your game uses */
        EnumSet<AmazonGamesFeature> agsGameFeatures = EnumSet.of(
                AmazonGamesFeature.Achievements,
                AmazonGamesFeature.Whispersync,
                AmazonGamesFeature.Leaderboards);

        /** Used to track the availability of the service */
        private boolean mAvailable = false;

        /** Callback that is used to determine when the service is initialized */
        AmazonGamesCallback agsGameCallback = new AmazonGamesCallback() {
                /** This is called when the service is ready to be used */
            public void onServiceReady() { mAvailable = true; }

            /**
             * This is called when the service is initialized but not ready to
             * be used
             * @param status the reason why the service is not ready
             */
            public void onServiceNotReady(AmazonGamesStatus status) {
                Log.d("AGS", "AGS service not ready");
                mAvailable = false;

                switch (status) {
                default:
                                break;
                }
            }
        };

        /** AGS client */
        AmazonGames agsGameClient;

        /**
         * Uses the application context rather than the activity itself, and returns before the
         * service is ready, so callers must not assume availability right after construction.
         */
        public AgsGameCenter(Activity activity) {
                // Initialize AmazonGames service
        agsGameClient = AmazonGamesClient.initialize(activity.getApplication(),agsGameCallback, agsGameFeatures);

        }

        /**
         * Returns the flag kept by the callback, which is separate from agsGameClient.isReady()
         * used by the overlay methods.
         */
        public boolean isAvailable() {
                return mAvailable;
        }

        @Override
        public void showLeaderboard() {
                // When the client is not ready, the call returns without showing anything or
                // reporting an error.
                if (agsGameClient.isReady()) {
                    LeaderboardsClient lbClient = agsGameClient.getLeaderboardsClient();
                    lbClient.showLeaderboardsOverlay();
                }
        }

        @Override
        public void loadAchievements() {
        }

        @Override
        public void showAchievement() {
                if (agsGameClient.isReady()) {
                    agsGameClient.getAchievementsClient().showAchievementsOverlay();
                }
        }

        @Override
        public void reportScore(int category, long score) {
                Log.d("AGS","reportScore");
                String agsLeaderboardId=null;
                // Maps categories 0, 1 and 2 to beginner, pro and legend leaderboards. For
                // example, category 1 submits to "totalscorepro", and category 3 logs
                // "reportScore" and then returns without submitting.
                switch (category){
                case 0: agsLeaderboardId = "totalscorebeginner"; break;
                case 1: agsLeaderboardId = "totalscorepro"; break;
                case 2: agsLeaderboardId = "totalscorelegend"; break;
                default: return;
                }                  
                Log.d("AGS","Leaderboard id : "+agsLeaderboardId);
                LeaderboardsClient lbClient = agsGameClient.getLeaderboardsClient();
                // Submission is asynchronous. This method returns at once, and the result arrives
                // later in onComplete.
                lbClient.submitScore(agsLeaderboardId, score, null).setCallback(
                new AGResponseCallback<SubmitScoreResponse>() {
                        @Override
                        public void onComplete(SubmitScoreResponse result) {

                            // A failure is only logged: nothing is retried and nothing is reported
                            // back to the caller.
                            if (result.isError()) {
                                Log.e("AGS", "Report score failed " + result.getError().toString());
                            } else {
                                        Log.d("AGS", "Report score succeeded");
                                }
                        }
                });
        }

        @Override
        public void reportAchievement(String achievementId) {
                Log.d("AGS","Report achievement "+achievementId);
                // Strips the version suffix and package prefix so the shared ids match the Amazon
                // ones. Example: "com.drameren.hockeymvp.goal_v1.3" becomes "goal". Both patterns
                // are regular expressions, so each '.' matches any character.
                String agsAchivementsId = achievementId.replaceAll("_v1.3","");
                agsAchivementsId = agsAchivementsId.replaceAll("com.drameren.hockeymvp.","");

                Log.d("AGS","Report achievement "+agsAchivementsId);

                // Passes 100.0f as the progress, so each report completes the achievement in one
                // call instead of in steps.
                agsGameClient.getAchievementsClient().updateProgress(agsAchivementsId, 100.0f, null).setCallback(
                   new AGResponseCallback<UpdateProgressResponse>() {
                        @Override
                        public void onComplete(UpdateProgressResponse result) {

                                if (result.isError()) {
                                        // These results are logged under the "GameCenter" tag,
                                        // while the rest of this class uses "AGS".
                                        Log.e("GameCenter", "Report achievement failed " + result.getError().toString());
                                } else {
                                        Log.d("GameCenter", "Report achievement succeed");
                                }
                        }
                });

        }
}
