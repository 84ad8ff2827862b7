// Stand-in for com.unionpay.UPPayAssistEx (UnionPay payment plugin, not served): the plugin answers as not installed.
package com.unionpay;

import android.content.Context;

/**
 * Starts the UnionPay payment plugin. The plugin is not installed here, so no payment starts and
 * nothing is paid.
 */
public class UPPayAssistEx {

    /** startPay's answer when the plugin is missing. */
    private static final int PLUGIN_NOT_INSTALLED = -1;

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        return PLUGIN_NOT_INSTALLED;
    }

    /**
     * There is no plugin package to install here; nothing happens.
     */
    public static void installUPPayPlugin(Context context) {
    }
}
