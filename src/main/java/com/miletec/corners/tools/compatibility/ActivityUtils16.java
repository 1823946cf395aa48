/*
 * Used by CompatibilityUtils when the SDK level is at or below DONUT. The status bar and
 * orientation calls pass to DonutCompatibleActivityUtils, and the three remaining operations do
 * nothing on these platforms.
 */
package com.miletec.corners.tools.compatibility;

import android.app.Activity;
import android.view.Menu;

import com.miletec.framework.tools.DonutCompatibleActivityUtils;

final class ActivityUtils16 implements ActivityUtils {
    @Override
    public void disableStatusBar(Activity target) {
        DonutCompatibleActivityUtils.disableStatusBar(target);
    }
    
    @Override
    public void usePortraitOrientation(Activity target) {
        DonutCompatibleActivityUtils.usePortraitOrientation(target);
    }

    @Override
    public void applyMenuTextLikeStyle(Menu menu) {}

    @Override
    public void switchOnImmersiveMode(Activity target) {}

    @Override
    public void switch30StyleThemeIfAble(Activity target) {}
}
