// Stand-in for com.chinaums.pppay.IdentityVerifyActivity (ChinaUMS pay SDK, not served): verification is not available, the screen closes cancelled.
package com.chinaums.pppay;

import android.os.Bundle;

/**
 * Verifies the payer before an offline pay seed is downloaded. The verification service is not
 * reachable here, so the screen closes at once with RESULT_CANCELED.
 */
public class IdentityVerifyActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
