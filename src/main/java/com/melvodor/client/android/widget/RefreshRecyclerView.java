package com.melvodor.client.android.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView that asks for more rows when scrolled to its last row. While load-more is
 * enabled a footer (the layout given to setFooterResource) follows the rows. One request is made
 * at a time: the next waits for notifyData(), which shows the rows that arrived.
 */
public class RefreshRecyclerView extends RecyclerView {

	private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

	private boolean loadMoreEnable;
	private boolean loading;
	private int footerResource;
	private OnLoadMoreListener mListener;
	private FooterAdapter mFooterAdapter;

	public RefreshRecyclerView(Context context) {
		super(context);
	}

	public RefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLoadMoreEnable(boolean loadMoreEnable) {
		this.loadMoreEnable = loadMoreEnable;
		if (mFooterAdapter != null) {
			mFooterAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The layout shown below the rows while load-more is enabled.
	 */
	public void setFooterResource(int footerResource) {
		this.footerResource = footerResource;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.mListener = listener;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mFooterAdapter = adapter == null ? null : new FooterAdapter(adapter);
		super.setAdapter(mFooterAdapter);
	}

	/**
	 * Shows the adapter's current rows and ends the pending load, so the next one can start.
	 */
	public void notifyData() {
		loading = false;
		if (mFooterAdapter != null) {
			mFooterAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScrolled(int dx, int dy) {
		super.onScrolled(dx, dy);
		if (dy <= 0 || !loadMoreEnable || loading || mListener == null || mFooterAdapter == null) {
			return;
		}
		LayoutManager lm = getLayoutManager();
		if (lm instanceof LinearLayoutManager
				&& ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= mFooterAdapter.getItemCount() - 1) {
			loading = true;
			mListener.loadMoreListener();
		}
	}

	private boolean showFooter() {
		return loadMoreEnable && footerResource != 0;
	}

	public interface OnLoadMoreListener {
		void loadMoreListener();
	}

	/**
	 * The owner's adapter with the footer row after its rows.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private class FooterAdapter extends Adapter<ViewHolder> {
		private final Adapter mAdapter;

		FooterAdapter(Adapter adapter) {
			mAdapter = adapter;
			// Changes the owner announces on its own adapter reach the list too.
			mAdapter.registerAdapterDataObserver(new AdapterDataObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onItemRangeChanged(int positionStart, int itemCount) {
					notifyItemRangeChanged(positionStart, itemCount);
				}

				@Override
				public void onItemRangeInserted(int positionStart, int itemCount) {
					notifyItemRangeInserted(positionStart, itemCount);
				}

				@Override
				public void onItemRangeRemoved(int positionStart, int itemCount) {
					notifyItemRangeRemoved(positionStart, itemCount);
				}

				@Override
				public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			return mAdapter.getItemCount() + (showFooter() ? 1 : 0);
		}

		@Override
		public int getItemViewType(int position) {
			if (position >= mAdapter.getItemCount()) {
				return TYPE_FOOTER;
			}
			return mAdapter.getItemViewType(position);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == TYPE_FOOTER) {
				View footer = LayoutInflater.from(parent.getContext()).inflate(footerResource, parent, false);
				return new ViewHolder(footer) {
				};
			}
			return mAdapter.onCreateViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			if (position < mAdapter.getItemCount()) {
				mAdapter.onBindViewHolder(holder, position);
			}
		}
	}
}
