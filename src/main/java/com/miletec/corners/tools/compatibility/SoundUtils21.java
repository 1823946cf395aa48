/*
 * SoundPool factory for SDK levels above DONUT; it passes the stream limit to the framework
 * SoundUtils, and the NewApi lint check is suppressed for the whole class.
 */
package com.miletec.corners.tools.compatibility;

import android.annotation.SuppressLint;
import android.media.SoundPool;
import android.os.Build;

@SuppressLint("NewApi")
final class SoundUtils21 implements SoundUtils {
    SoundUtils21() {
        // Refuses construction at or below DONUT, the levels that get SoundUtils16.
        if (Build.VERSION_CODES.DONUT >= Build.VERSION.SDK_INT) {
            throw new RuntimeException("unsupported android version");
        }
    }
    
    @Override
    public SoundPool createGameMusicSoundPool(int maxStreamsCount) {
        return com.miletec.framework.tools.SoundUtils.createGameMusicSoundPool(maxStreamsCount);
    }
}
