package com.melvodor.client.android.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons shown behind a row of SwipeMenuListView when it is swiped to the left, filled by a
 * SwipeMenuCreator.
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
