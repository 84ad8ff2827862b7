/*
 * Shows and hides a page's loading and refresh overlays around its requests. setRequestInit shows
 * the loading view. Success or failure hides it and stops the frame animation, and failure also
 * shows a refresh view whose tap calls the listener. The spinner image appears only after an 800
 * ms delay.
 */
package com.melvodor.client.android.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.animutils.AnimationsContainer;

/**
 * The loading and refresh overlays (include_loading) that BaseAct and AppCompatBaseAct show
 * around a screen's requests.
 */
class RequestOverlay {
	private final Activity activity;

	RequestOverlay(Activity activity) {
		this.activity = activity;
	}

	private void setLoading(int flag) {
		View v = activity.findViewById(R.id.progressing);
		if (v != null) {
			// The empty listener makes the overlay take taps, so views under it cannot be pressed
			// while it shows.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
			loading_image = (ImageView) v.findViewById(R.id.loading_image);
			// The animation is built once, on the first image found, and is reused for later
			// requests.
			if (animation == null) {
				animation = AnimationsContainer.getInstance(
						R.array.loading_anim, 60)
						.createProgressDialogAnim(loading_image);
			}
			// The image is hidden and any pending message dropped first, so a request that ends
			// within 800 ms never shows the spinner, and a new init restarts the wait.
			loading_image.setVisibility(View.INVISIBLE);
			mhandler.removeMessages(1);
			if (flag == View.VISIBLE) {
				mhandler.sendEmptyMessageDelayed(1, 800);
			}
			v.setVisibility(flag);
		}
	}

	private void setRefresh(int flag) {
		View view = activity.findViewById(R.id.refresh);
		if (view != null) {
			view.setVisibility(flag);
		}
	}

	void setRequestInit() {
		setLoading(View.VISIBLE);
		setRefresh(View.GONE);
	}

	void setRequestSuccess() {
		setLoading(View.GONE);
		setRefresh(View.GONE);
		if (animation != null) {
			animation.stop();
		}
	}

	void setRequestFailure(final BaseAct.RefreshListener l) {
		setLoading(View.GONE);
		setRefresh(View.VISIBLE);
		if (animation != null) {
			animation.stop();
		}
		View view = activity.findViewById(R.id.refresh);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (l != null) {
						l.onRefresh();
					}
				}
			});
		}
	}

	private final Handler mhandler = new Handler() {
		// Runs 800 ms after a VISIBLE setLoading, unless a later setLoading removed the message.
		public void handleMessage(Message msg) {
			if (animation != null) {
				loading_image.setVisibility(View.VISIBLE);
				animation.start();
			}
		};
	};

	private ImageView loading_image;
	private AnimationsContainer.FramesSequenceAnimation animation;
}
