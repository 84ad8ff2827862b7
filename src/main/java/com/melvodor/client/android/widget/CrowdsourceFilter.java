/*
 * Popup list used as a filter menu on the answer list screen. showFilterWindow builds a fresh
 * PopupWindow and SortAdapter over mData each time it is called. An item tap closes the popup,
 * rewrites the select flag on each entry, and writes the name into the activity's text_1 or text_3
 * before calling refreshData or refreshData1. The flags live on the stored items, so the next
 * showing marks the same choice. Closing by any route clears the arrow image's selected state and
 * drops the popup reference.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.DemandFilterEntity;
import com.melvodor.client.android.ui.answer.AnswerListAct;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ViewHolder;

import java.util.List;

/**
 * Drop-down filter list of the answer list, shown under a reference view. Picking an item marks
 * it as the only selected one and hands it to the screen: type 0 for the order filter, any other
 * type for the status filter. Only DemandFilterEntity items are drawn or acted on.
 */
public class CrowdsourceFilter<T> implements AdapterView.OnItemClickListener {

	private Context mContext;
	/**
	 * Stored by reference: selection flags are written into these items.
	 */
	private List<T> mData;
	private View referView;
	private AnswerListAct mAct;
	private int mType;
	private ImageView imageView;
	private PopupWindow popWindow;
	private SortAdapter mAdapter;

	public CrowdsourceFilter(List<T> data, Context context, View refer, AnswerListAct act, int type, ImageView image) {
		this.mData = data;
		this.mContext = context;
		this.referView = refer;
		this.mAct = act;
		this.mType = type;
		this.imageView = image;
	}

	public void showFilterWindow() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_project_3, null);
		ListView pop_list_view = (ListView) contentView.findViewById(R.id.pop_list_view);
		mAdapter = new SortAdapter(mContext, R.layout.pop_sort_item, mData);
		pop_list_view.setAdapter(mAdapter);
		pop_list_view.setOnItemClickListener(this);

		// Full width, the height wrapping the list; focusable, so back closes it.
		popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popWindow.setOutsideTouchable(false);
		popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.translucence_9));
		contentView.findViewById(R.id.pop_down).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		// Every way of closing clears the arrow the screen marked when opening.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				imageView.setSelected(false);
				// Nulled so onItemClick skips dismissing a closed window; each show builds a new
				// one.
				popWindow = null;
			}
		});
		popWindow.showAsDropDown(referView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// dismiss fires the listener above, which nulls popWindow. The code below uses only mData,
		// mAdapter and mAct.
		if (popWindow != null) {
			popWindow.dismiss();
		}
		// A tap on any other kind of item only closes the popup and changes nothing.
		if (!(mData.get(position) instanceof DemandFilterEntity)) {
			return;
		}
		// Exactly one entry ends up selected: tapping position 2 of four sets 0, 1 and 3 false and
		// 2 true.
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i) instanceof DemandFilterEntity) {
				((DemandFilterEntity) mData.get(i)).setSelect(i == position);
			}
		}
		mAdapter.notifyDataSetChanged();
		DemandFilterEntity bean = (DemandFilterEntity) mData.get(position);
		if (mType == 0) {
			mAct.text_1 = bean.getName();
			mAct.refreshData(bean);
		} else {
			mAct.text_3 = bean.getName();
			mAct.refreshData1(bean);
		}
	}

	/**
	 * Inner class, so convert can reach mContext. Rows whose item is not a DemandFilterEntity are
	 * left untouched.
	 */
	private class SortAdapter extends CommonAdapter<T> {

		SortAdapter(Context context, int layoutId, List<T> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, T t) {
			if (t instanceof DemandFilterEntity) {
				DemandFilterEntity bean = (DemandFilterEntity) t;
				TextView pop_sort_text = (TextView) holder.getView(R.id.pop_sort_text);
				pop_sort_text.setText(bean.getName());
				ImageView select = (ImageView) holder.getView(R.id.select);
				// Both branches set the colour and the tick's visibility, so a recycled row never
				// keeps the previous item's look.
				if (bean.isSelect()) {
					pop_sort_text.setTextColor(mContext.getResources().getColor(R.color.main_btn_nor));
					select.setVisibility(View.VISIBLE);
				} else {
					pop_sort_text.setTextColor(mContext.getResources().getColor(R.color.text_222));
					select.setVisibility(View.GONE);
				}
			}
		}
	}
}
