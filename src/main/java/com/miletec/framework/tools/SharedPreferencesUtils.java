package com.miletec.framework.tools;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;

final public class SharedPreferencesUtils {


	/**
	 * Uses asynchronous apply() where available and synchronous commit() only before API 9; either
	 * way the result is not reported.
	 */
	public static void commit(final SharedPreferences.Editor EDITOR) {
		Guard.nonNullArgument(EDITOR, "editor");


		if (Build.VERSION_CODES.GINGERBREAD <= Build.VERSION.SDK_INT) {
			doAPI9StyleCommit(EDITOR);
		} else {
			EDITOR.commit();
		}
	}//public static void commit(final SharedPreferences.Editor EDITOR)


	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static void doAPI9StyleCommit(final SharedPreferences.Editor EDITOR) {
		EDITOR.apply();
	}//private static void doAPI9StyleCommit(final SharedPreferences.Editor EDITOR)
}//final public class SharedPreferencesUtils
