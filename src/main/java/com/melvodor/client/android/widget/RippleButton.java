package com.melvodor.client.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A Button that answers a touch with a ripple: a circle of the ripple colour spreading from the
 * finger over the whole button and fading out.
 */
public class RippleButton extends Button {

	private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int rippleColor = 0x33000000;
	private float rippleX;
	private float rippleY;
	private float rippleRadius;
	private ValueAnimator animator;

	public RippleButton(Context context) {
		super(context);
	}

	public RippleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RippleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * An ARGB colour; the ripple is drawn at half its alpha and fades from there.
	 */
	public void setRippleColor(int color) {
		this.rippleColor = color;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled()) {
			startRipple(event.getX(), event.getY());
		}
		return super.onTouchEvent(event);
	}

	private void startRipple(float x, float y) {
		rippleX = x;
		rippleY = y;
		// Far enough from the touch to reach every corner.
		float maxRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(400);
		final float radius = maxRadius;
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (Float) animation.getAnimatedValue();
				rippleRadius = radius * fraction;
				int alpha = (int) ((rippleColor >>> 24) / 2 * (1f - fraction));
				ripplePaint.setColor((rippleColor & 0x00FFFFFF) | (alpha << 24));
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (animator != null && animator.isRunning()) {
			canvas.save();
			canvas.clipRect(0, 0, getWidth(), getHeight());
			canvas.drawCircle(rippleX + getScrollX(), rippleY + getScrollY(), rippleRadius, ripplePaint);
			canvas.restore();
		}
	}
}
