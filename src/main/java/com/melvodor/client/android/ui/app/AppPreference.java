/*
 * Wraps one private SharedPreferences file in a lazily built singleton, so any class can read and
 * write typed settings through I(). Getters read straight from the preferences. Each put logs the
 * key, and the value for non-strings. It then stages the change on the one shared Editor and
 * commits it at once, so every write is synchronous on the calling thread. Keys holds the names of
 * stored entries.
 */
package com.melvodor.client.android.ui.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.LogUtil;

/**
 * Process-wide singleton over the private "melvodor.config" preferences file. Every put shares one
 * Editor.
 */
public class AppPreference {

    private static final String TAG = "AppPreference";

    /**
     * 应用在 SharedPreference 中的名称
     */
    private static final String CONFIG = "melvodor.config";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Private, so the holder's instance is the only one. App.getInstance() must already be usable
     * when I() is first called.
     */
    private AppPreference() {
        preferences = App.getInstance().getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * The holder class, and with it the constructor, is only initialized on the first call. JVM
     * class initialization makes that single creation thread-safe.
     */
    public static AppPreference I() {
        return AppPreferenceHolder.INSTANCE;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * Returns a boxed Long, although the preferences read gives a primitive long.
     */
    public Long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        LogUtil.d(TAG, "putString key: " + key);
        // commit() writes synchronously and returns whether it succeeded; that result is discarded
        // here and in the other puts.
        editor.putString(key, value).commit();
    }

    public void putInt(String key, int value) {
        LogUtil.d(TAG, "putInt key: " + key + " value: " + String.valueOf(value));
        editor.putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        LogUtil.d(TAG, "putLong key: " + key + " value: " + String.valueOf(value));
        editor.putLong(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        LogUtil.d(TAG, "putBoolean key: " + key + " value: " + String.valueOf(value));
        editor.putBoolean(key, value).commit();
    }

    public void clear() {
        LogUtil.d(TAG, "clear");
        // clear() only marks every key in this file for removal on the shared editor; the commit
        // that follows applies it.
        editor.clear();
        editor.commit();
    }

    /**
     * A non-static inner class that holds only constants, which are still reachable as
     * AppPreference.Keys.TOKEN without an instance.
     */
    public class Keys {
        public static final String TOKEN = "token";
        public static final String OWNER_ID = "owner_id";
        public static final String APP_VERSION = "AppVersion";

        public static final String SESSION_INFO = "sessionInfo";

        public static final String LOCK_QR_INFO = "LockQrInfo";
    }

    private static class AppPreferenceHolder {
        public static final AppPreference INSTANCE = new AppPreference();
    }
}
