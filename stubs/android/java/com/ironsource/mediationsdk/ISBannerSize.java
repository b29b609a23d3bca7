// Stand-in for the ironSource ads SDK (not served by any registry here): called members only.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
}
