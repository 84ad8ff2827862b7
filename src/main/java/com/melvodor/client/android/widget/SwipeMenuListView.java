/*
 * Wraps the list's adapter so every row becomes a MenuLayout that holds the adapter's view, with
 * its menu laid out off to the right, and slides rows in response to touch events. A down event
 * records the start point and the row under it. Once a move goes sideways past the touch slop, the
 * list intercepts the gesture, cancels the press and scrolls that row by the finger's travel. On
 * release the row animates fully open or shut, and mOpenRow keeps the row left open so a touch on
 * any other row can close it.
 */
package com.melvodor.client.android.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows slide to the left under the finger to show a menu of buttons built by the
 * SwipeMenuCreator. A row opens when swiped past half its menu width, and closes when swiped back,
 * when another row is touched, or after a button is tapped whose listener returns false.
 */
public class SwipeMenuListView extends ListView {

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	/**
	 * Pixels a finger must travel sideways before a row starts sliding, read once from the system
	 * configuration.
	 */
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * Row offset when the slide began; each move sets the offset to this value minus the finger's
	 * horizontal travel.
	 */
	private int mStartOffset;
	private boolean mSwiping;
	/**
	 * The row under the finger, and the row left open.
	 */
	private MenuLayout mTouchRow;
	private MenuLayout mOpenRow;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Every non-null adapter is wrapped in a MenuAdapter, so each view the list gets from it
		// is a MenuLayout row; null is passed on unwrapped.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down event is recorded here as well as in onTouchEvent, because when a row's child
		// consumes the down, the list sees it only through interception.
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				// Returning true takes the rest of the gesture away from the row's children, so
				// the following moves go to this list's onTouchEvent.
				if (shouldStartSwipe(ev)) {
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				// mSwiping covers moves after interception, and shouldStartSwipe covers a drag
				// that began in this method. Dragging left lowers ev.getX(), so the offset grows:
				// from offset 0, a 60-pixel drag left gives offset 60, and setOffset clamps the
				// result.
				if (mSwiping || shouldStartSwipe(ev)) {
					mTouchRow.setOffset(mStartOffset - (int) (ev.getX() - mDownX));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mSwiping) {
					mSwiping = false;
					// Half the menu width decides the outcome: with a 200-pixel menu, a release at
					// offset 101 opens the row and a release at 100 closes it.
					if (mTouchRow.getOffset() > mTouchRow.getMenuWidth() / 2) {
						mTouchRow.smoothOpen();
						mOpenRow = mTouchRow;
					} else {
						mTouchRow.smoothClose();
					}
					// The release is not passed to ListView, which already received a cancel when
					// the slide began.
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void touchDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiping = false;
		// pointToPosition gives -1 off any item, and getChildAt returns null for an index outside
		// its children, so such a touch leaves mTouchRow null; header and footer views are not
		// MenuLayout and also give null.
		int position = pointToPosition((int) mDownX, (int) mDownY);
		View child = getChildAt(position - getFirstVisiblePosition());
		mTouchRow = child instanceof MenuLayout ? (MenuLayout) child : null;
		// Touching any other row closes the one left open.
		if (mOpenRow != null && mOpenRow != mTouchRow) {
			mOpenRow.smoothClose();
			mOpenRow = null;
		}
		// A row touched while already open starts from its current offset, so dragging it right
		// closes it from where it is.
		mStartOffset = mTouchRow == null ? 0 : mTouchRow.getOffset();
	}

	private boolean shouldStartSwipe(MotionEvent ev) {
		if (mSwiping) {
			return true;
		}
		// Rows with swiping turned off or with an empty menu never slide, so drags on them go to
		// ListView's normal scrolling.
		if (mTouchRow == null || !mTouchRow.canSwipe()) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// The drag must pass the slop and be more horizontal than vertical: with an 8-pixel slop,
		// 20 pixels across and 10 down starts a slide, but 20 across and 25 down does not.
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mSwiping = true;
			// The row stops looking pressed and no item click follows.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			// Keeps any scrolling parent from taking over the gesture partway through the slide.
			getParent().requestDisallowInterceptTouchEvent(true);
			// Measuring again from this point keeps the row from jumping by the slop distance the
			// finger has already covered.
			mDownX = ev.getX();
			mStartOffset = mTouchRow.getOffset();
			return true;
		}
		return false;
	}

