package com.melvodor.client.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that can draw a band of light across its text. The band's position is gradientX,
 * which Shimmer animates; while not shimmering the text is drawn plainly.
 */
public class ShimmerTextView extends TextView {

	private float gradientX;
	private boolean shimmering;
	private final Matrix gradientMatrix = new Matrix();

	public ShimmerTextView(Context context) {
		super(context);
	}

	public ShimmerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShimmerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public float getGradientX() {
		return gradientX;
	}

	public void setGradientX(float gradientX) {
		this.gradientX = gradientX;
		invalidate();
	}

	public boolean isShimmering() {
		return shimmering;
	}

	public void setShimmering(boolean shimmering) {
		this.shimmering = shimmering;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (shimmering && getWidth() > 0) {
			int color = getCurrentTextColor();
			// The band is one view wide: text colour, white in the middle, text colour again.
			LinearGradient gradient = new LinearGradient(-getWidth(), 0, 0, 0,
					new int[]{color, Color.WHITE, color}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
			gradientMatrix.setTranslate(gradientX, 0);
			gradient.setLocalMatrix(gradientMatrix);
			getPaint().setShader(gradient);
		} else {
			getPaint().setShader(null);
		}
		super.onDraw(canvas);
	}
}
