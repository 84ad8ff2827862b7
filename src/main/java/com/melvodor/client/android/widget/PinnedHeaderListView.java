package com.melvodor.client.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvodor.client.android.adapter.PinnedAdapter;

/**
 * A ListView that keeps the title of the section at its top pinned over the rows. The owner calls
 * configureHeaderView with the data position at the top as the list scrolls; the PinnedAdapter
 * says whether the header is shown, shown as is, or pushed up by the next section, and fills it.
 * With an ad banner as the first row the header starts hidden, and setPinnedHeaderHint hides it
 * while the banner is at the top.
 */
public class PinnedHeaderListView extends ListView {

	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private PinnedAdapter mAdapter;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param hasAdView whether the first row is an ad banner rather than a section
	 */
	public void setPinnedHeaderView(View view, boolean hasAdView) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
			// With no banner the first section's title shows from the start.
			if (!hasAdView && mAdapter != null && mAdapter.getCount() > 0) {
				configureHeaderView(0);
			}
		}
		requestLayout();
	}

	/**
	 * With an ad banner as the first row, the banner is at the top now, so the header is hidden.
	 */
	public void setAdViewHint(boolean hasAdView) {
		if (hasAdView) {
			setPinnedHeaderHint();
		}
	}

	/**
	 * Hides the pinned header.
	 */
	public void setPinnedHeaderHint() {
		if (mHeaderViewVisible) {
			mHeaderViewVisible = false;
			invalidate();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof PinnedAdapter ? (PinnedAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
		}
	}

	/**
	 * Places and fills the header for the section of the data row at position.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
			case PinnedAdapter.PINNED_HEADER_GONE:
				mHeaderViewVisible = false;
				break;
			case PinnedAdapter.PINNED_HEADER_VISIBLE:
				mAdapter.configurePinnedHeader(mHeaderView, position);
				if (mHeaderView.getTop() != 0) {
					mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
				}
				mHeaderViewVisible = true;
				break;
			case PinnedAdapter.PINNED_HEADER_PUSHED_UP:
				// The top row starts a new section: the header moves up with the bottom of the
				// row above it.
				View firstView = getChildAt(0);
				int bottom = firstView == null ? mHeaderViewHeight : firstView.getBottom();
				int y = bottom < mHeaderViewHeight ? bottom - mHeaderViewHeight : 0;
				mAdapter.configurePinnedHeader(mHeaderView, y < 0 && position > 0 ? position - 1 : position);
				if (mHeaderView.getTop() != y) {
					mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
				}
				mHeaderViewVisible = true;
				break;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible && mHeaderView != null) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
