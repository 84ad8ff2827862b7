/*
 * Shows a list of facilitator categories loaded from the server, plus sections of items for the
 * chosen category. requestData sends a POST to Constant.FACILITATOR and parses the response's
 * "data" field with Gson into mList, then shows the first category. Tapping a list row makes it
 * the only selected row and rebuilds the sections in container. Each section gets a two-column
 * grid whose items open CrowdBrandAct with the item id and name. The search button opens
 * CrowdBrandAct with the typed text instead. FacilitatorAdapter serves both the list rows and the
 * grid cells, each with its own layout.
 */
package com.melvodor.client.android.ui.mainv1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Facilitator;
import com.melvodor.client.android.ui.crowdsourcing.CrowdBrandAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ResourceMarket extends BaseFragment {
	@ViewInject(id = R.id.container)
	LinearLayout container;
	@ViewInject(id = R.id.listView)
	ListView listView;
	@ViewInject(id = R.id.resouce_edit)
	EditText resouce_edit;
	@ViewInject(id = R.id.resource_search)
	Button resource_search;
	/**
	 * Top-level categories; each one's getData gives sections, and each section's getData gives
	 * the items shown in a grid.
	 */
	private List<Facilitator> mList;
	private FacilitatorAdapter mAdapter;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_resource, container,
				false);
	}

	@Override
	protected void initData() {
		mList = new ArrayList<Facilitator>();
		mAdapter = new FacilitatorAdapter(getActivity(),
				R.layout.item_demand, mList);
		listView.setAdapter(mAdapter);
		requestData();
	}

	/**
	 * Sends no parameters and shows no progress dialog. mList is cleared and refilled in place, so
	 * the adapter keeps working on the same list object.
	 */
	private void requestData() {
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				String s = resp.optString("data");
				Log.e(TAG, "s====" + s);
				Type listType = new TypeToken<List<Facilitator>>() {
				}.getType();
				List<Facilitator> list = new Gson().fromJson(s, listType);
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// An empty result leaves the container as it was; the first category's sections
				// are shown, but no row is flagged selected.
				if (!mList.isEmpty()) {
					createView(mList.get(0));
				}
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(false)
				.sendRequest(Constant.FACILITATOR, new AjaxParams());
	}

	@Override
	protected void initEvent() {
		resource_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The raw text is passed as "content", even when it is empty.
				if (!AppUtil.isFastClick()) {
					Intent in = new Intent(getActivity(), CrowdBrandAct.class);
					Log.e(TAG,
							"content====" + resouce_edit.getText().toString());
					in.putExtra("content", resouce_edit.getText().toString());
					startActivity(in);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Single selection: only the tapped row is flagged, so tapping row 2 of 4 leaves
				// rows 0, 1 and 3 false.
				for (int i = 0; i < mList.size(); i++) {
					if (i == position) {
						mList.get(i).setSelect(true);
					} else {
						mList.get(i).setSelect(false);
					}
				}
				mAdapter.notifyDataSetChanged();
				createView(mList.get(position));
			}
		});
	}

	/**
	 * Clears the container first, so repeated taps replace the sections instead of stacking them.
	 * One item_demand_list view is inflated per section, labelled with the section's name.
	 */
	void createView(Facilitator facilitator) {
		container.removeAllViews();
		for (int i = 0; i < facilitator.getData().size(); i++) {
			View v = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_demand_list, container, false);
			TextView facilitator_type = (TextView) v
					.findViewById(R.id.facilitator_type);
			facilitator_type.setText(facilitator.getData().get(i).getName());
			GridView gridView = (GridView) v.findViewById(R.id.gridView);
			gridView.setNumColumns(2);
			// Declared final so the grid's click listener can read it; arg2 there is the position
			// within this section's grid.
			final List<Facilitator> dataList = facilitator.getData().get(i)
					.getData();
			FacilitatorAdapter adapter = new FacilitatorAdapter(getActivity(),
					R.layout.item_brand, dataList);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    if (!AppUtil.isFastClick()) {
                        Intent in = new Intent(getActivity(), CrowdBrandAct.class);
                        in.putExtra("id", dataList.get(arg2).getId());
                        in.putExtra("content", dataList.get(arg2).getName());
                        startActivity(in);
                    }
                }
            });
			container.addView(v);
		}
	}
	/**
	 * convert sets the name and the selected state on ban_txt. The sum view is filled only when
	 * the row layout contains it, with getCom_cont in parentheses; a value of 12 shows "(12)".
	 */
	public static class FacilitatorAdapter extends
			CommonAdapter<Facilitator> {
		public FacilitatorAdapter(Context context, int layoutId,
				List<Facilitator> datas) {
			super(context, layoutId, datas);
			mDatas = datas;
		}

		@Override
		public void convert(ViewHolder holder, Facilitator t) {
			TextView tv = holder.getView(R.id.ban_txt);
			tv.setText(t.getName());
			tv.setSelected(t.isSelect());
			TextView sum = holder.getView(R.id.sum);
			if (sum != null) {
				sum.setText("(" + t.getCom_cont() + ")");
			}
		}
	}
}
