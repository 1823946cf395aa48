/*
 * Used by CompatibilityUtils when the SDK level is above DONUT. Each of the five operations passes
 * its argument unchanged to the static method of the same name in the framework ActivityUtils
 * class.
 */
package com.miletec.corners.tools.compatibility;

import android.app.Activity;
import android.os.Build;
import android.view.Menu;

final class ActivityUtils21 implements ActivityUtils {
    ActivityUtils21() {
        // Uses the same DONUT bound that CompatibilityUtils tests, so building this class directly
        // on an older platform fails at once with a RuntimeException instead of reaching the
        // framework calls.
        if (Build.VERSION_CODES.DONUT >= Build.VERSION.SDK_INT) {
            throw new RuntimeException("unsupported android version");
        }
    }
    
    @Override
    public void disableStatusBar(Activity target) {
        com.miletec.framework.tools.ActivityUtils.disableStatusBar(target);
    }
    
    @Override
    public void usePortraitOrientation(Activity target) {
        com.miletec.framework.tools.ActivityUtils.usePortraitOrientation(target);
    }

    @Override
    public void applyMenuTextLikeStyle(Menu menu) {
        com.miletec.framework.tools.ActivityUtils.applyMenuTextLikeStyle(menu);
    }

    @Override
    public void switchOnImmersiveMode(Activity target) {
        com.miletec.framework.tools.ActivityUtils.switchOnImmersiveMode(target);
    }

    @Override
    public void switch30StyleThemeIfAble(Activity target) {
        com.miletec.framework.tools.ActivityUtils.switch30StyleThemeIfAble(target);
    }
}
