/*
 * Holds a service's display name and image path, and supplies a list adapter that binds each
 * item's name to a text view and loads its image into an image view. The adapter reads the
 * entity's fields directly rather than through its getters.
 */
package com.melvodor.client.android.entity;

import android.content.Context;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class SpaceService implements Serializable{
	private String disp_name;

	public String getDisp_name() {
		return disp_name;
	}

	public void setDisp_name(String disp_name) {
		this.disp_name = disp_name;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	
	private String img_url;
	public static class ViewAdapter extends CommonAdapter<SpaceService>{
		/**
		 * Shared options for every image load: memory and disk caching, with default_img01 shown
		 * while loading, on failure and for an empty URI.
		 */
		private DisplayImageOptions dio;
		public ViewAdapter(Context context, int layoutId,
				List<SpaceService> datas) {
			super(context, layoutId, datas);
			this.dio = new DisplayImageOptions.Builder().cacheInMemory(true) 
					.cacheOnDisk(true)
		            .showImageForEmptyUri(R.drawable.default_img01) 
		            .showImageOnFail(R.drawable.default_img01) 
		            .showImageOnLoading(R.drawable.default_img01) 
		            .build();
		}

		@Override
		public void convert(ViewHolder holder, SpaceService t) {
			holder.setText(R.id.tv_space_service_name, t.disp_name);
			ImageView iv_space_service_ico =holder
					.getView(R.id.iv_space_service_ico);
			// The full image URL is Config.IMG_URL_PRE followed directly by img_url.
			ImageLoader.getInstance().displayImage(
					Config.IMG_URL_PRE + t.img_url,iv_space_service_ico,dio);
		}
		
		
	}
}
