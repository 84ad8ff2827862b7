// Stand-in for com.chinaums.pppay.BasicActivity (ChinaUMS pay SDK, not served): the base of the SDK's pay screens.
package com.chinaums.pppay;

import android.app.Activity;

/**
 * Base of the pay screens. x is the merchant's pay settings from the pay service session; no
 * session exists here, so it stays null.
 */
public class BasicActivity extends Activity {

    protected PaySettings x;

    /**
     * The merchant's pay settings; unSuportOffline "0" means offline pay is allowed.
     */
    public static class PaySettings {
        public String unSuportOffline;
    }

    /**
     * The one button of a single-button dialog was pressed.
     */
    public interface SingleButtonDialogListener {
        void onConfirm();
    }
}
