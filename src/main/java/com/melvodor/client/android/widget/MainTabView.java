/*
 * Builds a tab item in code. It is a centred vertical column holding a 23 dp icon over a label,
 * both taken from styled attributes. Two hidden overlays sit near the tab's top left, placed from
 * a tenth of the screen width: a numeric badge and a plain dot. Callers drive the badge through
 * setMessageCount or the dot through setMessageCountTwo, and selecting the tab hides both.
 * fillData, itemSelect and unItemSelect swap the icon by loading a Config.IMG_URL_PRE-based URL
 * through the shared ImageLoader, and set the label's text or colour.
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

public class MainTabView extends RelativeLayout {
	private ImageView imageView;
	private TextView textView;
    private TextView countView;
    private ImageView moreView;
	/**
	 * Shared ImageLoader singleton; every icon load in fillData, itemSelect and unItemSelect goes
	 * through it.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Last value given to setMessageCount, kept even when the badge shows "99+" or is hidden;
     * setMessageCountTwo does not change it.
     */
    private int mCount;
	
	public ImageView getImageView() {
		return imageView;
	}

	public MainTabView(Context context) {
		this(context, null);
	}

	@SuppressWarnings("deprecation")
	public MainTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Attributes are read from R.styleable.Theme: the text colour list (default main_tab_text),
		// the text size in sp (default 11), the label and the icon. All reads must happen before recycle().
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Theme);
		int textcolor = a.getResourceId(R.styleable.Theme_mainTabColor, R.color.main_tab_text);
		ColorStateList s = context.getResources().getColorStateList(textcolor);
		int textid = a.getInt(R.styleable.Theme_mainTabSize, 11);
		String text = a.getString(R.styleable.Theme_mainTabText);
		Drawable drawable = a.getDrawable(R.styleable.Theme_mainTabTopIcon);
		a.recycle();
		
		// The column is centred in this RelativeLayout, while the badge and dot are added straight
		// to the RelativeLayout so they can overlap the column.
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(ll, param);
		
		imageView = new ImageView(context);
		LinearLayout.LayoutParams imparam = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 23), DensityUtil.dip2px(getContext(), 23));
		imparam.gravity = Gravity.CENTER_HORIZONTAL;
		imageView.setLayoutParams(imparam);
		imageView.setImageDrawable(drawable);
		ll.addView(imageView);
		
		textView = new TextView(context);
		LinearLayout.LayoutParams tvparam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvparam.gravity = Gravity.CENTER_HORIZONTAL;
		textView.setLayoutParams(tvparam);
		textView.setTextColor(s);
		// The size attribute is read as a plain int and applied in sp, so the default of 11 gives
		// 11 sp text.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textid);
		textView.setText(text);
		ll.addView(textView);
		
		//新留言提示
		countView = new TextView(context);
		countView.setTextColor(context.getResources().getColor(R.color.white));
		countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		countView.setGravity(Gravity.CENTER);
        LayoutParams countVlp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        countVlp.topMargin = AppUtil.dip2px(context, 3);

        // A cached width of 0 is filled in by AppUtil.getScreenSize and read again; that path
        // casts the context to Activity, so any other context throws ClassCastException.
        int w = App.getInstance().appData.getWidth();
        if (w == 0) {
            AppUtil.getScreenSize((Activity)context);
            w = App.getInstance().appData.getWidth();
        }

        // Badge left edge is a tenth of the screen width plus 6 dp: on a 1080 px wide screen that
        // is 108 px plus dip2px(6).
        countVlp.leftMargin = w/10+AppUtil.dip2px(context, 6);
        addView(countView, countVlp);
        countView.setVisibility(View.GONE);

		//新留言提示
		moreView = new ImageView(context);
		moreView.setImageResource(R.drawable.ico_dot1);
		// The dot is a 6 dp square set 8 dp further right than the badge (14 dp against 6 dp) and
		// 6 dp lower (9 dp against 3 dp).
		int ww = AppUtil.dip2px(context, 6);
		LayoutParams morelp = new LayoutParams(ww, ww);
		morelp.leftMargin = w/10+AppUtil.dip2px(context, 14);
		morelp.topMargin = AppUtil.dip2px(context, 9);
		addView(moreView, morelp);
		moreView.setVisibility(View.GONE);

	}
	
	/**
	 * Background follows the digit count: 1–9 use ico_dot2, 10–99 ico_dot3, 100 or more ico_dot3
	 * with "99+", so 150 reads "99+" while getMessageCount returns 150. Zero or negative hides
	 * badge and dot; a positive count leaves the dot as it was.
	 */
	public void setMessageCount(int count) {
        mCount = count;
        countView.setText(String.valueOf(count));

        if (count <= 0) {
            countView.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
        } else if (count < 10) {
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

	/**
	 * Dot-only mode: the badge is always hidden and the dot shows for any positive count, with no
	 * number.
	 */
	public void setMessageCountTwo(int count) {
		countView.setVisibility(View.GONE);
		moreView.setVisibility(View.GONE);
		if (count <= 0) {
			moreView.setVisibility(View.GONE);
		} else {
			moreView.setVisibility(View.VISIBLE);
		}
	}

    public int getMessageCount() {
        return mCount;
    }
	
	@Override
	public void setSelected(boolean select) {
		super.setSelected(select);
		// If any child view is still null the call logs and returns, leaving only the base
		// selected state set.
		if (imageView == null || textView == null || countView == null || moreView == null) {
			LogUtil.i("MainTabView", "tab控件某元素为空");
			return;
		}
		imageView.setSelected(select);
		textView.setSelected(select);
		// Selecting hides badge and dot; deselecting does not bring them back, so the count must
		// be set again.
		if (select) {
		    countView.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
		}
	}
	
	public void fillData(MainTabEntity entity) {
		imageLoader.displayImage(Config.IMG_URL_PRE+entity.getUrl(), imageView);
		textView.setText(entity.getName());
	}

	public void itemSelect(MainTabEntity entity) {
		imageLoader.displayImage(Config.IMG_URL_PRE+entity.getSelectUrl(), imageView);
		// A fixed colour replaces the constructor's ColorStateList, so afterwards the label no
		// longer follows the selected state.
		textView.setTextColor(getResources().getColor(R.color.text_f94300));
	}

	public void unItemSelect(MainTabEntity entity) {
		imageLoader.displayImage(Config.IMG_URL_PRE+entity.getUrl(), imageView);
		textView.setTextColor(getResources().getColor(R.color.text_666));
	}
}
