// Stand-in for Google Sign-In (play-services-auth, not served by any registry here). The sign-in
// screen is an intent that nothing answers by itself: a test's own call makes the answer for a
// player, and that player is then the last signed-in account, until another app makes a client.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    private static final String PLAYER = "player";
    private static Context app;
    private static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        if (app != activity.getApplicationContext()) {
            app = activity.getApplicationContext();
            lastAccount = null;
        }
        return new GoogleSignInClient();
    }

    /** A test's own call: the sign-in screen's answer for a player who signed in. */
    public static Intent answerFor(String playerName) {
        return new Intent().putExtra(PLAYER, playerName);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(PLAYER) == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra(PLAYER));
        return Tasks.forResult(lastAccount);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }
}
