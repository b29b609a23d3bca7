/*
 * Checks the banner layer added to the game's frame layout, the rule that decides whether GDPR
 * consent is needed, and the consent dialog. Setup launches the app and sets the UK locale;
 * teardown puts back the locale and time zone captured when the test instance was made, because
 * several tests change these process-wide defaults. Banner and dialog calls post work to the main
 * looper, so each is followed by idle before anything is checked.
 */
package com.drameren.HockeyMVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.drameren.ads.Everyplay;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import host.NativeGame;
import host.Start;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MvpAdViewTest {
    /**
     * Captured at construction, before setup changes the locale, so restore can put back the
     * defaults the JVM started with.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone timeZone = TimeZone.getDefault();

    @Before
    public void start() throws Exception {
        Start.app();
        Locale.setDefault(Locale.UK);
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
        TimeZone.setDefault(timeZone);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The ad layout is taken as the frame layout's last child, so this relies on the ad layer
     * being added after the game's own views.
     */
    private static RelativeLayout lastAdLayout() {
        return (RelativeLayout) HockeyMVP.getFrameLayout().getChildAt(HockeyMVP.getFrameLayout().getChildCount() - 1);
    }

    /**
     * Rules are indexed by verb and an entry is non-zero when the rule is set, so this checks that
     * both rules are present, not their values.
     */
    private static void assertRules(IronSourceBannerLayout banner, int horizontal, int vertical) {
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertNotEquals(0, rules[horizontal]);
        assertNotEquals(0, rules[vertical]);
    }

    @Test
    public void bannerShowsOnlyOnceEveryplayIsInitialized() {
        // Without Everyplay.init the show call must leave the ad layout empty.
        MvpAdView.initAd();
        MvpAdView.showAd();
        idle();
        assertEquals(0, lastAdLayout().getChildCount());

        Everyplay.init();
        MvpAdView.initAd();
        MvpAdView.showAd();
        idle();
        RelativeLayout layout = lastAdLayout();
        IronSourceBannerLayout banner = (IronSourceBannerLayout) layout.getChildAt(0);
        // The default position is centred at the bottom; after setPosition(kTopLeft) and another
        // show, the same banner is re-anchored to the left and top.
        assertRules(banner, RelativeLayout.CENTER_IN_PARENT, RelativeLayout.ALIGN_PARENT_BOTTOM);
        assertEquals(1, banner.getChildCount());

        MvpAdView.setPosition(MvpAdView.kTopLeft);
        MvpAdView.showAd();
        idle();
        assertRules(banner, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP);

        // hideAd takes the banner out of the layout, deleteAd empties the banner, and loadAd fills
        // it again with one child.
        MvpAdView.hideAd();
        idle();
        assertEquals(0, layout.getChildCount());
        MvpAdView.deleteAd();
        idle();
        assertEquals(0, banner.getChildCount());
        MvpAdView.loadAd();
        idle();
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void reopenedGameShowsTheBannerInItsNewActivity() throws Exception {
        // The first activity is fully closed before the second launch, so the test shows that the
        // new activity gets a different banner and the old one is left without a parent.
        ActivityController<HockeyMVP> closed = Start.app();
        Everyplay.init();
        MvpAdView.initAd();
        MvpAdView.showAd();
        idle();
        IronSourceBannerLayout old = (IronSourceBannerLayout) lastAdLayout().getChildAt(0);
        closed.pause().stop().destroy();

        Start.app();
        Everyplay.init();
        MvpAdView.initAd();
        MvpAdView.showAd();
        idle();
        IronSourceBannerLayout banner = (IronSourceBannerLayout) lastAdLayout().getChildAt(0);
        assertNotEquals(old, banner);
        assertNull(old.getParent());
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void gdprConsentIsAskedWithinThreeHoursOfUtcOutsideRussia() {
        // +03:00 and -03:30 require consent while +04:00 and -04:00 do not, pinning the boundary
        // on both sides of UTC; the Russian locale with +03:00 then turns it off.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        assertTrue(MvpAdView.isGDPRConsentRequired());
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:30"));
        assertTrue(MvpAdView.isGDPRConsentRequired());
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+04:00"));
        assertFalse(MvpAdView.isGDPRConsentRequired());
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-04:00"));
        assertFalse(MvpAdView.isGDPRConsentRequired());
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        Locale.setDefault(new Locale("ru", "RU"));
        assertFalse(MvpAdView.isGDPRConsentRequired());
    }

    /**
     * Opens the dialog, clicks the given button and idles again so the answer is stored and the
     * game told before the caller checks.
     */
    private static void answerGdprDialog(int button) {
        MvpAdView.showGdprDialog();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void gdprDialogStoresTheAnswerAndTellsTheGame() {
        // Before any answer, consent reads as given.
        assertTrue(MvpAdView.getGdprConsent());
        answerGdprDialog(DialogInterface.BUTTON_POSITIVE);
        // GDPR_NOTASKED is the read's default, so the assertion also fails if nothing was stored
        // under "gdpr".
        assertEquals(MvpAdView.GDPR_YES, Cocos2dxHelper.getIntegerForKey("gdpr", MvpAdView.GDPR_NOTASKED));
        assertTrue(MvpAdView.getGdprConsent());
        answerGdprDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MvpAdView.GDPR_NO, Cocos2dxHelper.getIntegerForKey("gdpr", MvpAdView.GDPR_NOTASKED));
        assertFalse(MvpAdView.getGdprConsent());
        // Each answer, yes or no, makes one closed call to the game, so two answers give two
        // calls.
        assertEquals(List.of("nativeGDPRConsentDialogClosed[]", "nativeGDPRConsentDialogClosed[]"), NativeGame.calls);
    }

    @Test
    public void russianLocaleTellsTheGameWithoutADialog() {
        // With the Russian locale no dialog is shown, the game is still told the dialog closed,
        // and nothing is stored, so the key still reads as not asked.
        Locale.setDefault(new Locale("ru", "RU"));
        MvpAdView.showGdprDialog();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of("nativeGDPRConsentDialogClosed[]"), NativeGame.calls);
        assertEquals(MvpAdView.GDPR_NOTASKED, Cocos2dxHelper.getIntegerForKey("gdpr", MvpAdView.GDPR_NOTASKED));
    }
}
