package com.melvodor.client.android.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for DynamicGridView. It keeps its own copy of the items in the order shown, moves
 * an item when the grid reorders it, and lets every item move. Subclasses draw the cells.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

	private List<Object> mItems = new ArrayList<Object>();
	private int mColumnCount;

	@SuppressWarnings({"rawtypes", "unchecked"})
	public BaseDynamicGridAdapter(Context context, List items, int columnCount) {
		this.mColumnCount = columnCount;
		mItems.addAll(items);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Moves the item at originalPosition to newPosition; the items between shift by one.
	 */
	@Override
	public void reorderItems(int originalPosition, int newPosition) {
		if (newPosition < getCount()) {
			Object item = mItems.remove(originalPosition);
			mItems.add(newPosition, item);
		}
	}

	@Override
	public boolean canReorder(int position) {
		return true;
	}

	@Override
	public int getColumnCount() {
		return mColumnCount;
	}
}
