/*
 * Shows a paged list of groups whose title, request and tap behaviour depend on the "type" extra
 * the screen is started with. Modes "1", "3" and "4" post to MY_GROUP_LIST, while mode "2" posts
 * to GROUP_GROUP_LIST for the category id passed in. initData picks the mode and requests page 0.
 * Pull-to-refresh resets index to 0 and load-more increments it; both success handlers replace
 * mList on page 0 and append on later pages. In mode "3" a tap returns the chosen group to the
 * caller, and other modes open GroupDetailAct and reload when it returns OK.
 */
package com.melvodor.client.android.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.GroupAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.Group;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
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

public class GroupListAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(id = R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;
	@ViewInject(id = R.id.group_list_view)
	private ListViewMore group_list_view;
	/**
	 * Receives mList in initData; rows change by editing mList and then calling
	 * notifyDataSetChanged.
	 */
	private GroupAdapter mAdapter;
	private List<Group> mList;

	/**
	 * Zero-based page number sent as pageNo. onRefresh and a detail OK result in modes "1" and "2"
	 * reset it to 0, and loadNextPage increments it.
	 */
	private int index = 0;
	/**
	 * totalCount from the last successful response, compared with the loaded size to decide
	 * whether more pages remain.
	 */
	private int total_count;
	/**
	 * Sent as member_id only in mode "4", and only when it is non-empty.
	 */
	private String member_id;
	private String member_name;
	/**
	 * type selects the screen mode, "1" to "4"; type_id is the "id" extra, read only in mode "2"
	 * and sent as the type_id filter.
	 */
	private String type, type_id;
	@ViewInject(id = R.id.list_empty)
	private TextView list_empty;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_group_list);
	}

	@Override
	protected void initData() {
		initLeftIv(0, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// Passes this activity as the OnRefreshListener, so a swipe ends up in onRefresh.
		ViewHelper.setRefreshData(refresh_layout, this);
		member_id = getIntent().getStringExtra("member_id");
		type = getIntent().getStringExtra("type");
		member_name = getIntent().getStringExtra("member_name");
		mList = new ArrayList<>();
		// The mode sets the title, the empty text and the adapter's last flag, and mode "3" alone
		// passes false. Mode "2" keeps the layout's empty text and uses the "name" extra as its
		// title. In mode "4" the generic title is replaced by one built from member_name when that
		// is non-empty.
		if (TextUtils.equals("1", type)) {
			initTextTitle(getResources().getString(R.string.my_circle));
			list_empty.setText(getResources().getString(R.string.makerstar_no_circle));
			mAdapter = new GroupAdapter(GroupListAct.this, R.layout.group_item, mList, true);
		} else if (TextUtils.equals("2", type)) {
			initTextTitle(getIntent().getStringExtra("name"));
			type_id = getIntent().getStringExtra("id");
			mAdapter = new GroupAdapter(GroupListAct.this, R.layout.group_item, mList, true);
		} else if (TextUtils.equals("3", type)) {
			initTextTitle(getResources().getString(R.string.makerstar_circle_select));
			list_empty.setText(getResources().getString(R.string.makerstar_no_circle));
			mAdapter = new GroupAdapter(GroupListAct.this, R.layout.group_item, mList, false);
		} else if (TextUtils.equals("4", type)) {
			initTextTitle(getResources().getString(R.string.makerstar_circle_ta));
			if (StringUtil.isNotEmpty(member_name)) {
				initTextTitle(member_name + getResources().getString(R.string.makerstar_circle_de));
				list_empty.setText(member_name + getResources().getString(R.string.makerstar_no_circle));
			}
			mAdapter = new GroupAdapter(GroupListAct.this, R.layout.group_item, mList, true);
		}
		group_list_view.addFooterView();
		group_list_view.setAdapter(mAdapter);

		// Enters the loading state before the first request, because the fetch methods are called
		// with false and skip it; setRequestSuccess leaves it on success.
		setRequestInit();
		if (TextUtils.equals("1", type)) {
			getMyGroup(false);
		} else if (TextUtils.equals("2", type)) {
			getGroupList(false);
		} else if (TextUtils.equals("3", type)) {
			getMyGroup(false);
		} else if (TextUtils.equals("4", type)) {
			getMyGroup(false);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Closes this screen whenever a FinishAct notification is delivered to this method.
	 */
	public void onEvent(EventNotify.FinishAct s) {
		finish();
	}

	/**
	 * 我加入的圈子
	 */
	private void getMyGroup(boolean flag) {
		// flag starts a fresh loading state and turns on the request dialog; every call here
		// passes false.
		if (flag) {
			setRequestInit();
		}

		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		// pageNo is the zero-based index and pageSize is fixed at 20; the server's totalCount
		// decides when paging stops.
		map.put("pageNo", index + "");
		map.put("pageSize", 20 + "");
		if (TextUtils.equals("4", type)) {
			if (StringUtil.isNotEmpty(member_id)) {
				map.put("member_id", member_id);
			}
		}
		// RequestParamsUtil wraps the whole map into a single "params" form field.
		params.put("params", RequestParamsUtil.getHttpParams(map));

		new CommonHttp(GroupListAct.this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				ViewHelper.setRefreshing(refresh_layout, false);
				// Expected shape: data.grouppage holds "totalCount" and "data", a JSON array that
				// is read as a string and parsed by Gson.
				JSONObject obj = resp.optJSONObject("data").optJSONObject("grouppage");
				Gson gson = new Gson();
				Type listType = new TypeToken<List<Group>>() {
				}.getType();
				List<Group> list = gson.fromJson(obj.optString("data"), listType);
				total_count = obj.optInt("totalCount");
				// Page 0 (first load, refresh or reload) replaces the list; any later page is
				// appended.
				if (index == 0) {
					mList.clear();
				}
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// Example with totalCount 45: pages of 20 give sizes 20 and 40, which keep the
				// load-more footer active. The third page brings the size to 45, which is not
				// below 45, so the footer is hidden.
				if (mList.size() < total_count) {
					group_list_view.onLoadingMore();
				} else {
					group_list_view.hideFooterView2();
				}
				// An empty result hides the whole refreshable list and shows the empty text
				// instead.
				if (mList.size() <= 0) {
					list_empty.setVisibility(View.VISIBLE);
					refresh_layout.setVisibility(View.GONE);
				} else {
					list_empty.setVisibility(View.GONE);
					refresh_layout.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				ViewHelper.setRefreshing(refresh_layout, false);
				// Retry keeps the current index, so a failed load-more is retried for the same
				// page number rather than from 0.
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						getMyGroup(false);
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
						getMyGroup(false);
					}
				});
			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(flag).sendRequest(Constant.MY_GROUP_LIST,
				params);
	}

	@Override
	protected void initEvent() {
		// AppUtil.isFastClick filters out rapid repeat taps; position indexes straight into mList.
		group_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!AppUtil.isFastClick()) {
					Group g = mList.get(position);
					// Picker mode returns the chosen group's name, id, icon, prices and member
					// count to the caller with RESULT_OK, then closes.
					if (TextUtils.equals("3", type)) {
						Intent intent = new Intent();
						intent.putExtra("name", g.getName());
						intent.putExtra("id", g.getId());
						intent.putExtra("icon", g.getIcon());
						intent.putExtra("original_price", g.getOriginal_price());
						intent.putExtra("real_price", g.getReal_price());
						intent.putExtra("count", g.getMember_count());
						setResult(RESULT_OK, intent);
						finish();
					} else {
						// Other modes open the detail screen with request code 1, which
						// onActivityResult matches to trigger a reload.
						Intent intent = new Intent(GroupListAct.this, GroupDetailAct.class);
						intent.putExtra("name", g.getName());
						intent.putExtra("id", g.getId());
						intent.putExtra("icon", g.getIcon());
						intent.putExtra("type", type);
						startActivityForResult(intent, 1);
					}
				}
			}
		});
		group_list_view.setLoadListener(new ListViewMore.onLoadListener() {
			@Override
			public void loadNextPage() {
				// Paging stops once the adapter count reaches totalCount. Otherwise index advances
				// and that page is requested through the same mode switch as in initData.
				int c = mAdapter.getCount();
				if (c >= total_count) {
					LogUtil.i(TAG, "no more data...");
				} else {
					index++;
					if (TextUtils.equals("1", type)) {
						getMyGroup(false);
					} else if (TextUtils.equals("2", type)) {
						getGroupList(false);
					} else if (TextUtils.equals("3", type)) {
						getMyGroup(false);
					} else if (TextUtils.equals("4", type)) {
						getMyGroup(false);
					}

				}
			}

			@Override
			public void loadCurrentPage() {

			}
		});

	}

	/**
	 * Same flow as getMyGroup, but it posts to GROUP_GROUP_LIST filtered by type_id; paging and
	 * response handling are the same.
	 */
	private void getGroupList(boolean flag) {
		if (flag) {
			setRequestInit();
		}
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageNo", index + "");
		map.put("pageSize", 20 + "");
		map.put("type_id", type_id);
		params.put("params", RequestParamsUtil.getHttpParams(map));

		new CommonHttp(GroupListAct.this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				ViewHelper.setRefreshing(refresh_layout, false);
				JSONObject obj = resp.optJSONObject("data").optJSONObject("grouppage");
				Gson gson = new Gson();
				Type listType = new TypeToken<List<Group>>() {
				}.getType();
				List<Group> list = gson.fromJson(obj.optString("data"), listType);
				total_count = obj.optInt("totalCount");
				if (index == 0) {
					mList.clear();
				}
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				if (mList.size() < total_count) {
					group_list_view.onLoadingMore();
				} else {
					group_list_view.hideFooterView2();
				}
				if (mList.size() <= 0) {
					list_empty.setVisibility(View.VISIBLE);
					refresh_layout.setVisibility(View.GONE);
				} else {
					list_empty.setVisibility(View.GONE);
					refresh_layout.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				ViewHelper.setRefreshing(refresh_layout, false);
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						getGroupList(false);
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
						getGroupList(false);
					}
				});
			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(flag).sendRequest(Constant.GROUP_GROUP_LIST,
				params);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// After the detail screen returns OK, only modes "1" and "2" reload, starting
				// again from page 0. RESULT_OK is then passed on to this screen's own caller.
				if (TextUtils.equals("1", type)) {
					index = 0;
					getMyGroup(false);
				} else if (TextUtils.equals("2", type)) {
					index = 0;
					getGroupList(false);
				}
				setResult(RESULT_OK);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void onRefresh() {
		// Resetting index first makes the success handler clear mList, so a refresh replaces rows
		// instead of appending.
		index = 0;
		if (TextUtils.equals("1", type)) {
			getMyGroup(false);
		} else if (TextUtils.equals("2", type)) {
			getGroupList(false);
		} else if (TextUtils.equals("3", type)) {
			getMyGroup(false);
		} else if (TextUtils.equals("4", type)) {
			getMyGroup(false);
		}
	}
}
