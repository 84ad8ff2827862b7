/*
 * Lists the member's orders of one type, with actions on each row through SpaceOrderAdapter.
 * initData makes the PagingView the list host, builds the adapter over mList and gives it the
 * type, then getData requests the list by GET, without a progress dialog. On success mList is
 * cleared and refilled in place, then redrawn, and an empty result shows a placeholder. Either
 * failure shows a retry that resets the loading state and fetches again. Subclasses change only
 * getOrderType, which feeds both the request and the adapter.
 */
package com.melvodor.client.android.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.SpaceOrderAdapter;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.OrderEntity;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.widget.PagingView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 我的预约 - office space: the member's space orders, with cancel, pay and refund on each row
 * (SpaceOrderAdapter). The order type, 2, is sent with the list request and handed to the adapter,
 * which sends it again with each action.
 */
public class OrderSpaceFragment extends BaseFragment {
	@ViewInject(id = R.id.listView) private ListView listView;
	@ViewInject(id = R.id.pagingview) PagingView pagingview;
	private List<OrderEntity> mList;
	private SpaceOrderAdapter mAdapter;

	/**
	 * 2 for space orders; OrderApartmentFragment answers 1.
	 */
	protected int getOrderType() {
		return 2;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_order_space, container, false);
	}

	@Override
	protected void initEvent() {
	}

	@Override
	protected void initData() {
		// The ListView PagingView hands back replaces the injected one, so the adapter goes on the
		// list PagingView manages.
		listView = (ListView) pagingview.initTargetView();
		// The whole list arrives in one request.
		pagingview.setNoMore(true);
		mList = new ArrayList<OrderEntity>();
		mAdapter = new SpaceOrderAdapter(getActivity(), mList);
		// The adapter gets the order type before any rows exist, so every action it sends carries
		// it.
		mAdapter.setData(getOrderType());
		listView.setAdapter(mAdapter);
		// Puts the page in its loading state; setRequestSuccess or setRequestFailure leaves it.
		setRequestInit();
		getData();
	}

	private void getData() {
		AjaxParams params = HttpParamsBuilder.begin()
				.addToken()
				.add("orderType", getOrderType())
				.end();
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				Type type = new TypeToken<List<OrderEntity>>() {}.getType();
				// Gson returns null when "data" is missing or empty, which ends in the no-data
				// placeholder.
				List<OrderEntity> list = new Gson().fromJson(resp.optString("data"), type);
				// Cleared even when list is null, so a reload that yields nothing drops the stale
				// rows.
				mList.clear();
				if (list != null) {
					mList.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
				if (mList.isEmpty()) {
					pagingview.setNoData("暂无预约", 0);
				}
			}

			@Override
			public void onConnectError(Bundle extras) {
				// The retry repeats the whole first-load sequence; super then runs CommonHttp's
				// own error handling.
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						getData();
					}
				});
				super.onConnectError(extras);
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						getData();
					}
				});
				super.onBusinessFail(resp, extras);
			}
		}).configMethod(CommonHttp.Method.GET).showDialog(false).sendRequest(Constant.QUERY_MYORDER_LIST, params);
	}
}
