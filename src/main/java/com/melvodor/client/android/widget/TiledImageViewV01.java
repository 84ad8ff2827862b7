/*
 * Sizes itself the same way as TiledImageView, using the same styleable attributes. The width is
 * tiBaseWidth, or the cached screen width by default, less the left and right insets. The height
 * comes from the tiRatioX:tiRatioY ratio or from the drawable's aspect ratio, and parent specs are
 * ignored once a drawable is set. Unlike TiledImageView, it never consumes touch events.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;

public class TiledImageViewV01 extends ImageView {
    private int width;
    private int kw;
    private int kh;

    public TiledImageViewV01(Context context) {
        this(context, null);
    }

    public TiledImageViewV01(Context context, AttributeSet attrs) {
        super(context, attrs);
        int screenWidth = App.getInstance().appData.getWidth();
        // A zero cached width triggers a refresh, which needs the context to be an Activity for
        // the cast.
        if (screenWidth == 0) {
            LogUtil.i("app", "app force close...");
            Activity topActivity = (Activity) context;
            AppUtil.getScreenSize(topActivity);
            screenWidth = App.getInstance().appData.getWidth();
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TiledImageView);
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
        if ((this.kw != 0) && (this.kh != 0)) {
            // Width 720 with a 4:3 ratio gives 720*3/4 = 540.
            int height = this.width * this.kh / this.kw;
            setMeasuredDimension(this.width, height);
            return;
        }
        // Without a ratio, a 200x100 drawable at width 720 measures 720x360.
        int height = this.width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        LogUtil.i("TiledImageView", "measured size is:(" + this.width + "*" + height + ")");
        setMeasuredDimension(this.width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
