/*
 * Hides how a SharedPreferences editor is committed on different platform levels.
 */
package com.miletec.corners.tools.compatibility;

import android.content.SharedPreferences;

public interface SharedPreferencesUtils {
    public void commit(SharedPreferences.Editor editor);
}
