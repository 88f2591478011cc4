/*
 * Tests the game screen under Robolectric. Setup runs the activity to resume before each test; the
 * tests then read the statics, drive the renderer and the GL view by hand, and post handler
 * messages to the main looper. engine() collects the lines logged under the ew5engine tag, and the
 * billing tests reuse it.
 */
package com.lanmerix.ew5.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lanmerix.Billing.BillingClientLifecycle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ew5ActivityTest {
    private ActivityController<ew5Activity> controller;
    private ew5Activity game;

    @Before
    public void startGame() {
        controller = Robolectric.buildActivity(ew5Activity.class).setup();
        game = controller.get();
    }

    /** What the engine stand-in was handed, in order. */
    public static List<String> engine() {
        List<String> lines = new ArrayList<>();
        // Lines keep the order they were logged in, which the tests compare exactly.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ew5engine")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void gameScreenShowsGlViewAndRunsOnlyWhileResumed() {
        assertTrue(game.findViewById(R.id.activity_ew5) instanceof ecGLSurfaceView);
        Point size = new Point();
        game.getWindowManager().getDefaultDisplay().getRealSize(size);
        assertEquals(size.x, ew5Activity.GetGameViewWidth());
        assertEquals(size.y, ew5Activity.GetGameViewHeight());
        assertEquals(game, ew5Activity.GetGameActivity());
        // The billing object is the registry's only observer.
        assertEquals(1, ((androidx.lifecycle.LifecycleRegistry) game.getLifecycle()).getObserverCount());
        assertTrue(ecRender.isAppRunning);

        controller.pause();
        assertFalse(ecRender.isAppRunning);
        controller.resume();
        assertTrue(ecRender.isAppRunning);
    }

    @Test
    public void rendererInitsOnceResizesAndRendersOnlyWhileRunning() {
        ecRender renderer = ecGLSurfaceView.mRenderer;
        // The second onSurfaceCreated adds no nativeInit, and the frame drawn after pause adds no
        // nativeRender.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onDrawFrame(null);
        controller.pause();
        renderer.onDrawFrame(null);

        // nativeInit gets the full display size read in onCreate, not the 800 × 480 given to
        // onSurfaceChanged, followed by 1 and false.
        String init = "nativeInit(" + ew5Activity.GetGameViewWidth() + ", " + ew5Activity.GetGameViewHeight() + ", 1, false)";
        assertEquals(Arrays.asList(init, "nativeResize(800, 480)", "nativeRender()"), engine());
    }

    @Test
    public void touchGestureReachesEngineOnGlThread() throws InterruptedException {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits at (100, 50) and pointer 1 at (300, 60).
            coords[i].x = 100 + 200 * i;
            coords[i].y = 50 + 10 * i;
        }
        // Puts pointer index 1 into the action's index bits, so the POINTER_DOWN and POINTER_UP
        // below concern the second pointer.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Each step is an action and a pointer count; a count of 1 keeps only pointer 0.
        int[][] gesture = {
                {MotionEvent.ACTION_DOWN, 1},
                {MotionEvent.ACTION_POINTER_DOWN | second, 2},
                {MotionEvent.ACTION_MOVE, 2},
                {MotionEvent.ACTION_POINTER_UP | second, 2},
                {MotionEvent.ACTION_UP, 1},
        };
        ecGLSurfaceView view = game.findViewById(R.id.activity_ew5);
        for (int[] step : gesture) {
            if (step[0] == MotionEvent.ACTION_MOVE) {
                // The move shifts both pointers 10 to the right, to 110 and 310.
                coords[0].x += 10;
                coords[1].x += 10;
            }
            // The view must consume every event.
            assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], step[1], props, coords,
                    0, 0, 1, 1, 0, 0, 0, 0)));
        }
        // Touches reach the engine on another thread, so this polls up to 200 × 10 ms for the six
        // expected lines.
        for (int i = 0; i < 200 && engine().size() < 6; i++) {
            Thread.sleep(10);
        }

        // A down or pointer-down reports only the pointer that went down, with code 0; a move
        // reports every pointer with 2; an up reports only the lifted pointer with 1. Only the
        // very first down carries a last argument of 1.
        assertEquals(Arrays.asList(
                "nativeTouch(0, 100.0, 50.0, 1)",
                "nativeTouch(0, 300.0, 60.0, 0)",
                "nativeTouch(2, 110.0, 50.0, 0)",
                "nativeTouch(2, 310.0, 60.0, 0)",
                "nativeTouch(1, 310.0, 60.0, 0)",
                "nativeTouch(1, 110.0, 50.0, 0)"), engine());
    }

    @Test
    public void uuidMessageCopiesTextToClipboard() {
        // GETUUID carries the text as the message object; idling the main looper lets the handler
        // copy it and show the toast.
        ew5Activity.mHandler.sendMessage(Message.obtain(ew5Activity.mHandler, MessageCode.GETUUID, "player-42"));
        shadowOf(Looper.getMainLooper()).idle();

        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("player-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("ID已复制,可粘贴到其他地方", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emulatorMessagesOpenDialogWhoseButtonClosesGame() {
        String[] messages = {"检测到模拟器，本游戏不支持在模拟器上运行。", "检测到模拟器环境，请在手机上运行本游戏。"};
        // SEND_MESSAGE1 shows the first text and SEND_MESSAGE2 the second, each in a new dialog.
        int[] codes = {MessageCode.SEND_MESSAGE1, MessageCode.SEND_MESSAGE2};
        for (int i = 0; i < 2; i++) {
            ew5Activity.mHandler.sendEmptyMessage(codes[i]);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(messages[i], ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(game.getString(R.string.warning_title), shadowOf(dialog).getTitle().toString());
        // The game finishes only when the latest dialog's button is clicked.
        assertFalse(game.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }
}
