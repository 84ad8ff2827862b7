package com.melvodor.client.android.widget;

import android.app.Activity;
import android.content.Context;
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

/**
 * Icon with a count badge overlaid at its top right.
 */
public class CountTextView extends RelativeLayout {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView countView;
	private ImageView imageView;
	private ImageView moreView;
	private int mCount;
	
	public ImageView getImageView() {
		return imageView;
	}
	
	public CountTextView(Context context) {
		super(context, null);
	}

	public CountTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.Theme);
		final int color_selector = ta.getResourceId(R.styleable.Theme_mainTabColor,
				R.color.main_tab_text);
		context.getResources().getColorStateList(color_selector);
		ta.getInt(R.styleable.Theme_mainTabSize, 11);
		ta.getString(R.styleable.Theme_mainTabText);
		Drawable drawable = ta.getDrawable(R.styleable.Theme_mainTabTopIcon);
		ta.recycle();
		
		//设置布局
		LinearLayout llContainer = new LinearLayout(context);
		llContainer.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(llContainer,params);
		
		imageView = new ImageView(context);
		// The icon is fixed at 23 x 38 dp and centred horizontally.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 23), DensityUtil.dip2px(getContext(), 38)); //图片宽高
				lp.gravity = Gravity.CENTER_HORIZONTAL;
				imageView.setLayoutParams(lp);
				imageView.setImageDrawable(drawable);
			llContainer.addView(imageView);
		
		countView = new TextView(context);
		countView.setTextColor(context.getResources().getColor(
				R.color.white));
		countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		countView.setGravity(Gravity.CENTER);
		// countView and moreView share these params: 3 dp from the top and 35 dp from the left,
		// which lands over the icon's upper right.
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.topMargin = AppUtil.dip2px(context, 3f);
		int w = App.getInstance().appData.getWidth();
		if (w == 0) {
			// The cast requires an Activity context when the width is not cached yet.
			AppUtil.getScreenSize((Activity) context);
			w = App.getInstance().appData.getWidth();
		}
		p.leftMargin = AppUtil.dip2px(context, 35f);
		addView(countView, p);
		countView.setVisibility(View.GONE);

		moreView = new ImageView(context);
		moreView.setImageResource(R.drawable.ico_dot1);
		addView(moreView, p);
		moreView.setVisibility(View.GONE);
	}

	/**
	 * Zero or less hides the badge. 1–9 uses the small dot, 10–99 the wide one, and 100 or more
	 * shows "99+" on the wide dot. mCount keeps the real value, e.g. 150 shows "99+" but
	 * getMessageCount returns 150. moreView is only ever hidden here.
	 */
	public void setMessageCount(int count) {
		mCount = count;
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

	public int getMessageCount() {
		return mCount;
	}
}
