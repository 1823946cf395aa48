/*
 * Commit for SDK levels up to DONUT: it rejects a null editor, then calls the editor's synchronous
 * commit directly.
 */
package com.miletec.corners.tools.compatibility;

import android.content.SharedPreferences;

import com.miletec.framework.tools.Guard;

final class SharedPreferencesUtils16 implements SharedPreferencesUtils {
    @Override
    public void commit(SharedPreferences.Editor editor) {
        Guard.nonNullArgument(editor, "editor");
        editor.commit();
    }
}
