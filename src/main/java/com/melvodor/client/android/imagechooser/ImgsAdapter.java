/*
 * Grid adapter that shows each Image from its local file path and gives selected images a
 * highlight background.
 */
package com.melvodor.client.android.imagechooser;

import android.content.Context;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImgsAdapter extends CommonAdapter<Image> {
	/**
	 * Built once per adapter; the placeholder covers loading, failure and an empty URI.
	 */
	private DisplayImageOptions dio=new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.showImageOnFail(R.drawable.img_default01)
	.showImageOnLoading(R.drawable.img_default01)
	.showImageForEmptyUri(R.drawable.img_default01)
	.build();

	public ImgsAdapter(Context context, int layoutId, List<Image> mDatas) {
		super(context, layoutId, mDatas);
	}
	@Override
	public void convert(ViewHolder holder, Image t) {
		ImageView imageView = holder.getView(R.id.imageView1);
		ImageLoader.getInstance().displayImage("file://"+t.getPath(), imageView,dio);
		if (t.isSelect()) {
			holder.getConvertView().setBackgroundResource(R.drawable.img_select_bg);
		}else{
			// Reset explicitly because row views are reused; otherwise a recycled cell would keep
			// the highlight.
			holder.getConvertView().setBackgroundResource(R.drawable.transparent);
		}
	}

}
