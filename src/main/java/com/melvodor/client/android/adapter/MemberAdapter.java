/*
 * Binds CircleMember rows for a list whose first managerlist.size() rows are treated as managers
 * and the rest as members, with section headers and dividers shown or hidden inside ordinary rows
 * instead of separate view types. The caller hands in the manager list with setData and the member
 * total with setTotal_count. convert compares each row's position with the manager count to choose
 * its header. It then fills the name, an optional signature and a rounded avatar using image
 * options built once in the constructor.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.CircleMember;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class MemberAdapter extends CommonAdapter<CircleMember> {

	// 获取当前上下文
	private Context mContext;
	private DisplayImageOptions dio;

	public MemberAdapter(Context context, int layoutId, List<CircleMember> datas) {
		super(context, layoutId, datas);
		mContext = context;
		// The corner radius reuses the meeting_name_h dimension in pixels. One placeholder avatar
		// stands in while loading, on failure and for an empty URI, and images are cached in
		// memory and on disk.
		int cornerRadius = mContext.getResources().getDimensionPixelSize(R.dimen.meeting_name_h);
		dio = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(cornerRadius)).cacheInMemory(true)
				.cacheOnDisk(true).showImageOnFail(R.drawable.group_member_index_img_avator)
				.showImageForEmptyUri(R.drawable.group_member_index_img_avator)
				.showImageOnLoading(R.drawable.group_member_index_img_avator).build();
	}

	/**
	 * Only the size and emptiness of managerlist are read; convert takes each row's item from the
	 * adapter's own data, never from this list.
	 */
	List<CircleMember> managerlist;
	int total_count;

	public void setData(List<CircleMember> managerlist) {
		this.managerlist = managerlist;
	}

	/**
	 * Neither setter calls notifyDataSetChanged, so a new manager list or total shows only when
	 * rows are next bound.
	 */
	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}

	@Override
	public void convert(ViewHolder holder, CircleMember item) {
		TextView member_type = (TextView) holder.getView(R.id.member_type);
		View type_line = holder.getView(R.id.type_line);
		View deliver = holder.getView(R.id.deliver);
		View deliver1 = holder.getView(R.id.deliver1);
		// Every branch sets all four views because rows are recycled. With 3 managers, row 0 shows
		// the managers header "(3)" and row 3 opens the members header with total_count. An empty
		// managerlist is treated like a missing one, so row 0 opens the members header.
		if (managerlist != null && !managerlist.isEmpty()) {
			if (holder.getPosition() == 0) {
				member_type.setVisibility(View.VISIBLE);
				type_line.setVisibility(View.VISIBLE);
				member_type.setText(mContext.getResources().getString(R.string.makerstar_circle_manager) + "(" + managerlist.size() + ")");
				deliver1.setVisibility(View.GONE);
				deliver.setVisibility(View.VISIBLE);
			}
			else if (managerlist.size() == holder.getPosition()) {
				member_type.setVisibility(View.VISIBLE);
				type_line.setVisibility(View.VISIBLE);
				member_type.setText(mContext.getResources().getString(R.string.makerstar_circle_member) + "(" + total_count + ")");
				deliver1.setVisibility(View.VISIBLE);
				deliver.setVisibility(View.GONE);
			}
			else {
				member_type.setVisibility(View.GONE);
				type_line.setVisibility(View.GONE);
				deliver1.setVisibility(View.GONE);
				deliver.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (holder.getPosition() == 0) {
				member_type.setVisibility(View.VISIBLE);
				type_line.setVisibility(View.VISIBLE);
				// Without managers, the members header uses a hard-coded label rather than the
				// makerstar_circle_member string used for the same header when managers exist.
				member_type.setText("成员" + "(" + total_count + ")");
				deliver1.setVisibility(View.GONE);
				deliver.setVisibility(View.VISIBLE);
			}
			else {
				member_type.setVisibility(View.GONE);
				type_line.setVisibility(View.GONE);
				deliver1.setVisibility(View.GONE);
				deliver.setVisibility(View.VISIBLE);
			}
		}
		holder.setText(R.id.item_name, item.getName());
		TextView sign = (TextView) holder.getView(R.id.item_autograph);
		// The signature view is hidden when the text is empty, so a recycled row does not keep the
		// previous member's signature.
		if (StringUtil.isNotEmpty(item.getSign())) {
			sign.setVisibility(View.VISIBLE);
			sign.setText(item.getSign());
		} else {
			sign.setVisibility(View.GONE);
		}
		ImageView item_icon = (ImageView) holder.getView(R.id.item_icon);
		// The stored photo path is appended to Config.IMG_URL_PRE to form the URL, and
		// ImageListener receives the load callbacks.
		ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + item.getPhoto(), item_icon, dio, new ImageListener());
	}
}
