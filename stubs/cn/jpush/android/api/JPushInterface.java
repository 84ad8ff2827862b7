// Stand-in for cn.jpush.android.api.JPushInterface (JPush Android client SDK, not served): no push service here.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Alias calls for the JPush client. No push service runs here, so an alias is neither set nor
 * removed anywhere; each call is only logged.
 */
public class JPushInterface {
    private static final String TAG = "JPushInterface";

    public static void setAlias(Context context, int sequence, String alias) {
        Log.i(TAG, "setAlias " + sequence + ": no push service, alias not set");
    }

    public static void deleteAlias(Context context, int sequence) {
        Log.i(TAG, "deleteAlias " + sequence + ": no push service, nothing to remove");
    }
}
