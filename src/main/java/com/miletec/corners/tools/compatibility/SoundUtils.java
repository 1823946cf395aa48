/*
 * Hides how the SoundPool for game music is created, sized by a stream limit.
 */
package com.miletec.corners.tools.compatibility;

import android.media.SoundPool;

public interface SoundUtils {
    public SoundPool createGameMusicSoundPool(int maxStreamsCount);
}
