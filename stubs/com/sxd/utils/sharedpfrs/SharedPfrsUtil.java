// Stand-in for com.sxd.utils.sharedpfrs.SharedPfrsUtil (a SharedPreferences helper library): real reads and writes.
package com.sxd.utils.sharedpfrs;

import android.content.Context;

/**
 * Reads and writes string values in the named SharedPreferences file.
 */
public class SharedPfrsUtil {

    /**
     * The stored value, or "" when the key has never been written.
     */
    public static String getString(Context context, String fileName, String key) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Saves the value asynchronously (SharedPreferences.Editor.apply).
     */
    public static void applyValue(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
