/*
 * Lists short-term space entries, each with a checkbox. A tap on a checkbox updates that entry's
 * selected flag, then adds days × rent price over every selected entry and reports the total
 * through OnNotifyChanged. initData selects the first count entries. setNotifyChanged must be
 * called before the first accepted tap, because the click handler calls the listener directly.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.ShortSpaceEntity;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.util.List;

public class SpaceTypeAdpter extends BaseAdapter {

	private List<ShortSpaceEntity> mdatas;
	private Context mContext;
	private int count;
	private int days;
	public SpaceTypeAdpter(Context context, List<ShortSpaceEntity> list, int count,int days) {
		mdatas = list;
		this.mContext = context;
		this.count = count;
		this.days = days;
	}

	/**
	 * Selects the entries whose position is below count and clears the rest; for example, count 2
	 * over four entries gives true, true, false, false. It does not call notifyDataSetChanged.
	 */
	public void initData(){
		for(int i=0; i<mdatas.size(); i++){
			if(i < count){
				mdatas.get(i).setSelect(true);
			}else {
				mdatas.get(i).setSelect(false);
			}
		}
	}
	@Override
	public int getCount() {
		return mdatas.size();
	}

	@Override
	public Object getItem(int pos) {
		return mdatas.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_short_second, arg2, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			
			// Attached once per inflated view. The handler finds its entity through the checkbox
			// tag, which getView resets on each bind, so a recycled row acts on the entry it
			// currently shows.
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap that AppUtil.isFastClick() rejects puts the checkbox back to the
					// entity's stored flag, so the screen and the data stay in step.
					if (!AppUtil.isFastClick()) {
						CheckBox cb = (CheckBox)v;
						ShortSpaceEntity se = (ShortSpaceEntity)cb.getTag();
						se.setSelect(cb.isChecked());
						// For example, with days 3 and two selected entries priced "100" and
						// "50.5", the total is 300 + 151.5 = 451.5. A price string that will not
						// parse makes Float.valueOf throw.
						float total = 0;
						for(int i=0; i<mdatas.size(); i++){
							ShortSpaceEntity space = mdatas.get(i);
							if (space.isSelect()) {
								total += days * Float.valueOf(space.getHousetypeRentPrice());
							}
						}
						notifyChanged.onDataChanged(total);
					} else {
						((CheckBox) v).setChecked(((ShortSpaceEntity) v.getTag()).isSelect());
					}
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ShortSpaceEntity item = mdatas.get(position);
		holder.houseNo.setText(item.getHouseno());
		holder.location.setText(item.getFloorName());
		holder.price.setText(ViewHelper.getShowPrice(item.getHousetypeRentPrice()) + item.getHousetypeRentPriceUnit());
		// setChecked does not fire an OnClickListener, so binding a row never changes any entity's
		// selection.
		holder.checkbox.setChecked(item.isSelect());
		holder.housearea.setText(item.getSpace_area());
		holder.checkbox.setTag(item);
		return convertView;
	}

	class ViewHolder {

		public TextView houseNo;
		public TextView location;
		public TextView price;
		public CheckBox checkbox;
		public TextView housearea;
		
		public ViewHolder(View v) {
			houseNo = (TextView) v.findViewById(R.id.houseNo);
			location = (TextView) v.findViewById(R.id.location);
			price = (TextView) v.findViewById(R.id.price);
			checkbox = (CheckBox) v.findViewById(R.id.checkbox);
			housearea = (TextView) v.findViewById(R.id.housearea);
		}
	}
	
	/**
	 * A public field that can also be read and written through the getter and setter below.
	 */
	public OnNotifyChanged notifyChanged;
	public static interface OnNotifyChanged {
		public void onDataChanged(float s);
	}
	public OnNotifyChanged getNotifyChanged() {
		return notifyChanged;
	}
	public void setNotifyChanged(OnNotifyChanged notifyChanged) {
		this.notifyChanged = notifyChanged;
	}
}
