// Stand-in for com.tencent.android.tpush.XGPushManager (Tencent XG push SDK, not served): no push service here.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

/**
 * XG push registration and notification taps. No push service is reachable here: registering
 * fails, unregistering succeeds because nothing was ever registered, and no screen is ever opened
 * from a push notification.
 */
public class XGPushManager {

    /** The errCode passed to onFail when the push service cannot be reached. */
    private static final int ERROR_NO_SERVICE = -1;

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        callback.onFail(null, ERROR_NO_SERVICE, "push service not available");
    }

    public static void unregisterPush(Context context, XGIOperateCallback callback) {
        callback.onSuccess(null, 0);
    }

    /**
     * The notification the activity was opened from, or null; no notifications arrive here.
     */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    public static void onActivityStoped(Activity activity) {
    }
}
