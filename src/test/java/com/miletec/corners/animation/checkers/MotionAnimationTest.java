/*
 * Plays a draught's jump and a frame sheet, one frame at a time, under Robolectric's controlled
 * clock. It checks where each frame is drawn and at what size. DrawnBox stands in for the board's
 * canvas and records only the last bitmap call. frame moves the system clock 16 ms ahead of each
 * animate step, so every step sees 16 ms more elapsed time.
 */
package com.miletec.corners.animation.checkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.miletec.corners.R;
import com.miletec.corners.gui.resources.FramesExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** A draught's move as the board drives it: one step for each frame, drawn after each step. */
@RunWith(RobolectricTestRunner.class)
public class MotionAnimationTest {

    /** Keeps the source and box of the last bitmap drawn. */
    private static final class DrawnBox extends Canvas {
        final Rect source = new Rect();
        final RectF box = new RectF();

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            // A null source means the whole bitmap, as in Canvas itself, so it is widened to the
            // bitmap's bounds.
            source.set(src == null ? new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()) : src);
            box.set(dst);
        }
    }

    private static void frame(ControlPointsMotionOfImage motion, DrawnBox canvas) {
        // The clock moves before animate, so the step that follows sees the new time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        motion.animate();
        motion.drawOnCanvas(canvas);
    }

    @Test
    public void aJumpTakesOneSecondAndEndsOnItsCellAtItsOwnSize() {
        final Bitmap draught = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        final ControlPointsMotionOfImage motion =
                new ControlPointsMotionOfImage(new ImageSizeAnimation(draught, 10, 100, 135), false);
        final DrawnBox canvas = new DrawnBox();
        // A straight path from (0,0) to (90,0), so the x of the drawn centre is the distance
        // covered.
        motion.beginMotion(new ArrayList<>(Arrays.asList(new PointF(0, 0), new PointF(90, 0))));

        // 31 frames of 16 ms make 496 ms, just under half of the one-second jump. The centre is at
        // 44.6 of 90, and the 10-pixel draught is drawn 16 pixels wide.
        for (int i = 0; i < 31; i++) {
            frame(motion, canvas);
        }
        assertFalse(motion.finished());
        assertEquals(44.6f, canvas.box.centerX(), 0.1f);
        assertEquals(16f, canvas.box.width(), 0.1f);

        // Frames go on until finished reports true; the last drawn box sits on the end point at
        // the bitmap's own 10-pixel size.
        while (!motion.finished()) {
            frame(motion, canvas);
        }
        assertEquals(90f, canvas.box.centerX(), 0.01f);
        assertEquals(10f, canvas.box.width(), 0.01f);
    }

    @Test
    public void framesStayOnTheSheetWhenAMoveHasNoLength() {
        final Animation frog = FramesExtractor.loadFromResource(
                RuntimeEnvironment.getApplication().getResources(), R.drawable.sequence_frog_green_4_2_2);
        final DrawnBox canvas = new DrawnBox();
        frog.beginAnimation(100, 0, 0);
        // Over three frames, the source rectangle cut from the sheet must never have a negative
        // left or top.
        for (int i = 0; i < 3; i++) {
            frog.animate(16);
            frog.draw(canvas, new RectF(0, 0, 10, 10));
            assertTrue(canvas.source.toString(), canvas.source.left >= 0 && canvas.source.top >= 0);
        }
    }
}
