package com.zenvofen.rooster.framework;

import android.media.SoundPool;

/**
 * A sound loaded into the SoundPool of the Audio that made it.
 */
public class Sound {

	private final SoundPool soundPool;
	private final int soundId;

	Sound(SoundPool soundPool, int soundId) {
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

	public void play(float volume) {
		soundPool.play(soundId, volume, volume, 0, 0, 1);
	}

}
