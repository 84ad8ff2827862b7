// Stand-in for com.chinaums.pppay.b.NfcHceHelper (ChinaUMS pay SDK, not served): keeps the pay state; no seed is ever downloaded.
package com.chinaums.pppay.b;

import android.content.Context;

/**
 * The saved NFC pay state, kept in SharedPreferences. Offline pay seeds come from the pay
 * service, which is not reachable here, so none is ever downloaded.
 */
public class NfcHceHelper {
    private static final String PREFS = "chinaums_pay_state";
    private static final String KEY_STATE = "pay_state";

    /**
     * The last saved state, or 16 (no seed) when none was saved.
     */
    public static int getPayState(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_STATE, 16);
    }

    public static void savePayState(Context context, int state) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_STATE, state).apply();
    }

    public static boolean isSeedDownloaded(Context context) {
        return false;
    }
}
