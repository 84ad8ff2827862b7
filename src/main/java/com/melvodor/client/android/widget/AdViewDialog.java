/*
 * Shows an advertisement image in a dialog that covers the stored screen size. loadImage(Bitmap)
 * takes a ready bitmap, scales it to fit within 80% of the screen, and records in preferences that
 * an ad was opened and on which date. loadImage(String) fetches the image by URL through Universal
 * Image Loader instead, and shows the dialog only when the global App.isDialogShow flag is set.
 * The views exist only after onCreate, so the dialog must be created before either loadImage is
 * called. Taps on the close button dismiss the dialog, and taps on the image go to the ClickImage
 * callback.
 */
package com.melvodor.client.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AdViewDialog extends Dialog implements View.OnClickListener {
	private ImageView img, close;
	private Context mContext;
	private SharedPreferences mPreferences;
	/**
	 * Full image URLs that have already faded in once. The list is static, so it is shared by
	 * every instance for the life of the process, and it grows by one entry per distinct URL.
	 */
	private static final List<String> sDisplayedImages = Collections.synchronizedList(new LinkedList<String>());

	public AdViewDialog(Context context) {
		super(context);
		mContext = context;
		// Private preferences file where loadImage(Bitmap) writes the "is_open" flag and the
		// "is_open_time" date.
		mPreferences = mContext.getSharedPreferences("ad_open", Context.MODE_PRIVATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_adview);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		int width = App.getInstance().appData.getWidth();
		int height = App.getInstance().appData.getHeight();
		// A stored width of 0 means the screen size has not been recorded yet. getScreenSize fills
		// appData and the values are read again, which needs mContext to be an Activity for the
		// cast.
		if (width == 0) {
			LogUtil.i("app", "app force close...");
			AppUtil.getScreenSize((Activity) mContext);
			width = App.getInstance().appData.getWidth();
			height = App.getInstance().appData.getHeight();
		}
		window.setLayout(width, height);
		window.setBackgroundDrawableResource(R.color.translucence_3);
		close = (ImageView) findViewById(R.id.close);
		img = (ImageView) findViewById(R.id.img);
		close.setOnClickListener(this);
		img.setOnClickListener(this);
		// The close button stays hidden until one of the loadImage paths makes it visible.
		close.setVisibility(View.GONE);
	}

	public void loadImage(Bitmap bitmap) {
		// Each value is written and committed in its own separate edit.
		mPreferences.edit().putString("is_open", "1").commit();
		mPreferences.edit().putString("is_open_time", ViewHelper.getCurrentDate()).commit();
		img.setImageBitmap(bitmap);
		close.setVisibility(View.VISIBLE);
		int canvasWidth = App.getInstance().appData.getWidth();
		int canvasHeith = App.getInstance().appData.getHeight();
		int w, h;
		double scale = (double) bitmap.getHeight() / bitmap.getWidth();
		// Fit the image into 80% of the screen, keeping its aspect ratio
		if ((int) (canvasWidth * 0.8) * scale > canvasHeith * 0.8) {
			h = (int) (canvasHeith * 0.8);
			w = (int) (h / scale);
		} else {
			w = (int) (canvasWidth * 0.8);
			h = (int) (w * scale);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		img.setLayoutParams(layoutParams);

		// Pins the close button to the image's top-right corner. The negative margins push it 30dp
		// right and 20dp up so it overlaps the corner.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_TOP, R.id.img);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.img);
		lp.rightMargin = DensityUtil.dip2px(getContext(), -30);
		lp.topMargin = DensityUtil.dip2px(getContext(), -20);
		LogUtil.e("====", "=======1111===" + StringUtil.getMobileInfo(getContext()));
		// For this one device model string, the button is moved 15dp down from the image top
		// instead of up.
		if (TextUtils.equals("HUAWEI C8816", StringUtil.getMobileInfo(getContext()))) {
			lp.topMargin = DensityUtil.dip2px(getContext(), 15);
		}

		// The 7dp padding on every side enlarges the close button's tap area without moving its
		// anchor.
		int padding = DensityUtil.dip2px(getContext(), 7);
		close.setLayoutParams(lp);
		close.setPadding(padding, padding, padding, padding);
	}

	public void loadImage(final String ad_content_img) {
		if (!StringUtil.isEmpty(ad_content_img)) {
			final List<String> displayedImages = sDisplayedImages;
			// The path is appended to the Config.IMG_URL_PRE prefix, and the same joined URL is
			// the key in sDisplayedImages.
			ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + ad_content_img, img, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// The dialog is hidden while the fetch runs and stays hidden on failure or
					// cancel. Only completion can show it.
					dismiss();
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					dismiss();
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The flag is cleared before showing, so one raised flag yields at most one
					// show.
					if (App.isDialogShow) {
						App.isDialogShow = false;
						show();
					}
					close.setVisibility(View.VISIBLE);
					if (loadedImage != null) {
						ImageView imageView = (ImageView) view;
						// Only the first display of a URL gets the 500ms fade-in. Later loads of
						// the same URL appear at once.
						boolean firstDisplay = !displayedImages.contains(Config.IMG_URL_PRE + ad_content_img);
						if (firstDisplay) {
							FadeInBitmapDisplayer.animate(imageView, 500);
							displayedImages.add(Config.IMG_URL_PRE + ad_content_img);
						}
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					dismiss();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close:
				dismiss();
				break;
			case R.id.img:
				// Image taps are forwarded to the callback set through setClickImage.
				clickImage.clickListener();
				break;
		}
	}

	public ClickImage clickImage;

	public interface ClickImage {
		void clickListener();
	}

	public void setClickImage(ClickImage clickImage) {
		this.clickImage = clickImage;
	}
}
