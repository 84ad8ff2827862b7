package com.melvodor.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that slides its bottom view (a bar at its foot) down out of sight while the
 * content is scrolled down, and brings it back when the content is scrolled up or reaches the top
 * or the end.
 */
public class MyScrollView extends ScrollView {

	private View mBottomView;
	private boolean mBottomShown = true;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBottomView(View bottomView) {
		mBottomView = bottomView;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mBottomView == null || t == oldt) {
			return;
		}
		boolean atEnd = getChildCount() > 0 && t + getHeight() >= getChildAt(0).getMeasuredHeight();
		showBottomView(t < oldt || t <= 0 || atEnd);
	}

	private void showBottomView(boolean show) {
		if (show == mBottomShown) {
			return;
		}
		mBottomShown = show;
		mBottomView.animate().translationY(show ? 0 : mBottomView.getHeight()).setDuration(200).start();
	}
}
