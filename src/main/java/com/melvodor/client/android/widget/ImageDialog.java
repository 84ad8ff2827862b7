/*
 * Shows one image from a URL in a full-screen, borderless dialog with a transparent background.
 * Tapping either the image or the surrounding root view closes it. The constructor stores the URL
 * and builds the loading options. onCreate then inflates the layout, sizes the window and hands
 * the URL to the shared image loader, whose callback hides the progress bar once loading ends in
 * any way.
 */
package com.melvodor.client.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melvodor.client.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 描述 :　　　　查看大图对话框
 */

public class ImageDialog extends Dialog implements View.OnClickListener{

	private String mUrl;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions dio;

	public ImageDialog(Context context, String url, int defImage) {
		super(context);
		this.mUrl = url;
		// Images are cached both in memory and on disk. If loading fails, the drawable resource
		// passed as defImage is shown in place of the image.
		dio = new DisplayImageOptions.Builder()
				.cacheInMemory(true).showImageOnFail(defImage)
				.cacheOnDisk(true).build();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_image);
		Window window = getWindow();
		LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		window.setBackgroundDrawableResource(R.color.transparent);
		ImageView tiv_dialog_img = (ImageView) findViewById(R.id.tiv_dialog_img);
		final ProgressBar pb_dialog = (ProgressBar) findViewById(R.id.pb_dialog);
		
		// The progress bar is left as it is when loading starts and is hidden on failure,
		// completion or cancellation, so it does not stay up after the load ends.
		imageLoader.displayImage(mUrl, tiv_dialog_img, dio, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				pb_dialog.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				pb_dialog.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				pb_dialog.setVisibility(View.GONE);
			}
		});
		
		findViewById(R.id.dialog_root).setOnClickListener(this);
		tiv_dialog_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// There is no break here, so a tap on the root falls through to the image case and both
		// views dismiss the dialog.
		case R.id.dialog_root:
			
		case R.id.tiv_dialog_img:
			dismiss();
			break;

		}
	}

}
