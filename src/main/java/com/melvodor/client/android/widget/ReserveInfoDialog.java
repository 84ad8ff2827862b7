/*
 * Shows a centred dialog, 80% of the screen wide, with the enterprise and the person behind a
 * reservation: a rounded icon and a labelled name for each. Both image option sets are built once
 * in the constructor. setReserveInfo then loads the icons through the shared ImageLoader. The
 * views are only looked up in onCreate, so setReserveInfo must be called after the dialog has been
 * created or shown.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ReserveInfoDialog extends Dialog implements View.OnClickListener {
	private Context mContext;

	private ImageView btn_close;

	private ImageView item_enterprise_icon;
	private TextView item_enterprise_name;

	private ImageView item_person_icon;
	private TextView item_person_name;

	/**
	 * Options for the person's avatar. Rounding, caching and the default avatar are used while
	 * loading, on failure and for an empty URI.
	 */
	private DisplayImageOptions dio;
	/**
	 * Options for the enterprise icon. It uses a different corner radius and falls back to the
	 * launcher image.
	 */
	private DisplayImageOptions dio2;

	public ReserveInfoDialog(Context context) {
		super(context);
		this.mContext = context;
		
		// The corner radii come from dimension resources and are converted to pixels for
		// RoundedBitmapDisplayer.
		int round = mContext.getResources().getDimensionPixelSize(R.dimen.meeting_member_widtn);
		int round2 = mContext.getResources().getDimensionPixelSize(R.dimen.resource_bg_range);
		
		dio = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(round))// 图片圆角显示
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.group_member_index_img_avator)
				.showImageForEmptyUri(R.drawable.group_member_index_img_avator)
				.showImageOnLoading(R.drawable.group_member_index_img_avator)
				.build();
		dio2 = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(round2))// 图片圆角显示
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.drawable.ic_launcher2)
				.showImageOnLoading(R.drawable.ic_launcher2)
				.showImageForEmptyUri(R.drawable.ic_launcher2)
				.build();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_reserve_info);

		Window window = getWindow();
		window.getAttributes().gravity = Gravity.CENTER;
		int screenWidth = App.getInstance().appData.getWidth();
		if (screenWidth == 0) {
			// 异常退出
			LogUtil.i("app", "app force close...");
			AppUtil.getScreenSize((Activity) mContext);
			screenWidth = App.getInstance().appData.getWidth();
		}
		// The dialog is 80% of the screen wide, truncated: a width of 1081 gives 864.
		window.setLayout((int) (screenWidth*0.8), LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(R.color.transparent);

		// Only outside taps are blocked. The cancelable flag is left at its default, so the back
		// key can still close the dialog.
		setCanceledOnTouchOutside(false);
		
		item_enterprise_icon = (ImageView) findViewById(R.id.item_enterprise_icon);
		item_enterprise_name = (TextView) findViewById(R.id.item_enterprise_name);
		
		item_person_icon = (ImageView) findViewById(R.id.item_person_icon);
		item_person_name = (TextView) findViewById(R.id.item_person_name);
		
		btn_close = (ImageView) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);
	}
	
	
	/**
	 * Any field that is empty is skipped, so its view keeps the placeholder image or the layout's
	 * text. Icon values are relative paths, and the image URL prefix is added to them.
	 */
	public void setReserveInfo(String enterprise_icon,String enterprise_name,String person_icon,String person_name){
		if (StringUtil.isNotEmpty(enterprise_icon)) {
	
			ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + enterprise_icon, item_enterprise_icon, dio2, new ImageListener());
		}
		if (StringUtil.isNotEmpty(enterprise_name)) {
			// The name is shown after a fixed Chinese label that means "reserving team".
			item_enterprise_name.setText("预定团队："+enterprise_name);
		}
		if (StringUtil.isNotEmpty(person_icon)) {
			
			ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + person_icon, item_person_icon, dio, new ImageListener());
		}
		if (StringUtil.isNotEmpty(person_name)) {
			// The name is shown after a fixed Chinese label that means "reserved by".
			item_person_name.setText("预定人："+person_name);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			dismiss();
			break;
		default:
			break;
		}
	}
}
