/*
 * Holds one funds-record row (event text, date, points as Strings) and provides a list adapter
 * that binds each row into a layout. The adapter writes the three fields into three text views by
 * id, once per item as the list renders.
 */
package com.melvodor.client.android.entity;

import android.content.Context;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ViewHolder;

import java.util.List;

public class Fund {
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
	 * Binds Fund items by reading the private fields directly, which the nested class is allowed
	 * to do, rather than going through the getters.
	 */
	public static class ViewAdapter extends CommonAdapter<Fund> {
		public ViewAdapter(Context context, int layoutId, List<Fund> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, Fund t) {
			// Uses the same view ids as Integral's adapter, so both can share one row layout.
			holder.setText(R.id.tv_integral_name, t.event);
			holder.setText(R.id.tv_integral_time, t.create_date);
			holder.setText(R.id.tv_integral_point, t.points);
		}
	}
}
