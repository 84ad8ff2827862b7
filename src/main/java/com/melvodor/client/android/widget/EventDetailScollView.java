/*
 * A scroll view that lets horizontal drags pass to its children. It intercepts a move only when
 * ScrollView itself would, and only when the finger has travelled farther vertically than
 * horizontally since the down event.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class EventDetailScollView extends ScrollView {
    float mDownX, mDownY;

    public EventDetailScollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EventDetailScollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventDetailScollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:// 1.
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:// 2.
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                /** 2.1 若要拦截 */
                if (Math.abs(dy) > Math.abs(dx)) {
                    isIntercept = true;
                    /** 2.2 若不要拦截 */
                } else {
                    isIntercept = false;
                }
                break;
            case MotionEvent.ACTION_UP:// 3.
            case MotionEvent.ACTION_CANCEL:// 3.
                mDownX = 0;
                mDownY = 0;
                break;
        }
        // For down, up and cancel, isIntercept stays true, so the result is whatever ScrollView
        // decides.
        return super.onInterceptTouchEvent(ev) && isIntercept;
    }
}
