/*
 * Shows a list of SpaceService entries handed over by the launching screen. initData reads the
 * serialized list from the intent extra "supList", wraps it in SupportAdapter and attaches it to
 * the list view. For each row, the adapter fills in the entry's display name and asks ImageLoader
 * to load its image from Config.IMG_URL_PRE joined with the entry's image path.
 */
package com.melvodor.client.android.ui.space;

import android.content.Context;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.SpaceService;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewForScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class SupportListAct extends BaseAct {
	@ViewInject(id=R.id.support_list)
	private ListViewForScrollView support_list;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_support_list);
	}

	@Override
	protected void initData() {
		initLeftIv();
		// The cast is unchecked, so the caller must have put a List of SpaceService under the key
		// "supList".
		mList = (List<SpaceService>) getIntent().getSerializableExtra("supList");
		mAdapter = new SupportAdapter(this, R.layout.item_space_support, mList);
		support_list.setAdapter(mAdapter);
	}

	@Override
	protected void initEvent() {
	}

	private List<SpaceService> mList;
	private SupportAdapter mAdapter;

	public class SupportAdapter extends CommonAdapter<SpaceService> {

		/**
		 * Every row shares this one options object. Images are cached in memory and on disk, and
		 * the same default drawable is shown while loading, on failure and for an empty URI.
		 */
		private DisplayImageOptions dio = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.showImageForEmptyUri(R.drawable.img_default01)
		.showImageOnFail(R.drawable.img_default01)
		.showImageOnLoading(R.drawable.img_default01)
		.build();

		public SupportAdapter(Context context, int layoutId, List<SpaceService> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, SpaceService spaceService) {
			holder.setText(R.id.item_name, spaceService.getDisp_name());
			ImageView item_icon = (ImageView) holder.getView(R.id.item_icon);
			// Loading is asynchronous. The loader receives this row's ImageView and fills it once
			// the image is available.
			ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + spaceService.getImg_url(), item_icon, dio);
			
		}
	}
}
