// Stand-in for com.alipay.sdk.app.PayTask (Alipay SDK, not served): answers unpaid (cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Runs an Alipay payment. No Alipay is reachable here, so every payment comes back cancelled:
 * resultStatus 6001, nothing paid.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Returns the result string in Alipay's "key={value};" form.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={Alipay is not available, payment cancelled};result={}";
    }
}
