package com.melvodor.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The text of a feed post: a TextView whose @-names and links are clickable spans, while taps on
 * the rest of the text still reach the post.
 */
public class MyTextView extends TextViewFixTouchConsume {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
