package com.miletec.corners;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;

import com.miletec.corners.tools.compatibility.ActivityUtils;
import com.miletec.corners.tools.compatibility.CompatibilityUtils;
import com.miletec.framework.tools.Guard;

/**
 * Common that to all the activities.
 * Configure and set common parameters like screen orientation and makes setup for them.
 */
abstract class CommonActivity extends Activity {
    /**
     * Only PORTRAIT_ONLY changes anything in setup; ANY leaves orientation to the system.
     */
    protected static enum OrientationStyle {PORTRAIT_ONLY, ANY};

    private static final ActivityUtils ACTIVITY_UTILS = CompatibilityUtils.makeActivityUtils();

    private final OrientationStyle orientationStyle;

    protected CommonActivity() {
        this.orientationStyle = OrientationStyle.PORTRAIT_ONLY;
    }

    protected CommonActivity(final OrientationStyle orientationStyle) {
        // A null style falls back to portrait, the same as the no-argument constructor.
        this.orientationStyle = (orientationStyle == null) ? OrientationStyle.PORTRAIT_ONLY : orientationStyle;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup runs before doOnCreate so window flags and orientation apply before any content
        // view is set.
        setup(this, orientationStyle);
        doOnCreate(savedInstanceState);
    }

    protected abstract void doOnCreate(final Bundle savedInstanceState);

    /**
     * Package-level and static so activities that cannot extend this class, such as the
     * fragment-based how-to screen, can apply the same setup.
     */
    static void setup(final Activity activity, final OrientationStyle orientationStyle) {
        Guard.nonNullArgument(activity, "activity");

        if (!SettingsScreen.isStatusBarOn(activity)) {
            // disable status bar at the top of the screen
            ACTIVITY_UTILS.disableStatusBar(activity);
        }
        if (OrientationStyle.PORTRAIT_ONLY == orientationStyle) {
            ACTIVITY_UTILS.usePortraitOrientation(activity);
        }
        // set up volume control on media stream (that way buttons volume during the game will trigger this stream volume)
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
