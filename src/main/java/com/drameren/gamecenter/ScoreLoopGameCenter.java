/*
 * Implements the same operations on Scoreloop. Every method goes through
 * ScoreloopManagerSingleton, so the static onCreate must run with the Application first, and
 * onDestroy tears the singleton down. Each operation first checks that the current session's user
 * has accepted the terms of service. The two screen methods otherwise ask the user to accept,
 * while the report and load methods do nothing.
 */
package com.drameren.gamecenter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.core.model.Session;
import com.scoreloop.client.android.core.model.TermsOfService;
import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class ScoreLoopGameCenter implements GameCenterImpl,OnScoreSubmitObserver {

	private static final String SCORELOOP_SECRET = "YOUR_SCORELOOP_SECRET";
	/**
	 * Static, so it is shared by all instances: the activity from the most recently constructed
	 * instance is the one used for every intent and dialog.
	 */
	private static Activity mActivity;
	
	public static void onCreate(Application app) {
		ScoreloopManagerSingleton.init(app, SCORELOOP_SECRET);
	}
	  
	public static void onDestroy() {
		ScoreloopManagerSingleton.destroy();
	}
	
	public ScoreLoopGameCenter(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void showLeaderboard() {
		if(Session.getCurrentSession().getUsersTermsOfService().getStatus() == TermsOfService.Status.ACCEPTED)
		{
            Intent i = new Intent(mActivity, LeaderboardsScreenActivity.class);
            mActivity.startActivity(i);
		}
		else
		{
			// No continuation is passed, so this call does not open the leaderboard after the user
			// accepts; it has to be requested again.
			ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(mActivity, null);	
		}
		
	}

	@Override
	public void showAchievement() {
		if(Session.getCurrentSession().getUsersTermsOfService().getStatus() == TermsOfService.Status.ACCEPTED)
		{
			Intent i = new Intent(mActivity, AchievementsScreenActivity.class);
			mActivity.startActivity(i);
		}
		else
		{
			ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(mActivity, null);	
		}
		
	}

	@Override
	public void reportScore(int level, long score) {
		if(Session.getCurrentSession().getUsersTermsOfService().getStatus() == TermsOfService.Status.ACCEPTED)
		{
            // Registers this object before ending the game play, so the submit result is delivered
            // to onScoreSubmit. It is registered again on every call.
            ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
            // The long score becomes a double and the level is passed as the second argument; for
            // example, reportScore(1, 500) submits 500.0 with 1.
            ScoreloopManagerSingleton.get().onGamePlayEnded(Double.valueOf((double)score), Integer.valueOf(level));
		}
		
	}

	@Override
	public void loadAchievements() {
		if(Session.getCurrentSession().getUsersTermsOfService().getStatus() == TermsOfService.Status.ACCEPTED)
		{
            // The outcome of the load is ignored by the empty continuation.
            ScoreloopManagerSingleton.get().loadAchievements(
                    new Continuation<Boolean>() {
                            @Override
                            public void withValue(Boolean success, Exception exception) {
                            }
                    });
		}
		
	}

	@Override
	public void reportAchievement(String achievementId) {
		if(Session.getCurrentSession().getUsersTermsOfService().getStatus() == TermsOfService.Status.ACCEPTED)
		{
			// The id is passed through unchanged, unlike the Amazon backend, which strips parts of
			// it first.
			ScoreloopManagerSingleton.get().achieveAward(achievementId,true,true);
		}
		
	}

	@Override
	public void onScoreSubmit(int status, Exception error) {
		
	}

}
