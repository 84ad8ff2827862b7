/*
 * Loads one member's feed page by page into a pull-to-load-more list, and shows an empty view when
 * no items are held. setData stores the member id and requests the page at index; getNewData
 * restarts from page 0; the load-more listener advances index before requesting. Each successful
 * response goes through parseResult, which replaces the list on page 0 and appends on later pages.
 * It then turns load-more on or off by comparing the list size with the server's total.
 * parseResult uses feed_list and mAdapter as set up in initData, so initData must run before a
 * response arrives.
 */
package com.melvodor.client.android.ui.circle;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedMainRecyclerAdapter;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Feed;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.widget.RefreshRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MemberFeedFragment extends BaseFragment {
	private Activity mAct;
	@ViewInject(id = R.id.feed_list_empty) private ViewGroup feed_list_empty;
	@ViewInject(id = R.id.feed_list) private RefreshRecyclerView feed_list;
	private List<Feed> mList;
	private FeedMainRecyclerAdapter mAdapter;
	/**
	 * Zero-based page number of the latest request, sent as pageNo with a fixed page size of 20.
	 */
	private int index;
	private String id;//成员id
	/**
	 * Item count reported by the server in the response's data object; it stays 0 until the first
	 * successful response.
	 */
	private int total_count;//总条数
	View rootView;

	public MemberFeedFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept as the context for the layout manager, the adapter and every HTTP request.
		mAct = activity;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates only once and returns the same view on later calls, so the injected views and
		// the list state keep pointing at one hierarchy.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_member_feed2, container, false);
		}
		return rootView;
	}

	@Override protected void initData() {
		mList = new ArrayList<>();

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		feed_list.setLayoutManager(new LinearLayoutManager(mAct));
		feed_list.setLoadMoreEnable(true);
		feed_list.setFooterResource(R.layout.foot_view);
		mAdapter = new FeedMainRecyclerAdapter(mAct, mList);
		feed_list.setAdapter(mAdapter);

	}

	public void setData(String id) {
		this.id = id;
		getMemberFeeds();
	}

	private void getMemberFeeds() {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<>();
		map.put("pageNo", index + "");
		map.put("pageSize", "20");
		map.put("member_id", id);
		params.put("params", RequestParamsUtil.getHttpParams(map));
		// Remembers which page this request was for, so a failure only rolls index back while it
		// still points at that page. For example, a failed request for page 2 sets index back to
		// 1, so the next load-more asks for page 2 again. Page 0 is never rolled back.
		final int page = index;
		new CommonHttp(mAct, new CommonHttp.HttpResultHandlerImpl() {
			@Override public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				parseResult(resp);
			}

			@Override public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				if (page > 0 && index == page) index--;
			}

			@Override public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				if (page > 0 && index == page) index--;
			}
		}).configMethod(CommonHttp.Method.POST)
			.showToast(false)
			.showDialog(false)
			.sendRequest(Constant.CIRCLE_MEMBER_FEEDS, params);
	}

	private void parseResult(JSONObject resp) {
		JSONObject jObj = resp.optJSONObject("data");
		if (jObj == null) {
			return;
		}
		total_count = jObj.optInt("totalCount");
		Type type = new TypeToken<List<Feed>>() {
		}.getType();
		List<Feed> mList2 = new Gson().fromJson(jObj.optString("data"), type);
		// Decided by index when the response arrives: page 0 replaces the old items and later
		// pages append to them.
		if (index == 0) {
			mList.clear();
		}
		if (mList2 != null) {
			mList.addAll(mList2);
		}

		// For example, 40 items held of a totalCount of 45 keeps load-more on, while 45 of 45
		// turns it off.
		if (mList.size() < total_count) {
			feed_list.setLoadMoreEnable(true);
		} else {
			feed_list.setLoadMoreEnable(false);
		}
		if (mList.size() > 0) {
			feed_list_empty.setVisibility(View.GONE);
		} else {
			feed_list_empty.setVisibility(View.VISIBLE);
		}
		feed_list.notifyData();
	}

	@Override protected void initEvent() {
		feed_list.setOnLoadMoreListener(new RefreshRecyclerView.OnLoadMoreListener() {
			@Override public void loadMoreListener() {
				int count = mAdapter.getItemCount();
				// Compares the adapter's item count, not the list size, with the server total
				// before asking for the next page.
				if (count >= total_count) {
					LogUtil.i(TAG, "no more data...");
				} else {
					index++;
					getMemberFeeds();
				}
			}
		});
	}

	/**
	 * Redraws only the items already held; getNewData is the call that fetches again.
	 */
	public void refresh() {
		feed_list.notifyData();
	}

	public void getNewData() {
		index = 0;
		getMemberFeeds();
	}
}
