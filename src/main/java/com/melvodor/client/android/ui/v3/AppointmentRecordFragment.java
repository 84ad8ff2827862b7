/*
 * Shows the user's appointment visit records as a paged list with pull-to-refresh and load-more.
 * initData wires the refresh layout and an adapter over mList, then requests page 0. Each request
 * posts pageNo=index and pageSize=20. On success parseResult merges the page into mList, updates
 * total_count, and switches the footer and empty view. Load-more raises index only while fewer
 * than total_count rows are loaded, and pull-to-refresh resets index to 0. The shared state is
 * index, mList and total_count.
 */
package com.melvodor.client.android.ui.v3;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewMore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class AppointmentRecordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(id = R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;

	@ViewInject(id = R.id.record_list)
	private ListViewMore mListView;

	@ViewInject(id = R.id.list_empty)
	private ViewGroup list_empty;

	/**
	 * Zero-based page number sent as pageNo. The value 0 also tells parseResult to replace the
	 * list instead of appending to it.
	 */
	private int index = 0;

	private List<AppointmentRecord> mList;
	private AppointmentRecordAdapter mAdapter;

	/**
	 * Server-reported total from "totalCount". Load-more and the footer compare the loaded row
	 * count against it.
	 */
	private int total_count;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_appoint_record,
				container, false);
	}

	@Override
	protected void initData() {
		setRequestInit();
		ViewHelper.setRefreshData(refresh_layout, this);
		mList = new ArrayList<AppointmentRecord>();
		mAdapter = new AppointmentRecordAdapter(getActivity(),
				R.layout.item_appoint_record, mList);
		mListView.addFooterView();
		mListView.setAdapter(mAdapter);
		queryAppointmentVisitList();
	}

	private void queryAppointmentVisitList() {
		final AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		// The page index is sent as a string, and the page size stays at 20.
		map.put("pageNo", "" + index);
		map.put("pageSize", "20");
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				ViewHelper.setRefreshing(refresh_layout, false);
				parseResult(resp);
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				ViewHelper.setRefreshing(refresh_layout, false);
				// Retry calls setRequestInit and then re-queries with index unchanged, so a failed
				// next page is requested again rather than page 0.
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						queryAppointmentVisitList();
					}
				});
			}

			@Override
			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				ViewHelper.setRefreshing(refresh_layout, false);
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						queryAppointmentVisitList();
					}
				});
			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false)
				.sendRequest(Constant.QUERY_APPOINTMENT_VISIT_LIST, params);
	}

	protected void parseResult(JSONObject resp) {
		// The response nests an object under "data". That object holds the record list as a JSON
		// string under its own "data" key, plus "totalCount".
		JSONObject obj = resp.optJSONObject("data");
		Type listType = new TypeToken<List<AppointmentRecord>>() {
		}.getType();
		List<AppointmentRecord> list = new Gson().fromJson(
				obj.optString("data"), listType);
		total_count = obj.optInt("totalCount");
		// Page 0, whether from the first load or a refresh, replaces the old rows. Later pages
		// append.
		if (index == 0) {
			mList.clear();
		}
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
		// Example: totalCount 45. After two pages the list has 40 rows, which is below 45, so the
		// footer keeps loading. After the third page it has 45 rows and the footer is hidden.
		if (mList.size() < total_count) {
			// 需要分页
			mListView.onLoadingMore();
		} else {
			mListView.hideFooterView2();
		}
		// With no rows, the empty view replaces the whole refresh layout.
		if (mList.size() <= 0) {
			list_empty.setVisibility(View.VISIBLE);
			refresh_layout.setVisibility(View.GONE);
		} else {
			list_empty.setVisibility(View.GONE);
			refresh_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initEvent() {
		mListView.setLoadListener(new ListViewMore.onLoadListener() {
			@Override
			public void loadCurrentPage() {

			}

			@Override
			public void loadNextPage() {
				// Counts rows through the adapter, which wraps mList. Once every row is loaded,
				// further scroll-end events only log.
				int size = mAdapter.getCount();
				if (size >= total_count) {
					LogUtil.i(TAG, "no more data...");
				} else {
					index++;
					queryAppointmentVisitList();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Resetting to 0 makes parseResult clear the old rows when the fresh page arrives.
		index = 0;
		queryAppointmentVisitList();
	}

	public class AppointmentRecordAdapter extends
			CommonAdapter<AppointmentRecord> {

		public AppointmentRecordAdapter(Context context, int layoutId,
				List<AppointmentRecord> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, AppointmentRecord t) {
			// Each row shows the site name and the visit date behind fixed Chinese labels.
			holder.setText(R.id.item_location, "站点：" + t.location_name);
			holder.setText(R.id.item_date, "预约日期：" + t.visit_date);
		}
	}

	/**
	 * Gson fills these fields by matching JSON keys to field names. Only location_name and
	 * visit_date are displayed.
	 */
	public class AppointmentRecord {
		public String location_name;
		public String link_man;
		public String link_tel;
		public String visit_date;
	}
}
