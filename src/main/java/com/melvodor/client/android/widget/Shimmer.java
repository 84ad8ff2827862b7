package com.melvodor.client.android.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Sweeps a band of light across a ShimmerTextView from left to right, over and over.
 */
public class Shimmer {

	private static final long DURATION = 1500;

	private ObjectAnimator animator;

	public void start(final ShimmerTextView view) {
		if (view.getWidth() == 0) {
			// The sweep spans the view's width, so it waits for the first layout.
			view.post(new Runnable() {
				@Override
				public void run() {
					start(view);
				}
			});
			return;
		}
		cancel();
		view.setShimmering(true);
		animator = ObjectAnimator.ofFloat(view, "gradientX", 0, view.getWidth() * 2);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(DURATION);
		animator.start();
		final ObjectAnimator started = animator;
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				if (animator == started) {
					started.start();
				}
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				started.cancel();
			}
		});
	}

	private void cancel() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}
}
