// Stand-in for Google's User Messaging Platform (UMP) SDK (not served by any registry here): called members only.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
