/*
 * onDraw takes the lines already broken by the TextView's Layout and draws them itself instead of
 * calling super, spacing out the characters of each full line. Until a Layout exists, the normal
 * drawing is used.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose lines are justified: every line but the last of a paragraph is spread so it
 * ends at the right edge.
 */
public class JustifyTextView extends TextView {

	public JustifyTextView(Context context) {
		super(context);
	}

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JustifyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout == null) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		String text = getText().toString();
		int viewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		float left = getPaddingLeft();
		float top = getPaddingTop();
		for (int i = 0; i < layout.getLineCount(); i++) {
			int start = layout.getLineStart(i);
			int end = layout.getLineEnd(i);
			String line = text.substring(start, end);
			float baseline = top + layout.getLineBaseline(i);
			// The last line, or a line ending in a newline, closes a paragraph and is drawn
			// left-aligned as it is.
			boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
			line = line.replace("\n", "");
			if (lastOfParagraph || line.length() < 2) {
				canvas.drawText(line, left, baseline, paint);
				continue;
			}
			// Spreads the leftover width over the spaces between characters. For a 300 px box and
			// a 10-character line measuring 255 px, each of the 9 gaps gets 5 px.
			float gap = (viewWidth - paint.measureText(line)) / (line.length() - 1);
			float x = left;
			for (int c = 0; c < line.length(); c++) {
				String ch = String.valueOf(line.charAt(c));
				canvas.drawText(ch, x, baseline, paint);
				x += paint.measureText(ch) + gap;
			}
		}
	}
}
