/*
 * onCreate sizes the window to 80% of the screen width and centres it. It also finds the image and
 * description views and makes the root view dismiss the dialog on a tap. setData then fills those
 * views, loading the image through the shared ImageLoader.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one medal large with its description; a tap anywhere closes it. The views are looked up
 * in onCreate, so setData works only after show().
 */
public class MedalDialog extends Dialog {

	private Context mContext;
	private ImageView medal_img;
	private TextView medal_desc;

	public MedalDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_medal);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		window.setLayout((int) (width * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(R.color.transparent);
		medal_img = (ImageView) findViewById(R.id.medal_img);
		medal_desc = (TextView) findViewById(R.id.medal_desc);
		// The listener sits on the root view, so a tap on any part of the layout that does not
		// take clicks itself closes the dialog.
		findViewById(R.id.dialog_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The image is cached in memory and on disk, and img_default01 is shown while it loads, when
	 * loading fails and when url is empty.
	 */
	public void setData(String url, String desc) {
		DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.img_default01).showImageOnFail(R.drawable.img_default01)
				.showImageForEmptyUri(R.drawable.img_default01).build();
		ImageLoader.getInstance().displayImage(url, medal_img, dio);
		medal_desc.setText(desc);
	}
}
