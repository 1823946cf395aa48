/*
 * SoundPool factory for SDK levels up to DONUT; it passes the stream limit to
 * DonutCompatibleSoundUtils, with deprecation warnings suppressed for that call.
 */
package com.miletec.corners.tools.compatibility;

import android.media.SoundPool;

import com.miletec.framework.tools.DonutCompatibleSoundUtils;

final class SoundUtils16 implements SoundUtils {
    @SuppressWarnings("deprecation")
    @Override
    public SoundPool createGameMusicSoundPool(int maxStreamsCount) {
        return DonutCompatibleSoundUtils.createGameMusicSoundPool(maxStreamsCount);
    }
}
