// Stand-in for com.megvii.meglive_sdk.detect.color.FmpColorfulActivity (Megvii liveness SDK colour-flash screen, not served): no camera.
package com.megvii.meglive_sdk.detect.color;

import android.app.Activity;

/**
 * The colour-flash liveness screen. AnimationEndListener (in src/main/java) counts its finished
 * flash animations in aU and reports results here. There is no camera here: no preview runs and
 * no flash view is checked; a reported result becomes the screen's result code.
 */
public class FmpColorfulActivity extends Activity {
    int aU;

    /** No flash view exists to check. */
    void validViewAnimation() {
    }

    void onCAuthComplete(int result) {
        setResult(result);
    }

    /** No camera preview was started. */
    void stopCameraPreview() {
    }
}
