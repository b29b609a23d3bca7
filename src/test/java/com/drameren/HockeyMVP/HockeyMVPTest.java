/*
 * Checks, under Robolectric, that launching the game activity builds its view tree, binds the
 * store's billing service, opens and closes an analytics session, and keeps the GL view immersive;
 * it also checks the link helpers and vibration. Each test gets a fresh activity from Start.app in
 * setup, and the lifecycle test drives the controller through pause, stop and destroy in that
 * order.
 */
package com.drameren.HockeyMVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import host.Start;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HockeyMVPTest {
    /**
     * All six flags OR-ed together; the GL view's visibility is compared for equality, so one
     * missing or extra flag fails the test.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private ActivityController<HockeyMVP> controller;
    private HockeyMVP activity;

    @Before
    public void start() throws Exception {
        controller = Start.app();
        activity = controller.get();
    }

    /**
     * True when any message under the tag begins with the given text; a prefix is matched because
     * the session-end message carries the elapsed milliseconds.
     */
    private static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(start));
    }

    @Test
    public void launchLaysOutTheGameAndRunsItsLifecycle() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MvpApplication);
        FrameLayout frame = HockeyMVP.getFrameLayout();
        assertSame(frame, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        View glView = frame.getChildAt(0);
        assertTrue(glView instanceof Cocos2dxGLSurfaceView);
        assertEquals(IMMERSIVE, glView.getSystemUiVisibility());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Exactly one connection must be bound; it is kept so that after destroy the test can
        // check that this same connection, and only it, was unbound.
        assertEquals(1, app.getBoundServiceConnections().size());
        ServiceConnection store = app.getBoundServiceConnections().get(0);
        assertTrue(logged("Analytics", "session started"));

        // Clearing the flags before the focus change shows that gaining focus puts the immersive
        // flags back.
        glView.setSystemUiVisibility(0);
        controller.windowFocusChanged(true);
        assertEquals(IMMERSIVE, glView.getSystemUiVisibility());

        controller.pause().stop();
        assertTrue(logged("Analytics", "session ended after"));
        controller.destroy();
        assertEquals(List.of(store), app.getUnboundServiceConnections());
    }

    @Test
    public void linksOpenTheUrlAndTheStorePage() {
        HockeyMVP.openURL("https://example.com/news");
        Intent url = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://example.com/news", url.getDataString());
        HockeyMVP.openRateme();
        assertEquals("market://details?id=com.drameren.HockeyMVP", shadowOf(activity).getNextStartedActivity().getDataString());
        // A null URL must start nothing, so no further activity is queued.
        HockeyMVP.openURL(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void vibrationTakesSeconds() {
        assertTrue(Vibration.hasVibrator());
        Vibration.vibrate(0.25f);
        // The vibrate call takes seconds: 0.25 seconds must reach the vibrator as 250
        // milliseconds.
        assertEquals(250, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
