package com.melvodor.client.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvodor.client.android.R;

import java.util.List;

/**
 * The category names in the left column of a two-column category screen. The selected row is
 * drawn like the right column (white, theme colour) so it reads as joined to it.
 */
public class LeftAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mTitles;
	private int mSelected = 0;

	public LeftAdapter(Context context, List<String> titles) {
		mContext = context;
		mTitles = titles;
	}

	/**
	 * Marks the row at position as selected and redraws the list.
	 */
	public void changeSelected(int position) {
		if (position != mSelected) {
			mSelected = position;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mTitles == null ? 0 : mTitles.size();
	}

	@Override
	public Object getItem(int position) {
		return mTitles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_left_type, parent, false);
		}
		TextView tv_left_title = (TextView) convertView.findViewById(R.id.tv_left_title);
		tv_left_title.setText(mTitles.get(position));
		boolean selected = position == mSelected;
		convertView.setBackgroundColor(mContext.getResources().getColor(selected ? R.color.white : R.color.app_bg));
		tv_left_title.setTextColor(mContext.getResources().getColor(selected ? R.color.theme_1 : R.color.text_333));
		return convertView;
	}
}
