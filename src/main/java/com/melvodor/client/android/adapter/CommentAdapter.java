/*
 * Binds a list of CommentEvent items into comment rows showing avatar, nickname, time and text,
 * and lets callers append more items through addData. Rows are recycled through a ViewHolder
 * stored as the view's tag.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.CommentEvent;
import com.melvodor.client.android.util.ImageListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	Context mContext;
	List<CommentEvent> commentList;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public CommentAdapter(Context context, List<CommentEvent> commentList) {
		this.mContext = context;
		this.commentList = commentList;
	}

	/**
	 * Appends to the list given to the constructor, so the caller's list grows as well, then
	 * refreshes the list view.
	 */
	public void addData(List<CommentEvent> list) {
		this.commentList.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.event_comment_item, parent, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		CommentEvent item = commentList.get(position);
		// An empty or null url falls back to the bundled default avatar. Otherwise the relative
		// path is prefixed with Config.IMG_URL_PRE and loaded asynchronously by the shared
		// ImageLoader. Both branches set the image, so a recycled row does not keep the previous
		// comment's avatar.
		if (TextUtils.isEmpty(item.getUrl())) {
			holder.iv_comment_icon.setImageResource(R.drawable.group_member_index_img_avator);
		} else {
			imageLoader.displayImage(Config.IMG_URL_PRE + item.getUrl(), holder.iv_comment_icon, options, new ImageListener());
		}
		holder.name.setText(item.getNickname());
		holder.dateTime.setText(item.getTime());
		holder.content.setText(item.getContent());
		return view;
	}

	/**
	 * Looks up the four child views once per inflated row, so later binds skip findViewById.
	 */
	class ViewHolder {
		TextView dateTime, name, content;
		ImageView iv_comment_icon;

		public ViewHolder(View view) {
			iv_comment_icon = (ImageView) view.findViewById(R.id.iv_comment_icon);
			dateTime = (TextView) view.findViewById(R.id.dateTime);
			name = (TextView) view.findViewById(R.id.nikeName);
			content = (TextView) view.findViewById(R.id.content);
		}
	}
}
