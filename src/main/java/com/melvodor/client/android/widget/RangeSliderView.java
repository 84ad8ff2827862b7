/*
 * Draws a line between three evenly spaced dots and a larger coloured circle on the chosen stop,
 * centred in the padded height. While dragging, the circle follows the finger, clamped to the
 * line. On release it snaps to the stop nearest the lift point, and the listener is called only
 * when the stop changes.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.DensityUtil;

/**
 * A slider with three stops on a line; the chosen stop is drawn as a large filled circle. While
 * enabled, a tap or a drag moves it to the nearest stop, and a change of stop is reported to the
 * OnSlideListener.
 */
public class RangeSliderView extends View {

	/**
	 * stopX divides by RANGE_COUNT - 1, so this must stay at least 2.
	 */
	private static final int RANGE_COUNT = 3;

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint stopPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Starts at the first stop, and every path that sets it keeps it between 0 and RANGE_COUNT -
	 * 1.
	 */
	private int currentIndex;
	/**
	 * x of the chosen circle while dragged, -1 otherwise.
	 */
	private float dragX = -1;
	private boolean is_Enable = true;
	private OnSlideListener listener;
	private float stopRadius;
	private float selectedRadius;

	public RangeSliderView(Context context) {
		super(context);
		init();
	}

	public RangeSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RangeSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		stopRadius = DensityUtil.dip2px(getContext(), 5);
		selectedRadius = DensityUtil.dip2px(getContext(), 10);
		linePaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 2));
		linePaint.setColor(getResources().getColor(R.color.text_ddd));
		stopPaint.setColor(getResources().getColor(R.color.text_ddd));
		selectedPaint.setColor(getResources().getColor(R.color.main_btn_nor));
	}

	/**
	 * Shows the given stop without telling the listener.
	 */
	public void setInitialIndex(int index) {
		// Out-of-range values are clamped: 5 becomes 2 and -1 becomes 0.
		currentIndex = Math.max(0, Math.min(RANGE_COUNT - 1, index));
		invalidate();
	}

	public void setOnSlideListener(OnSlideListener listener) {
		this.listener = listener;
	}

	/**
	 * False keeps the stop where it is whatever the touches.
	 */
	public void setIs_Enable(boolean is_Enable) {
		this.is_Enable = is_Enable;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height fits the chosen circle's diameter plus the padding. The width is whatever the
		// parent's spec allows.
		int height = (int) (selectedRadius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	private float stopX(int index) {
		// The ends are inset by the chosen circle's radius so the circle is not cut off. With
		// width 300, no padding and a radius of 30, the stops fall at 30, 150 and 270.
		float left = getPaddingLeft() + selectedRadius;
		float right = getWidth() - getPaddingRight() - selectedRadius;
		return left + (right - left) * index / (RANGE_COUNT - 1);
	}

	private int nearestIndex(float x) {
		int nearest = 0;
		for (int i = 1; i < RANGE_COUNT; i++) {
			// The comparison is strict, so a point exactly midway between two stops goes to the
			// lower index.
			if (Math.abs(stopX(i) - x) < Math.abs(stopX(nearest) - x)) {
				nearest = i;
			}
		}
		return nearest;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		canvas.drawLine(stopX(0), cy, stopX(RANGE_COUNT - 1), cy, linePaint);
		for (int i = 0; i < RANGE_COUNT; i++) {
			canvas.drawCircle(stopX(i), cy, stopRadius, stopPaint);
		}
		float x = dragX >= 0 ? dragX : stopX(currentIndex);
		canvas.drawCircle(x, cy, selectedRadius, selectedPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!is_Enable) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Keeps a scrolling parent from taking over the gesture once the finger is down.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				dragX = Math.max(stopX(0), Math.min(stopX(RANGE_COUNT - 1), event.getX()));
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				dragX = -1;
				// Uses the lift point rather than dragX, so a tap without any move still picks a
				// stop.
				int index = nearestIndex(event.getX());
				if (index != currentIndex) {
					currentIndex = index;
					if (listener != null) {
						listener.onSlide(index);
					}
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture puts the circle back on its current stop without telling the
				// listener.
				dragX = -1;
				invalidate();
				return true;
		}
		return super.onTouchEvent(event);
	}

	public interface OnSlideListener {
		void onSlide(int index);
	}
}
