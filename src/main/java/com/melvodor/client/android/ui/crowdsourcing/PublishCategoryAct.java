/*
 * Lets the user pick a three-level service category: top-level categories in a list, their
 * sub-groups as rows, and each group's items in a grid. The whole tree is fetched once from the
 * facilitator endpoint. The first category is selected and drawn automatically, and tapping
 * another category redraws the rows. Tapping a grid item gathers the ids and names of all three
 * levels. Depending on the "type" extra, that Intent either opens PublishResurceAct or is returned
 * as this activity's result.
 */
package com.melvodor.client.android.ui.crowdsourcing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Facilitator;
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

/**
 * 服务商品分类
 */
public class PublishCategoryAct extends BaseAct {

	/**
	 * The adapter holds this same list object, so requestData clears and refills it instead of
	 * replacing it, and then calls notifyDataSetChanged.
	 */
	private List<Facilitator> mList;
	private FacilitatorAdapter mAdapter;

	@ViewInject(id = R.id.listView)
	ListView listView;

	@ViewInject(id = R.id.container)
	LinearLayout container;

	/**
	 * Lets another screen close this one by sending a broadcast with action "finish". It is
	 * registered in initView and unregistered in onDestroy.
	 */
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("finish".equals(intent.getAction())) {
				PublishCategoryAct.this.finish();
			}
		}
	};
	/**
	 * "0" means the chosen category starts PublishResurceAct; any other value, or no extra,
	 * returns the choice to the caller with RESULT_OK.
	 */
	String type;

	@Override
	protected void initView() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		registerReceiver(this.mFinishReceiver, filter);

		setContentView(R.layout.fragment_publish_category);
		initLeftIv();
		initTextTitle(getResources().getString(
				R.string.makerstar_crowd_publish_demand));
		type = this.getIntent().getStringExtra("type");
	}

	@Override
	protected void initData() {
		mList = new ArrayList<Facilitator>();
		mAdapter = new FacilitatorAdapter(this, R.layout.item_demand, mList);
		listView.setAdapter(mAdapter);

		requestData();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mFinishReceiver);
		super.onDestroy();
	}

	private void requestData() {
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				String s = resp.optString("data");
				Log.e(TAG, "s====" + s);
				Type listType = new TypeToken<List<Facilitator>>() {
				}.getType();
				List<Facilitator> list = new Gson().fromJson(s, listType);
				// Clearing first means an empty or unparsable reply leaves the list empty and the
				// container unchanged.
				mList.clear();
				if (list != null) {
					mList.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
				// With at least one category, the first is marked selected and its groups are
				// drawn, so the page never opens with an empty right-hand side.
				if (!mList.isEmpty()) {
					mList.get(0).setSelect(true);
					createView(mList.get(0).getId(), mList.get(0).getName(), mList
							.get(0));
				}
			}
		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.FACILITATOR,
				new AjaxParams());
	}

	@Override
	protected void initEvent() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Keeps exactly one category selected: every flag is rewritten, and the adapter
				// reads isSelect to set each row's selected state.
				for (int i = 0; i < mList.size(); i++) {
					if (i == position) {
						mList.get(i).setSelect(true);
					} else {
						mList.get(i).setSelect(false);
					}
				}
				mAdapter.notifyDataSetChanged();
				createView(mList.get(position).getId(), mList.get(position)
						.getName(), mList.get(position));
			}
		});

	}

	/**
	 * Rebuilds the container from scratch, inflating one row per second-level group of the given
	 * category, each with a grid of that group's third-level items. The category's getData() must
	 * be non-null. Its id and name are captured as level one for the grid click handlers.
	 */
	void createView(final String id, final String name,
			final Facilitator facilitator) {
		container.removeAllViews();
		for (int i = 0; i < facilitator.getData().size(); i++) {
			View v = LayoutInflater.from(this).inflate(
					R.layout.item_demand_list, container, false);
			TextView facilitator_type = (TextView) v
					.findViewById(R.id.facilitator_type);
			facilitator_type.setText(facilitator.getData().get(i).getName());
			GridView gridView = (GridView) v.findViewById(R.id.gridView);
			final List<Facilitator> dataList = facilitator.getData().get(i)
					.getData();
			FacilitatorAdapter adapter = new FacilitatorAdapter(this,
					R.layout.item_brand_2, dataList);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					if (!AppUtil.isFastClick()) {
						// Finds the group holding the tapped item itself, and if none matches id2
						// and name2 stay empty.
						String id2 = "", name2 = "";
						for (int j = 0; j < facilitator.getData().size(); j++) {
							List<Facilitator> tempList = facilitator.getData()
									.get(j).getData();
							for (int k = 0; k < tempList.size(); k++) {
								// Items are compared by reference, so only the very object shown
								// in this grid matches; an equal but separate object would not.
								if (tempList.get(k) == dataList.get(position)) {
									id2 = facilitator.getData().get(j).getId();
									name2 = facilitator.getData().get(j)
											.getName();
								}
							}
						}
						Intent in = new Intent(PublishCategoryAct.this,
								PublishResurceAct.class);
						in.putExtra("id3", dataList.get(position).getId());
						in.putExtra("name3", dataList.get(position).getName());
						in.putExtra("id2", id2);
						in.putExtra("name2", name2);
						in.putExtra("id1", id);
						in.putExtra("name1", name);
						if (type != null && type.equals("0")) {
							startActivity(in);
						} else {

							// Returning RESULT_OK with the ids and names as extras hands the
							// three-level choice back to whoever started this screen for a result.
							setResult(Activity.RESULT_OK, in);
							finish();

						}

					}

				}
			});
			container.addView(v);
		}
	}

	/**
	 * Used both for the category list (item_demand) and for each group's grid (item_brand_2); both
	 * layouts must contain a ban_txt TextView.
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

			TextView tv = (TextView) holder.getView(R.id.ban_txt);
			tv.setText(t.getName());
			tv.setSelected(t.isSelect());

		}

	}

}
