/*
 * Draws a QR scanner frame with a moving scan line: a square frame image sized from the app's
 * stored scanner width, plus a narrower line image that an endlessly repeating translation sweeps
 * from the top of the frame toward its bottom.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;

public class ScannerView extends RelativeLayout {
	public ScannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int width = App.getInstance().appData.getQrScanerWidth();

		ImageView qrImageView = new ImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
		qrImageView.setLayoutParams(params);
		qrImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		qrImageView.setImageResource(R.drawable.scanner_bg);
		addView(qrImageView);

		ImageView mQrLineView = new ImageView(context);
		// The line is 20 px narrower than the frame and centered horizontally, so it stays inside
		// the frame's edges.
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(width - 20, LayoutParams.WRAP_CONTENT);
		lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mQrLineView.setLayoutParams(lineParams);
		mQrLineView.setScaleType(ImageView.ScaleType.FIT_XY);
		mQrLineView.setImageResource(R.drawable.scanner_line);
		addView(mQrLineView);

		// The sweep stops 10 dp short of the frame's bottom; e.g. width 600 px at density 3 gives
		// 600 − 30 = 570 px of travel in 3 seconds.
		int scanLineTop = width - AppUtil.dip2px(context, 10F);

		TranslateAnimation mAnimation = new TranslateAnimation(0, 0, 0, scanLineTop);
		mAnimation.setDuration(3000);
		mAnimation.setRepeatMode(-1);
		mAnimation.setRepeatCount(Animation.INFINITE);

		mQrLineView.startAnimation(mAnimation);

	}
}
