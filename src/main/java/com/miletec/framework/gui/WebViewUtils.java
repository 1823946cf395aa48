/*
 * Reports whether the WebView database is unusable. It returns true only when, on levels up to Ice
 * Cream Sandwich MR1, opening webview.db fails and deleting and recreating it fails as well; newer
 * levels always get false.
 */
package com.miletec.framework.gui;

import android.content.Context;
import android.os.Build;

import com.miletec.framework.tools.Guard;

public final class WebViewUtils {

    public static boolean isWebViewCorrupted(Context context) {
        Guard.nonNullArgument(context, "context");

        boolean result = false;
        try {
            // On old API levels a broken webview.db is recreated; failing that, the WebView is unusable.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                try {
                    context.openOrCreateDatabase("webview.db", Context.MODE_PRIVATE, null).close();
                } catch (Throwable e) {
                    context.deleteDatabase("webview.db");
                    context.openOrCreateDatabase("webview.db", Context.MODE_PRIVATE, null).close();
                }
            }
        } catch (Throwable t) {
            // Any throwable from the delete or the second open ends up here.
            result = true;
        }
        return result;
    }

}
