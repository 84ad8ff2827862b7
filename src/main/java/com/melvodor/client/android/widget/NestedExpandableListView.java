package com.melvodor.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView for use inside a ScrollView: it measures all its visible group and child
 * rows and takes their full height, so the outer ScrollView does the scrolling.
 */
public class NestedExpandableListView extends ExpandableListView {

	public NestedExpandableListView(Context context) {
		super(context);
	}

	public NestedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NestedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
