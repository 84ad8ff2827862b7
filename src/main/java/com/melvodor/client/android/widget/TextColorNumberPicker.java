/*
 * Restyles the number text of a NumberPicker. Every child added through any of the three addView
 * overloads is passed to updateView, which gives EditText children the text_333 colour resource
 * and a 16sp size. Other children are left as they are.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.melvodor.client.android.R;

/**
 * A NumberPicker whose value text is drawn in the app's dark text colour at 16sp, whatever the
 * theme's default.
 */
public class TextColorNumberPicker extends NumberPicker {

	public TextColorNumberPicker(Context context) {
		super(context);
	}

	public TextColorNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextColorNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * All three overloads are overridden so that an EditText is restyled whichever one adds it.
	 */
	@Override
	public void addView(View child) {
		super.addView(child);
		updateView(child);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		updateView(child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		updateView(child);
	}

	private void updateView(View view) {
		if (view instanceof EditText) {
			((EditText) view).setTextColor(getResources().getColor(R.color.text_333));
			((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
	}
}
