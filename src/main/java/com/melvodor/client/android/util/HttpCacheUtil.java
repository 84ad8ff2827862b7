/*
 * Caches response strings in the app's default SharedPreferences, keyed by request URL, and reads
 * them back by the same key.
 */
package com.melvodor.client.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 接口缓存处理类
 */

public class HttpCacheUtil {

    private static final String TAG = "HttpCacheUtil";
    private SharedPreferences preferences;

    public HttpCacheUtil(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 缓存接口返回值,空值不缓存
     */
    public void saveCacheData(String requestUrl, String data) {
        // Empty data is skipped, so any earlier cached value for this URL stays in place. commit
        // writes synchronously on the calling thread.
        if (StringUtil.isNotEmpty(data)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(requestUrl, data);
            editor.commit();
            LogUtil.i(TAG, requestUrl + " 接口缓存数据");
        }
    }

    /**
     * 获取key对应的缓存数据
     */
    public String getCacheData(String requestUrl) {
        String cacheData = null;
        // An empty key gets no lookup and returns null. A key with nothing stored also returns
        // null, through the default passed to getString.
        if (StringUtil.isEmpty(requestUrl)) {
            LogUtil.i(TAG, requestUrl + " 接口缓存数据获取失败");
        } else {
            cacheData = preferences.getString(requestUrl, null);
            LogUtil.i(TAG, requestUrl + " 接口缓存数据获取成功" + cacheData);
        }
        return cacheData;
    }
}
