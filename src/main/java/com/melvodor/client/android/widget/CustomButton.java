package com.melvodor.client.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that shows its state by its opacity: dimmed while pressed and faded while disabled,
 * so a plain image background still gives feedback.
 */
public class CustomButton extends Button {

	public CustomButton(Context context) {
		super(context);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (!isEnabled()) {
			setAlpha(0.5f);
		} else if (isPressed()) {
			setAlpha(0.7f);
		} else {
			setAlpha(1f);
		}
	}
}
