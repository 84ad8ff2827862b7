/*
 * Shows a drop-down list of DemandFilterEntity choices under a reference view and reports the
 * picked entry to a DemandFragment. showFilterWindow builds a new list and pop-up on each call.
 * onItemClick closes the pop-up, moves the selection mark and updates one of two filter slots on
 * the fragment, chosen by mType. The selection is stored in the entities themselves, so reopening
 * the window with the same list shows the last choice.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.DemandFilterEntity;
import com.melvodor.client.android.ui.mainv1.DemandFragment;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.ViewHolder;

import java.util.List;

public class DemandFilter<T> implements AdapterView.OnItemClickListener {
	Context mContext;
	static int[] screenSize;
	PopWindow popWindow;
	DemandFragment fragment;
	List<T> mData;
	int mType;
	/**
	 * A type of 0 sends picks to text_1 and refreshData; any other value sends them to text_3 and
	 * refreshData1. image is the indicator that is unselected when the pop-up closes.
	 */
	public DemandFilter(List<T> data, Context context,View refer,DemandFragment demandFragment, int type,ImageView image) {
		this.mContext = context;
		screenSize = DensityUtil.parserInfo(mContext);
		this.mData = data;
		this.referView = refer;
		this.fragment = demandFragment;
		this.mType=type;
		this.imageView=image;
	}
	ImageView imageView;

	public void showFilterWindow(){
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_project_3, null);
		
		ListView pop_list_view = (ListView) contentView.findViewById(R.id.pop_list_view);
		pop_list_view.setAdapter(new SortAdapter(mContext,R.layout.pop_sort_item, mData));
		pop_list_view.setOnItemClickListener(this);
		
		popWindow = new PopWindow(contentView);
		popWindow.showAsDropDown(referView);
		// On dismissal the indicator is unselected and the reference is dropped, so onItemClick
		// skips dismissing a window that is already closed.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				imageView.setSelected(false);
				popWindow = null;
			}
		});
	}
	
    private static class PopWindow extends PopupWindow {
        public PopWindow(View view) {
            // The pop-up is focusable, spans the full width and is as tall as its list. Tapping
            // the pop_down view inside the content closes it.
            super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            setOutsideTouchable(false);
            setBackgroundDrawable(view.getContext().getResources().getDrawable(R.color.translucence_9));
            view.findViewById(R.id.pop_down).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
        }
    }
    
	private View referView;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (popWindow != null) {
			popWindow.dismiss();
		}
		Adapter adapter = parent.getAdapter();
		if (adapter instanceof DemandFilter.SortAdapter) {
			((SortAdapter) adapter).setPositionStatus(position);
		}

		// The chosen name is stored on the fragment before the fragment is asked to reload with
		// that entity.
		if (mType==0) {
			if (mData.get(position) instanceof DemandFilterEntity) {
				DemandFilterEntity bean = (DemandFilterEntity) mData.get(position);
				fragment.text_1=bean.getName();
				fragment.refreshData(bean);
			}
		}else {
			if (mData.get(position) instanceof DemandFilterEntity) {
				DemandFilterEntity bean = (DemandFilterEntity) mData.get(position);
				fragment.text_3=bean.getName();
				fragment.refreshData1(bean);
			}
		}
	}

	public  class SortAdapter extends CommonAdapter<T> {

		public SortAdapter(Context context, int layoutId, List<T> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, T t) {
			// Items that are not DemandFilterEntity are left unbound. Selected rows get the
			// highlight colour and the check image; other rows get the plain colour, and their
			// image is removed from the layout.
			if (t instanceof DemandFilterEntity) {
				DemandFilterEntity bean = (DemandFilterEntity) t;
				TextView pop_sort_text = (TextView) holder.getView(R.id.pop_sort_text);
				pop_sort_text.setText(bean.getName());
				ImageView select = (ImageView) holder.getView(R.id.select);
				if (bean.isSelect()) {
					pop_sort_text.setTextColor(mContext.getResources().getColor(R.color.main_btn_nor));
					select.setVisibility(View.VISIBLE);
				} else {
					pop_sort_text.setTextColor(mContext.getResources().getColor(R.color.text_222));
					select.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Marks exactly one entry: tapping position 2 of four sets index 2 to true and 0, 1 and 3
		 * to false. Every element is cast to DemandFilterEntity, so the list must hold only that
		 * type. notifyDataSetChanged makes convert redraw the marks.
		 */
		public void setPositionStatus(int pos) {
			int count = getCount();
			for (int i = 0; i < count; i++) {
				DemandFilterEntity ce = (DemandFilterEntity) mData.get(i);
				if (i == pos) {
					ce.setSelect(true);
				} else {
					ce.setSelect(false);
				}
			}
			notifyDataSetChanged();
		}

	}
	
}
