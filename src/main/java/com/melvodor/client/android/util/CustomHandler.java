package com.melvodor.client.android.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its activity weakly and drops messages once the activity is
 * gone or finishing, so a pending message neither leaks the activity nor touches a dead screen.
 */
public abstract class CustomHandler extends Handler {

	private final WeakReference<Activity> mActivity;

	public CustomHandler(Activity activity) {
		mActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		Activity activity = mActivity.get();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		handleCustomMessage(msg);
	}

	protected abstract void handleCustomMessage(Message msg);
}
