// Stand-in for Google Play Games services (play-services-games, not served by any registry here): called members only.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    /** Where the games popups show. */
    public View viewForPopups;

    public void setViewForPopups(View view) {
        viewForPopups = view;
    }
}