	public interface OnMenuItemClickListener {
		/**
		 * @return true to leave the row open, false to close it.
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Gives each row of the wrapped adapter its own menu.
	 */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuLayout row;
			// A recycled row keeps its menu and passes its old content view back to the wrapped
			// adapter as convertView; because getItemViewType is forwarded, that content was made
			// for the same view type.
			if (convertView instanceof MenuLayout) {
				row = (MenuLayout) convertView;
				row.setContent(mAdapter.getView(position, row.getContent(), row));
			} else {
				// A new row builds its menu once through the creator and keeps it for every
				// position it is later reused for; with no creator the menu stays empty and the
				// row cannot slide.
				SwipeMenu menu = new SwipeMenu();
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new MenuLayout(getContext(), menu);
				row.setContent(mAdapter.getView(position, null, row));
			}
			// Adapters other than BaseSwipListAdapter let every row slide, while a
			// BaseSwipListAdapter decides for each position.
			row.bind(position, !(mAdapter instanceof BaseSwipListAdapter)
					|| ((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position));
			return row;
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * A row: the adapter's view across the full width, and the menu laid out just past its right
	 * edge. Swiping scrolls the row so the menu comes into view.
	 */
	private class MenuLayout extends ViewGroup {
		private final SwipeMenu mMenu;
		private final LinearLayout mMenuView;
		private View mContent;
		private int mPosition = -1;
		private boolean mSwipeEnabled;
		private ValueAnimator mAnimator;

		MenuLayout(Context context, SwipeMenu menu) {
			super(context);
			mMenu = menu;
			mMenuView = new LinearLayout(context);
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				if (item.getTitleSize() > 0) {
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				}
				button.setTextColor(item.getTitleColor());
				button.setBackgroundDrawable(item.getBackground());
				// The index is fixed when the button is created, but the position sent on a click
				// is read from mPosition at that moment, so it follows the row's current binding.
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no listener keepOpen is false, so the row closes.
						boolean keepOpen = mOnMenuItemClickListener != null
								&& mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
						if (!keepOpen) {
							smoothClose();
							// mOpenRow is cleared only while it still points at this row, so a
							// different open row stays tracked.
							if (mOpenRow == MenuLayout.this) {
								mOpenRow = null;
							}
						}
					}
				});
				mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
			}
			addView(mMenuView);
			// The row is taken as the list item's view, so it takes the list's layout params.
			setLayoutParams(new AbsListViewParams());
		}

		View getContent() {
			return mContent;
		}

		void setContent(View content) {
			if (content != mContent) {
				if (mContent != null) {
					removeView(mContent);
				}
				mContent = content;
				// The content goes in at index 0 so mMenuView stays the last child.
				addView(content, 0);
			}
		}

		/**
		 * A row shown again for the same position keeps its menu as it was; a row reused for
		 * another position starts closed.
		 */
		void bind(int position, boolean swipeEnabled) {
			mSwipeEnabled = swipeEnabled;
			// For example, a refresh that rebinds position 3 to the row already showing it leaves
			// an open menu open. Reusing that row for position 9, or turning swipe off, cancels
			// any animation and snaps the row shut.
			if (position != mPosition || !swipeEnabled) {
				mPosition = position;
				if (mAnimator != null) {
					mAnimator.cancel();
				}
				setOffset(0);
			}
		}

		boolean canSwipe() {
			return mSwipeEnabled && getMenuWidth() > 0;
		}

		int getMenuWidth() {
			int width = 0;
			// Summed again on each call from the same widths the buttons were laid out with in the
			// constructor.
			for (SwipeMenuItem item : mMenu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		int getOffset() {
			// The offset is the row's horizontal scroll: scrolling by the offset moves the content
			// left and brings the menu, which lies past the right edge, into view.
			return getScrollX();
		}

		void setOffset(int offset) {
			// Clamping to the range from 0 to the menu width means a drag never shows space beyond
			// the menu: with a 200-pixel menu, 250 becomes 200 and -30 becomes 0.
			scrollTo(Math.max(0, Math.min(offset, getMenuWidth())), 0);
		}

		void smoothOpen() {
			animateTo(getMenuWidth());
		}

		void smoothClose() {
			animateTo(0);
		}

		private void animateTo(int target) {
			// Any running animation is cancelled first so two animators never set the offset at
			// once; the new one starts from wherever the row is now.
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			mAnimator = ValueAnimator.ofInt(getOffset(), target);
			mAnimator.setDuration(200);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setOffset((Integer) animation.getAnimatedValue());
				}
			});
			mAnimator.start();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;
			if (mContent != null) {
				LayoutParams lp = mContent.getLayoutParams();
				// A positive fixed height in the content's layout params is used exactly;
				// MATCH_PARENT and WRAP_CONTENT are negative constants, so they fall through to an
				// unspecified measure and the content takes its natural height.
				int childHeightSpec = lp != null && lp.height > 0
						? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
				mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
				height = mContent.getMeasuredHeight();
			}
			// The menu is measured exactly to the summed item widths and the content's height, so
			// each MATCH_PARENT button fills the row's height.
			mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;
			if (mContent != null) {
				mContent.layout(0, 0, width, height);
			}
			// The menu is placed just right of the row's bounds and stays hidden until the row is
			// scrolled by the offset.
			mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
		}
	}

	private static class AbsListViewParams extends android.widget.AbsListView.LayoutParams {
		AbsListViewParams() {
			super(MATCH_PARENT, WRAP_CONTENT);
		}
	}
}
