/*
 * Wraps the analytics SDK: setup initialises it for phones and turns off automatic activity
 * duration tracking, so screens are reported by hand through onEnterView and onLeaveView, which
 * should be paired with the same name. onLogin and onLogout tie later events to a user id, and
 * every call also writes a debug log.
 */
package com.melvodor.client.android.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UMengAnalytics {
    private static final String TAG = "UMengAnalytics";

    public static void setup(Context context) {
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "heiFeiDev", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.openActivityDurationTrack(false);
    }

    public static void onLogin(String uid) {
        MobclickAgent.onProfileSignIn(uid);

        LogUtil.d(TAG, "onLogin uid: " + uid);
    }

    public static void onLogout() {
        MobclickAgent.onProfileSignOff();

        LogUtil.d(TAG, "onLogout");
    }

    public static void onEnterView(Context context, String name) {
        MobclickAgent.onPageStart(name);
        MobclickAgent.onResume(context);
        LogUtil.d(TAG, "onEnterView name: " + name);
    }

    public static void onLeaveView(Context context, String name) {
        MobclickAgent.onPageEnd(name);
        MobclickAgent.onPause(context);
        LogUtil.d(TAG, "onLeaveView name: " + name);
    }
}
