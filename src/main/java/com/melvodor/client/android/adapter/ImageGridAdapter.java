/*
 * Shows a grid of image thumbnails from a list of path strings. Each cell has a delete button that
 * removes its entry after the user confirms. The constructors size cells from the screen width and
 * set image-loading options. getView loads each entry as a local file, a drawable, or a server
 * URL, and records each loaded bitmap by position. onClick removes the chosen entry, adds the
 * default-image entry back at the end of the list, and tells the hosting activity which path was
 * removed.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.ui.circle.FeedIssueAct;
import com.melvodor.client.android.ui.entrepreneurship.EntryTeamInfoAct;
import com.melvodor.client.android.ui.entrepreneurship.SignUpSecondAct;
import com.melvodor.client.android.ui.event.CreateCampaginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ImageGridAdapter extends ArrayAdapter<String> implements
		View.OnClickListener {
	private Context mContext;
	private DisplayImageOptions imageOptions;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The same list object passed to super, so removals and additions here change what the adapter
	 * shows.
	 */
	private List<String> mList;
	/** 每个图片宽度 */
	private int w;
	/**
	 * Passed back to EntryTeamInfoAct.deleteImage; only the first constructor sets it, so the
	 * others leave it at 0.
	 */
	private int mIndex;

	/**
	 * Holds loaded bitmaps keyed by item position, filled from the load callbacks and shifted down
	 * when an item is deleted.
	 */
	private SparseArray<Bitmap> imageArray;// 用于获取图片

	/**
	 * Side length of the image inside a cell; it is smaller than the cell size w to leave a
	 * margin.
	 */
	private int img_w;

	/**
	 * When true, the delete button stays hidden on every entry; the first and last constructors
	 * leave it false.
	 */
	private boolean hideDel;

	/**
	 * The context must be an Activity, because it is cast to one to read the screen width.
	 */
	public ImageGridAdapter(Context context, int resource,
			List<String> objects, int index) {
		super(context, resource, objects);
		mContext = context;
		int ww = mContext.getResources().getDimensionPixelSize(
				R.dimen.image_gap);
		int sc_w = ViewHelper.getScreenWidth((Activity) context);
		// Four columns and five gaps (one on each edge, three between) fill the screen width; for
		// example, a 1080px screen with a 10px gap gives (1080 - 50) / 4 = 257px per cell.
		w = (sc_w - ww * 5) / 4;
		img_w = w - AppUtil.dip2px(context, 5) * 2;

		this.mList = objects;
		imageArray = new SparseArray<Bitmap>();

		Bitmap.Config bfConfig = Bitmap.Config.ARGB_4444;
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(bfConfig)
				.build();

		mInflater = LayoutInflater.from(context);
		mIndex = index;
	}

	public ImageGridAdapter(Context context, int resource,
			List<String> objects, boolean isHideDel) {
		super(context, resource, objects);
		hideDel = isHideDel;
		mContext = context;
		int ww = mContext.getResources().getDimensionPixelSize(
				R.dimen.image_gap);
		int sc_w = ViewHelper.getScreenWidth((Activity) context);
		w = (sc_w - ww * 5) / 4;
		img_w = w - AppUtil.dip2px(context, 5) * 2;

		this.mList = objects;
		imageArray = new SparseArray<Bitmap>();

		Bitmap.Config bfConfig = Bitmap.Config.ARGB_4444;
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(bfConfig)
				.build();

		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Column count comes from num, and the image margin is 5dp taken off once rather than twice; a
	 * num of 0 throws ArithmeticException.
	 */
	public ImageGridAdapter(Context context, int resource,
			List<String> objects, boolean isHideDel, int num) {
		super(context, resource, objects);
		hideDel = isHideDel;
		mContext = context;
		int ww = mContext.getResources().getDimensionPixelSize(
				R.dimen.image_gap);
		int sc_w = ViewHelper.getScreenWidth((Activity) context);
		w = (sc_w - ww * 5) / num;
		img_w = w - AppUtil.dip2px(context, 5);

		this.mList = objects;
		imageArray = new SparseArray<Bitmap>();

		Bitmap.Config bfConfig = Bitmap.Config.ARGB_4444;
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(bfConfig)
				.build();

		mInflater = LayoutInflater.from(context);
	}

	public ImageGridAdapter(Context context, int resource,
			List<String> objects) {
		super(context, resource, objects);
		mContext = context;
		int ww = mContext.getResources().getDimensionPixelSize(
				R.dimen.image_gap);
		int sc_w = ViewHelper.getScreenWidth((Activity) context);
		w = (sc_w - ww * 5) / 4;
		img_w = w - AppUtil.dip2px(context, 5) * 2;

		this.mList = objects;
		imageArray = new SparseArray<Bitmap>();

		Bitmap.Config bfConfig = Bitmap.Config.ARGB_4444;
		// Unlike the other constructors, a failed load here shows img_def in the cell.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.img_def).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(bfConfig)
				.build();

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.image_grid_item, parent,
					false);
			// Cells are square, w by w, so they fit the column math from the constructor.
			convertView.setLayoutParams(new AbsListView.LayoutParams(w, w));

			viewHolder.grid_img = (ImageView) convertView
					.findViewById(R.id.grid_img);

			viewHolder.del_img = (ImageView) convertView
					.findViewById(R.id.del_img);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.del_img
				.setVisibility(TextUtils.equals("drawable://2130837829",
						mList.get(position)) ? View.GONE : View.VISIBLE);
		LogUtil.e("IMAGEADAPTER", "position========" + "==" + mList.get(position));
		// This check decides the delete button's final visibility: the default-image entry never
		// shows it, and other entries follow hideDel.
		if(TextUtils.equals("drawable://2130837829",
				mList.get(position))){
			viewHolder.del_img.setVisibility(View.GONE);
		}else{//默认图片不显示删除按钮
			viewHolder.del_img.setVisibility(hideDel ? View.GONE : View.VISIBLE);//是否隐藏删除按钮
		}
		
		// The image is centred in its cell at img_w square, leaving an even margin on every side.
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(img_w,
				img_w, Gravity.CENTER);
		viewHolder.grid_img.setLayoutParams(flp);

		String url = mList.get(position);
		// An empty url starts no load.
		if (StringUtil.isNotEmpty(url)) {
			LogUtil.e("adapter", url + "=======if====");
			if (url.contains("/Android/data/")
					|| url.contains("drawable://")) { // 如果是本地图片
				LogUtil.e("adapter", "=======contains====");
				if (!url.contains("file://") && !url.contains("drawable://")) {
					url = "file://" + url;
				}
				imageLoader.displayImage(url, viewHolder.grid_img,
						imageOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// The final position captured when getView ran is the key, not
								// where the cell is later recycled to.
								imageArray.put(position, loadedImage);

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			} else {
				imageLoader.displayImage(Config.IMG_URL_PRE + url,
						viewHolder.grid_img, imageOptions,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								imageArray.put(position, loadedImage);

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}
		}

		// The row position is stored on the button so the shared onClick knows which entry to
		// remove.
		viewHolder.del_img.setTag(position);
		viewHolder.del_img.setOnClickListener(this);

		return convertView;
	}

	private static class ViewHolder {
		ImageView grid_img, del_img;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.del_img:
			// The delete is skipped while AppUtil.isFastClick reports a rapid repeat tap.
			if (!AppUtil.isFastClick()) {
				final int index = (Integer) v.getTag();
				ConfirmDialog dialog = new ConfirmDialog(mContext,
						new ConfirmDialog.OnConfirmEvent() {

							@Override
							public void onConfirm() {
								// Each bitmap moves one slot down to follow the removal. For
								// example, with index 1 and size 3, slot 1 takes slot 2 and slot 2
								// takes slot 3, which is empty, so slot 2 ends up null.
								for (int i = index; i < mList.size(); i++) {
									imageArray.put(i, imageArray.get(i + 1));
								}
								notifyDataSetChanged();
								String path = mList.remove(index);
								// After a removal the list always ends with the default-image
								// entry: it is re-added when the list is empty, or appended when
								// the last entry is something else.
								if (mList.isEmpty()) {
									LogUtil.i("ImageGridAdapter",
											"list is null");
									mList.add("drawable://2130837829");
									notifyDataSetChanged();
								} else if (!TextUtils.equals(
										mList.get(mList.size() - 1),
										"drawable://2130837829")) {
									mList.add("drawable://2130837829");
								}
								// The removed path goes to whichever of these activity types is
								// hosting the adapter; the team-info calls also pass mIndex.
								if (mContext instanceof CreateCampaginAct) {
									((CreateCampaginAct) mContext)
											.deleteImage(path);
								}
								if (mContext instanceof FeedIssueAct) {
									((FeedIssueAct) mContext)
											.deleteImage(path);
								}
								if (mContext instanceof SignUpSecondAct) {
									((EntryTeamInfoAct) mContext)
											.deleteImage(path, mIndex);
								}
								if (mContext instanceof EntryTeamInfoAct) {
									((EntryTeamInfoAct) mContext)
											.deleteImage(path, mIndex);
								}
							}

							@Override
							public void onCancel() {

							}
						});
				// The message is set after show().
				dialog.show();
				dialog.setContentText("确定要删除吗");
			}
			break;
		default:
			break;
		}
	}
}
