/*
 * Shows a list of image paths as square tiles of w × w pixels. Each tile is loaded from
 * Config.IMG_URL_PRE plus the path, using transparent placeholders and memory and disk caching.
 * The image loader and the display options are created once per adapter and shared by every row.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TiledImageAdapter extends CommonAdapter<String> {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.transparent).showImageOnFail(R.drawable.transparent)
			.showImageOnLoading(R.drawable.transparent).build();
	/**
	 * The tile side in pixels, used for both width and height.
	 */
	private int w;
	public TiledImageAdapter(Context context, int layoutId, List<String> datas,int w) {
		super(context, layoutId, datas);
		this.w = w;
	}

	@Override
	public void convert(ViewHolder holder, String item) {
		ImageView iv_tiled_image = holder.getView(R.id.iv_tiled_image);
		// AbsListView.LayoutParams fits only when this ImageView is the row's root inside the list
		// or grid. With w = 200, every tile is 200 × 200.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, w);
		iv_tiled_image.setLayoutParams(params);
		// A fresh ImageListener is created for each bind, and the transparent loading image
		// replaces any picture left on a recycled tile.
		imageLoader.displayImage(Config.IMG_URL_PRE + item, iv_tiled_image, dio, new ImageListener());
	}

}
