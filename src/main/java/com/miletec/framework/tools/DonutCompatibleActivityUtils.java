package com.miletec.framework.tools;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

//TODO move to legacy package ?
/**
Class serves for separation of code which often is specially needed for Donut devices support.
*/
final public class DonutCompatibleActivityUtils {

	public static void usePortraitOrientation(final Activity TARGET) {
		if (null != TARGET) {
			TARGET.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}//if (null != TARGET)
	}//public static void usePortraitOrientation(final Activity TARGET)

	/**
	 * Hides the status bar through the window full-screen flag, which works on all API levels.
	 */
	public static void disableStatusBar(final Activity TARGET) {
		if (null != TARGET) {
			TARGET.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}//if (null != TARGET)
	}//public static void disableStatusBar(final Activity TARGET)
}//final public class DonutCompatibleActivityUtils
