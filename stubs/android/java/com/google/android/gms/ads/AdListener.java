// Stand-in for the Google Mobile Ads SDK's AdListener (not served by any registry here): called members only.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
