/*
 * Lists the bills of one order, whose id arrives in the intent extra "id". requestData posts that
 * id and parses the response's data array with Gson into BillItemEntity objects, then refills
 * mList, which BillAdapter displays. An empty or missing result swaps the list for the empty view.
 * Failures show a retry that repeats the request. Tapping a row opens BillOrderDetailAct for that
 * bill, and a PayResultEvent reloads the list.
 */
package com.melvodor.client.android.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.BillItemEntity;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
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

public class BillAct extends BaseAct {
	/**
	 * Builds each bill row from the amount with its unit, the pay status, a rent and deposit line,
	 * the location, and the period from begin time to end time.
	 */
	public class BillAdapter extends CommonAdapter<BillItemEntity> {
		public BillAdapter(Context context, int layoutId,
						   List<BillItemEntity> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, BillItemEntity s) {
			holder.setText(R.id.money,
					s.getConfirm_amount() + getResources().getString(R.string.unit));
			TextView status = (TextView) holder.getView(R.id.bill_status);
			View pay_layer = holder.getView(R.id.pay_layer);
			// The status text and pay layer are set only when is_pay is "0" (paying string, layer
			// shown) or "1" (paid string, layer hidden). Any other value, or an empty one, leaves
			// both unchanged by this call.
			if(StringUtil.isNotEmpty(s.getIs_pay())){
				if(TextUtils.equals(s.getIs_pay(),"0")){
					status.setText(getResources().getString(R.string.makerstar_tab4_member_apartment_paying));
					pay_layer.setVisibility(View.VISIBLE);
				}else if(TextUtils.equals(s.getIs_pay(),"1")){
					status.setText(getResources().getString(R.string.makerstar_tab4_member_apartment_paid));
					pay_layer.setVisibility(View.GONE);
				}
			}

			// Rent and deposit are joined by five spaces, and the text starts with those spaces
			// when only the deposit is present. For example, rent 3000 and deposit 6000 give the
			// rent format filled with 3000, then five spaces, then the deposit format filled with
			// 6000.
			StringBuffer str = new StringBuffer();
			if(StringUtil.isNotEmpty(s.getMonthly_rent())){
				String ss = getResources().getString(R.string.makerstar_apartment_rent_unit);
				String ss1 = String.format(ss,""+s.getMonthly_rent());
				str = str.append(ss1);
			}
			if(StringUtil.isNotEmpty(s.getDeposit_price())){
				String ss = getResources().getString(R.string.makerstar_apartment_deposit_unit);
				String ss1 = String.format(ss,""+s.getDeposit_price());
				str = str.append("     "+ss1);
			}

			holder.setText(R.id.style,str.toString());
			holder.setText(R.id.location,s.getLocation_name());

			// The format receives the begin time and then the end time as its two arguments.
			String ss = getResources().getString(R.string.makerstar_tab4_member_resource_money_time);
			String ss1 = String.format(ss,s.getBegin_time(),s.getEnd_time());

			holder.setText(R.id.bill_time,ss1);

		}
	}
	@ViewInject(id = R.id.list_empty)
	View list_empty;
	@ViewInject(id = R.id.listView_bill)
	ListViewMore listView_bill;
	/**
	 * This list is passed to BillAdapter and refilled in place by requestData, and the click
	 * handler indexes into it by row position.
	 */
	List<BillItemEntity> mList = new ArrayList<>();
	BillAdapter adapter;
	String id;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_bill_order);
	}

	@Override
	protected void initData() {
		id = getIntent().getStringExtra("id");
		initLeftIv();
		initTextTitle(getResources().getString(R.string.makerstar_tab4_member_bill));
		listView_bill.addFooterView();

		adapter = new BillAdapter(this, R.layout.item_bill_order, mList);
		listView_bill.setAdapter(adapter);

		// Put into the loading state before the first request, matching the reset that the retry
		// performs.
		setRequestInit();
		requestData();
	}

	@Override
	protected void initEvent() {
		listView_bill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BillItemEntity item= mList.get(position);
				Intent in = new Intent(BillAct.this,BillOrderDetailAct.class);
				// Passes this bill's own id, not the order id this screen received, though it uses
				// the same key "id".
				in.putExtra("id",item.getBill_id());
				startActivity(in);
			}
		});
	}

	void requestData(){
		// The order id goes into a map, and RequestParamsUtil encodes the map into the single
		// "params" field.
		AjaxParams params = new AjaxParams();
		Map<String,String> map = new HashMap<>();
		map.put("order_id",id);
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onConnectError(Bundle extras) {
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();             // 重新请求前先设置
						requestData();
					}
				});

				super.onConnectError(extras);
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();             // 重新请求前先设置
						requestData();
					}
				});
				super.onBusinessFail(resp, extras);
			}

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				// Clearing first means a successful response with no bills leaves nothing in
				// mList. In that branch the list view is hidden instead of being notified.
				mList.clear();
				Type listType = new TypeToken<List<BillItemEntity>>() {}.getType();
				// A null result from Gson is treated the same as an empty array by the check
				// below.
				List<BillItemEntity> list = new Gson().fromJson(resp.optString("data"),listType);
				if(list != null && list.isEmpty() == false){
					mList.addAll(list);
					adapter.notifyDataSetChanged();
					list_empty.setVisibility(View.GONE);
					listView_bill.setVisibility(View.VISIBLE);
				}else{
					list_empty.setVisibility(View.VISIBLE);
					listView_bill.setVisibility(View.GONE);
				}


			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false)
		.sendRequest(Constant.QUERY_BILL_LIST, params);
	}

	/**
	 * Handler for PayResultEvent that reloads the bills so pay status reflects the payment. Unlike
	 * the retry path, it does not call setRequestInit first.
	 */
	public void onEvent(PayResultEvent e) {
		requestData();
	}
}
