package com.zenvofen.rooster.framework;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

/**
 * Loads short sounds from the assets into one SoundPool on the music stream.
 */
public class Audio {

	private final AssetManager assets;
	private final SoundPool soundPool;

	public Audio(Activity activity) {
		// The volume keys then set the stream the sounds play on.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		assets = activity.getAssets();
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
	}

	public Sound newSound(String assetName) {
		try (AssetFileDescriptor descriptor = assets.openFd(assetName)) {
			return new Sound(soundPool, soundPool.load(descriptor, 0));
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load sound '" + assetName + "'", e);
		}
	}

}
