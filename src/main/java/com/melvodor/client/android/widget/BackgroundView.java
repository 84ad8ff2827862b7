/*
 * LinearLayout that consumes every touch it receives. A GestureDetector reports only confirmed
 * single taps to an optional listener, so taps that belong to a double tap are not reported.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class BackgroundView extends LinearLayout {

    private GestureDetector mGestureDetector;

    private onSingleClickListener mListener;
    public interface onSingleClickListener
    {
        public void onSingleClick();
    }

    public void setOnSingleClickListener(onSingleClickListener l)
    {
        mListener = l;
    }
    public BackgroundView(Context context)
    {
        super(context);
        mGestureDetector = new GestureDetector(context, gestureListener);
    }
    public BackgroundView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mGestureDetector = new GestureDetector(context, gestureListener);
        // Only the XML constructor makes the view focusable and clickable. The single-argument
        // constructor leaves both unchanged.
        setFocusable(true);
        setClickable(true);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The method returns true in both branches, so this view takes every touch whatever the
        // detector reports.
        if(mGestureDetector.onTouchEvent(event))
            return true;

        return true;
    }


    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * each constructor passes it to the GestureDetector.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener
            = new GestureDetector.SimpleOnGestureListener(){

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // With no listener set, confirmed taps are still consumed and simply produce no
            // callback.
            if(mListener != null)
            {
                mListener.onSingleClick();
            }
            return true;
        }
    };
}
