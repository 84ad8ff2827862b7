package com.melvodor.client.android.util;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for a grid RecyclerView: horizontalSpace between neighbouring columns (none at the outer
 * edges) and verticalSpace below every row.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

	private int horizontalSpace;
	private int verticalSpace;

	public DividerGridItemDecoration(int horizontalSpace, int verticalSpace) {
		this.horizontalSpace = horizontalSpace;
		this.verticalSpace = verticalSpace;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int spanCount = 1;
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
		}
		int position = parent.getChildAdapterPosition(view);
		if (position == RecyclerView.NO_POSITION) {
			return;
		}
		int column = position % spanCount;
		// Each cell gives up the same total width, so the columns stay equal.
		outRect.left = column * horizontalSpace / spanCount;
		outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount;
		outRect.bottom = verticalSpace;
	}
}
