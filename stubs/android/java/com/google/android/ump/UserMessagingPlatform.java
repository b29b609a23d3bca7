// Stand-in for Google's User Messaging Platform (UMP) SDK (not served by any registry here): no
// consent form is required; the privacy options form is a plain dialog whose dismissal calls the
// listener.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class UserMessagingPlatform {
    private static ConsentInformation consentInformation;
    private static Context consentContext;

    public static ConsentInformation getConsentInformation(Context context) {
        if (consentContext != context.getApplicationContext()) {
            consentContext = context.getApplicationContext();
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy options")
                .setPositiveButton("OK", null)
                .setOnDismissListener(dialog -> listener.onConsentFormDismissed(null))
                .show();
    }
}
