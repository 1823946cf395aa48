/*
 * Slides the second child horizontally over the first: the shutter is drawn shifted left by
 * shutterShift, from 0 when closed to minus the open distance when open. Drags move the shift
 * through a gesture detector, with a damped overshoot past full open. Releasing or flinging starts
 * a Handler-driven animation that slows to a stop at either end, and animationKind records whether
 * the view is idle, opening or closing. With fewer than two children, drawing and touch handling
 * fall through to FrameLayout.
 */
package com.miletec.framework.gui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.miletec.framework.tools.Guard;

/**
 * {@link FrameLayout} subclass, which displays content behind shutter and
 * adds opening and closing features of shutter by swiping.
 * First child of {@link HorizontalShutterView} is view behind shutter,
 * second child is shutter itself.
 */
public final class HorizontalShutterView extends FrameLayout {

    private GestureDetector gestureDetector = null;
    /**
     * 40 means idle, 41 an opening animation and 42 a closing one.
     */
    private byte animationKind = 40;
    /**
     * shutterShift is the drawn offset and is never positive; shutterShiftVirtual follows the
     * finger undamped, so the two part ways when dragging beyond full open.
     */
    private float shutterShift = 0;
    private float shutterShiftVirtual = 0;

    public enum ShutterState {

        /**
         * Shutter is totally open.
         */
        OPEN,

        /**
         * Shutter is totally closed.
         */
        CLOSED


    }


    /**
     * Constructor overload
     */
    public HorizontalShutterView(Context context) {
        super(context);
        construct();
    }

