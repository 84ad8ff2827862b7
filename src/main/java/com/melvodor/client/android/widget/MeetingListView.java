/*
 * A ListView that tells a tap from a horizontal drag by how far the finger moves in x from its
 * down point, compared with the system touch slop. onInterceptTouchEvent and onTouchEvent run the
 * same tracking on touchDownX and mState. On ACTION_UP each records the result in mScrolling, true
 * after a tap and false after a drag. onTouchEvent then uses that flag to decide whether
 * ListView's own handling runs.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class MeetingListView extends ListView {
	private enum State {CLICK, MOVING, NORMAL}

	/**
	 * NORMAL is only the initial value; each down sets CLICK and each move sets CLICK or MOVING.
	 */
	private State mState = State.NORMAL;
	private boolean mScrolling;
	private int startX;

	public MeetingListView(Context context){
		super(context);
	}

	public MeetingListView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public MeetingListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	private VelocityTracker velocityTracker;

	/**
	 * 最小距离：當它大于这个值，我们认为是滚动
	 */
	private int mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

	/**
	 * 按下点的x坐标
	 */
	private float touchDownX;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = (int) ev.getX();
				mState = State.CLICK;
				break;
			case MotionEvent.ACTION_UP:
				if (mState == State.CLICK) {
					System.out.println("onInterceptTouchEvent CLICK");

					//点击
					mScrolling = true;
				} else {
					//滑动
					System.out.println("onInterceptTouchEvent MOVE");
					mScrolling = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float detalX = ev.getX() - touchDownX;
				// Only x counts, measured from the down point on every move: with a slop of 24 px,
				// a finger at 30 px gives MOVING, but returning to 10 px gives CLICK again.
				if (Math.abs(detalX) > mTouchSlop) {
					mState = State.MOVING;
				} else {
					mState = State.CLICK;
				}
				break;
		}
		// Returning true for every action intercepts the whole gesture, so row views get no touch
		// events and all handling goes through onTouchEvent.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = (int) ev.getX();
				mState = State.CLICK;
				break;
			case MotionEvent.ACTION_UP:
				if (mState == State.CLICK) {
					System.out.println("onInterceptTouchEvent CLICK");

					//点击
					mScrolling = true;
				} else {
					//滑动
					System.out.println("onInterceptTouchEvent MOVE");
					mScrolling = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float detalX = ev.getX() - touchDownX;
				if (Math.abs(detalX) > mTouchSlop) {
					mState = State.MOVING;
				} else {
					mState = State.CLICK;
				}
				break;
		}
		// mScrolling is set only on ACTION_UP. Events before that are passed to ListView or
		// withheld from it according to the previous gesture's result. The down is always consumed
		// so that the gesture goes on to ACTION_UP.
		return mScrolling ? super.onTouchEvent(ev) : ev.getAction() == MotionEvent.ACTION_DOWN;
	}
}
