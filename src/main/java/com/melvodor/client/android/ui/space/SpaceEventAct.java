/*
 * Lists activities for one location, given by the "location_id" intent extra, in pages of 20 with
 * pull-to-refresh and load-more. index is the page number sent as pageNo: page 0 replaces mList,
 * while later pages append to it. The totalCount in each response decides whether the footer keeps
 * asking for more. Refresh resets index to 0, loadNextPage advances it, and a failed request
 * offers a retry that re-sends the current page.
 */
package com.melvodor.client.android.ui.space;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.EventAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Compaign;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ListViewMore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SpaceEventAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {
	@ViewInject(id=R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;
	@ViewInject(id=R.id.event_list)
	private ListViewMore event_list;
	
	private EventAdapter mAdapter;
	private List<Compaign> mList;
	/**
	 * Zero-based page number; it starts at the int default of 0, so the first load from initData
	 * fetches page 0.
	 */
	private int index;
	private String location_id;
	/**
	 * Server-reported count across all pages, updated on each successful response.
	 */
	private int total_count;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_space_event);
	}

	@Override
	protected void initData() {
		initLeftIv();
		ViewHelper.setRefreshData(refresh_layout, this);
		
		View headerView = getLayoutInflater().inflate(R.layout.event_headview, event_list, false);
		mList = new ArrayList<Compaign>();
		mAdapter = new EventAdapter(SpaceEventAct.this, R.layout.event_item, mList);

		// The header shifts list positions by the header count, which the item click handler
		// subtracts.
		event_list.addHeaderView(headerView);
		event_list.addFooterView();
		event_list.setAdapter(mAdapter);
		location_id = getIntent().getStringExtra("location_id");
		setRequestInit();
		getRecentActivityList();
	}

	private void getRecentActivityList(){
		Map<String , Object> map = new HashMap<String, Object>();
		map.put("location_id", location_id);
		map.put("pageNo", ""+index);
		map.put("pageSize", "20");
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				ViewHelper.setRefreshing(refresh_layout, false);
				JSONObject json = resp.optJSONObject("data");
				if(json != null){
					JSONObject obj = json.optJSONObject("activityList");
					if(obj != null){
						total_count = obj.optInt("totalCount");
						Type listType = new TypeToken<List<Compaign>>(){}.getType();
						List<Compaign> list = new Gson().fromJson(obj.optString("data"), listType);
						// Page 0 replaces the rows so a pull-to-refresh does not duplicate them;
						// the clear happens even when the parsed list is null, which leaves the
						// list empty.
						if(index == 0){
							mList.clear();
						}
						if(list != null){
							mList.addAll(list);
						}
						mAdapter.notifyDataSetChanged();
						
						// With a totalCount of 45, page 0 leaves 20 rows so loading continues,
						// page 1 brings 40, and page 2 brings 45 and hides the footer.
						if(mList.size() < total_count){
							//可以有下一页，判断是否真的有下一页
							event_list.onLoadingMore();
						}else {
							//隐藏最后的footer,不会有onLoadingMore回调
							event_list.hideFooterView2();
						}
					}
					
				}
				
			}
			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				ViewHelper.setRefreshing(refresh_layout, false);
				// The retry leaves index unchanged, so it asks again for the page that failed
				// instead of starting over.
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						getRecentActivityList();
					}
				});
				super.onBusinessFail(resp, extras);
			}
			@Override
			public void onConnectError(Bundle extras) {
				ViewHelper.setRefreshing(refresh_layout, false);
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						getRecentActivityList();
					}
				});
				super.onConnectError(extras);
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false).sendRequest(Constant.GET_RECENT_ACTIVITY_LIST, params);
	}
	
	@Override
	protected void initEvent() {
		event_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the list position includes the header view
				int dataPosition = position - event_list.getHeaderViewsCount();
				// Taps on the header or footer give data positions before or past mList and are
				// ignored.
				if (dataPosition < 0 || dataPosition >= mList.size()) {
					return;
				}
				Compaign compaign = mList.get(dataPosition);
				Intent intent = new Intent(SpaceEventAct.this, EventDetailAct.class);
				intent.putExtra("id", compaign.getId());
				intent.putExtra("title", compaign.getTitle());
				intent.putExtra("type", compaign.getCampaignType());
				startActivity(intent);
			}
		});
		event_list.setLoadListener(new ListViewMore.onLoadListener() {
			@Override
			public void loadNextPage() {
				//下一页
				int size = mAdapter.getCount();
				// The adapter count is checked against total_count again, so a load-more callback
				// after the last page does not request past the end.
				if(size < total_count){
					index++;
					getRecentActivityList();
				}
			}
			@Override
			public void loadCurrentPage() {
				
			}
		});
	}

	@Override
	public void onRefresh() {
		// Resetting index makes the next success clear mList before adding page 0.
		index = 0;
		getRecentActivityList();
	}
	
}
