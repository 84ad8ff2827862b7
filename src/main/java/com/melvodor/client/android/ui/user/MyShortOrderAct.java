/*
 * Shows the details of one short-rent order, fetched by the order id from the "id" extra, and
 * offers payment when the response calls for it. requestData posts the id to the detail endpoint
 * without a toast or dialog. On failure it shows a retry view whose refresh resets the loading
 * state and calls requestData again. On success it fills the status text, the pay button, and the
 * order, station, time, count, rent, deposit and total lines from the response's data object. A
 * PayResultEvent closes the activity.
 */
package com.melvodor.client.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.pay.CommonPayAct;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MyShortOrderAct extends BaseAct implements android.view.View.OnClickListener {

	@ViewInject(id = R.id.order_no)
	TextView order_no;
	@ViewInject(id = R.id.order_station)
	TextView order_station;
	@ViewInject(id = R.id.order_time)
	TextView order_time;
	@ViewInject(id = R.id.order_sum)
	TextView order_sum;
	@ViewInject(id = R.id.order_rent)
	TextView order_rent;
	@ViewInject(id = R.id.order_desposit)
	TextView order_desposit;
	@ViewInject(id = R.id.order_amount)
	TextView order_amount;
	@ViewInject(id = R.id.txt)
	TextView txt;
	@ViewInject(id = R.id.text)
	TextView text;
	@ViewInject(id = R.id.tv_order_status)
	TextView tv_order_status;
	@ViewInject(id = R.id.btn_pay)
	View btn_pay;

	/**
	 * Order id from the launching intent, sent as order_id.
	 */
	String id;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_short_order);
	}

	@Override
	protected void initData() {
		// setRequestInit runs before every request, here and in both retry paths.
		id = getIntent().getStringExtra("id");
		setRequestInit();
		initLeftIv();
		initTextTitle(getResources().getString(R.string.makerstar_tab4_member_apartment_order_detail));
		txt.setText(getResources().getString(R.string.makerstar_tab4_member_resource_total) + "：");
		requestData();
	}

	@Override
	protected void initEvent() {
		btn_pay.setOnClickListener(this);
	}

	void requestData() {
		AjaxParams params = new AjaxParams();
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("order_id", id);
		params.put("params", RequestParamsUtil.getHttpParams(paramsMap));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				// Both failure paths install the same retry, which resets the loading state and
				// repeats the request; the super call keeps the base handling.
				setRequestFailure(new RefreshListener() {

					@Override
					public void onRefresh() {
						setRequestInit();
						requestData();
					}
				});
				super.onBusinessFail(resp, extras);
			}

			@Override
			public void onConnectError(Bundle extras) {
				setRequestFailure(new RefreshListener() {

					@Override
					public void onRefresh() {
						setRequestInit();
						requestData();
					}
				});
				super.onConnectError(extras);
			}

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				final JSONObject js = resp.optJSONObject("data");
				setRequestSuccess();
				// A missing data object still marks the request as successful but leaves every
				// field unfilled.
				if (js != null) {
					String order_status = js.optString("order_status");
					// With pay_status "0", order_status "0" shows the rent status text with no pay
					// button; any other order_status shows the other status text and a pay button
					// that opens the payment screen.
					if (TextUtils.equals(js.optString("pay_status"), "0")) {
						if (TextUtils.equals(order_status, "0")) {
							tv_order_status.setText(
									getResources().getString(R.string.makerstar_short_order_rent_staus));
						} else {
							tv_order_status.setText(getResources().getString(R.string.makerstar_short_order_status));
							btn_pay.setVisibility(View.VISIBLE);
							btn_pay.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent in = new Intent(MyShortOrderAct.this, CommonPayAct.class);
									// js is final, so the click handler reads the order id and
									// total from the same response that made the button visible.
									in.putExtra("order_id", js.optString("order_id"));
									in.putExtra("total_amount", js.optString("total_amount"));
									// The station extra is read from the label at click time, so
									// it carries the station label prefix set below, not only
									// location_name.
									in.putExtra("stationname", order_station.getText().toString());
									startActivity(in);
								}
							});
						}
					} else {
						// When pay_status is not "0", order_status "1" shows the paid text in two
						// places and makes btn_pay visible with the listener from initEvent, "2"
						// shows the end text, and other codes leave the status text unchanged.
						if (TextUtils.equals(order_status, "1")) {
							btn_pay.setVisibility(View.VISIBLE);
							text.setText(getResources().getString(R.string.makerstar_tab4_member_apartment_paid));
							tv_order_status.setText(getResources().getString(R.string.makerstar_tab4_member_apartment_paid));
						} else if (TextUtils.equals(order_status, "2")) {
							tv_order_status.setText(getResources().getString(R.string.end));
						}
					}
					order_no.setText(getResources().getString(R.string.makerstar_crowd_order_num) + js.optString("order_no"));
					order_station.setText(getResources().getString(R.string.makerstar_short_rent_station) + "："
							+ js.optString("location_name"));
					order_time.setText(
							getResources().getString(R.string.makerstar_short_rent_time) + "：" + js.optString("settled_time"));
					order_sum.setText(getResources().getString(R.string.makerstar_short_rent_sum) + "："
							+ js.optString("reserve_num") + "个");
					// The rent and deposit texts come from format-string resources filled with
					// amounts passed through getShowPrice.
					String ss = getResources().getString(R.string.makerstar_short_order_rent);
					String ss1 = String.format(ss, ViewHelper.getShowPrice(js.optString("amount")));
					order_rent.setText(ss1);
					String s = getResources().getString(R.string.makerstar_short_order_deposit);
					String s1 = String.format(s, ViewHelper.getShowPrice(js.optString("deposit_money")));
					order_desposit.setText(s1);
					order_amount.setText(ViewHelper.getShowPrice(js.optString("total_amount"))
							+ getResources().getString(R.string.unit));

				}
			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.SHORT_ORDER_DETAIL, params);
	}

	@Override
	public void onClick(View v) {
		// No id has a case here, so clicks that reach this method, including btn_pay until
		// onBusinessSuccess replaces its listener, do nothing.
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * A payment result closes this screen.
	 */
	public void onEvent(PayResultEvent e) {
		finish();
	}

}
