/*
 * Walks the splash, the game screen, one frame and one touch in order, so each step finds the
 * state the one before it made.
 */
package com.lanmerix.ew5.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The start: runs the app under Robolectric as Android would, plays the GL thread's part on the
 * renderer that the game view made, sends one touch, and prints what the engine stand-in logged.
 * Run it with the README's start command; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws InterruptedException {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        // 1200 ms is the splash delay, after which the launcher has started the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The game is built from the launcher's own intent, as Android would start it.
        ew5Activity game = Robolectric.buildActivity(ew5Activity.class, next).setup().get();

        ecRender renderer = ecGLSurfaceView.mRenderer;
        // Null is passed for the GL objects, and the three callbacks run in the order the GL
        // thread would make them.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, ew5Activity.GetGameViewWidth(), ew5Activity.GetGameViewHeight());
        renderer.onDrawFrame(null);

        long now = SystemClock.uptimeMillis();
        game.findViewById(R.id.activity_ew5)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100f, 50f, 0));
        // The touch reaches the engine on another thread, so this waits up to 100 × 20 ms, about 2
        // s, for four lines: init, resize, render and the touch.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("ew5engine").size() < 4; i++) {
            Thread.sleep(20);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ew5engine")) {
            System.out.println("engine: " + item.msg);
        }
    }
}
