/*
 * Checks that Everyplay starts IronSource once, that interstitials and rewarded videos report back
 * to the game through native calls, and that the privacy options follow the consent status. Setup
 * launches the app, initialises Everyplay and idles the main looper so posted init work is done
 * before each test.
 */
package com.drameren.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus;

import host.NativeGame;
import host.Start;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EveryplayTest {
    @Before
    public void start() throws Exception {
        Start.app();
        Everyplay.init();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initStartsIronSourceOnceAndInterstitialsTellTheGame() {
        // One log line starting with "init" under the IronSource tag means the SDK was started
        // exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("IronSource").stream().filter(item -> item.msg.startsWith("init")).count());
        assertTrue(Everyplay.instance.initialized);
        assertTrue(Everyplay.canShowInterstitial());

        // The second show comes before the next interstitial has loaded, so it fails.
        Everyplay.showInterstitial();
        Everyplay.showInterstitial();
        idle();
        // The shown interstitial and the failed one each report completion, so the game hears of
        // both; the failure is only logged.
        assertEquals(List.of("nativeOnInterstitialCompleted[]", "nativeOnInterstitialCompleted[]"), NativeGame.calls);
        assertTrue(ShadowLog.getLogsForTag("Everyplay").stream().anyMatch(item -> item.msg.startsWith("onInterstitialAdShowFailed")));
        assertTrue(Everyplay.canShowInterstitial());
    }

    @Test
    public void rewardedVideoTellsTheGameWhetherItWasWatched() {
        assertTrue(Everyplay.canShowRewardedAds());
        // The second show comes before the next video is available, so it fails.
        Everyplay.showRewarded();
        Everyplay.showRewarded();
        idle();
        // The watched video reports true and the failed second show reports false, both for the
        // same placement.
        assertEquals(List.of("nativeOnVideoCompleted[default, true]", "nativeOnVideoCompleted[default, false]"), NativeGame.calls);
    }

    @Test
    public void consentOptionsFollowThePrivacyOptionsStatus() {
        assertFalse(Everyplay.isConsentRequired());
        // The requirement status is static, so finally sets it back to not required for the tests
        // that follow.
        ConsentInformation.setPrivacyOptionsRequirementStatus(PrivacyOptionsRequirementStatus.REQUIRED);
        try {
            assertTrue(Everyplay.isConsentRequired());
        } finally {
            ConsentInformation.setPrivacyOptionsRequirementStatus(PrivacyOptionsRequirementStatus.NOT_REQUIRED);
        }
        // With the status back to not required, asking for the consent dialog still shows the
        // privacy options form.
        Everyplay.showConsentDialog();
        idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        assertEquals("Privacy options", shadowOf(form).getTitle());
    }
}
