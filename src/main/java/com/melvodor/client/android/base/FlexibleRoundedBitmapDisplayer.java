/*
 * Displays Universal Image Loader bitmaps with only the chosen corners rounded. display wraps the
 * bitmap in a FlexibleRoundedDrawable that holds the corner mask. When that drawable draws, the
 * base class first draws the fully rounded image. Then a square is painted over each corner whose
 * bit is clear, using the base class's paint, so that corner is filled the same way as the rest of
 * the image.
 */
package com.melvodor.client.android.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Like RoundedBitmapDisplayer, but rounds only the corners named in corners, a sum of
 * 1 (top left), 2 (top right), 4 (bottom left) and 8 (bottom right); 3 rounds the top two.
 */
public class FlexibleRoundedBitmapDisplayer extends RoundedBitmapDisplayer {

    private static final int CORNER_TOP_LEFT = 1;
    private static final int CORNER_TOP_RIGHT = 2;
    private static final int CORNER_BOTTOM_LEFT = 4;
    private static final int CORNER_BOTTOM_RIGHT = 8;

    private final int corners;

    public FlexibleRoundedBitmapDisplayer(int cornerRadius, int corners) {
        super(cornerRadius);
        this.corners = corners;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageView targets are accepted; any other ImageAware fails with
        // IllegalArgumentException and is not drawn.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
        imageAware.setImageDrawable(new FlexibleRoundedDrawable(bitmap, cornerRadius, margin, corners));
    }

    /**
     * Draws the rounded image, then squares off the corners that are not to be rounded.
     */
    protected static class FlexibleRoundedDrawable extends RoundedDrawable {
        private final int corners;

        public FlexibleRoundedDrawable(Bitmap bitmap, int cornerRadius, int margin, int corners) {
            super(bitmap, cornerRadius, margin);
            this.corners = corners;
        }

        @Override
        public void draw(Canvas canvas) {
            // The base draw must run first, so the squares are painted over its rounded corners.
            super.draw(canvas);
            float r = cornerRadius;
            // Example: corners 3 sets bits 1 and 2, so both top tests fail and only the
            // bottom-left and bottom-right r-by-r squares are painted.
            if ((corners & CORNER_TOP_LEFT) == 0) {
                canvas.drawRect(mRect.left, mRect.top, mRect.left + r, mRect.top + r, paint);
            }
            if ((corners & CORNER_TOP_RIGHT) == 0) {
                canvas.drawRect(mRect.right - r, mRect.top, mRect.right, mRect.top + r, paint);
            }
            if ((corners & CORNER_BOTTOM_LEFT) == 0) {
                canvas.drawRect(mRect.left, mRect.bottom - r, mRect.left + r, mRect.bottom, paint);
            }
            if ((corners & CORNER_BOTTOM_RIGHT) == 0) {
                canvas.drawRect(mRect.right - r, mRect.bottom - r, mRect.right, mRect.bottom, paint);
            }
        }
    }
}
