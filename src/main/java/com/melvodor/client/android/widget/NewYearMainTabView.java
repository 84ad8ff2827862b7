/*
 * Builds a tab item in code: a centred vertical LinearLayout holding a 60dp icon, with three
 * hidden badges layered over it in the RelativeLayout, namely a number bubble, a dot sharing the
 * bubble's position, and a smaller dot placed lower and further right. The icon comes from the
 * mainTabTopIcon attribute and can be replaced by remote images through fillData, itemSelect and
 * unItemSelect. setMessageCount and setMessageCountTwo choose which badge shows, and setSelected
 * hides the number and dot badges when the tab becomes selected.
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
import android.view.ViewGroup;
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
 * Tab 控件
 *
 */
public class NewYearMainTabView extends RelativeLayout {
	private ImageView imageView;// 图标
	private TextView countView;// 信息条数
	private ImageView moreView;// 更多
	private ImageView moreViewV2;// v2

	private int mCount;
	/**
	 * Shared Universal Image Loader instance; it must have been initialised with a configuration
	 * before any of the display calls below run.
	 */
	private   ImageLoader imageLoader= ImageLoader.getInstance(); //初始化图片加载类


	public ImageView getImageView() {
		return imageView;
	}

	@SuppressWarnings("NewApi")
	public NewYearMainTabView(Context context) {
		this(context, null);
	}

	public NewYearMainTabView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attribute values are read into locals and the TypedArray is recycled before any views
		// are built; mainTabColor falls back to main_tab_text and mainTabSize to 11.
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.Theme);
		int textColor = typeArray.getResourceId(R.styleable.Theme_mainTabColor, R.color.main_tab_text);
		ColorStateList colorStateList = context.getResources()
				.getColorStateList(textColor);
		int textSize = typeArray.getInt(R.styleable.Theme_mainTabSize, 11);
		String text = typeArray.getString(R.styleable.Theme_mainTabText);
		Drawable drawable = typeArray.getDrawable(R.styleable.Theme_mainTabTopIcon);
		typeArray.recycle();

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(CENTER_IN_PARENT);
		addView(linearLayout, layoutParams);

		imageView = new ImageView(context);
		// The icon size is fixed at 60dp, converted to pixels for the current screen density.
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 60),DensityUtil.dip2px(getContext(), 60));
		imageParams.gravity = Gravity.CENTER_HORIZONTAL;
		imageView.setLayoutParams(imageParams);
		imageView.setImageDrawable(drawable);
		linearLayout.addView(imageView);

		countView = new TextView(context);
		countView.setTextColor(context.getResources().getColor(R.color.white));
		countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		countView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams countParams2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		countParams2.topMargin = AppUtil.dip2px(context, 3);
		
		// When the stored screen width is zero it is measured first, which needs the context to be
		// an Activity for the cast.
		int displayWidth = App.getInstance().appData.getWidth();
		if(displayWidth ==0){
			AppUtil.getScreenSize((Activity)context);
			displayWidth = App.getInstance().appData.getWidth();
		}
		// Badges start a tenth of the screen width from the left plus 6dp; on a 1080px-wide screen
		// at density 3 that is 108 + 18 = 126px.
		countParams2.leftMargin = displayWidth/10+AppUtil.dip2px(context, 6);
		addView(countView, countParams2);
		countView.setVisibility(View.GONE);
		
		moreView = new ImageView(context);
		moreView.setImageResource(R.drawable.ico_dot1);
		// The dot reuses the bubble's layout params, so both sit at the same spot.
		addView(moreView, countParams2);
		moreView.setVisibility(View.GONE);
		 
		//v2
		moreViewV2 = new ImageView(context);
		moreViewV2.setImageResource(R.drawable.ico_dot1);
		
		int len = AppUtil.dip2px(context, 6);
		RelativeLayout.LayoutParams countParamsV2 = new RelativeLayout.LayoutParams(
				len,len);
		// The v2 dot is 6dp square, 4dp further right than the other badges and 20dp from the top.
		countParamsV2.leftMargin = displayWidth/10+AppUtil.dip2px(context, 10);
		countParamsV2.topMargin = AppUtil.dip2px(context, 20);
		addView(moreViewV2, countParamsV2);
		moreViewV2.setVisibility(View.GONE);
	}
	
	

	/**
	 * Shows only the small v2 dot for any positive count and hides both other badges; the count is
	 * not stored in mCount.
	 */
	public void setMessageCountTwo(int count) {
		countView.setVisibility(View.GONE);
		moreView.setVisibility(View.GONE);
		if (count <= 0) {
			moreViewV2.setVisibility(View.GONE);
		} else {
			moreViewV2.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Stores the raw count, then picks the bubble by size: 1 to 9 use ico_dot2, 10 to 99 use
	 * ico_dot3, and 100 or more also use ico_dot3 but read 99+, so 150 displays as 99+ while
	 * getMessageCount still returns 150. The v2 dot is left untouched.
	 */
	public void setMessageCount(int count) {
		mCount = count;
		countView.setText(String.valueOf(count));
		if (count <= 0) {
			countView.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
			return;
		} else if (count < 10) {// 小于10
			countView.setBackgroundResource(R.drawable.ico_dot2);
			countView.setVisibility(View.VISIBLE);

		} else if (count < 100) {// 小于100
			countView.setBackgroundResource(R.drawable.ico_dot3);
			countView.setVisibility(View.VISIBLE);
		} else {
			countView.setBackgroundResource(R.drawable.ico_dot3);
			countView.setText("99+");
			countView.setVisibility(View.VISIBLE);
		}
	


	}

	public int getMessageCount() {
		return mCount;
	}

	/**
	 * Selecting hides the number and dot badges; deselecting does not bring them back, so
	 * setMessageCount must be called again to show the count.
	 */
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		// If any child view is not created yet, only a log line is written and the icon's selected
		// state is left unchanged.
		if (imageView == null ||   countView == null|| moreView == null) {
			LogUtil.i("MainTabView","tab控件某元素为空");
		} else {
			imageView.setSelected(selected);
			if (selected) {
				countView.setVisibility(View.GONE);
				moreView.setVisibility(View.GONE);
			}
		}
	}


	public void fillData(MainTabEntity ent){
		// Loads the image at Config.IMG_URL_PRE plus the entity's url into the icon, replacing the
		// attribute drawable.
		imageLoader.displayImage(Config.IMG_URL_PRE+ent.getUrl(),imageView);
	}

	public void itemSelect(MainTabEntity ent){
		// Shows the selected-state image; unItemSelect loads the normal url again to undo it.
		imageLoader.displayImage(Config.IMG_URL_PRE+ent.getSelectUrl(),imageView);
	}

	public void unItemSelect(MainTabEntity ent){
		imageLoader.displayImage(Config.IMG_URL_PRE+ent.getUrl(),imageView);
	}
}
