/*
 * Lets a ListView sit inside a ScrollView by measuring it tall enough for all its rows. It adds a
 * zero-height header that grows as the user drags down from the top, plus a footer that starts
 * hidden. Releasing the header past 50dp sets mPullRefreshing, holds the header at 50dp and calls
 * onRefresh. Tapping the visible footer sets mPullLoading and calls onLoadMore. Each flag blocks a
 * repeat until the owner calls stopRefresh or stopLoadMore, and setPullLoadEnable decides whether
 * the footer shows at all.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.DensityUtil;

/**
 * A ListView for use inside a ScrollView (it takes the full height of its rows) with a pull-down
 * header that asks for a refresh and a footer that asks for the next page when tapped. The owner
 * ends each request with stopRefresh() or stopLoadMore().
 */
public class XListViewForScrollView extends ListView {

	private LinearLayout mHeader;
	private TextView mHeaderText;
	private TextView mFooterText;
	private IXListViewListener mListener;
	private boolean mPullLoading;
	private boolean mPullRefreshing;
	/**
	 * -1 means no finger is being tracked; a move that arrives with no recorded down starts
	 * tracking from itself.
	 */
	private float mLastY = -1;
	private int mRefreshHeight;

	public XListViewForScrollView(Context context) {
		super(context);
		init(context);
	}

	public XListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mRefreshHeight = DensityUtil.dip2px(context, 50);

		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderText = newText(context);
		mHeader.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The header starts at height 0, so nothing shows until a pull, and it is added as not
		// selectable.
		mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeader, null, false);

		mFooterText = newText(context);
		mFooterText.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mRefreshHeight));
		mFooterText.setText("点击加载更多");
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterText, null, false);
	}

	private TextView newText(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(getResources().getColor(R.color.text_999));
		tv.setTextSize(14);
		return tv;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two
		// bits carry the mode. Under AT_MOST the list measures every row and takes their full
		// height, leaving the scrolling to the enclosing ScrollView.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.mListener = listener;
	}

	/**
	 * Shows or hides the footer that loads the next page.
	 */
	public void setPullLoadEnable(boolean enable) {
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			mPullLoading = false;
			mFooterText.setText("点击加载更多");
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterText.setText("点击加载更多");
		}
	}

	private void startLoadMore() {
		// Taps while a page is loading, or on a footer that is not visible, do nothing.
		if (mPullLoading || mFooterText.getVisibility() != View.VISIBLE) {
			return;
		}
		mPullLoading = true;
		mFooterText.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeader.getLayoutParams();
		// Negative heights, from dragging up past closed, clamp to 0, and the label is hidden
		// whenever the header is.
		lp.height = Math.max(0, height);
		mHeaderText.setVisibility(lp.height > 0 ? View.VISIBLE : View.GONE);
		mHeader.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastY < 0) {
					mLastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// This acts only at the top of the list and not during a refresh: a downward move
				// opens the header, and once it is open, upward moves shrink it. At half speed a
				// 40-pixel drag grows it by 20, and returning true keeps the list from scrolling
				// meanwhile.
				if (!mPullRefreshing && getFirstVisiblePosition() == 0
						&& (mHeader.getLayoutParams().height > 0 || deltaY > 0)) {
					// The header follows the finger at half speed.
					setHeaderHeight(mHeader.getLayoutParams().height + (int) (deltaY / 2));
					// The label depends on whether letting go now would refresh, which is when the
					// header is taller than mRefreshHeight.
					mHeaderText.setText(mHeader.getLayoutParams().height > mRefreshHeight ? "松开刷新" : "下拉刷新");
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				if (!mPullRefreshing && mHeader.getLayoutParams().height > 0) {
					// With the 50dp threshold, a header released at 60dp starts a refresh and
					// stays 50dp tall until stopRefresh; one released at 30dp collapses to 0.
					if (mHeader.getLayoutParams().height > mRefreshHeight) {
						mPullRefreshing = true;
						setHeaderHeight(mRefreshHeight);
						mHeaderText.setText("正在刷新...");
						if (mListener != null) {
							mListener.onRefresh();
						}
					} else {
						setHeaderHeight(0);
					}
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
