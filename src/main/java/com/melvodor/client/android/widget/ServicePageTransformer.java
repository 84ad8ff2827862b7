/*
 * Applies one of three page effects to a ViewPager, chosen through the builder: getBuild(),
 * setViewType, then create(). transformPage resets each page to full alpha, no offset and unit
 * scale, then applies the chosen effect from the page's position (0 centered, −1 one page left, 1
 * one page right).
 */
package com.melvodor.client.android.widget;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melvodor.client.android.data.Constant;

public class ServicePageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.93f;
	private Build mBuild;

	private ServicePageTransformer(Build build) {
		this.mBuild = build;
	}

	public static Build getBuild() {
		return new ServicePageTransformer.Build();
	}

	/**
	 * The reset comes first because page views are reused across positions, so values from an
	 * earlier call would otherwise linger. Type 1 shrinks off-center pages evenly at 0.9 alpha:
	 * scale = 0.93 + 0.07 × (1 − |position|), so −0.5 gives 0.965 and ±1 gives 0.93. Type 3 hides
	 * every page; any other type keeps the reset state.
	 */
	@SuppressLint("NewApi")
	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();
		view.setAlpha(1);
		view.setTranslationX(0);
		view.setScaleX(1f);
		view.setScaleY(1f);
		switch (mBuild.mViewType) {
		case 1:
			if (position < 0) {
				view.setAlpha(0.9f);
				float ScaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
				view.setScaleX(ScaleFactor);
				view.setScaleY(ScaleFactor);
				view.setTranslationX(0);

			} else if (position == 0) {
				view.setAlpha(1f);
				view.setTranslationX(0);
				view.setScaleX(1f);
				view.setScaleY(1f);
			} else {
				view.setAlpha(0.9f);
				float ScaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
				view.setScaleX(ScaleFactor);
				view.setScaleY(ScaleFactor);
				view.setTranslationX(0);
			}
			break;
		case 2:
			if (position < 0) {
				view.setAlpha(0.9f);
				float ScaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));

				// Width is stretched by the inverse of the height factor: position −0.5 gives X ≈
				// 1.036 and Y 0.965.
				view.setScaleX(1 / ScaleFactor);
				view.setScaleY(ScaleFactor);
			} else if (position == 0) {
				view.setAlpha(1f);
				view.setTranslationX(0);
				view.setScaleX(1f);
				view.setScaleY(1f);
			}

			else if (position > 0 && position < 3) {
				System.out.println();
				view.setAlpha(0.9f);
				float ScaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));

				view.setScaleX(1 / ScaleFactor);
				view.setScaleY(ScaleFactor);
				System.out.println("--------ScaleX--------" + (1 / ScaleFactor));
				// Shifting by −pageWidth × position cancels the pager's own offset, so right-hand
				// pages stack at the center; position 1 moves back one full width.
				view.setTranslationX(pageWidth * (-position));
			} else {
				view.setAlpha(0.9f);
				float ScaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));

				// From position 3 on, X uses the factor itself rather than its inverse.
				view.setScaleX(ScaleFactor);
				view.setScaleY(ScaleFactor);
				System.out.println("--------ScaleX--------" + (1 / ScaleFactor));
				view.setTranslationX(pageWidth * (-position));
			}
			break;
		case 3:
			view.setAlpha(0);
			break;
		}
	}

	/**
	 * 先选择方法再在发射其他属性
	 */
	public static class Build {
		private int mViewType = 1;

		public int getViewType() {
			return mViewType;
		}

		public Build setViewType(@Constant.ViewType int mViewType) {
			this.mViewType = mViewType;

			return this;
		}

		public ViewPager.PageTransformer create() {
			return new ServicePageTransformer(this);
		}
	}
}
