/*
 * Shows each top-level category as a row with a title, an expand arrow and a FlowLayout of
 * child-category chips, keeping expanded and selected state as flags on the SortEntity and
 * CategoryList objects themselves. Each click handler changes those flags across the whole list
 * and then calls notifyDataSetChanged. That makes getView the place that turns the flags into
 * visibility, arrow image and chip selection. Chip taps also report the chosen id and name through
 * the optional OnEventClick callback.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.SortEntity;
import com.melvodor.client.android.entity.SortEntity.CategoryList;
import com.melvodor.client.android.widget.FlowLayout;

import java.util.List;

public class CategoryResourceAdapter extends BaseAdapter {
	Context mCtx;
	/**
	 * The caller's list is kept by reference, so flag changes made here are visible to the caller
	 * and the other way round.
	 */
	List<SortEntity> mlist;

	public CategoryResourceAdapter(Context ctx, List<SortEntity> sortEntityList) {
		mCtx = ctx;
		mlist = sortEntityList;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_group, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SortEntity bean = mlist.get(position);
		holder.title.setText(bean.getCategory_name());

		// Only categories with a non-empty child list get an arrow and chips; the others hide
		// both.
		if (null != bean.getProduct_category_list() && !bean.getProduct_category_list().isEmpty()) {
			holder.arror.setVisibility(View.VISIBLE);
			holder.fl.setVisibility(View.GONE);
			// A recycled row still holds the chips of the category it showed before, so the layout
			// is emptied before it is refilled.
			holder.fl.removeAllViews();
			for (int i = 0; i < bean.getProduct_category_list().size(); i++) {
				CategoryList categoryList = bean.getProduct_category_list().get(i);
				// Inflating against holder.fl with attachToRoot false gives the chip the
				// FlowLayout's layout params without attaching it yet; addView below attaches it.
				View v = LayoutInflater.from(mCtx).inflate(R.layout.item_child, holder.fl, false);
				TextView tv = (TextView) v.findViewById(R.id.name);
				// The tag carries the CategoryList so sbClick can tell which child was tapped.
				tv.setTag(categoryList);
				tv.setSelected(categoryList.isSelect());
				tv.setOnClickListener(sbClick);
				tv.setText(categoryList.getName());
				holder.fl.addView(v);
			}
		} else {
			holder.arror.setVisibility(View.GONE);
			holder.fl.setVisibility(View.GONE);
		}

		holder.arror.setTag(holder);
		// The stored arrowSelect flag decides expansion last, overriding the visibility set above.
		if (bean.isArrowSelect()) {
			holder.fl.setVisibility(View.VISIBLE);
			holder.arror.setImageResource(R.drawable.ico_arrow_up);
		} else {
			holder.fl.setVisibility(View.GONE);
			holder.arror.setImageResource(R.drawable.ico_arrow_down);
		}

		// The row's tag is the ViewHolder set when it was inflated, which is what v.getTag() is
		// cast to. Example: with rows 0 to 2 and row 1 expanded, tapping row 1 clears every flag
		// and all rows collapse; tapping row 2 instead sets row 2 true and rows 0 and 1 false.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder vh = (ViewHolder) v.getTag();
				if (vh.arror.isSelected()) {
					vh.arror.setSelected(false);
					vh.arror.setImageResource(R.drawable.ico_arrow_down);
					vh.fl.setVisibility(View.GONE);
				} else {
					vh.arror.setImageResource(R.drawable.ico_arrow_up);
					vh.arror.setSelected(true);
					vh.fl.setVisibility(View.VISIBLE);
				}
				// At most one entry, the tapped position, ends up with arrowSelect true. The
				// rebind after notifyDataSetChanged then redraws every row from these flags.
				for (int i = 0; i < mlist.size(); i++) {
					if (i == position) {
						mlist.get(i).setArrowSelect(!mlist.get(i).isArrowSelect());
					} else {
						mlist.get(i).setArrowSelect(false);
					}
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView title;
		FlowLayout fl;
		ImageView arror;

		public ViewHolder(View v) {
			title = (TextView) v.findViewById(R.id.name1);
			fl = (FlowLayout) v.findViewById(R.id.fl);
			arror = (ImageView) v.findViewById(R.id.arror);
		}
	}

	/**
	 * Optional callback; both click listeners check it for null before reporting.
	 */
	public OnEventClick onEventClick;

	public void setOnEventClick(OnEventClick onEventClick) {
		this.onEventClick = onEventClick;
	}

	public interface OnEventClick {
		void onClick(String id,String cateName);
	}

	/**
	 * Expects a SortEntity as the clicked view's tag. It marks the equal entity selected, clears
	 * every other top-level flag and deselects all children in every category.
	 */
	OnClickListener titleClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SortEntity s = (SortEntity) v.getTag();
			v.setSelected(true);
			if (onEventClick != null) {
				onEventClick.onClick(s.getId(),s.getCategory_name());
			}
			for (int i = 0; i < mlist.size(); i++) {
				SortEntity entity = mlist.get(i);
				if (s.equals(entity)) {
					mlist.get(i).setSelect(true);
				} else {
					mlist.get(i).setSelect(false);
				}
				if (null != entity.getProduct_category_list() && !entity.getProduct_category_list().isEmpty()) {
					for (int j = 0; j < entity.getProduct_category_list().size(); j++) {
						mlist.get(i).getProduct_category_list().get(j).setSelect(false);
					}
				}
			}
			notifyDataSetChanged();
		}
	};

	OnClickListener sbClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CategoryList categoryList = (CategoryList) v.getTag();
			v.setSelected(true);
			if (onEventClick != null) {
				onEventClick.onClick(categoryList.getId(),categoryList.getName());
			}
			// Only the category whose child list contains the tapped chip (by equals) stays
			// expanded, and only the equal child is marked selected. After the rebind, that chip
			// is the one shown as selected.
			for (int i = 0; i < mlist.size(); i++) {
				SortEntity bean = mlist.get(i);
				mlist.get(i).setSelect(false);
				mlist.get(i).setArrowSelect(false);
				if (null != bean.getProduct_category_list() && !bean.getProduct_category_list().isEmpty()) {
					if (bean.getProduct_category_list().contains(categoryList)) {
						mlist.get(i).setArrowSelect(true);
					} else {
						mlist.get(i).setArrowSelect(false);
					}
					for (int j = 0; j < bean.getProduct_category_list().size(); j++) {
						if (bean.getProduct_category_list().get(j).equals(categoryList)) {
							mlist.get(i).getProduct_category_list().get(j).setSelect(true);
						} else {
							mlist.get(i).getProduct_category_list().get(j).setSelect(false);
						}
					}
				}
				notifyDataSetChanged();
			}

		}
	};

}
