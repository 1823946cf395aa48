package com.miletec.framework.tools;

import android.media.AudioManager;
import android.media.SoundPool;

//TODO move to legacy package ?
/**
Class serves for separation of code which often is specially needed for Donut devices support.
*/
@SuppressWarnings("deprecation")
final public class DonutCompatibleSoundUtils {

	public static SoundPool createGameMusicSoundPool(final int MAX_STREAMS_COUNT) {
		// A source quality of 0 is passed as the legacy constructor requires; sounds are routed to
		// the music stream.
		return new SoundPool(MAX_STREAMS_COUNT, AudioManager.STREAM_MUSIC, 0);
	}//public static SoundPool createGameMusicSoundPool(final int MAX_STREAMS_COUNT)
}//final public class DonutCompatibleSoundUtils
