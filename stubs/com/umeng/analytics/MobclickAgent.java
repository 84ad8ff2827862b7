// Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics, not served): no analytics service, events are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Analytics events. No analytics service is reachable here, so each event is only written to the
 * debug log.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void openActivityDurationTrack(boolean enabled) {
        Log.d(TAG, "openActivityDurationTrack " + enabled);
    }

    public static void onProfileSignIn(String uid) {
        Log.d(TAG, "onProfileSignIn " + uid);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "onProfileSignOff");
    }

    public static void onPageStart(String name) {
        Log.d(TAG, "onPageStart " + name);
    }

    public static void onPageEnd(String name) {
        Log.d(TAG, "onPageEnd " + name);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause");
    }
}
