/*
 * Commit for SDK levels above DONUT: after the null check, it passes the editor to the framework
 * SharedPreferencesUtils.commit.
 */
package com.miletec.corners.tools.compatibility;

import android.content.SharedPreferences;
import android.os.Build;

import com.miletec.framework.tools.Guard;

final class SharedPreferencesUtils21 implements SharedPreferencesUtils {
    SharedPreferencesUtils21() {
        // Throws on any level where CompatibilityUtils would hand out SharedPreferencesUtils16
        // instead.
        if (Build.VERSION_CODES.DONUT >= Build.VERSION.SDK_INT) {
            throw new RuntimeException("unsupported android version");
        }
    }
    
    @Override
    public void commit(SharedPreferences.Editor editor) {
        Guard.nonNullArgument(editor, "editor");
        com.miletec.framework.tools.SharedPreferencesUtils.commit(editor);
    }
}
