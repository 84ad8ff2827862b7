/*
 * Fetches the list page by page from AT_MY, 20 feeds at a time, with index as the zero-based page
 * number. Pull-to-refresh sets index to 0, so parseResult replaces the list. The list footer's
 * loadNextPage increments index, so the next reply is appended. A failed or unreachable request
 * stops the spinner and offers a retry that reloads the same page. total_count from the latest
 * reply decides whether the footer keeps loading.
 */
package com.melvodor.client.android.ui.circle;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Feed;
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

/**
 * @我的: paged list of the feeds that mention the user, shown as feed rows. Paging and the empty
 * view work as in LikeMeAct and ReplyMeAct.
 */
public class AtMeAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(id = R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;
	@ViewInject(id = R.id.at_list)
	private ListViewMore at_list;
	@ViewInject(id = R.id.list_empty)
	private ViewGroup list_empty;
	private FeedAdapter mAdapter;
	private List<Feed> mList;
	/**
	 * index is the page requested next, starting at 0; total_count is the totalCount of the last
	 * reply.
	 */
	private int index = 0, total_count;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_at_me);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("@我的");
		ViewHelper.setRefreshData(refresh_layout, this);
		mList = new ArrayList<>();
		mAdapter = new FeedAdapter(this, R.layout.feed_item, mList);
		at_list.addFooterView();
		at_list.setAdapter(mAdapter);

		setRequestInit();
		atMy();
	}

	private void atMy() {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageNo", index + "");
		// The page size is fixed at 20, and total_count is compared against the number of feeds
		// loaded so far.
		map.put("pageSize", 20 + "");
		params.put("params", RequestParamsUtil.getHttpParams(map));

		new CommonHttp(AtMeAct.this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				// The spinner is stopped in the success, failure and connect error paths alike.
				ViewHelper.setRefreshing(refresh_layout, false);
				parseResult(resp);
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				ViewHelper.setRefreshing(refresh_layout, false);
				// The retry resets the request state and asks again for the current index, not for
				// page 0.
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						atMy();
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
						atMy();
					}
				});
			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.AT_MY, params);
	}

	private void parseResult(JSONObject resp) {
		JSONObject obj = resp.optJSONObject("data");
		Type listType = new TypeToken<List<Feed>>() {
		}.getType();
		// The feeds are a JSON array string under data.data, and totalCount sits beside it.
		List<Feed> list = new Gson().fromJson(obj.optString("data"), listType);
		total_count = obj.optInt("totalCount");
		// Page 0 replaces the list and later pages append to it. With totalCount 45, pages 0 and 1
		// give 40 feeds and the footer keeps loading; page 2 brings the list to 45 and hides the
		// footer.
		if (index == 0) {
			mList.clear();
		}
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
		if (mList.size() < total_count) {
			at_list.onLoadingMore();
		} else {
			at_list.hideFooterView2();
		}
		// When nothing is loaded, the empty view takes the place of the whole refresh layout.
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
		// Rows open the feed detail through FeedAdapter itself.
		at_list.setLoadListener(new ListViewMore.onLoadListener() {
			@Override
			public void loadNextPage() {
				// Once every feed is loaded, no further request is sent and index stays where it
				// is.
				if (mAdapter.getCount() >= total_count) {
					LogUtil.i(TAG, "no more data...");
				} else {
					index++;
					atMy();
				}
			}

			@Override
			public void loadCurrentPage() {

			}
		});
	}

	@Override
	public void onRefresh() {
		// Resetting to page 0 makes parseResult clear the old rows before it adds the new ones.
		index = 0;
		atMy();
	}
}
