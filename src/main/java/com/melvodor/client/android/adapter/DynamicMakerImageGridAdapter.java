/*
 * Fills a grid with square image cells from a list of image URIs, loading each through Universal
 * Image Loader with memory and disk caching in ARGB_4444. Every constructor sizes the cells from
 * the screen width and the image_gap dimension. getView then applies that cell size to each item
 * view and a smaller centered size to its image. Bitmaps that finish loading are kept in a
 * SparseArray keyed by item position.
 */
package com.melvodor.client.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class DynamicMakerImageGridAdapter extends ArrayAdapter<String> {
	private LayoutInflater mInflater;
	private List<String> mList;
	private boolean hideDel;
	private Context mContext;
	private SparseArray<Bitmap> imageArray;
	private DisplayImageOptions imageOptions;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * w is the side of each square cell and img_w the side of the image inside it, both in pixels.
	 */
	private int w;
	private int img_w;
	private int mIndex;

	public DynamicMakerImageGridAdapter(Context context, int resource,
			List<String> objects) {
		super(context, resource, objects);
		mContext = context;
		int gap = mContext.getResources().getDimensionPixelSize(
				R.dimen.image_gap);
		// The cast requires the context to be an Activity; any other context throws
		// ClassCastException here.
		int screenWidth = ViewHelper.getScreenWidth((Activity) context);
		// Five gaps around four columns: with a 1080 px screen and a 10 px gap, w = (1080 - 50) /
		// 4 = 257, the integer division dropping the half pixel.
		w = (screenWidth - gap * 5) / 4;
		// Shrinks the image by a 5 dp inset on each side; if dip2px gives 15 px for 5 dp, img_w =
		// 257 - 30 = 227.
		img_w=w-AppUtil.dip2px(context, 5) * 2;
		mList = objects;
		imageArray = new SparseArray<>();
		Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;
		// Only this constructor sets a fallback drawable for failed loads; the other constructors
		// build their options without it.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.img_def).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(bitmapConfig).build();
		mInflater = LayoutInflater.from(context);
	}

	public DynamicMakerImageGridAdapter(Context context, int resource,
			List<String> objects, int index) {
		super(context, resource, objects);
		mContext = context;
		int gap = mContext.getResources().getDimensionPixelSize(
				R.dimen.image_gap);
		int screenWidth = ViewHelper.getScreenWidth((Activity) context);
		w = (screenWidth - gap * 5) / 4;
		img_w=w-AppUtil.dip2px(context, 5) * 2;
		mList = objects;
		imageArray = new SparseArray<>();
		Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(bitmapConfig).build();
		mInflater = LayoutInflater.from(context);
		mIndex = index;
	}

	public DynamicMakerImageGridAdapter(Context context, int resource,
			List<String> objects, boolean hideDel) {
		super(context, resource, objects);
		this.hideDel = hideDel;
		mContext = context;
		int gap = mContext.getResources().getDimensionPixelSize(
				R.dimen.image_gap);
		int screenWidth = ViewHelper.getScreenWidth((Activity) context);
		w = (screenWidth - gap * 5) / 4;
		img_w=w-AppUtil.dip2px(context, 5) * 2;
		mList = objects;
		imageArray = new SparseArray<>();
		Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(bitmapConfig).build();
		mInflater = LayoutInflater.from(context);
	}
	public DynamicMakerImageGridAdapter(Context context, int resource,
			List<String> objects, boolean hideDel, int count) {
		super(context, resource, objects);
		this.hideDel = hideDel;
		mContext = context;
		int gap = mContext.getResources().getDimensionPixelSize(
				R.dimen.image_gap);
		int screenWidth = ViewHelper.getScreenWidth((Activity) context);
		// Divides by the caller's column count while still subtracting five gaps; for example 1080
		// px, a 10 px gap and count 3 give w = 1030 / 3 = 343. A count of 0 throws
		// ArithmeticException.
		w = (screenWidth - gap * 5) / count;
		// Subtracts a single 5 dp inset here, not two as in the other constructors.
		img_w=w-AppUtil.dip2px(context, 5);
		mList = objects;
		imageArray = new SparseArray<>();
		Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(bitmapConfig).build();
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and sizes a new cell only when no recycled view is offered; a recycled view
		// brings its holder back through the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.image_grid_item1, parent,
					false);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(w, w);
			convertView.setLayoutParams(param);
			holder.grid_img = (ImageView) convertView
					.findViewById(R.id.grid_img);
			holder.del_img = (ImageView) convertView.findViewById(R.id.del_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (TextUtils.equals("drawable://2130837829",
				mList.get(position))) {
			holder.del_img.setVisibility(View.GONE);
		} else {
			holder.del_img.setVisibility(View.VISIBLE);
		}
		holder.del_img.setVisibility(View.GONE);
		// Rebuilt on every bind: the image is a square of side img_w, centered in the cell, with a
		// 20 dp right margin.
		android.widget.FrameLayout.LayoutParams fLayoutParams=new android.widget.FrameLayout.LayoutParams(img_w, img_w, Gravity.CENTER);
		int margin=DensityUtil.dip2px(mContext, 20);
		fLayoutParams.setMargins(0, 0, margin, 0);
		holder.grid_img.setLayoutParams(fLayoutParams);
		String url = mList.get(position);
		// An empty URI skips loading, so a recycled cell keeps whatever image it showed before.
		if(StringUtil.isNotEmpty(url)){
			imageLoader.displayImage(url, holder.grid_img, imageOptions,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// position is the one captured when this load started, so the bitmap
							// is stored under that item even if the view has since been recycled.
							imageArray.put(position, loadedImage);
						}
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView grid_img;
		ImageView del_img;
	}

}
