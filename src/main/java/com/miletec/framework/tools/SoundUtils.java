/*
 * Creates a SoundPool for game music with a given stream limit, choosing how it is built by the
 * device's API level.
 */
package com.miletec.framework.tools;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;

final public class SoundUtils {

	public static SoundPool createGameMusicSoundPool(final int MAX_STREAMS_COUNT) {
		if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
			return DonutCompatibleSoundUtils.createGameMusicSoundPool(MAX_STREAMS_COUNT);
		} else {
			return createGameMusicSoundPool50Style(MAX_STREAMS_COUNT);
		}
	}//public static SoundPool createGameMusicSoundPool(final int MAX_STREAMS_COUNT)

	/**
	 * TargetApi only silences lint; this method is reached only after the LOLLIPOP check in
	 * createGameMusicSoundPool.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static SoundPool createGameMusicSoundPool50Style(final int MAX_STREAMS_COUNT) {
		// Tags playback as game usage with music content, the attribute form of the music stream
		// that the older path passes to SoundPool.
		final AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();

		return new SoundPool.Builder().setMaxStreams(MAX_STREAMS_COUNT).setAudioAttributes(audioAttributes).build();
	}//private static SoundPool createGameMusicSoundPool50Style(final int MAX_STREAMS_COUNT)
}//final public class SoundUtils
