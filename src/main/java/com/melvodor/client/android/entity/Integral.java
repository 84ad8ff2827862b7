/*
 * Holds one points-record row (event text, date, points as Strings) and provides a list adapter
 * that writes these into three text views. It has the same shape as Fund and uses the same view
 * ids.
 */
package com.melvodor.client.android.entity;

import android.content.Context;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ViewHolder;

import java.util.List;

public class Integral {
	private String event;
	private String create_date;
	private String points;
	
	public String getCreate_date() {
		return create_date;
	}
	
	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}
	public String getEvent() {
		return event;
	}
	public void setEvent(String event) {
		this.event = event;
	}
	public String getPoints() {
		return points;
	}
	public void setPoints(String points) {
		this.points = points;
	}
	
	/**
	 * Binds rows by reading the fields directly, which the nested class is allowed to do.
	 */
	public static class ViewAdapter extends CommonAdapter<Integral>
	{

		public ViewAdapter(Context context, int layoutId, List<Integral> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, Integral t) {
			holder.setText(R.id.tv_integral_name, t.event);
			holder.setText(R.id.tv_integral_time, t.create_date);
			holder.setText(R.id.tv_integral_point, t.points);
		}
		
	}
}
