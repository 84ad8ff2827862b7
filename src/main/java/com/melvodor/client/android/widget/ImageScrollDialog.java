/*
 * Shows a swipeable, full-screen gallery with one page per entry of the given array, starting at
 * the given index, and a row of dots marking the current page. onCreate builds every page and its
 * dot up front and keeps the dots in step with the pager. Each image is loaded through the shared
 * image loader with one listener that drives a single progress bar. A single tap on a page
 * dismisses the dialog. A long press opens a menu whose item writes the page's bitmap to external
 * storage as a JPEG on a background task and reports the result in a toast.
 */
package com.melvodor.client.android.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.ViewPagerAdapter;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述 :　　　　滑动图片
 */

public class ImageScrollDialog extends Dialog {

	private String[] imgs;
	
	private int index;

	private ViewGroup imgs_dot;
	
	private Bitmap imageBitmap;
	
	private ProgressBar img_progress_bar;
	private Context mContext;
	/**
	 * Empty URIs and failed loads both show the default drawable, and ImageScaleType.NONE loads
	 * each image without downscaling it.
	 */
	private DisplayImageOptions dio = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.img_def)
			.showImageOnFail(R.drawable.img_def).cacheInMemory(true)
			.imageScaleType(ImageScaleType.NONE).cacheOnDisk(true).build();

	public ImageScrollDialog(Context context, String[] imgs, int index) {
		super(context);
		this.mContext = context;
		this.imgs = imgs;
		this.index = index;

	}

	/**
	 * Every page shares this listener, so whichever page's callback fires last decides whether the
	 * progress bar is shown. A page that finishes hides the bar even while another page is still
	 * loading.
	 */
	private ImageLoadingListener loadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
			img_progress_bar.setVisibility(View.VISIBLE);
			System.out.println("===========onLoadingStarted========" + ViewHelper.getCurrentTime());
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			img_progress_bar.setVisibility(View.GONE);
			System.out.println("===========onLoadingFailed========" + ViewHelper.getCurrentTime());
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			img_progress_bar.setVisibility(View.GONE);
			System.out.println("===========onLoadingComplete========" + ViewHelper.getCurrentTime());
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
			img_progress_bar.setVisibility(View.GONE);
			System.out.println("===========onLoadingCancelled========" + ViewHelper.getCurrentTime());
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_scroll_imgs);
		Window window = getWindow();
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		window.setBackgroundDrawableResource(R.color.transparent);
		img_progress_bar = (ProgressBar) findViewById(R.id.img_progress_bar);
		ViewPager imgs_view_pager = (ViewPager) findViewById(R.id.imgs_view_pager);
		imgs_dot = (ViewGroup)findViewById(R.id.imgs_dot);
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		List<View> views = new ArrayList<View>();
		// With a null or empty array, no pages or dots are made and the pager gets an empty
		// adapter.
		if (imgs != null && imgs.length > 0) {
			for(int i = 0 ; i < imgs.length ; i ++ ) {
				ZoomImageView subView = (ZoomImageView) inflater.inflate(
						R.layout.img_item, imgs_view_pager, false);
				String url = imgs[i];
				if(!url.startsWith(Config.IMG_URL_PRE)){
					url = "file://"+imgs[i];
				}
				LogUtil.e("TAG","url========"+url);
				ImageLoader.getInstance().displayImage(url, subView,dio,loadingListener);
				views.add(subView);
				subView.setOnClickListener(listener);
				subView.setOnSingleClickListener(new ZoomImageView.onSingleClickListener() {
					
					@Override
					public void onSingleClick() {
						dismiss();
					}
				});
				 
				
				// The view stores itself as its tag so that the long-press callback can get the
				// ImageView back from the view it receives.
				subView.setTag(subView);
				subView.setOnLongSingleClickListener(new ZoomImageView.onLongSingleClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public		 void onLongSingleClick(View v) {
						 final ImageView image= (ImageView) v.getTag();

					
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext); 
						
						builder.setItems(new String[]{"保存图片"}, new  DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								 // Uses the bitmap the view is displaying at the moment the menu
								 // item is chosen. The save then runs off the UI thread.
								 Bitmap  imageBitmap =((BitmapDrawable)image.getDrawable()).getBitmap();
							      if(imageBitmap!=null){ 
							    	  new SaveImage().execute(imageBitmap); 
								}
							}
						});
						builder.show();
						
					}
				});
				
				
				
				
				View dotView = inflater.inflate(R.layout.dot_view, imgs_dot,
						false);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				// There is one dot per image. Only the dot at the starting index begins selected,
				// and every dot after the first is spaced 10dp from its neighbour.
				if (index == i) {
					dotView.setSelected(true);
				}
				if (i == 0) {
					params.leftMargin = 0;
				} else {
					params.leftMargin = AppUtil.dip2px(getContext(), 10f);
				}
				imgs_dot.addView(dotView, params);
			}
		}
		imgs_view_pager.setAdapter(new ViewPagerAdapter(views));
		imgs_view_pager.setCurrentItem(index);
		imgs_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageSelected(int index) {
				for(int i = 0 ; i < imgs.length ; i ++ ) {
					imgs_dot.getChildAt(i).setSelected(i == index);
				}
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// One image, or none, needs no page indicator, so the dot row is hidden.
		if (imgs == null || imgs.length <= 1 ) {
			showDotView(false);
		}
		
		
	
	}
	/**点击事件监听器*/
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	public void showDotView(boolean flag) {
		imgs_dot.setVisibility(flag ?  View.VISIBLE :  View.GONE);
	}
	 /**class<声明>保存图片到本地*/
    private class SaveImage extends AsyncTask<Bitmap, Void, String> {
        @Override
        protected String doInBackground(Bitmap... params) {
            // This stays the failure message unless every step up to closing the stream finishes
            // without an exception.
            String result = "保存失败";
            try {
            	String sdcard = Environment.getExternalStorageDirectory()
    					.toString();
    			File file = new File(sdcard+"/Download");
    			if (!file.exists()) {
    				file.mkdirs();
    			}
    			// Files go under the Download folder of external storage and are named by the
    			// current time in milliseconds plus ".jpg".
    			File file2 = new File(file.getAbsolutePath(), new Date().getTime() + ".jpg");
    			 FileOutputStream outStream = new FileOutputStream(file2);
                try {
                Bitmap image = params[0];
                // Quality 100 is the JPEG maximum. The finally block closes the stream even if
                // compression or flushing throws.
                image.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                } finally {
                outStream.close();
                }

                result = "图片成功保存至sdcard/Download目录";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
        	// This runs on the UI thread after the background work, so the toast shows the string
        	// returned above.
        	ToastUtil.show(mContext, result);
        }
    }
   
	
	
	
}
