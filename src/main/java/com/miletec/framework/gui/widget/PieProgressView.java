package com.miletec.framework.gui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * View which draw an image in a infinitive progress view (can be used as
 * progress bar).
 * Animation speed can be chosen by setting <strong>period_seconds</strong>
 * attribute.
 * If(period_seconds > 0) then it indicates how may seconds require full progress cycle.
 * If(period_seconds <= 0) then progress view will operate without auto frame switching.
 * <br />
 * Also the image shown can be specified by <strong>image</strong> attribute.
 * <br />
 * Note: This view will not handle {@link View#GONE}
 *       visibility property properly if SDK version is
 *       lower that 8.
 * <br />
 * Note: This class is expensive to define in XML layout
 *       because it is required to specify fully qualified
 *       class name, whereas package name can be excluded
 *       for regular framework components.
 * <br />
 * Note: File with XML attributes declaration should be placed
 *       in 'res/values/'.
 */
public final class PieProgressView extends PieProgressView16 {
    /**
     * Construct instance programmatically.
     * @param context context
     */
    public PieProgressView(Context context) {
        super(context);
    }

    /**
     * Construct instance from XML layout.
     * @param context context
     * @param attrs attributes
     */
    public PieProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Construct instance from XML layout.
     * @param context context
     * @param attrs attributes
     * @param defStyle default style
     */
    public PieProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Handles visibility change of current view.
     *
     * Starts/stops updating image.
     * @param visibility new visibility state
     */
    private void handleVisibilityChange(int visibility) {
        if (visibility == View.VISIBLE) {
            // The message is sent only when nothing is queued, so repeated VISIBLE events never
            // stack into parallel frame loops; with no rendered bitmap there is nothing to
            // animate.
            if (!updater.hasMessages(0) && (null != renderedSource)) {
                this.updater.sendEmptyMessage(0);
            }
        } else {
            // Removing the queued message ends the self-rescheduling loop in handleMessage, so a
            // hidden view does not keep invalidating itself.
            this.updater.removeMessages(0);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.FROYO)
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Called after super so the view's own visibility state is updated before the loop is
        // started or stopped.
        this.handleVisibilityChange(visibility);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVisibility(int visibility) {
        // The frame loop follows the visibility passed to this method, not the visibility of any
        // parent view.
        super.setVisibility(visibility);
        // NOTE: onVisibilityChanged() is supported only
        //       from SDK level 8
        if (Build.VERSION_CODES.FROYO >= Build.VERSION.SDK_INT) {
            // The check includes level 8, where onVisibilityChanged also runs, so on that level
            // the handler can be called twice; the hasMessages check keeps that from queuing a
            // second loop.
            this.handleVisibilityChange(visibility);
        }
    }
}
