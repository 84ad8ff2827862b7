/*
 * Feeds every touch to a GestureDetector before the WebView handles it, so the page still scrolls
 * and follows links while a confirmed single tap is reported to the listener.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that tells a listener when it is tapped once (not scrolled, not double-tapped), so a
 * small web card can open its full page.
 */
public class CustWebView extends WebView {

	private onSingleClickListener mListener;
	private GestureDetector mDetector;

	public CustWebView(Context context) {
		super(context);
		init(context);
	}

	public CustWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// onSingleTapConfirmed fires only once the double-tap timeout passes with no second tap,
		// so a double tap or a drag never calls the listener.
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null) {
					mListener.onSingleClick();
					return true;
				}
				return false;
			}
		});
	}

	public void setOnSingleClickListener(onSingleClickListener listener) {
		this.mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is ignored, so the WebView still gets every event.
		mDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	public interface onSingleClickListener {
		void onSingleClick();
	}
}
