/*
 * A ViewPager that takes every touch from its children and asks its parents not to intercept. It
 * reports single taps to an OnSingleTouchListener and sizes its height to its tallest child.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class HorizonalViewPager extends ViewPager {

    PointF downP = new PointF();
    PointF curP = new PointF();
    OnSingleTouchListener onSingleTouchListener;
    private GestureDetector mGestureDetector;
    /**
     * onSingleTapConfirmed fires only after the double-tap timeout has passed with no second tap.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (onSingleTouchListener != null) {
                onSingleTouchListener.onSingleTouch();
            }
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
    };

    public HorizonalViewPager(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, gestureListener);
    }

    public HorizonalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, gestureListener);
    }

    /**
     * Returning true for every event routes all touches, from the first down onward, to
     * onTouchEvent here instead of to the page views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        curP.x = event.getX();
        curP.y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downP.x = event.getX();
            downP.y = event.getY();
            // 设置父控件不要拦截触摸事件
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        // For an UP the detector consumes, ViewPager never sees the release. An UP it does not
        // consume is passed to the detector a second time and then to ViewPager. Every other event
        // goes through the detector once and then to ViewPager.
        if (event.getAction() != MotionEvent.ACTION_UP || !mGestureDetector.onTouchEvent(event)) {
            mGestureDetector.onTouchEvent(event);
            return super.onTouchEvent(event);
        }

        return true;
    }

    public void onSingleTouch() {
        if (onSingleTouchListener != null) {
            onSingleTouchListener.onSingleTouch();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 此句代码是为了通知他爹不要拦截我的operation
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured with the given width and an unspecified height, and the tallest
        // result becomes the exact height; for example, pages of 300 and 420 px give 420 px. Only
        // pages ViewPager currently holds as children are counted.
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) height = h;
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * item is a child index, not an adapter position. An index past the last child gives 0;
     * otherwise the result is the height from the child's last measure.
     */
    public int getCurrentHeight(int item) {
        int height = 0;
        if (item >= getChildCount()) {
            height = 0;
        } else {
            View childView = getChildAt(item);
            height = childView.getMeasuredHeight();
        }
        return height;
    }

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }
}
