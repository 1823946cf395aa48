/*
 * Picks, on each call, the 21 or the 16 implementation of each compatibility interface by
 * comparing the running SDK level with DONUT.
 */
package com.miletec.corners.tools.compatibility;

import android.os.Build;

public final class CompatibilityUtils {
    public static SharedPreferencesUtils makeSharedPreferencesUtils() {
        // Only a level strictly above DONUT selects the 21 variant, and DONUT itself gets 16,
        // which matches the guards in the 21 constructors.
        return Build.VERSION_CODES.DONUT < Build.VERSION.SDK_INT
            ? new SharedPreferencesUtils21() : new SharedPreferencesUtils16();
    }
    
    public static ActivityUtils makeActivityUtils() {
        return Build.VERSION_CODES.DONUT < Build.VERSION.SDK_INT
            ? new ActivityUtils21() : new ActivityUtils16();
    }
    
    public static SoundUtils makeSoundUtils() {
        return Build.VERSION_CODES.DONUT < Build.VERSION.SDK_INT
            ? new SoundUtils21() : new SoundUtils16();
    }
}
