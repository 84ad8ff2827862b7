// Stand-in for com.chinaums.pppay.unify.UnifyPayPlugin (ChinaUMS unified pay SDK, not served): nothing is paid.
package com.chinaums.pppay.unify;

import android.content.Context;
import android.util.Log;

/**
 * Hands a payment to the pay channel's app. No pay channel app is reachable here, so the request
 * goes nowhere and the order stays unpaid.
 */
public class UnifyPayPlugin {
    private static UnifyPayPlugin instance;

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        Log.i("UnifyPayPlugin", "channel " + request.payChannel + " not available, order left unpaid");
    }
}
