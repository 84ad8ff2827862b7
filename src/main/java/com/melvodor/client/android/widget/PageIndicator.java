/*
 * Declares the contract for a ViewPager page indicator that binds to a pager, can start at a given
 * page, forwards page changes and refreshes when the page set changes.
 */
package com.melvodor.client.android.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager view, int initialPosition);

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void notifyDataSetChanged();
}
