/*
 * ImageView that sizes itself to a fixed width and a derived height. The width comes from the
 * tiBaseWidth attribute, or the cached screen width by default, minus the tiSpaceLeft and
 * tiSpaceRight insets. The height comes from the tiRatioX:tiRatioY ratio, or else from the
 * drawable's own aspect ratio. Once a drawable is set, the parent's measure specs are ignored.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;

public class TiledImageView extends ImageView {
    private int width;
    private int kw;
    private int kh;

    public TiledImageView(Context context) {
        this(context, null);
    }

    public TiledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int screenWidth = App.getInstance().appData.getWidth();
        if (screenWidth == 0) {
            LogUtil.i("app", "app force close...");
            Activity topActivity = (Activity) context;
            AppUtil.getScreenSize(topActivity);
            screenWidth = App.getInstance().appData.getWidth();
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TiledImageView);
        // The base width is read with getInt, so the attribute value is taken as a pixel count as
        // it stands.
        width = typedArray.getInt(R.styleable.TiledImageView_tiBaseWidth, screenWidth);
        int tiLeft = typedArray.getDimensionPixelSize(R.styleable.TiledImageView_tiSpaceLeft, 0);
        int tiRight = typedArray.getDimensionPixelSize(R.styleable.TiledImageView_tiSpaceRight, 0);
        width = width - tiLeft - tiRight;
        kw = typedArray.getInt(R.styleable.TiledImageView_tiRatioX, 0);
        kh = typedArray.getInt(R.styleable.TiledImageView_tiRatioY, 0);
        typedArray.recycle();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The ratio wins when both parts are non-zero: width 1080 with 16:9 gives 1080*9/16 = 607
        // after integer division.
        if ((this.kw != 0) && (this.kh != 0)) {
            int height = this.width * this.kh / this.kw;
            setMeasuredDimension(this.width, height);
            return;
        }
        // Otherwise the height follows the drawable, so a 400x300 image at width 1000 measures
        // 1000x750.
        int height = this.width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        LogUtil.i("TiledImageView", "measured size is:(" + this.width + "*" + height + ")");
        setMeasuredDimension(this.width, height);
    }
}
