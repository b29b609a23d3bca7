// Stand-in for Google Sign-In (play-services-auth, not served by any registry here): called members only.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.SIGN_IN);
    }
}
