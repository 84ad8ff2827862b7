/*
 * Reacts to the end of an animation on the activity by validating its view animation and advancing
 * the activity's shared counter aU, so the first end reports e.a(2) and the second reports e.a(1)
 * and stops preview.
 */
package com.megvii.meglive_sdk.detect.color;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.megvii.meglive_sdk.i.e;

final class AnimationEndListener extends AnimatorListenerAdapter {
    final FmpColorfulActivity activity;

    AnimationEndListener(FmpColorfulActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // Runs on every end, before aU is incremented.
        activity.validViewAnimation();
        // Counts finished animations; the first and second completions report different results
        activity.aU++;
        if (activity.aU == 1) {
            activity.onCAuthComplete(e.a(2));
        } else if (activity.aU == 2) {
            activity.onCAuthComplete(e.a(1));
            // Preview stops only after the second result is reported; any later end only
            // increments aU.
            activity.stopCameraPreview();
        }
    }
}
