package com.melvodor.client.android.widget;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Once the TextView is laid out, breaks its text by hand at the view's width, character by
 * character, so mixed Chinese, Latin and digit text fills each line instead of wrapping early at
 * a long word. Runs once, then removes itself.
 */
public class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private TextView mTextView;
	private String mText;

	public MyOnGlobalLayoutListener(TextView textView, String text) {
		this.mTextView = textView;
		this.mText = text;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		mTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		int width = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
		if (width <= 0 || TextUtils.isEmpty(mText)) {
			return;
		}
		Paint paint = mTextView.getPaint();
		StringBuilder sb = new StringBuilder();
		String[] paragraphs = mText.replaceAll("\r", "").split("\n");
		for (int p = 0; p < paragraphs.length; p++) {
			String paragraph = paragraphs[p];
			float lineWidth = 0;
			for (int i = 0; i < paragraph.length(); i++) {
				char c = paragraph.charAt(i);
				float w = paint.measureText(String.valueOf(c));
				if (lineWidth + w > width && lineWidth > 0) {
					sb.append('\n');
					lineWidth = 0;
				}
				sb.append(c);
				lineWidth += w;
			}
			if (p < paragraphs.length - 1) {
				sb.append('\n');
			}
		}
		mTextView.setText(sb.toString());
	}
}
