package com.melvodor.client.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll: every change of position to the ScrollViewListener, and
 * reaching the top or the bottom of its content to the ISmartScrollChangedListener. The bottom is
 * reached when the bottom view (a view at the end of the content, if one is set) is scrolled
 * fully into sight, or else when the end of the content is.
 */
public class ObservableScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener;
	private ISmartScrollChangedListener smartScrollChangedListener;
	private View bottomView;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	public void setScanScrollChangedListener(ISmartScrollChangedListener listener) {
		this.smartScrollChangedListener = listener;
	}

	public void setBottomView(View bottomView) {
		this.bottomView = bottomView;
	}

	private boolean atBottom(int y) {
		if (bottomView != null && isAncestorOf(bottomView)) {
			Rect rect = new Rect();
			bottomView.getDrawingRect(rect);
			offsetDescendantRectToMyCoords(bottomView, rect);
			return rect.bottom <= y + getHeight();
		}
		return getChildCount() > 0 && y + getHeight() >= getChildAt(0).getMeasuredHeight();
	}

	private boolean isAncestorOf(View view) {
		for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
			if (p == this) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
		if (smartScrollChangedListener != null && y != oldy) {
			if (y == 0) {
				smartScrollChangedListener.onScrolledToTop();
			} else if (atBottom(y)) {
				smartScrollChangedListener.onScrolledToBottom();
			}
		}
	}

	public interface ScrollViewListener {
		void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	public interface ISmartScrollChangedListener {
		void onScrolledToTop();

		void onScrolledToBottom();
	}
}
