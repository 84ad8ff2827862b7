// Stand-in for the glide-transformations library's RoundedCornersTransformation for Glide 3 (not served by any registry): rounds all, the top or the left corners of the bitmap, inset by a margin.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {

    public enum CornerType {
        /**
         * The library's CornerType also has per-corner, BOTTOM, RIGHT, OTHER_* and DIAGONAL_*
         * types, but this enum keeps only ALL, TOP and LEFT, so code that names any other type
         * does not compile against it.
         */
        ALL, TOP, LEFT
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    /** radius and margin in pixels; all four corners are rounded. */
    public RoundedCornersTransformation(Context context, int radius, int margin) {
        this(context, radius, margin, CornerType.ALL);
    }

    public RoundedCornersTransformation(Context context, int radius, int margin, CornerType cornerType) {
        super(context);
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.eraseColor(0);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        float left = margin;
        float top = margin;
        float right = width - margin;
        float bottom = height - margin;
        switch (cornerType) {
            case TOP:
                // Rounded rect over the top part, square rect over the rest.
                canvas.drawRoundRect(new RectF(left, top, right, Math.min(top + 2 * radius, bottom)), radius, radius, paint);
                canvas.drawRect(new RectF(left, Math.min(top + radius, bottom), right, bottom), paint);
                break;
            case LEFT:
                canvas.drawRoundRect(new RectF(left, top, Math.min(left + 2 * radius, right), bottom), radius, radius, paint);
                canvas.drawRect(new RectF(Math.min(left + radius, right), top, right, bottom), paint);
                break;
            default:
                canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, paint);
                break;
        }
        return result;
    }

    @Override
    public String getId() {
        return "RoundedCornersTransformation(radius=" + radius + ", margin=" + margin + ", cornerType=" + cornerType.name() + ")";
    }
}
