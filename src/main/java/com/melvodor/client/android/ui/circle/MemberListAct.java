/*
 * Shows the members of one group, whose id comes from the launching intent's "id" extra, in a
 * paged list with swipe-to-refresh and load-more. getGroupMember posts the page at index to the
 * server. On page 0 the response's managers go first, followed by that page's members; later pages
 * append members only. Swipe refresh resets index to 0, and load-more increments it, each time
 * without the initial-load state. When a request fails, a retry listener is registered that
 * reissues the same page. Tapping a row opens that member's centre screen.
 */
package com.melvodor.client.android.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.MemberAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CircleMember;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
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

public class MemberListAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {
	@ViewInject(id = R.id.member_list) private ListViewMore member_list;
	@ViewInject(id = R.id.layer) private ViewGroup layer;
	@ViewInject(id = R.id.brand_edit) private TextView brand_edit;
	@ViewInject(id = R.id.btn_clean) private ImageView btn_clean;
	@ViewInject(id = R.id.list_empty) private TextView list_empty;
	private MemberAdapter mAdapter;
	private List<CircleMember> mList;
	private String id;
	/**
	 * index is the zero-based page sent as pageNo, and total_count is the server's totalCount,
	 * which is also handed to the adapter.
	 */
	private int index = 0, total_count;
	List<CircleMember> managerlist;
	List<CircleMember> allMemberList;
	@ViewInject(id = R.id.refresh_layout) private SwipeRefreshLayout refresh_layout;

	@Override protected void initView() {
		setContentView(R.layout.activity_member_list);
	}

	@Override protected void initData() {
		initLeftIv();
		initTextTitle(getResources().getString(R.string.makerstar_circle_added_member));
		id = getIntent().getStringExtra("id");
		allMemberList = new ArrayList<>();

		ViewHelper.setRefreshData(refresh_layout, this);
		mList = new ArrayList<>();
		mAdapter = new MemberAdapter(this, R.layout.member_item, mList);
		member_list.addFooterView();
		member_list.setAdapter(mAdapter);
		// The first load passes true so that the initial request state is set up before the
		// request.
		getGroupMember(true);
	}

	private void getGroupMember(boolean flag) {
		// Only the first load sets the init state; refresh and paging pass false so the list stays
		// on screen while they load.
		if (flag) setRequestInit();
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<>();
		map.put("pageNo", index + "");
		map.put("pageSize", "20");
		map.put("group_id", id);
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				MemberListAct.this.setRequestSuccess();
				// Stops the swipe spinner whatever the response holds, even when it has no data
				// object.
				ViewHelper.setRefreshing(refresh_layout, false);
				JSONObject jObj = resp.optJSONObject("data");
				if (jObj != null) {
					Type type = new TypeToken<List<CircleMember>>() {
					}.getType();
					List<CircleMember> memberlist = new Gson().fromJson(jObj.optString("member_list"), type);
					// Kept in a field because the adapter also receives it through setData on the
					// first page.
					managerlist = new Gson().fromJson(jObj.optString("manager_list"), type);
					total_count = jObj.optInt("totalCount");
					mAdapter.setTotal_count(total_count);
					// Checked when the response arrives: page 0 clears the list, so a refresh
					// replaces the items instead of adding to them.
					if (index == 0) {
						mList.clear();
					}
					// Managers are added only on page 0, so they appear once at the top. For
					// example, 2 managers and 20 members on page 0 give 22 rows, and page 1 then
					// adds up to 20 more members.
					if (managerlist != null && !managerlist.isEmpty() && index == 0) {
						mList.addAll(managerlist);
						mAdapter.setData(managerlist);
					}
					if (memberlist != null && !memberlist.isEmpty()) {
						mList.addAll(memberlist);
					}
					mAdapter.notifyDataSetChanged();
					// Keeps the footer in its loading state while fewer rows are held than
					// totalCount; otherwise the footer is hidden.
					if (mList.size() < total_count) {
						member_list.onLoadingMore();
					} else {
						member_list.hideFooterView2();
					}
					// An empty result hides the whole refresh layout and shows only the empty
					// text.
					if (mList.size() <= 0) {
						list_empty.setVisibility(View.VISIBLE);
						refresh_layout.setVisibility(View.GONE);
					} else {
						list_empty.setVisibility(View.GONE);
						refresh_layout.setVisibility(View.VISIBLE);
					}
				}

			}

			@Override public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				ViewHelper.setRefreshing(refresh_layout, false);
				// Registers a retry action that sets the init state itself and then requests the
				// same index again.
				MemberListAct.this.setRequestFailure(new RefreshListener() {
					@Override public void onRefresh() {
						MemberListAct.this.setRequestInit();
						getGroupMember(false);
					}
				});
			}

			@Override public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				ViewHelper.setRefreshing(refresh_layout, false);
				MemberListAct.this.setRequestFailure(new RefreshListener() {
					@Override public void onRefresh() {
						MemberListAct.this.setRequestInit();
						getGroupMember(false);
					}
				});
			}
		}).configMethod(CommonHttp.Method.POST)
			.showToast(false)
			.showDialog(false)
			.sendRequest(Constant.GROUP_MEMBERS, params);

	}

	@Override protected void initEvent() {
		member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Acts only when AppUtil.isFastClick() returns false.
				if (!AppUtil.isFastClick()) {
					// Uses the click position as an index straight into mList, which holds
					// managers first and then members in display order.
					CircleMember cMember = mList.get(position);
					Intent intent = new Intent(MemberListAct.this, MemberCenterActV2.class);
					intent.putExtra("id", cMember.getId());
					startActivity(intent);
				}
			}
		});
		member_list.setLoadListener(new ListViewMore.onLoadListener() {
			// Left empty; only loadNextPage triggers a request.
			@Override public void loadCurrentPage() {
			}

			@Override public void loadNextPage() {
				// Stops paging once the adapter count reaches the server total, and logs instead
				// of sending a request.
				int count = mAdapter.getCount();
				if (count >= total_count) {
					LogUtil.i(TAG, "no more data...");
				} else {
					index++;
					getGroupMember(false);
				}
			}
		});
	}

	@Override public void onRefresh() {
		// Returns to page 0 so that the response handler clears the list before refilling it.
		this.index = 0;
		getGroupMember(false);
	}
}
