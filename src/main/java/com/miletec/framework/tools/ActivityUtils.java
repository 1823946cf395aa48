package com.miletec.framework.tools;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.miletec.framework.R;

final public class ActivityUtils {

	/**
	Should be called from onCreateOptionsMenu() right at its end of execution , e.g. right before  "return true;.
	*/
	public static void applyMenuTextLikeStyle(final Menu MENU) {
		if (null != MENU) {
			// From the first action-bar API level on.
			if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
				showAllItemsAsActionWithText(MENU);
			}
		}//if (null != MENU)
	}//public static void applyMenuTextLikeStyle(final Menu MENU)

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void showAllItemsAsActionWithText(final Menu MENU) {
		MenuItem item;

		final int SIZE = MENU.size();

		for (int i = 0; i < SIZE; i++) {
			item = MENU.getItem(i);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}//for (int i = 0; i < SIZE; i++)
	}//private static void showAllItemsAsActionWithText(final Menu MENU)


	//TODO move to style manager or whatever class
	/**
	Should be called from onCreate() before   setContentView()  is called.
	*/
	public static void switch30StyleThemeIfAble(final Activity activity) {
		if (null != activity) {
			// The check is inclusive, as in applyMenuTextLikeStyle, so the theme is set on the
			// first action-bar API level too.
			if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
				setupAndroid30Theme(activity);
			}
		}//if (null != activity)
	}//public static void switch30StyleThemeIfAble(final Activity activity)

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void setupAndroid30Theme(final Activity activity) {
		if (null != activity) {
			// setTheme only affects views created afterwards, which is why the caller must run
			// this before setContentView().
			activity.setTheme(R.style.ThemeActionBarWithSmallTitle);


			//TODO apply where ?! onCreate() or onCreateOptionsMenu() or ?
			final ActionBar actionBar = activity.getActionBar();
			// getActionBar() returns null when the window has no action bar, so the home icon is
			// only hidden when one exists.
			if (null != actionBar) {
				actionBar.setDisplayShowHomeEnabled(false);
			}
		}//if (null != activity)
	}//private static void setupAndroid30Theme(final Activity activity)


	/**
	Must be called just before your game intro is shown.
	*/
	//TODO IDEA : call every time app gets to foreground ?!
	public static void switchOnImmersiveMode(final Activity ACTIVITY) {
		if (null != ACTIVITY) {
			if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
				performImmersiveModeSwitchOn(ACTIVITY);
			}
		}
	}//public static void switchOnImmersiveMode(final Activity ACTIVITY)

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static void performImmersiveModeSwitchOn(final Activity ACTIVITY) {
		final View decorView = ACTIVITY.getWindow().getDecorView();

		//re-apply low profile mode whenever the system UI visibility changes
		final View.OnSystemUiVisibilityChangeListener listener = new View.OnSystemUiVisibilityChangeListener() {
			public void onSystemUiVisibilityChange(final int VISIBILITY) {
				decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}//public void onSystemUiVisibilityChange(final int VISIBILITY)
		};
		decorView.setOnSystemUiVisibilityChangeListener(listener);
		// Apply the current visibility state.
		listener.onSystemUiVisibilityChange(0);
	}//private static void performImmersiveModeSwitchOn(final Activity ACTIVITY)



	public static void usePortraitOrientation(final Activity TARGET) {
		if (null != TARGET) {
			// API 18 allows the user's rotation lock to be respected, API 9 follows the sensor
			// between both portrait directions, and older devices get fixed portrait.
			if (Build.VERSION_CODES.JELLY_BEAN_MR2 <= Build.VERSION.SDK_INT) {
				useUserPortraitOrientation(TARGET);
			} else if (Build.VERSION_CODES.GINGERBREAD <= Build.VERSION.SDK_INT) {
				useSensorPortraitOrientation(TARGET);
			} else {
				DonutCompatibleActivityUtils.usePortraitOrientation(TARGET);
			}
		}//if (null != TARGET)
	}//public static void usePortraitOrientation(final Activity TARGET)


	public static void disableStatusBar(final Activity TARGET) {
		DonutCompatibleActivityUtils.disableStatusBar(TARGET);
	}//public static void disableStatusBar(final Activity TARGET)


	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static void useSensorPortraitOrientation(final Activity TARGET) {
		TARGET.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}//private static void useSensorPortraitOrientation(final Activity TARGET)


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private static void useUserPortraitOrientation(final Activity TARGET) {
		TARGET.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
	}//private static void useUserPortraitOrientation(final Activity TARGET)
}//final public class ActivityUtils
