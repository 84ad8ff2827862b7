package com.melvodor.client.android.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A SwipeRefreshLayout that leaves sideways drags to the ViewPager inside it: once a drag moves
 * more across than down, it no longer takes the gesture for a pull to refresh.
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

	private float startX;
	private float startY;
	private boolean pagerDragging;
	private final int touchSlop;

	public VpSwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startX = ev.getX();
				startY = ev.getY();
				pagerDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (pagerDragging) {
					return false;
				}
				float dx = Math.abs(ev.getX() - startX);
				float dy = Math.abs(ev.getY() - startY);
				if (dx > touchSlop && dx > dy) {
					pagerDragging = true;
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pagerDragging = false;
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
