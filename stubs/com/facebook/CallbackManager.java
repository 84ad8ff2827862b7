// Stand-in for com.facebook.CallbackManager (Facebook SDK, not served).
package com.facebook;

import android.content.Intent;

/**
 * Passes activity results on to Facebook sign-in; true when the result was Facebook's.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
