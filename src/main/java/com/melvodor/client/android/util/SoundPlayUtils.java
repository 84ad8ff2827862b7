/*
 * Holds one process-wide SoundPool on the music stream that plays at most four streams at once.
 * init loads the raw "deep" sound, and play starts a sound by the id SoundPool assigned to it, so
 * init must run before the first play.
 */
package com.melvodor.client.android.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.melvodor.client.android.R;

public class SoundPlayUtils {
	public static SoundPool mSoundPlayer = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
	public static SoundPlayUtils soundPlayUtils;
	static Context mContext;

	public static SoundPlayUtils init(Context context) {
		if (soundPlayUtils == null) {
			soundPlayUtils = new SoundPlayUtils();
		}
		mContext = context;
		// Each init call loads the sound again, and the id that load returns is not kept here.
		mSoundPlayer.load(mContext, R.raw.deep, 1);

		return soundPlayUtils;
	}

	// 播放声音

	public static void play(int soundID) {
		// Plays at full left and right volume, priority 0, no loop, normal playback rate.
		mSoundPlayer.play(soundID, 1, 1, 0, 0, 1);
	}
	
	public static void release() {
		if (mSoundPlayer != null) {
			mSoundPlayer.release();
		}
	}

}
