/*
 * Stores one flag in app-private SharedPreferences that decides whether the menu hint is shown; it
 * reads true until disableMenuHint saves false.
 */
package com.miletec.corners.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
    private static final String DEFAULT_SETTINGS_FILE_NAME = "com.miletec.corners.tools.Settings.DEFAULT";

    private static final String DATA_KEY_SHOW_MENU_HINT_TOAST = "com.miletec.corners.tools.Settings.showMenuHintToast";

    private final SharedPreferences file;

    public Settings(Context context) {
        this(context, DEFAULT_SETTINGS_FILE_NAME);
    }

    public Settings(Context application, String settingsFileName) {
        file = application.getSharedPreferences(settingsFileName, Context.MODE_PRIVATE);
    }

    public boolean shouldShowMenuHint() {
        // An absent key yields true, so a fresh file shows the hint.
        return file.getBoolean(DATA_KEY_SHOW_MENU_HINT_TOAST, true);
    }

    public void disableMenuHint() {
        // commit writes synchronously, so a later shouldShowMenuHint call returns false.
        file.edit().putBoolean(DATA_KEY_SHOW_MENU_HINT_TOAST, false).commit();
    }
}
