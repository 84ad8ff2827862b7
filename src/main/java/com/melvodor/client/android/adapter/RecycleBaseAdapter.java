package com.melvodor.client.android.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecycleBaseAdapter<T> extends RecyclerView.Adapter {
	protected List<T> mlist = new ArrayList<T>();

	public List<T> getMlist() {
		return mlist;
	}

	/**
	 * Clears first, so a null or empty set leaves the list empty. A change notification is
	 * sent in every case.
	 */
	public void updateData(List dataSet) {
		mlist.clear();
		appendData(dataSet);
		notifyDataSetChanged();
	}

	/**
	 * Only a non-empty set is appended and triggers a refresh. Null and empty sets are ignored.
	 */
	public void appendData(List dataSet) {
		if (dataSet != null && dataSet.isEmpty() == false) {
			mlist.addAll(dataSet);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemCount() {
		return mlist.size();
	}

}
