/*
 * Draws a label into a bitmap: a rounded bar in the given color with centered white caption text,
 * a small diamond pointer at the bar's lower edge, and below it a translucent teal circle with a
 * solid teal circle inside. imageOfLabel creates an ARGB_8888 bitmap of the requested size and
 * passes its bounds to drawLabel as the frame. resizingBehaviorApply is a separate helper that
 * fits one rectangle into another. Every drawing step reuses static Paint, Path and RectF objects
 * from CacheForLabel, so drawLabel must not run on two threads at once.
 */
package com.melvodor.client.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class StyleKitLabel {
	//// Variables

	private static class CacheForLabel {
		/**
		 * These objects are shared across calls; drawLabel resets or sets each one before using
		 * it, so no state carries over from the previous label.
		 */
		private static Paint paint = new Paint();
		private static RectF rectangleRect = new RectF();
		private static Path rectanglePath = new Path();
		private static RectF textRect = new RectF();
		private static TextPaint textTextPaint = new TextPaint();
		private static PaintCodeStaticLayout textStaticLayout = new PaintCodeStaticLayout();
		private static RectF group = new RectF();
		private static RectF ovalRect = new RectF();
		private static Path ovalPath = new Path();
		private static RectF oval2Rect = new RectF();
		private static Path oval2Path = new Path();
		private static RectF polygonRect = new RectF();
		private static Path polygonPath = new Path();
	}

	//// Drawing Methods

	private static void drawLabel(Canvas canvas, Context context, RectF frame, int labelColor, String caption) {
		//// General Variables
		Paint paint = CacheForLabel.paint;
		//// Color Declarations
		int labelFillColor = Color.argb(255, 31, 182, 181);
		// The outer circle uses this derived color with 77 passed as alpha, while the inner circle
		// uses the opaque teal.
		int labelFillColor2 = PaintCodeColor.colorByChangingAlpha(labelFillColor, 77);

		//// Rectangle Drawing
		RectF rectangleRect = CacheForLabel.rectangleRect;
		// The bar spans the full frame width and the top 60 pixels of the frame.
		rectangleRect.set(frame.left - 0, frame.top, frame.right, frame.top + 60);
		Path rectanglePath = CacheForLabel.rectanglePath;
		rectanglePath.reset();
		rectanglePath.addRoundRect(rectangleRect, 33, 33, Path.Direction.CW);
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(labelColor);
		canvas.drawPath(rectanglePath, paint);

		//// Text Drawing
		RectF textRect = CacheForLabel.textRect;
		// The text box is inset 14 pixels on the left and 15 on the right, and runs from y 9 to y
		// 49, so it is 40 pixels high inside the 60-pixel bar.
		textRect.set(frame.left + 14, frame.top + 9, frame.right - 15, frame.top + 49);
		TextPaint textTextPaint = CacheForLabel.textTextPaint;
		textTextPaint.reset();
		textTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textTextPaint.setColor(Color.WHITE);
		textTextPaint.setTypeface(Typeface.create((String) null, Typeface.NORMAL));
		textTextPaint.setTextSize(28);
		// The layout width equals the text box width, so long captions wrap inside the box and
		// each line is centered.
		StaticLayout textStaticLayout = CacheForLabel.textStaticLayout.get(
				(int) textRect.width(), Layout.Alignment.ALIGN_CENTER, caption, textTextPaint);
		canvas.save();
		canvas.clipRect(textRect);
		// Centers the layout vertically in the 40-pixel box: a layout 32 pixels high starts 4
		// pixels below the box top. The clip set just before cuts off lines that overflow the box.
		canvas.translate(textRect.left , textRect.top + (textRect.height() - textStaticLayout.getHeight()) / 2);
		textStaticLayout.draw(canvas);
		canvas.restore();

		//// Group
		//// Oval Drawing
		RectF group = CacheForLabel.group;
		// The group is a 50-by-50 square, centered horizontally, from y 82 to y 132. For a frame
		// 200 wide, left = floor(75 + 0.5) = 75 and right = 125, so the image must be at least 132
		// pixels high to show it.
		group.set(frame.left + (float) Math.floor((frame.width() - 50) * 0.5f + 0.5f), frame.top + 82, frame.left + (float) Math.floor((frame.width() - 50) * 0.5f + 0.5f) + 50, frame.top + 132);
		RectF ovalRect = CacheForLabel.ovalRect;
		ovalRect.set(group.left, group.top, group.left + (float) Math.floor(group.width() + 0.5f), group.top + (float) Math.floor(group.height() + 0.5f));
		Path ovalPath = CacheForLabel.ovalPath;
		ovalPath.reset();
		ovalPath.addOval(ovalRect, Path.Direction.CW);
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(labelFillColor2);
		canvas.drawPath(ovalPath, paint);

		//// Oval 2 Drawing
		RectF oval2Rect = CacheForLabel.oval2Rect;
		// For the 50-by-50 group this gives left floor(12 + 0.5) = 12, right 37, top floor(13 +
		// 0.5) = 13 and bottom 38, a 25-by-25 circle centered inside the outer one.
		oval2Rect.set(
				group.left + (float) Math.floor(group.width() * 0.24f + 0.5f) ,
				group.top + (float) Math.floor(group.height() * 0.26f + 0.5f),
				group.left + (float) Math.floor(group.width() * 0.74f + 0.5f) ,
				group.top + (float) Math.floor(group.height() * 0.76f + 0.5f));
		Path oval2Path = CacheForLabel.oval2Path;
		oval2Path.reset();
		oval2Path.addOval(oval2Rect, Path.Direction.CW);
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(labelFillColor);
		canvas.drawPath(oval2Path, paint);

		//// Polygon Drawing
		{
			canvas.save();
			// Moves the origin to the horizontal center at y 58, two pixels above the bar's
			// bottom, so the diamond overlaps the bar's lower edge.
			canvas.translate(frame.left + frame.width() * 0.5f, frame.top + 58);
			RectF polygonRect = CacheForLabel.polygonRect;
			polygonRect.set(-10, -10, 10, 10);
			Path polygonPath = CacheForLabel.polygonPath;
			polygonPath.reset();
			// With the frame at the origin, as imageOfLabel passes it, the points are (0,-10),
			// (0.078w,0), (0,10) and (-0.078w,0) around the translated origin; for a width of 256
			// this is a diamond about 40 wide and 20 tall.
			polygonPath.moveTo(frame.left , frame.top + -10);
			polygonPath.lineTo(frame.left + frame.width() * 0.07812f, frame.top);
			polygonPath.lineTo(frame.left , frame.top + 10 );
			polygonPath.lineTo(frame.left + frame.width() * -0.07812f,frame.top);
			polygonPath.lineTo(frame.left ,frame.top + -10);
			polygonPath.close();
			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(labelColor);
			canvas.drawPath(polygonPath, paint);
			canvas.restore();
		}
	}



	//// Generated Images

	public static Bitmap imageOfLabel(Context context, PointF imageSize, int backgroundColor, String title) {
		// The casts truncate fractional sizes (200.7 becomes 200), while the frame passed below
		// keeps the unrounded size.
		Bitmap imageOfLabel = Bitmap.createBitmap(
				(int) imageSize.x, (int) imageSize.y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(imageOfLabel);
		drawLabel(canvas, context, new RectF(0, 0, imageSize.x, imageSize.y), backgroundColor, title);

		return imageOfLabel;
	}


	//// Resizing Behavior

	public enum ResizingBehavior {
		AspectFit, //!< The content is proportionally resized to fit into the target rectangle.
		AspectFill, //!< The content is proportionally resized to completely fill the target rectangle.
		Stretch, //!< The content is stretched to match the entire target rectangle.
		Center, //!< The content is centered in the target rectangle, but it is NOT resized.
	}

	/**
	 * Writes into result the rectangle that rect becomes when placed into target according to
	 * behavior. If target is null, or equals rect, result is set to rect unchanged;
	 * rect.equals(null) is false, so the null check still applies.
	 */
	public static void resizingBehaviorApply(ResizingBehavior behavior, RectF rect, RectF target, RectF result) {
		if (rect.equals(target) || target == null) {
			result.set(rect);
			return;
		}

		if (behavior == ResizingBehavior.Stretch) {
			result.set(target);
			return;
		}

		// A zero-width or zero-height rect makes these ratios infinite or NaN.
		float xRatio = Math.abs(target.width() / rect.width());
		float yRatio = Math.abs(target.height() / rect.height());
		float scale = 0;

		switch (behavior) {
			case AspectFit:
				// For example, a 100-by-50 rect in a 200-by-200 target gives xRatio 2 and yRatio
				// 4. Fit scales by 2 to a 200-by-100 box spanning y 50 to 150; Fill scales by 4 to
				// 400 by 200, which overflows the target sideways.
				scale = Math.min(xRatio, yRatio);
				break;
			case AspectFill:
				scale = Math.max(xRatio, yRatio);
				break;
			case Center:
				// Keeps the original size and only moves its center onto the target's center.
				scale = 1f;
				break;
			default:
				break;
		}

		float newWidth = Math.abs(rect.width() * scale);
		float newHeight = Math.abs(rect.height() * scale);
		result.set(target.centerX() - newWidth / 2,
				target.centerY() - newHeight / 2,
				target.centerX() + newWidth / 2,
				target.centerY() + newHeight / 2);
	}
}
