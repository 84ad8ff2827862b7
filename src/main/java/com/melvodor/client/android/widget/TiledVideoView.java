/*
 * Video view that can force a fixed width and a height derived from an integer aspect ratio, all
 * read from the TiledImageView styleable attributes at inflation.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;

/**
 * 按配置的宽高比例测量尺寸的视频控件
 */
public class TiledVideoView  extends VideoView {

    private int width;
    private int kw, kh;

    public TiledVideoView(Context context) {
        this(context, null);
    }

    public TiledVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A zero cached screen width means it was never filled in, so the size is measured again
        // through the context, which must then be an Activity or the cast fails.
        int screenWidth = App.getInstance().appData.getWidth();
        if (screenWidth == 0) {
        	LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) context);
            screenWidth = App.getInstance().appData.getWidth();
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TiledImageView);
        width = typedArray.getInt(R.styleable.TiledImageView_tiBaseWidth, screenWidth);
        kw = typedArray.getInt(R.styleable.TiledImageView_tiRatioX, 0);
        kh = typedArray.getInt(R.styleable.TiledImageView_tiRatioY, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If either ratio part is missing, normal measuring applies. Otherwise the parent's
        // measure specs are ignored and integer math is used: a base of 1080 at 16:9 gives
        // 1080*9/16 = 607.
        if (kw == 0 || kh == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int height = width * kh / kw;
            setMeasuredDimension(width, height);
        }
    }
}
