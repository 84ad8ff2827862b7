/*
 * Offers six fixed duration choices, from half a year to three years, in a full-screen popup list.
 * The caller builds it with an anchor view, registers a RefreshData callback, then calls
 * showFilterWindow. Tapping a row makes it the only selected entry, hands that entry to the
 * callback and dismisses the popup. The list lives as long as this object, so the last choice is
 * marked again the next time the popup opens.
 */
package com.melvodor.client.android.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.entity.ConfigEntity;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectDialog implements AdapterView.OnItemClickListener {

	List<ConfigEntity> mList = new ArrayList<>();
	Context mContext;
	View referView;
	PopWindow popWindow;
	SelectAdapter adapter;
	RefreshData refreshData;

	public SelectDialog(Context context, View referView) {
		this.mContext = context;
		this.referView = referView;
		addData();
	}

	/**
	 * The first entry starts selected so one choice is marked before any tap.
	 */
	private void addData() {
		ConfigEntity bean = new ConfigEntity();
		bean.setName("半年");
		bean.select = true;
		mList.add(bean);
		bean = new ConfigEntity();
		bean.setName("1年");
		mList.add(bean);
		bean = new ConfigEntity();
		bean.setName("1年半");
		mList.add(bean);
		bean = new ConfigEntity();
		bean.setName("两年");
		mList.add(bean);
		bean = new ConfigEntity();
		bean.setName("两年半");
		mList.add(bean);
		bean = new ConfigEntity();
		bean.setName("3年");
		mList.add(bean);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		// Clears every other entry so only the tapped one stays selected; the adapter isn't
		// refreshed because the popup closes next and showFilterWindow builds a new adapter over
		// the same list.
		for (int i = 0; i < mList.size(); i++) {
			if (i == position) {
				mList.get(i).setSelect(true);
			} else {
				mList.get(i).setSelect(false);
			}
		}
		// refreshData is called without a null check, so setRefreshData must be called before a
		// row can be tapped.
		refreshData.loadData(mList.get(position));
		popWindow.dismiss();
	}

	public void showFilterWindow() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.widget_select_dialog, null);
		final ListView pop_list_view = (ListView) view.findViewById(R.id.gridView);
		adapter = new SelectAdapter(mContext, R.layout.widget_item_dialog, mList);
		pop_list_view.setAdapter(adapter);
		pop_list_view.setOnItemClickListener(this);
		popWindow = new PopWindow(view);
		popWindow.showAtLocation(referView, Gravity.CENTER, 0, 0);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popWindow = null;
			}
		});
	}

	class SelectAdapter extends CommonAdapter<ConfigEntity> {

		public SelectAdapter(Context context, int layoutId, List<ConfigEntity> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, ConfigEntity bean) {
			TextView textView = holder.getView(R.id.ban_txt);
			textView.setText(bean.getName());
			ImageView imageView = holder.getView(R.id.tag);
			// Both the tag image and the text's selected state follow the flag in each branch, so
			// a reused row view never keeps the previous row's look.
			if (bean.isSelect()) {
				imageView.setVisibility(View.VISIBLE);
				textView.setSelected(true);
			} else {
				imageView.setVisibility(View.GONE);
				textView.setSelected(false);
			}

		}
	}

	public void setRefreshData(RefreshData refreshData) {
		this.refreshData = refreshData;
	}

	public interface RefreshData {
		void loadData(ConfigEntity data);
	}

	private static class PopWindow extends PopupWindow {
		@SuppressWarnings("ResourceType")
		public PopWindow(View view) {
			// The window fills the screen and takes focus; the translucent color drawable behind
			// the list dims whatever is beneath it.
			super(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
			setBackgroundDrawable(view.getContext().getResources().getDrawable(R.color.translucence_6));

		}
	}
}
