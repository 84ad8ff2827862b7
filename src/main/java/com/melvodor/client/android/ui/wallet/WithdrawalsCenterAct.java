/*
 * Shows the account's withdrawable balance and a paged list of past withdrawal applications,
 * loaded 20 at a time, with pull-to-refresh and load-more. index is the page number shared by
 * refresh, load-more and the withdraw event; setting it back to 0 makes the next response replace
 * the list instead of appending to it. The withdraw button first checks locally that the balance
 * is positive, then asks the server whether an application is still pending, and only if none is
 * does it open the application form with the balance. Each list response also updates the balance
 * that the button checks.
 */
package com.melvodor.client.android.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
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

/**
 * Description:	我的钱包
 */
public class WithdrawalsCenterAct extends BaseAct implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(id = R.id.lv_withdrawals) private ListViewMore lv_withdrawals;
	@ViewInject(id = R.id.refresh_layout) private SwipeRefreshLayout refresh_layout;											// 分布刷新容器
	@ViewInject(id = R.id.tv_order_label) private ViewGroup tv_order_label;
	@ViewInject(id = R.id.tv_money_balance) private TextView tv_money_balance;
	@ViewInject(id = R.id.btn_withdrawals) private TextView btn_withdrawals;

	private WithdrawAdapter mAdapter;
	private List<Withdraw> mList;		// 适配器数据源
	/**
	 * Page number sent as pageNo; it starts at 0 and increases only in loadNextPage.
	 */
	private int index = 0;
	/**
	 * Total item count from the last response, compared with mList's size to decide whether more
	 * pages exist.
	 */
	private int totalCount;
	/**
	 * Null until the first successful response, so until then the withdraw button only shows the
	 * no-balance toast.
	 */
	private String balance;		// 账户余额


	@Override
	protected void initView() {
		setContentView(R.layout.activity_withdrawals_center);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle(getResources().getString(R.string.makerstar_bill_withdrawals));
		setRequestInit();
		ViewHelper.setRefreshData(refresh_layout, this);

		lv_withdrawals.addFooterView();
		mList = new ArrayList<>();
		mAdapter = new WithdrawAdapter(this, R.layout.withdraw_item, mList);
		lv_withdrawals.setAdapter(mAdapter);
		requestData(false);
	}

	@Override
	protected void initEvent() {
		btn_withdrawals.setOnClickListener(this);
		lv_withdrawals.setLoadListener(new ListViewMore.onLoadListener() {

			@Override
			public void loadNextPage() {

				// For example, with 20 items loaded and totalCount 45, index goes to 1 and the
				// next page is requested; at 45 loaded nothing is requested.
				int size = mList.size();
				if (size >= totalCount) {
					LogUtil.i(TAG, "no more data");
				} else {
					index++;
					requestData(false);
				}
			}

			@Override
			public void loadCurrentPage() {

			}
		});
	}

	/**
	 * 提现列表
	 */
	private void requestData(boolean showDialog){
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<>();
		map.put("pageSize", "20");
		map.put("pageNo", index + "");
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl(){

			/**
			 * 网络连接异常
			 */
			@Override
			public void onConnectError(Bundle extras) {
				ViewHelper.setRefreshing(refresh_layout, false);
				// Connection-error retry resets the request state and reloads the current index
				// without a loading dialog.
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						requestData(false);
					}
				});
				super.onConnectError(extras);
			}

			/**
			 * 业务逻辑接口访问异常
			 */
			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {

				ViewHelper.setRefreshing(refresh_layout, false);
				// The business-failure retry is the same as the connection-error one but shows a
				// loading dialog.
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						requestData(true);
					}
				});
				super.onBusinessFail(resp, extras);
			}

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ViewHelper.setRefreshing(refresh_layout, false);
				setRequestSuccess();
				Type type = new TypeToken<List<Withdraw>>(){}.getType();
				JSONObject jsonObject = resp.optJSONObject("data");
				if(jsonObject != null) {
					JSONObject page = jsonObject.optJSONObject("page");
					// A response without "page" returns early, leaving the list, total and balance
					// unchanged; the refresh indicator has already been stopped.
					if (page == null) {
						return;
					}
					List<Withdraw> orderItems = (List<Withdraw>) new Gson().
							fromJson(jsonObject.optJSONObject("page").optString("data").toString(), type);
					// optInt gives 0 when totalCount is missing, which hides the footer.
					totalCount = jsonObject.optJSONObject("page").optInt("totalCount");
					balance = jsonObject.optString("available_balance");
					tv_money_balance.setText(ViewHelper.getShowPrice(balance));

					// Items are added only when the page has any; on page 0 the old list is
					// cleared first, so a refresh replaces the list rather than duplicating it.
					if (null != orderItems && !orderItems.isEmpty()) {
						if (index == 0) {
							mList.clear();
						}
						mList.addAll(orderItems);
					}
					if (mList.size() < totalCount){
						lv_withdrawals.onLoadingMore();
					} else {
						lv_withdrawals.hideFooterView();
					}
					// With no items, the header label and the refresh container are both hidden.
					if (mList.size() <= 0) {
						tv_order_label.setVisibility(View.GONE);
						refresh_layout.setVisibility(View.GONE);
					} else {
						tv_order_label.setVisibility(View.VISIBLE);
						refresh_layout.setVisibility(View.VISIBLE);
					}
					mAdapter.notifyDataSetChanged();
				}

			}
		}).configMethod(CommonHttp.Method.POST).showDialog(showDialog).showToast(false).sendRequest(Constant.GET_WITHDRAW_APPLY_LIST, params);
	}


	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from page 0.
		index = 0;
		requestData(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_withdrawals:
				if(!AppUtil.isFastClick()){
					// An empty or zero/negative balance stops here before any request.
					if(StringUtil.isEmpty(balance) || Double.parseDouble(balance) <= 0){
						// 暂无可提现余额
						ToastUtil.show(this, R.string.makerstar_available_balance);
						return;
					}
					checkSuspenseWithdraw(balance);
				}
				break;
		}

	}

	/**
	 * 检查是否有处理中的提现申请
	 */
	private void checkSuspenseWithdraw(final String available_balance){
		Map<String, Object> map = new HashMap<>();
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				JSONObject jsonObject = resp.optJSONObject("data");
				if(jsonObject != null) {
					// check_status 1 only shows a toast; any other value opens the form with the
					// balance that was checked. Without "data", nothing happens.
					if(jsonObject.optInt("check_status") == 1){
						ToastUtil.show(WithdrawalsCenterAct.this, R.string.makerstar_withdraws);
					}else{
						Intent  intent = new Intent(WithdrawalsCenterAct.this, WithdrawalsAct.class);
						intent.putExtra("available_balance", available_balance);
						startActivity(intent);
					}
				}
			}
		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.CHECK_SUSPENSE_WITHDRAW, params);
	}

	/**
	 * Description:	提现申请成功
	 */
	public void onEvent(EventNotify.WithdrawEvent withdrawEvent) {
		// Reloads from page 0 on a WithdrawEvent, so both the list and the balance reflect a new
		// application.
		index = 0;
		requestData(false);
	}

	public class Withdraw{
		private String create_time;
		private String money;
		private int status;

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}

	public class WithdrawAdapter extends CommonAdapter<Withdraw> {

		public WithdrawAdapter(Context context, int layoutId, List<Withdraw> data) {
			super(context, layoutId, data);
		}

		@Override
		public void convert(ViewHolder holder, Withdraw t) {
			// Amounts are shown as a deduction, for example "-" followed by the formatted amount
			// and the unit string.
			holder.setText(R.id.tv_money, "-" + ViewHelper.getShowPrice(t.getMoney()) + getResources().getString(R.string.unit));
			holder.setText(R.id.tv_time, t.getCreate_time());
			TextView tv_status = (TextView) holder.getView(R.id.tv_status);
			// Status 0 (processing) uses the resource_price color; 1 and 2 share text_333. Any
			// other status sets neither text nor color.
			switch (t.getStatus()){
				case 0:
					//处理中
					tv_status.setText(getResources().getString(R.string.makerstar_in_treatment));
					tv_status.setTextColor(getResources().getColor(R.color.resource_price));
					break;
				case 1:
					//成功
					tv_status.setText(getResources().getString(R.string.makerstar_success));
					tv_status.setTextColor(getResources().getColor(R.color.text_333));
					break;
				case 2:
					//失败
					tv_status.setText(getResources().getString(R.string.makerstar_fail));
					tv_status.setTextColor(getResources().getColor(R.color.text_333));
					break;

			}
		}
	}
}
