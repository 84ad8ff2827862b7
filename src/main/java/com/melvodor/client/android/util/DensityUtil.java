/*
 * Converts between dp and pixel sizes using the display density, and reads the default display's
 * size into static fields.
 */
package com.melvodor.client.android.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class DensityUtil {
	/**
	 * 根据手机的分辨率从 dip 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		if (null != context) {
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before the int cast rounds to the nearest pixel; at density 1.5, 3dp
			// gives 4.5 + 0.5 = 5px.
			return (int) (dpValue * scale + 0.5f);
		} else {
			// With no context a density of 2 is assumed, so 10dp gives 20px.
			return (int) (dpValue * 2 + 0.5f);
		}

	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		// Needs a non-null context. At density 1.5, 45px gives 30 + 0.5, which truncates to 30dp.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);

	}

	public static float getRawSize(Context c, int unit, float size) {
		DisplayMetrics metrics = c.getResources().getDisplayMetrics();

		// The unit is one of the TypedValue COMPLEX_UNIT constants; for example, COMPLEX_UNIT_SP
		// also applies the font scale.
		return TypedValue.applyDimension(unit, size, metrics);
	}

	/**
	 * Filled only by parserInfo with a non-null context; until then both stay 0.
	 */
	public static int height;
	public static int width;

	public static int[] parserInfo(Context ctx) {

		if (ctx == null) {
			// The fallback leaves the static height and width fields unchanged.
			return new int[] { 320, 320 };

		}
		WindowManager mWm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);

		// Stores the display size in the static fields and also returns it as {width, height}.
		height = mWm.getDefaultDisplay().getHeight();
		width = mWm.getDefaultDisplay().getWidth();
		int w = mWm.getDefaultDisplay().getWidth();
		int h = mWm.getDefaultDisplay().getHeight();

		return new int[] { w, h };

	}
}
