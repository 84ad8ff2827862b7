/*
 * A bottom-bar tab cell that builds its own views in code: a fixed-size icon centered in a
 * vertical LinearLayout, plus three overlaid badges that all start hidden. The first badge is a
 * count TextView, the second a small dot, and the third a separate dot at a different position.
 * setMessageCount drives the count badge and setMessageCountTwo drives only the separate dot.
 * Selecting the tab marks the icon selected and hides the count and the small dot. fillData,
 * itemSelect and unItemSelect load the icon from the entity's URL or selected URL, joined to
 * Config.IMG_URL_PRE, through the shared ImageLoader.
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
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.MainTabEntity;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 布局容器，居中显示图片
 */
public class ChristmasMainTabView extends RelativeLayout {

    private ImageView imageView;
    private TextView countView;

    private ImageView moreView;
    private ImageView moreViewV2;

    /**
     * The last count passed to setMessageCount, stored unclipped even when the badge shows "99+".
     */
    private int mCount;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public ImageView getImageView() {
        return imageView;
    }

    public ChristmasMainTabView(Context context) {
        this(context, null);
    }


    public ChristmasMainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the tab's styled attributes. The top-icon drawable found here becomes the icon's
        // image until fillData loads a remote one. The array is recycled right after reading, so
        // everything must be read before recycle.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Theme);

        int textColorId = a.getResourceId(R.styleable.Theme_mainTabColor, R.color.main_tab_text);
        ColorStateList textColor = context.getResources().getColorStateList(textColorId);

        int textSize = a.getInt(R.styleable.Theme_mainTabSize, 11);
        String text = a.getString(R.styleable.Theme_mainTabText);

        Drawable drawable = a.getDrawable(R.styleable.Theme_mainTabTopIcon);
        a.recycle();

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(linearLayout, layoutParams);

        imageView = new ImageView(context);
        // The icon is fixed at 50 by 51 dp and centered horizontally in the column.
        LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 50), DensityUtil.dip2px(getContext(), 51));
        imgLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(imgLayoutParams);
        imageView.setImageDrawable(drawable);
        linearLayout.addView(imageView);

        countView = new TextView(context);
        countView.setTextColor(context.getResources().getColor(R.color.white));
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        countView.setGravity(Gravity.CENTER);

        LayoutParams countLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countLayoutParams.topMargin = AppUtil.dip2px(context, 3f);
        // The badge offset depends on the cached screen width. When that width is still 0, the
        // context is cast to Activity to measure the screen, so the context must then be an
        // Activity.
        int width = App.getInstance().appData.getWidth();
        if (width == 0) {
            AppUtil.getScreenSize((Activity) context);
            width = App.getInstance().appData.getWidth();
        }
        // The badge's left edge sits a tenth of the screen width plus 6 dp from the cell's left.
        // For example, a 1080-pixel width gives 108 pixels plus 6 dp.
        countLayoutParams.leftMargin = width / 10 + AppUtil.dip2px(context, 6f);
        addView(countView, countLayoutParams);
        countView.setVisibility(View.GONE);

        moreView = new ImageView(context);
        moreView.setImageResource(R.drawable.ico_dot1);
        // The small dot reuses the count badge's LayoutParams instance, so both sit at the same
        // spot and any change to those params moves both.
        addView(moreView, countLayoutParams);
        moreView.setVisibility(View.GONE);

        moreViewV2 = new ImageView(context);
        moreViewV2.setImageResource(R.drawable.christmas_ico_dot);
        int r = AppUtil.dip2px(context, 6f);
        LayoutParams moreLayoutParamsV1 = new LayoutParams(
                r,r);
        // The separate dot is a 6 dp square placed 14 dp right of the tenth-width mark and 35 dp
        // from the top, clear of the count badge's spot.
        moreLayoutParamsV1.leftMargin = width / 10 + AppUtil.dip2px(context, 14f);
        moreLayoutParamsV1.topMargin = AppUtil.dip2px(context, 35f);
        addView(moreViewV2, moreLayoutParamsV1);
        moreViewV2.setVisibility(View.GONE);
    }

    /**
     * 只显示或隐藏小圆点，不显示数目
     */
    public void setMessageCountTwo(int count){
        // Clears the count badge and the small dot first, so only the separate dot can remain. Any
        // positive count shows it, and zero or a negative count hides it.
        countView.setVisibility(View.GONE);
        moreView.setVisibility(View.GONE);
        if (count <= 0) {
            moreViewV2.setVisibility(View.GONE);
        } else {
            moreViewV2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置未读消息数目
     */
    public void setMessageCount(int count) {
        mCount = count;
        // The text is set before the range check, so counts up to 99 show their digits. For
        // example, 5 uses the ico_dot2 background, 42 uses ico_dot3, and 150 uses ico_dot3 with
        // the text replaced by "99+". Zero or a negative count hides both the count badge and the
        // small dot.
        countView.setText(String.valueOf(count));
        if (count <= 0) {
            countView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
        } else {
            if (count < 10) {
                countView.setBackgroundResource(R.drawable.ico_dot2);
                countView.setVisibility(View.VISIBLE);
            } else if (count < 100) {
                countView.setBackgroundResource(R.drawable.ico_dot3);
                countView.setVisibility(View.VISIBLE);
            } else {
                countView.setBackgroundResource(R.drawable.ico_dot3);
                countView.setText("99+");
                countView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 获取未读消息的数目
     */
    public int getMessageCount() {
        return mCount;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Guards against a call made before the constructor has created these views. In that case
        // it only logs and skips the child updates.
        if (imageView == null || countView == null || moreView == null) {
            LogUtil.i("MainTabView", "tab控件某元素为空");
        } else {
            imageView.setSelected(selected);
            if (selected) {
                // Only the count badge and the small dot are hidden on selection. The separate dot
                // keeps its state, and deselecting does not restore either badge.
                countView.setVisibility(View.GONE);
                moreView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 填充数据
     */
    public void fillData(MainTabEntity entity) {
        // The URL is Config.IMG_URL_PRE joined to the entity's relative path, and the image
        // replaces the styled drawable once it loads.
        imageLoader.displayImage(Config.IMG_URL_PRE + entity.getUrl(), imageView);
    }

    public void itemSelect(MainTabEntity entity) {
        imageLoader.displayImage(Config.IMG_URL_PRE + entity.getSelectUrl(), imageView);
    }

    public void unItemSelect(MainTabEntity entity) {
        imageLoader.displayImage(Config.IMG_URL_PRE + entity.getUrl(), imageView);
    }

}
