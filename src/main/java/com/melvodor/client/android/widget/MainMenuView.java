/*
 * Builds a vertical tab item in code: an icon above a 12sp grey label with a 10 dp gap. Icon and
 * label come from the mainTabTopIcon and mainTabText attributes of the Theme styleable; when built
 * without attributes, both start empty. refreshView swaps both later, and performClick clicks the
 * icon before the view's own click handling.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;

public class MainMenuView extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    public ImageView getImageView() {
        return imageView;
    }


    public MainMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The TypedArray is recycled as soon as both values are read, before the child views are
        // built.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.Theme);
        String text = arr.getString(R.styleable.Theme_mainTabText);
        Drawable drawable = arr.getDrawable(R.styleable.Theme_mainTabTopIcon);
        arr.recycle();
        init(context, drawable, text);
    }

    public MainMenuView(Context context) {
        super(context);
        init(context, null, null);
    }

    private void init(Context context, Drawable drawableId, String text) {

        // Only checked for 0 here. When 0, the screen is measured through getScreenSize, which
        // requires the context to be an Activity.
        int width = App.getInstance().appData.getWidth();
        if(width==0){
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) context);
            width = App.getInstance().appData.getWidth();
        }

        imageView = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(lp);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null drawable leaves the icon empty, as in the attribute-less constructor.
        if (drawableId != null) {
            imageView.setImageDrawable(drawableId);
        }
        addView(imageView);

        textView = new TextView(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER_HORIZONTAL;
        lp2.topMargin = AppUtil.dip2px(context,10);
        textView.setLayoutParams(lp2);
        textView.setTextColor(context.getResources().getColor(R.color.text_999));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setText(text);
        addView(textView);

        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public boolean performClick() {
        // Clicking the icon first lets listeners set on it through getImageView fire too. The
        // result still comes from the LinearLayout's own handling.
        if (imageView != null) {
            imageView.performClick();
        }
        return super.performClick();
    }

    /**
     * drawableId is a resource id. The null checks hold because init always creates both children.
     */
    public void refreshView(int drawableId, String text) {
        if (imageView != null) {
            imageView.setImageResource(drawableId);
        }
        if (textView != null) {
            textView.setText(text);
        }
    }
}
