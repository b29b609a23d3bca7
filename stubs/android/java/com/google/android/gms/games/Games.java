// Stand-in for Google Play Games services (play-services-games, not served by any registry here):
// one games client and one achievements client per signed-in account.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.Map;

public final class Games {
    public static final Scope SCOPE_GAMES_LITE = new Scope("games_lite");
    private static final Map<GoogleSignInAccount, GamesClient> gamesClients = new HashMap<>();
    private static final Map<GoogleSignInAccount, AchievementsClient> achievementsClients = new HashMap<>();

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return gamesClients.computeIfAbsent(account, a -> new GamesClient());
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return achievementsClients.computeIfAbsent(account, a -> new AchievementsClient());
    }
}
