/*
 * Declares the activity and menu operations that have one implementation per platform level;
 * CompatibilityUtils picks the implementation.
 */
package com.miletec.corners.tools.compatibility;

import android.app.Activity;
import android.view.Menu;

public interface ActivityUtils {
    public void disableStatusBar(Activity target);
    
    public void usePortraitOrientation(Activity target);
    
    public void applyMenuTextLikeStyle(Menu menu);
    
    public void switchOnImmersiveMode(Activity target);
    
    public void switch30StyleThemeIfAble(Activity target);
}
