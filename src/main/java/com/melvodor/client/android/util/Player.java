package com.melvodor.client.android.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.melvodor.client.android.widget.OnCompletelistener;

/**
 * One MediaPlayer reused for every sound: starting a file stops the one playing before. Subclasses
 * (SoundPlayer) add the playing animation.
 */
public class Player {

	private static final String TAG = "Player";

	private MediaPlayer mMediaPlayer;
	private String mPlayingPath;
	private OnCompletelistener mOnCompletelistener;

	public Player() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mPlayingPath = null;
				if (mOnCompletelistener != null) {
					mOnCompletelistener.onComplete();
				}
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				LogUtil.e(TAG, "play error " + what + "/" + extra + ": " + mPlayingPath);
				mPlayingPath = null;
				mp.reset();
				return true;
			}
		});
	}

	public MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	public void setOnCompletelistener(OnCompletelistener listener) {
		mOnCompletelistener = listener;
	}

	public boolean isPlayingThisFile(String filePath) {
		return filePath != null && filePath.equals(mPlayingPath);
	}

	/**
	 * Plays filePath, a local path or a URL; it is prepared in the background and starts once
	 * ready.
	 */
	public void startPlayer(String filePath) {
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(filePath);
			mPlayingPath = filePath;
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			LogUtil.e(TAG, "cannot play " + filePath + ": " + e);
			mPlayingPath = null;
			mMediaPlayer.reset();
		}
	}

	/**
	 * Plays the local file filePath, prepared on the calling thread.
	 */
	public void startPlayer1(String filePath) {
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(filePath);
			mPlayingPath = filePath;
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			LogUtil.e(TAG, "cannot play " + filePath + ": " + e);
			mPlayingPath = null;
			mMediaPlayer.reset();
		}
	}

	public void stopPlayer() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		mMediaPlayer.reset();
		mPlayingPath = null;
	}
}
