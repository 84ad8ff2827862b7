/*
 * One shared instance plays voice audio through the inherited Player and animates a speaker icon
 * while sound plays. Each playerSound call toggles: the same file already playing is stopped,
 * anything else starts and restarts the icon animation. setSoundImage must supply the icon before
 * playback, since the handler draws into it without a null check.
 */
package com.melvodor.client.android.widget;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.Player;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SoundPlayer extends Player {

	private static final String TAG = "SoundPlayer";
	private static SoundPlayer instance = null;
	private MediaPlayer mMediaPlayer = null;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private ImageView image;
	private int index = 1;
	int next = 0;

	private SoundPlayer() {
		mMediaPlayer = getmMediaPlayer();
	}

	public static SoundPlayer getInstance() {
		if (null == instance) {
			instance = new SoundPlayer();
		}
		return instance;
	}

	public void setSoundImage(ImageView view) {
		image = view;
		next = 0;
	}

	public void stop() {
		stopPlayer();
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that first
	 * calls getInstance; the timer thread posts frames here instead of touching the view.
	 */
	Handler audioAnimationHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				image.setImageResource(R.drawable.chatfrom_voice_playing_f1);
				break;
			case 1:
				image.setImageResource(R.drawable.chatfrom_voice_playing_f2);
				break;
			case 2:
				image.setImageResource(R.drawable.chatfrom_voice_playing_f3);
				break;
			default:
				image.setImageResource(R.drawable.chatfrom_voice_playing_f3);
				break;
			}
		};
	};

	public void playerSound(String filePath) {
		if (null != mMediaPlayer && mMediaPlayer.isPlaying() && isPlayingThisFile(filePath)) {
			stopPlayer();
		} else {
			startPlayer(filePath);
			playAudioAnimation();
		}
	}

	public void playerSound1(String filePath) {
		if (null != mMediaPlayer && mMediaPlayer.isPlaying() && isPlayingThisFile(filePath)) {
			stopPlayer();
		} else {
			startPlayer1(filePath);
			playAudioAnimation();
		}
	}

	/**
	 * Plays from position next; each completion advances next and starts the following file until
	 * the list runs out. setSoundImage rewinds next to 0.
	 */
	public void playerSound(final ArrayList<String> fileList) {
		if (null != mMediaPlayer && mMediaPlayer.isPlaying() && isPlayingThisFile(fileList.get(next))) {
			stopPlayer();
		} else {
			startPlayer(fileList.get(next));
			setOnCompletelistener(new OnCompletelistener() {
				@Override
				public void onComplete() {
					next++;
					if (fileList.size() > next) {
						startPlayer(fileList.get(next));
						playAudioAnimation();
					}
				}
			});
			playAudioAnimation();
		}
	}

	private void playAudioAnimation() {
		stopTimer();
		mTimer = new Timer();
		final Timer timer = mTimer;
		if (audioAnimationHandler != null) {
			Message msg = new Message();
			msg.what = 3;
			// Called directly rather than posted, so the idle frame (what 3 falls to the default
			// image) shows at once.
			audioAnimationHandler.handleMessage(msg);
		}

		mTimerTask = new TimerTask() {
			public boolean hasPlayed = false;

			@Override
			public void run() {
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						hasPlayed = true;
						// Frames cycle 2, 0, 1, 2… from the starting index 1, one every 500 ms.
						index = (index + 1) % 3;
						Message msg = new Message();
						msg.what = index;
						audioAnimationHandler.sendMessage(msg);
					} else {// 未播放
						Message msg = new Message();
						msg.what = 3;
						audioAnimationHandler.sendMessage(msg);
						// Until playback has started the task keeps polling; once it has played
						// and stopped, the idle frame shows and the task and timer end.
						if (hasPlayed) {// 已播放过，则更新状态为未播放，结束计时器
							cancel();
							timer.cancel();
						}
					}
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, 500);
	}

	private void stopTimer() {
		if (null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}

		if (null != mTimerTask) {
			mTimerTask.cancel();
			mTimerTask = null;

		}
	}

}
