/*
 * Custom view drawing a gauge. init sets up the three paints once. onSizeChanged fits a square arc
 * box inside the padding and builds the gradient for that box. onDraw draws the track, the filled
 * part and the rounded percent. setCurrentValues animates currentValues from wherever it is now,
 * and each frame redraws the view.
 */
package com.melvodor.client.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.melvodor.client.android.util.DensityUtil;

/**
 * A progress arc open at the bottom: a grey track of 270 degrees and, over it, a coloured arc
 * (green to yellow to red) for the current value out of 100, with the value in the middle. A new
 * value slides to its place.
 */
public class ColorArcProgressBar extends View {

	/**
	 * Canvas angles run clockwise from 3 o'clock. Starting at 135 and sweeping 270 runs from lower
	 * left over the top to lower right (405, i.e. 45), leaving the bottom 90 degrees open.
	 */
	private static final float START_ANGLE = 135;
	private static final float SWEEP_ANGLE = 270;
	private static final float MAX_VALUES = 100;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();
	/**
	 * With no positions the four colours sit at 0, 120, 240 and 360 degrees of the sweep. The
	 * second red keeps the stretch from 240 to 360 red, so the arc's far end does not blend back
	 * toward green.
	 */
	private final int[] colors = {Color.GREEN, Color.YELLOW, Color.RED, Color.RED};
	private float currentValues;
	private ValueAnimator animator;

	public ColorArcProgressBar(Context context) {
		super(context);
		init();
	}

	public ColorArcProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ColorArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Both arcs use this 8 dp stroke, and onSizeChanged insets the box by half of it.
		float stroke = DensityUtil.dip2px(getContext(), 8);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeCap(Paint.Cap.ROUND);
		trackPaint.setStrokeWidth(stroke);
		trackPaint.setColor(0xFFE0E0E0);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setStrokeWidth(stroke);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xFF333333);
		textPaint.setTextSize(DensityUtil.dip2px(getContext(), 20));
	}

	/**
	 * Sets the progress, 0 to 100; values outside are held to that range.
	 */
	public void setCurrentValues(float values) {
		// E.g. 130 becomes 100 and -5 becomes 0.
		float target = Math.max(0, Math.min(MAX_VALUES, values));
		if (animator != null) {
			// The new animation starts from the value the cancelled one had reached, so a call
			// made mid-animation does not jump.
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(currentValues, target);
		animator.setDuration(500);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				currentValues = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The stroke is centred on the arc path, so insetting by half its width keeps the whole
		// stroke inside the box.
		float half = trackPaint.getStrokeWidth() / 2;
		// Square side: the smaller of content width and height. A 300 by 200 content area gives
		// 200, and left then adds 50 to centre it horizontally.
		float size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2;
		arcRect.set(left + half, top + half, left + size - half, top + size - half);
		SweepGradient gradient = new SweepGradient(arcRect.centerX(), arcRect.centerY(), colors, null);
		// The gradient starts where the arc starts.
		Matrix matrix = new Matrix();
		// Rotating by 130 puts the gradient's red-to-green seam 5 degrees before the arc's start,
		// inside the open bottom gap.
		matrix.setRotate(START_ANGLE - 5, arcRect.centerX(), arcRect.centerY());
		gradient.setLocalMatrix(matrix);
		progressPaint.setShader(gradient);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
		// The filled sweep is proportional: a value of 50 sweeps 135 degrees, ending straight up
		// at 270.
		if (currentValues > 0) {
			canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * currentValues / MAX_VALUES, false, progressPaint);
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// drawText's y is the baseline; subtracting half of ascent plus descent centres the glyphs
		// on the arc's centre.
		canvas.drawText(Math.round(currentValues) + "%", arcRect.centerX(),
				arcRect.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
	}
}
