// Stand-in for com.umeng.commonsdk.UMConfigure (Umeng common SDK, not served): no analytics service here.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Umeng set-up. No analytics service is reachable here, so nothing is started; the call is only
 * logged.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init channel " + channel + ": no analytics service");
    }
}
