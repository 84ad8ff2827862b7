package com.melvodor.client.android.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log, so every log line of the app goes through one switch.
 */
public class LogUtil {

    /**
     * Set to false to silence all logging.
     */
    public static boolean isDebug = true;

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isDebug) {
            Log.w(tag, String.valueOf(msg), tr);
        }
    }
}
