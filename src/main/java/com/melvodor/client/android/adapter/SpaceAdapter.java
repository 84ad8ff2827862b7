/*
 * Feeds a grid of square cells, one per Space, showing its name, description, picture and two
 * markers. The cell side is fixed once in the constructor from the app's stored screen width, and
 * that size is applied when a cell is first inflated. Pictures load through the shared Universal
 * Image Loader instance with transparent drawables for the loading, empty and failed states.
 */
package com.melvodor.client.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.Space;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SpaceAdapter extends ArrayAdapter<Space> {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<Space> mList;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Side length in pixels of each square cell, computed once at construction.
	 */
	private int w;

	public SpaceAdapter(Context context, int resource, List<Space> objects) {
		super(context, resource, objects);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		int gap = mContext.getResources().getDimensionPixelSize(R.dimen.space_gap);
		int w1 = App.getInstance().appData.getWidth();
		// A width of 0 means the screen size has not been stored yet. It is measured here, which
		// requires the context to be an Activity because of the cast.
		if(w1 == 0){
			LogUtil.i("app","app force close...");
			AppUtil.getScreenSize((Activity)context);
			w1 = App.getInstance().appData.getWidth();
		}
		// Two columns with three gaps. For example, width 1080 and gap 20 give (1080 - 60) / 2 =
		// 510.
		w = ((w1 - gap * 3) / 2);
		mList = objects;

		//图片显示配置
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.transparent)
				.showImageOnFail(R.drawable.transparent)
				.showImageOnLoading(R.drawable.transparent)
				.cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.space_grid_item, parent, false);
			holder = new ViewHolder(convertView);
			// Size is set only on inflation. Recycled cells keep it, which is correct because w
			// never changes.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, w);
			convertView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		Space item = mList.get(position);
		holder.name.setText(item.getPosition_name());
		holder.desc.setText(item.getPosition_des());
		// The recommend marker is shown for any type other than "0".
		if(!item.getType().equals("0")){
			holder.isRecommend.setVisibility(View.VISIBLE);
		}else{
			holder.isRecommend.setVisibility(View.GONE);
		}
		// The status marker is hidden only when the status is "1". A null status shows it.
		if(TextUtils.equals(item.getStatus(),"1")){
			holder.space_item_status.setVisibility(View.GONE);
		}else{
			holder.space_item_status.setVisibility(View.VISIBLE);
		}
		imageLoader.displayImage(Config.IMG_URL_PRE + item.getPosition_picUrl(), holder.pic, options, new ImageListener());
		
		return convertView;
		
	}

	/**
	 * Static, so it holds no reference to the adapter. It looks up its views once from the
	 * inflated cell.
	 */
	static class ViewHolder {
		ImageView isRecommend;
		TextView name;
		TextView desc;
		ImageView pic;
		ImageView space_item_status;
		public ViewHolder(View view) {
			name = (TextView)view.findViewById(R.id.name);
			desc = (TextView)view.findViewById(R.id.desc);
			isRecommend = (ImageView)view.findViewById(R.id.isRecommend);
			pic = (ImageView)view.findViewById(R.id.pic);
			space_item_status = (ImageView)view.findViewById(R.id.space_item_status);

		}
	}

	
}
