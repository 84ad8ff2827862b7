package com.melvodor.client.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView whose cells can be dragged to new places. startEditMode(position) lifts the cell at
 * position: a picture of it follows the finger, and whenever the finger is over another cell the
 * two places are exchanged through the adapter (a DynamicGridAdapterInterface) and reported to the
 * OnDragListener. Lifting the finger or stopEditMode() puts the cell down.
 */
public class DynamicGridView extends GridView {

	private OnDragListener mDragListener;
	private boolean mEditMode;
	private int mDragPosition = INVALID_POSITION;
	private Bitmap mHoverBitmap;
	private final Rect mHoverStart = new Rect();
	private final Rect mHoverBounds = new Rect();
	private float mLastX;
	private float mLastY;
	private float mDragStartX;
	private float mDragStartY;

	public DynamicGridView(Context context) {
		super(context);
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnDragListener(OnDragListener dragListener) {
		this.mDragListener = dragListener;
	}

	/**
	 * Lifts the cell at position so the finger now on the grid drags it.
	 */
	public void startEditMode(int position) {
		View cell = getChildAt(position - getFirstVisiblePosition());
		if (cell == null || !(getAdapter() instanceof DynamicGridAdapterInterface)
				|| !((DynamicGridAdapterInterface) getAdapter()).canReorder(position)) {
			return;
		}
		mEditMode = true;
		mDragPosition = position;
		mHoverBitmap = Bitmap.createBitmap(Math.max(1, cell.getWidth()), Math.max(1, cell.getHeight()),
				Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(mHoverBitmap));
		mHoverStart.set(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
		mHoverBounds.set(mHoverStart);
		mDragStartX = mLastX;
		mDragStartY = mLastY;
		cell.setVisibility(View.INVISIBLE);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (mDragListener != null) {
			mDragListener.onDragStarted(position);
		}
		invalidate();
	}

	/**
	 * Puts the dragged cell down where it is.
	 */
	public void stopEditMode() {
		mEditMode = false;
		mDragPosition = INVALID_POSITION;
		mHoverBitmap = null;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.VISIBLE);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mLastX = ev.getX();
		mLastY = ev.getY();
		if (!mEditMode) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				mHoverBounds.set(mHoverStart);
				mHoverBounds.offset((int) (mLastX - mDragStartX), (int) (mLastY - mDragStartY));
				invalidate();
				int target = pointToPosition((int) mLastX, (int) mLastY);
				if (target != INVALID_POSITION && target != mDragPosition) {
					moveDraggedCell(target);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopEditMode();
				return true;
		}
		return true;
	}

	private void moveDraggedCell(int target) {
		ListAdapter adapter = getAdapter();
		DynamicGridAdapterInterface gridAdapter = (DynamicGridAdapterInterface) adapter;
		if (!gridAdapter.canReorder(target)) {
			return;
		}
		int from = mDragPosition;
		gridAdapter.reorderItems(from, target);
		mDragPosition = target;
		if (mDragListener != null) {
			mDragListener.onDragPositionsChanged(from, target);
		}
		if (adapter instanceof android.widget.BaseAdapter) {
			((android.widget.BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Cells are rebound after a move, so the hidden one follows the dragged item.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(mEditMode && getFirstVisiblePosition() + i == mDragPosition
					? View.INVISIBLE : View.VISIBLE);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mEditMode && mHoverBitmap != null) {
			canvas.drawBitmap(mHoverBitmap, null, mHoverBounds, null);
		}
	}

	public interface OnDragListener {
		void onDragStarted(int position);

		void onDragPositionsChanged(int oldPosition, int newPosition);
	}
}
