package com.melvodor.client.android.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shows the neighbouring pages a little smaller and fainter than the page in the middle, growing
 * as they slide to the centre.
 */
public class MyPageTransform implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.9f;
	private static final float MIN_ALPHA = 0.6f;

	@Override
	public void transformPage(View page, float position) {
		float distance = Math.min(1f, Math.abs(position));
		float scale = 1f - (1f - MIN_SCALE) * distance;
		page.setScaleX(scale);
		page.setScaleY(scale);
		page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
	}
}
