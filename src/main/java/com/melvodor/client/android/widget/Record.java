/*
 * Records microphone audio as AMR-NB at 8 kHz into a temp file in the given directory and reports
 * its duration and file to a listener. The intended order is constructor, initRecorder,
 * startRecorder, then stopRecorder, with destory releasing everything. While recording, a Timer
 * counts whole seconds and a MicrophoneThread samples amplitude while running is true. Both post
 * messages to MHandler, which runs on the constructing thread's looper and stops recording at 900
 * seconds.
 */
package com.melvodor.client.android.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.melvodor.client.android.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class Record {

	MediaRecorder recorder;
	ImageView picSound;
	int second;

	/**
	 * The microphone thread loops while this is true; it is cleared when recording stops or the
	 * object is destroyed.
	 */
	private volatile boolean running=true;

	Activity act;
	Timer timer;
	File SDPathDir;
	String recordFileName;

	private MicrophoneThread microphone;

	@SuppressLint("HandlerLeak")
	class MHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 selects the kind of message: 1 is an amplitude tick from the microphone thread,
			// 2 is an elapsed-seconds tick from the timer.
			switch (msg.arg1) {
			case 1:
				Integer angle = msg.arg2;
				break;
			case 2:
				Integer second = msg.arg2;
				// 录音最长 900 秒，超时自动停止
				if (second >= 900) {

					// Clearing the flag ends the microphone loop, and passing true lets
					// stopRecorder notify the listener.
					running =false;
					stopRecorder(true);
				}
				break;
			default:
				break;
			}
		}
	}

	private MHandler mHandler;

	/**
	 * 
	 * @param aty 当前activity
	 * @param recordFileName 录制的音频文件名
	 * @param saveDir 音频文件保存路径目录
	 */
	public Record(Activity aty, String recordFileName, File saveDir) {
		act = aty;
		SDPathDir = saveDir;
		this.recordFileName = recordFileName;
		second = 0;
		mHandler = new MHandler();
	}

	public void initRecorder() {
		File tempFile = null;
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setAudioSamplingRate(8000);
		try {
			//录制前，删除已存在的音频文件
			File[] files = SDPathDir.listFiles();
			// The directory must exist and be listable, because the listFiles result is iterated
			// directly.
			for (File file : files) {
				if(file.getName().startsWith(recordFileName)){
					file.delete();
				}
			}
			
			// createTempFile inserts generated characters between the prefix and ".amr", so the
			// file name only starts with recordFileName. That is why deletion and the later lookup
			// both match by prefix. The prefix must be at least three characters long.
			tempFile = File.createTempFile(recordFileName,".amr", SDPathDir);
		} catch (IOException e1) {
			e1.printStackTrace();
			// On failure the recorder is left without an output file.
			return;
		}
		recorder.setOutputFile(tempFile.getAbsolutePath());
	}

	public void startRecorder() {
		try {

			String sdCardState = Environment.getExternalStorageState();
			// Without mounted external storage the method shows a toast and returns before the
			// timer or thread start.
			if (!sdCardState.equals(Environment.MEDIA_MOUNTED)) {
				ToastUtil.show(act, "sd卡不存在");
				return;
			}

			recorder.prepare();
			recorder.start();

			TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {
					second += 1;

					Message message = new Message();
					message.arg1 = 2;
					message.arg2 = second;
					mHandler.sendMessage(message);

				}
			};

			timer = new Timer();
			// The first tick comes after one second and then once a second, so after three ticks
			// second is 3.
			timer.schedule(timerTask, 1000, 1000);

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// This runs after the try block, so it also runs when prepare or start threw. The reset
		// happens before the first tick is due.
		second = 0;
		running = true;
		microphone = new MicrophoneThread();
		microphone.start();
	}

	public void stopRecorder(boolean isSendMessage) {
		if (recorder != null) {
			running = false;
			try {
				// stop throws a RuntimeException when nothing usable was recorded. Catching it
				// lets release still run.
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
			if (timer != null) {
				timer.cancel();
			}

			if (mOnCompleteListener != null && isSendMessage ) {
				// The listener is called only when isSendMessage is true and at least one second
				// has elapsed. It receives the first file in the directory whose name starts with
				// the prefix.
				if(second > 0){
					File[] files = SDPathDir.listFiles();
					for (File file : files) {
						if(file.getName().startsWith(recordFileName)){
							mOnCompleteListener.onRecordComplete(second,file);
							return;
						}
					}
					throw new IllegalArgumentException("没有找到录制的音频文件:"+SDPathDir.getAbsolutePath()+File.separator+recordFileName);
				}
			}
		}
	}

	public void destory() {
		running = false;
		act = null;
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		SDPathDir = null;
		mHandler = null;
		microphone = null;
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		mOnCompleteListener = null;
	}

	class MicrophoneThread extends Thread {
		final float minAngle = (float) (114.23974 / 100);
		float angle;
		int value = 0;

		public void run() {
			while (running ) {
				// The field is copied to a local on each pass so that a concurrent null from
				// stopRecorder is not dereferenced mid-iteration.
				MediaRecorder r = recorder;
				if (r != null) {
					try {
						// getMaxAmplitude returns the peak since the previous call, up to 32767,
						// scaled to about 0–114.24. For example, 16384 gives about 57.12. Once the
						// recorder is released the call throws and the loop ends.
						angle = 114.23974F * r.getMaxAmplitude() / 32768.0F;
					} catch (IllegalStateException e) {
						break;
					}
					// value cycles 1, 2, 3, 4, 1 and is posted as arg2 with arg1 = 1.
					value += 1;
					if (value > 4) {
						value = 1;
					}
					Message message = new Message();
					message.arg1 = 1;
					message.arg2 = value;
					mHandler.sendMessage(message);

				}
			}
		}
	};

	public interface OnCompleteListener{
		public void onRecordComplete(int time,File file);
	}
	
	private OnCompleteListener mOnCompleteListener;
	
	/**
	 * 录制完毕
	 * @param listener
	 */
	public void setOnCompleteListener(OnCompleteListener listener){
		mOnCompleteListener = listener;
	}
	
}
