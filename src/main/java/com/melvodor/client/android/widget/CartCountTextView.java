/*
 * A cart icon with a count badge. The constructor taking an AttributeSet reads the icon from the
 * mainTabTopIcon attribute and builds the child views in code, and setMessageCount changes the
 * badge text, background and visibility. Only that constructor builds the children; the
 * one-argument constructor leaves imageView, countView and moreView null.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CartCountTextView extends RelativeLayout {

    /**
     * The last count passed in, kept as is even when the badge shows 99+.
     */
    private int mCount;


    private ImageLoader imageLoader = ImageLoader.getInstance();

    private ImageView imageView;
    private TextView countView;
    private ImageView moreView;

    public ImageView getImageView() {
        return imageView;
    }

    public CartCountTextView(Context context) {
        super(context, null);
    }

    public CartCountTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Values come from the Theme styleable, and the array is recycled once they are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Theme);
        int textAppearance = typedArray.getResourceId(R.styleable.Theme_mainTabColor, R.color.main_tab_text);
        ColorStateList colorStateList = context.getResources().getColorStateList(textAppearance);//实例化ColorStateList
        int textSize = typedArray.getInt(R.styleable.Theme_mainTabSize, 9);
        String text = typedArray.getString(R.styleable.Theme_mainTabText);
        Drawable drawable = typedArray.getDrawable(R.styleable.Theme_mainTabTopIcon);
        typedArray.recycle();          //释放空间
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams linearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(layout, linearParams);

        imageView = new ImageView(context);

        // The icon is fixed at 26 by 24 dp, converted to pixels for this context.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 26), DensityUtil.dip2px(getContext(), 24));
        params.gravity = Gravity.LEFT;
        imageView.setLayoutParams(params);
        //加入图片
        imageView.setImageDrawable(drawable);
        layout.addView(imageView);

        countView = new TextView(context);
        //加入颜色
        countView.setTextColor(context.getResources().getColor(R.color.white));
        //设置字体大小
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        countView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int screenWidth = App.getInstance().appData.getWidth();
        // If the stored width is 0, AppUtil.getScreenSize runs, which needs the context to be an
        // Activity for this cast.
        if (screenWidth == 0) {
            AppUtil.getScreenSize((Activity) context);
            screenWidth = App.getInstance().appData.getWidth();
        }
        // The badge is aligned to the right edge and, being added after the icon's container, is
        // drawn over it.
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(countView, relativeParams);
        countView.setVisibility(View.GONE);

        moreView = new ImageView(context);

        moreView.setImageResource(R.drawable.ico_dot1);

        // Shares the badge's layout params, so the dot takes the same spot; it starts hidden and
        // setMessageCount only ever hides it.
        addView(moreView, relativeParams);
        moreView.setVisibility(View.GONE);

    }

    /**
     * Ranges: 0 or less hides badge and dot; 1 to 9 use cart_bg; 10 to 99 use cart_bg_more; 100
     * and above keep cart_bg_more but show 99+, so 150 displays 99+ while getMessageCount returns
     * 150.
     */
    public void setMessageCount(int count) {
        mCount = count;

        countView.setText(String.valueOf(count));
        if (count <= 0) {
            countView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
        } else if (count < 10) {
            countView.setBackgroundResource(R.drawable.cart_bg);
            countView.setVisibility(View.VISIBLE);
        } else if (count < 100) {
            countView.setBackgroundResource(R.drawable.cart_bg_more);
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setBackgroundResource(R.drawable.cart_bg_more);
            countView.setText("99+");
            countView.setVisibility(View.VISIBLE);
        }
    }

    public int getMessageCount() {
        return mCount;
    }

}
