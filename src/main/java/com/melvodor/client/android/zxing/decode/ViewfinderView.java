/*
 * The view's only state is the square frame, placed by onSizeChanged, and the scan line's y
 * position. Each onDraw paints the mask, the corner marks and the line, then schedules the next
 * redraw. Because every draw posts another one, the line keeps moving for as long as the view is
 * drawn.
 */
package com.melvodor.client.android.zxing.decode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.melvodor.client.android.util.DensityUtil;

/**
 * Drawn over the camera preview of the QR scanner: the area outside a centred square is darkened,
 * the square has green corner marks, and a green line sweeps down through it to show that
 * scanning is going on.
 */
public final class ViewfinderView extends View {

	/**
	 * Milliseconds between frames, which gives about 50 redraws a second.
	 */
	private static final long ANIMATION_DELAY = 20L;
	/**
	 * An ARGB colour: black at alpha 0x60 of 0xFF, so the preview still shows through.
	 */
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFF22CC66;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	/**
	 * The scan line's top in pixels, between frame.top and frame.bottom minus the bar thickness.
	 */
	private int laserTop;

	public ViewfinderView(Context context) {
		super(context);
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The side is 5/8 of the shorter side, using integer division; for example, a 1080x1920
		// view gives side 675, left 202 and top 622.
		int size = Math.min(w, h) * 5 / 8;
		int left = (w - size) / 2;
		int top = (h - size) / 2;
		frame.set(left, top, left + size, top + size);
		// The line starts again at the top whenever the frame moves.
		laserTop = frame.top;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		paint.setColor(MASK_COLOR);
		// Four bands that do not overlap cover everything but the frame (top, left, right,
		// bottom), so no area is darkened twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(FRAME_COLOR);
		// Both sizes are converted from dp on every draw.
		int corner = DensityUtil.dip2px(getContext(), 20);
		int thick = DensityUtil.dip2px(getContext(), 4);
		// Each corner is two bars, one horizontal and one vertical, that overlap in a thick by
		// thick square.
		canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
		canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

		// The scan line moves down a little each frame and starts again at the top.
		laserTop += DensityUtil.dip2px(getContext(), 3);
		// The line wraps before it reaches the bottom corner bars. With 3 dp steps it crosses the
		// frame in about side/3dp frames.
		if (laserTop >= frame.bottom - thick) {
			laserTop = frame.top;
		}
		// The line is inset by the bar thickness on both sides, and its height of thick/2 + 1
		// keeps it at least 1 px tall.
		canvas.drawRect(frame.left + thick, laserTop, frame.right - thick, laserTop + thick / 2 + 1, paint);

		// Only the frame area is invalidated, and this posted call is what drives the animation
		// loop.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
