/*
 * Drives two widgets with touch events and Robolectric's paused main looper. The shutter must
 * follow a finger that lands while its own animation may still be running. The pie must keep an
 * update message queued only while it is in a window.
 */
package com.miletec.framework.gui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /** Moves a finger from one x to another in ten 10 ms steps, and lifts it if asked. */
    private static void swipe(View view, float from, float to, boolean lift) {
        // All events share one down time and are spaced 10 ms apart with y fixed at 50; the i-th
        // move lies i tenths of the way from from to to.
        final long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, 50, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 10, 50, 0));
        }
        if (lift) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, to, 50, 0));
        }
    }

    @Test
    public void aFingerOnTheShutterTakesItOverFromItsAnimation() {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        final HorizontalShutterView shutter = new HorizontalShutterView(activity);
        shutter.addView(new View(activity));
        shutter.addView(new View(activity));
        // The shutter is 400 by 100, so the swipes' x values from 50 to 350 fall inside it; idling
        // lets it measure and lay out.
        activity.setContentView(shutter, new FrameLayout.LayoutParams(400, 100));
        shadowOf(Looper.getMainLooper()).idle();

        // A right-to-left swipe that lifts leaves the shutter OPEN.
        swipe(shutter, 350, 50, true);
        assertEquals(HorizontalShutterView.ShutterState.OPEN, shutter.getState());
        // Only 50 ms pass, so the shutter's own motion after the lift may still be running when
        // the next finger lands.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The finger comes back left to right and stays down. A second later the shutter is
        // CLOSED, so the drag, not the earlier animation, decided its state.
        swipe(shutter, 50, 350, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(HorizontalShutterView.ShutterState.CLOSED, shutter.getState());
    }

    @Test
    public void thePieAnimatesOnlyWhileItIsInAWindow() {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        final FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        final PieProgressView16 pie = new PieProgressView16(activity);
        pie.setImage(android.R.color.black);
        root.addView(pie, 40, 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // While the pie is in a window, its updater handler holds a message with what 0. Detaching
        // removes that message, and attaching again queues one at once, before the looper runs.
        assertTrue(pie.updater.hasMessages(0));

        root.removeView(pie);
        assertFalse(pie.updater.hasMessages(0));
        root.addView(pie, 40, 40);
        assertTrue(pie.updater.hasMessages(0));
    }
}
