/*
 * Lowers any size passed to the one-argument setTextSize by one when the screen width stored in
 * App's data is 750 or less. On wider screens the size passes through unchanged.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;

/**
 *         小屏手机  字号减一
 *         大屏手机  字号不变
 */

public class ChangeTextView extends AppCompatTextView {
    private String TAG = "ChangeTextView";
    private Context mContext;

    public ChangeTextView(Context context) {
        this(context, null);
    }

    public ChangeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChangeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public void setTextSize(float size) {
        //获取屏幕宽度
        int screenWidth = App.getInstance().appData.getWidth();
        // If the stored width is 0, AppUtil.getScreenSize runs, which needs the context to be an
        // Activity for this cast.
        if (screenWidth == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) mContext);
            screenWidth = App.getInstance().appData.getWidth();
        }
        LogUtil.w(TAG, "screenWidth = " + screenWidth);
        if (screenWidth <= 750) {// 判断是否是小屏手机
            LogUtil.w(TAG, "小屏手机  字号减一 当前字号" + (size - 1));
            // Example at width 720: 14 becomes 13, while a size of 1 or less is left as is so it
            // is not cut to 0 or below.
            super.setTextSize(size > 1 ? size - 1 : size);
        } else {  //大屏手机
            LogUtil.w(TAG, "大屏手机  字号不变 当前字号" + (size));
            super.setTextSize(size);
        }
    }

}
