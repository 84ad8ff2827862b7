/*
 * ScrollView that snaps between two resting positions when the finger lifts. Scroll 0 is closed,
 * and scrolling to mButtomHeight is open. On the first measure it takes its child LinearLayout and
 * fixes the heights of that layout's two child ViewGroups: the top one to 380dp and the bottom one
 * to the screen height minus 175dp. The layout must nest exactly that way, with an ImageView as
 * the bottom group's first child, or the casts fail. That image switches between a slide arrow and
 * a slide-downward arrow to match isOpen. open, close and toggle drive the same snap from code.
 */
package com.melvodor.client.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melvodor.client.android.R;

public class AirScrollView extends ScrollView {
	private ViewGroup mTop;
	private ViewGroup mButtom;
	private LinearLayout mWapper;
	private boolean once;
	private int topBarHeight;
	/**
	 * This starting value is replaced in the constructor by 40dp converted to pixels.
	 */
	private int maxMagin = 50;
	private int mScreenHeight;
	private int mTopHeight;
	private int mButtomHeight;
	private ImageView mImage;
	private int height1;
	private boolean isOpen;

	public AirScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mScreenHeight = outMetrics.heightPixels;
		// Fixed dp sizes are converted to pixels once, using the display density.
		mTopHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 380, context.getResources().getDisplayMetrics());
		topBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 175, context.getResources().getDisplayMetrics());
		maxMagin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view wiring and forced heights run on the first measure only. Later measures reuse
		// them.
		if (!once) {
			mWapper = (LinearLayout) getChildAt(0);
			mTop = (ViewGroup) mWapper.getChildAt(0);
			mButtom = (ViewGroup) mWapper.getChildAt(1);
			mImage = (ImageView) mButtom.getChildAt(0);

			mTop.getLayoutParams().height = mTopHeight;

			mButtom.getLayoutParams().height = mScreenHeight - topBarHeight;
			// Also serves as the scroll target for the open position.
			mButtomHeight = mScreenHeight - topBarHeight;
			once = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
			case MotionEvent.ACTION_UP:
				// Thresholds differ by state. At density 2, maxMagin is 80px and mTopHeight is
				// 760px. From closed, lifting at scrollY 80 or more opens. From open, scrollY must
				// stay at 680 or more to remain open, or it closes.
				int scrollY = getScrollY();
				if (isOpen)//打开
				{
					if (scrollY >= (mTopHeight - maxMagin)) {
						this.smoothScrollTo(0, mButtomHeight);
						mImage.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_slide_downward));
						isOpen = true;
					} else {
						this.smoothScrollTo(0, 0);
						mImage.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_slide));
						isOpen = false;
					}
				} else//关闭
				{
					if (scrollY >= maxMagin) {
						this.smoothScrollTo(0, mButtomHeight);
						mImage.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_slide_downward));
						isOpen = true;
					} else {
						this.smoothScrollTo(0, 0);
						mImage.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_slide));
						isOpen = false;
					}
				}
				// ACTION_UP is consumed here and super never receives it, so ScrollView's own
				// handling of the release is replaced by the snap scroll.
				return true;
		}
		return super.onTouchEvent(ev);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Guarded by isOpen, so calling open while already open does not restart the scroll or reset
	 * the image.
	 */
	public void open() {
		if (!isOpen) {
			smoothScrollTo(0, mButtomHeight);
			mImage.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_slide_downward));
			isOpen = true;
		}
	}

	public void close() {
		if (isOpen) {
			smoothScrollTo(0, 0);
			mImage.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_slide));
			isOpen = false;
		}
	}

	/**
	 * Flips between the two snap positions using the current isOpen state.
	 */
	public void toggle() {
		if (isOpen)
			close();
		else
			open();
	}


}
