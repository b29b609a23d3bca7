/*
 * Checks the sign-in flow and the screens that need a signed-in player. Each test launches the
 * app, then answers the activity the code started for a result through the shadow, which feeds the
 * result back to the activity. The "login_on_start" preference records whether sign-in should be
 * tried again when the game starts.
 */
package com.drameren.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drameren.HockeyMVP.HockeyMVP;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import host.Start;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
    private HockeyMVP activity;
    private ShadowActivity shadow;

    @Before
    public void start() throws Exception {
        activity = Start.app().get();
        shadow = shadowOf(activity);
    }

    /**
     * The default of true makes a missing key read the same as a player who still wants sign-in.
     */
    private boolean loginOnStart() {
        return activity.getSharedPreferences("gamecenter", Activity.MODE_PRIVATE).getBoolean("login_on_start", true);
    }

    /** Answers the screen that was started last for a result. */
    private int answer(int resultCode, Intent data) {
        // Takes the next unanswered start from the shadow, so a start must have happened before
        // this call.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(started.intent, resultCode, data);
        return started.requestCode;
    }

    @Test
    public void signInConnectsThePlayer() {
        GameCenter.authenticatePlayer();
        // answerFor gives the intent of a signed-in "Skater"; the games client must then use the
        // frame layout for its popups.
        assertEquals(GameCenter.RC_SIGN_IN, answer(Activity.RESULT_OK, GoogleSignIn.answerFor("Skater")));
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        assertEquals("Skater", account.getDisplayName());
        assertSame(HockeyMVP.getFrameLayout(), Games.getGamesClient(activity, account).viewForPopups);
        assertTrue(loginOnStart());
    }

    @Test
    public void cancelledSignInIsNotAskedAgainOnStart() {
        GameCenter.authenticatePlayer();
        // A cancelled sign-in stores false, and a second authenticatePlayer starts no sign-in
        // screen.
        assertEquals(GameCenter.RC_SIGN_IN, answer(Activity.RESULT_CANCELED, null));
        assertFalse(loginOnStart());
        GameCenter.authenticatePlayer();
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void otherRequestCodesDoNotReachGameCenter() {
        // 9002 is not one of GameCenter's request codes, and no GameCenter log line may name it.
        activity.startActivityForResult(new Intent("other"), 9002);
        answer(Activity.RESULT_CANCELED, null);
        assertTrue(ShadowLog.getLogsForTag("GameCenter").stream().noneMatch(item -> item.msg.equals("onActivityResult0 9002")));
    }

    @Test
    public void achievementsNeedASignedInPlayer() {
        // Showing achievements needs a signed-in player, so the sign-in screen is the one answered
        // first.
        GameCenter.showAchievements();
        assertEquals(GameCenter.RC_SIGN_IN, answer(Activity.RESULT_OK, GoogleSignIn.answerFor("Skater")));

        GameCenter.showGamecenter();
        shadowOf(Looper.getMainLooper()).idle();
        // A reconnect-required answer from the achievements screen clears login_on_start just as a
        // cancelled sign-in does.
        assertEquals(GameCenter.RC_ACHIEVEMENT_UI, answer(GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null));
        assertFalse(loginOnStart());

        // The unlock goes through the account that signed in earlier and is recorded on that
        // account's achievements client.
        GameCenter.reportAchievement("hat_trick");
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        assertEquals(List.of("hat_trick"), Games.getAchievementsClient(activity, account).unlocked);
    }
}
