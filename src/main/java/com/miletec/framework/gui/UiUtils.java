/*
 * Hides the soft keyboard for an activity's views through the input method service. A null
 * activity, a null view array or an unavailable service makes the call return with no effect, and
 * null entries in the array are skipped.
 */
package com.miletec.framework.gui;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashSet;

public final class UiUtils {

    private static final HashSet<String> CUSTOM_OVER_SCROLL_DEVICES = new HashSet<String>(4);
    static {
        CUSTOM_OVER_SCROLL_DEVICES.add("HTC Desire S");
        CUSTOM_OVER_SCROLL_DEVICES.add("HTC Desire HD A9191");
        CUSTOM_OVER_SCROLL_DEVICES.add("MB860");
        CUSTOM_OVER_SCROLL_DEVICES.add("GT-I9001");
        CUSTOM_OVER_SCROLL_DEVICES.add("LG-P500");
    }


    public static void hideSoftKeyboard(Activity act) {
        if (null == act)
            return;

        // The decor view is the root of the activity window, so its tokens stand for the whole
        // window.
        hideSoftKeyboard(act, false, act.getWindow().getDecorView());
    }


    public static void hideSoftKeyboard(Activity act, boolean clearFocus, View... views) {
        if ((null == views) || (null == act))
            return;

        InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (null == imm)
            return;

        for (int i = 0, l = views.length; i < l; ++i) {
            View view = views[i];
            if (null == view) {
                continue;
            }
            if (clearFocus) {
                view.clearFocus();
            }

            // Both the view's own window token and the token of the top-level window it is
            // attached to are tried; the two differ for a view inside a sub-window.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

}
