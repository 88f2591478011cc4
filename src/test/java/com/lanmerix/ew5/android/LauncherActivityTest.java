/*
 * Checks the splash screen under Robolectric: its landscape orientation, its art and hidden system
 * bars, and that it starts the game and finishes 1200 ms after showing. The delay is cancelled
 * when the splash leaves the foreground or is closed.
 */
package com.lanmerix.ew5.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void showsLauncherThenOpensGameAfter1200ms() {
        LauncherActivity activity = Robolectric.setupActivity(LauncherActivity.class);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        View art = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.lanmerix, shadowOf(art.getBackground()).getCreatedFromResId());
        // Only the two hiding flags are masked out, so other visibility flags do not affect the
        // check.
        int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(hidden, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);

        // At 1100 ms nothing has started yet; the next 100 ms reaches the 1200 ms mark, which
        // starts the game and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ew5Activity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheSplashCancelsTheGameUntilItIsBack() {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Stopped before the delay runs out, the splash starts nothing even after 1300 ms.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // Coming back schedules the start again with the full 1200 ms.
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(ew5Activity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Pressing back and then destroying the splash also cancels the pending start.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
