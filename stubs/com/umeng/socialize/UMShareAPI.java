// Stand-in for com.umeng.socialize.UMShareAPI (Umeng share SDK, not served).
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Receives results of share screens. No share screen is ever started here, so there is nothing
 * to pass on.
 */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
