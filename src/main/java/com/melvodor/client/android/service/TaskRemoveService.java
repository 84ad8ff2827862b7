/*
 * Started, unbound service whose only work is reacting to the app's task being removed:
 * onTaskRemoved logs it and stops this service. onStartCommand returns START_NOT_STICKY, so the
 * system does not recreate the service after killing it.
 */
package com.melvodor.client.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.melvodor.client.android.util.LogUtil;

public class TaskRemoveService extends Service {
    private static final String TAG = "TaskRemoveService";
    public TaskRemoveService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "onStartCommand");

        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogUtil.w(TAG,"app killed by user");
        try {
            stopService(new Intent(this, this.getClass()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onTaskRemoved exists only from API 14, so the super call is guarded by that version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            super.onTaskRemoved(rootIntent);
        }
    }
}