    /**
     * Constructor overload
     */
    public HorizontalShutterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct();
    }

    /**
     * Constructor overload
     */
    public HorizontalShutterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct();
    }

    private void construct() {
        gestureDetector = new GestureDetector(getContext(), new GesturesHandler());
    }




    private final class GesturesHandler extends GestureDetector.SimpleOnGestureListener {

        /**
         * {@inheritDoc}
         *
         * @see android.view.GestureDetector.SimpleOnGestureListener#onLongPress(android.view.MotionEvent)
         */
        @Override
        public void onLongPress(MotionEvent e) {
            HorizontalShutterView.this.performLongClick();
        }

        /**
         * {@inheritDoc}
         *
         * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapConfirmed(android.view.MotionEvent)
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return HorizontalShutterView.this.performClick();
        }




        /**
         * {@inheritDoc}
         *
         * @see android.view.GestureDetector.SimpleOnGestureListener#onDown(android.view.MotionEvent)
         */
        @Override
        public boolean onDown(MotionEvent e) {
            // A finger on the shutter stops its animation, so the drag alone moves it.
            animator.removeCallbacksAndMessages(null);
            animationKind = 40;
            return true;
        }

        /**
         * {@inheritDoc}
         *
         * @see android.view.GestureDetector.SimpleOnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // distanceX is the previous position minus the current one, so a finger moving left
            // makes it positive and the shift more negative, which opens the shutter.
            shutterShift -= distanceX;
            shutterShiftVirtual -= distanceX;

            if (0 < shutterShift) {
                shutterShift = 0;
                shutterShiftVirtual = 0;
            }
            if (0 > shutterShift) {
                if (-shutterShiftVirtual >= maxOpenDistance()) {
                    // Beyond full open, the overshoot is damped as M - M/(k*o + 1). Here o is the
                    // undamped overshoot, M is a third of the width left over past the open
                    // distance, and k = 1/(M - 1). The damped value starts at 0 with a slope of
                    // about 1 and never reaches M. With width 480 and open distance 400, M is
                    // about 26.7, and a 100-pixel overshoot shows as about 21.2.
                    final float shiftVirtualOverflow = -(shutterShiftVirtual + maxOpenDistance());
                    final float maxShiftOverflow = (getWidth() - maxOpenDistance()) / 3.0f;
                    final float overflowScaleFactor = 1 / (maxShiftOverflow - 1);

                    final float realOverflow = maxShiftOverflow - maxShiftOverflow /
                            (overflowScaleFactor * shiftVirtualOverflow + 1);

                    shutterShift = -(maxOpenDistance() + realOverflow);
                }
            }

            if (0 != distanceX)
                invalidate();

            return true;
        }

        /**
         * {@inheritDoc}
         *
         * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (0 == velocityX)
                return false;

            // A leftward fling opens the shutter, a rightward one closes it.
            launchAnimation(0 > velocityX ? (byte) 41 : (byte) 42);
            return true;
        }
    }

    /**
     * Message 10 starts an animation by fixing its parameters; each message 11 moves the shutter
     * one frame and reschedules itself 25 ms later until the motion time runs out. These fields
     * carry the parameters from the start message to the frames.
     */
    private final Handler animator = new Handler(new Handler.Callback() {

        private long startTime = 0;
        private float timeToFinishMotion = 0;
        private float startDistance = 0;
        private float startAcceleration = 0;
        private float startVelocity = 0;

        @Override
        public boolean handleMessage(Message msg) {
            if (10 == msg.what) {

                final float wholeOpeningDistance = maxOpenDistance();
                startTime = SystemClock.elapsedRealtime();
                startDistance = -shutterShift;

                // Closing must cover the current open distance, opening the rest of the way.
                final float distanceToCommitAnimation =
                        42 == animationKind ? startDistance : (wholeOpeningDistance - startDistance);

                // A full traversal takes 400 ms and shorter ones proportionally less. With v =
                // 2d/T and a = -2d/T^2, the path v*t + a*t^2/2 covers exactly d at t = T and
                // arrives at zero speed. For open distance 400, closing from shift -100 gives d =
                // 100 and T = 100 ms, and at 50 ms the shift is -100 + 75 = -25.
                timeToFinishMotion =
                        Math.abs(400 * (distanceToCommitAnimation) / (wholeOpeningDistance));
                startAcceleration = -2 * (distanceToCommitAnimation) / (timeToFinishMotion * timeToFinishMotion);
                startVelocity = 2 * (distanceToCommitAnimation) / (timeToFinishMotion);

                animator.sendEmptyMessageDelayed(11, 25);
            } else {

                final long currentTime = SystemClock.elapsedRealtime();
                final long sinceStart = currentTime - startTime;

                // Once the time is spent, the shift snaps to the exact end and the view returns to
                // idle, so the final position does not depend on frame timing.
                boolean isFinished = !(timeToFinishMotion > sinceStart);
                float factor = 0;

                switch (animationKind) {
                    case 41:
                        if (isFinished) {
                            setShutterShift(-maxOpenDistance());
                        } else {
                            factor = -1;
                        }
                        break;

                    case 42:
                        if (isFinished) {
                            setShutterShift(0);
                        } else {
                            factor = 1;
                        }
                        break;

                }

                if (isFinished) {
                    animationKind = 40;
                } else {
                    // factor gives the direction: -1 moves further left toward open, +1 back
                    // toward 0.
                    setShutterShift(-startDistance + (startVelocity * (sinceStart) +
                            (startAcceleration / 2) * (sinceStart * sinceStart)) * factor);

                    animator.sendEmptyMessageDelayed(11, 25);
                }
                invalidate();
            }
            return true;
        }
    });


    private boolean shutterNotOperational() {
        return 1 >= getChildCount();
    }

    private View getViewBehindShutter() {
        return getChildAt(0);
    }

    private View getShutter() {
        return getChildAt(1);
    }

    /**
     * This is how far left the shutter travels to be fully open: the view width minus the left
     * edge of the view behind it.
     */
    private float maxOpenDistance() {
        return getWidth() - getViewBehindShutter().getLeft();
    }


    private void launchAnimation(byte kind) {
        // One release may launch twice (on the release and on the fling); only the last runs.
        animator.removeCallbacksAndMessages(null);
        animationKind = kind;
        animator.sendEmptyMessage(10);
    }


    private void setShutterShift(float value) {
        shutterShift = value;
        shutterShiftVirtual = value;
    }

    /**
     * {@inheritDoc}
     *
     * @see android.view.ViewGroup#drawChild(android.graphics.Canvas, android.view.View, long)
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {

        if (shutterNotOperational())
            return super.drawChild(canvas, child, drawingTime);

        // Only the shutter is shifted; the canvas matrix is saved and restored around it so the
        // shift does not carry over into drawing the other children.
        if (child == getShutter()) {
            try {
                canvas.save(Canvas.MATRIX_SAVE_FLAG);
                canvas.translate(shutterShift, 0);
                return super.drawChild(canvas, child, drawingTime);
            } finally {
                canvas.restore();
            }
        }

        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * {@inheritDoc}
     *
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (shutterNotOperational())
            return super.onInterceptTouchEvent(ev);

        // Touches are taken from the children while the shutter is not fully open, so they reach
        // the children only once it is open.
        return (shutterShift > -maxOpenDistance());
    }

    /**
     * {@inheritDoc}
     *
     * @see android.view.ViewGroup#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shutterNotOperational())
            return super.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // On release, the shutter settles open if it was dragged past half the open distance
            // and closed otherwise; this runs before the detector sees the same event, so a fling
            // it reports takes over.
            launchAnimation(shutterShift < -maxOpenDistance() * 0.5f ? (byte) 41 : (byte) 42);
        }

        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Gets state of shutter. Shutter may be considered as open or closed also in case,
     * when it is not totally open or closed, but animation which is playing in moment of call
     * will necessary lead to some total state.
     *
     * @return state of shutter
     */
    public ShutterState getState() {
        // During an animation the state it is heading for is reported; when idle, only a shift at
        // or beyond full open counts as open.
        switch (animationKind) {
            case 41:
                return ShutterState.OPEN;
            case 42:
                return ShutterState.CLOSED;
            case 40:
                final boolean isConsideredOpen = shutterShift <= -maxOpenDistance();
                return isConsideredOpen ? ShutterState.OPEN : ShutterState.CLOSED;
            default:
                Guard.failInDebug("unexpected animation state");
                return ShutterState.CLOSED;
        }
    }

}
