// Stand-in for com.tencent.mm.opensdk.utils.Log (WeChat open SDK's log helper, not served): writes to android.util.Log.
package com.tencent.mm.opensdk.utils;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
