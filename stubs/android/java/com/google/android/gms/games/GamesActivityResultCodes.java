// Stand-in for Google Play Games services (play-services-games, not served by any registry here): called members only.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
}
