/*
 * Shows the user's saved receiving addresses in a pull-to-refresh list and returns the tapped
 * address to the caller. initData builds the list with a title header row and starts the first
 * load. getReceivingAddressList posts the request. On success, parseResult refills mList from the
 * response's "data" array and switches between the list and the empty view. On failure, a retry is
 * installed that repeats the same request. The manage button opens AddressManagerAct with request
 * code 1, and an OK result from that screen reloads the list.
 */
package com.melvodor.client.android.ui.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.AddressDetail;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 选择收货地址
 * 
 */
public class AddressListAct extends BaseAct implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	/**
	 * These view fields are filled from the layout by id through the afinal ViewInject annotation,
	 * so they are usable from initData onward.
	 */
	@ViewInject(id = R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;
	@ViewInject(id = R.id.address_list)
	private ListView address_list;
	@ViewInject(id = R.id.btn_manager)
	private TextView btn_manager;
	@ViewInject(id = R.id.list_empty)
	private ViewGroup list_empty;

	/**
	 * Created once in initData and handed to the adapter. parseResult clears and refills this same
	 * list, and the item click handler reads it by position.
	 */
	private List<AddressDetail> mList;
	private AddressAdapter mAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_address_list);
	}

	@Override
	protected void initData() {
		initLeftIv();
		ViewHelper.setRefreshData(refresh_layout, this);
		View headerView = getLayoutInflater().inflate(
				R.layout.top_list_headview, address_list, false);
		TextView top_list_title = (TextView) headerView
				.findViewById(R.id.top_list_title);
		top_list_title.setText("选择收货地址");
		btn_manager.setVisibility(View.VISIBLE);
		btn_manager.setText("管理");
		mList = new ArrayList<AddressDetail>();
		mAdapter = new AddressAdapter(this, R.layout.item_address, mList);
		// The header goes in before setAdapter, which ListView required on older Android versions.
		// It shifts every address down one row, which the click handler undoes.
		address_list.addHeaderView(headerView);
		address_list.setAdapter(mAdapter);
		// Marks the screen as loading before the first request; each response path then calls
		// setRequestSuccess or setRequestFailure.
		setRequestInit();
		getReceivingAddressList();
	}

	/**
	 * Sends an empty parameter map, wrapped by RequestParamsUtil under the key "params". The first
	 * load, pull-to-refresh, the retry and the return from the manager all go through this method.
	 * Every outcome stops the refresh spinner.
	 */
	private void getReceivingAddressList() {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		params.put("params", RequestParamsUtil.getHttpParams(map));
		CommonHttp http = new CommonHttp(AddressListAct.this,
				new CommonHttp.HttpResultHandlerImpl() {
					@Override
					public void onBusinessSuccess(JSONObject resp, Bundle b) {
						setRequestSuccess();
						ViewHelper.setRefreshing(refresh_layout, false);
						parseResult(resp);
					}

					@Override
					public void onBusinessFail(JSONObject resp, Bundle snatch) {
						super.onBusinessFail(resp, snatch);
						ViewHelper.setRefreshing(refresh_layout, false);
						// The retry resets the loading state before reissuing the request, the
						// same order as in initData.
						setRequestFailure(new BaseAct.RefreshListener() {
							@Override
							public void onRefresh() {
								setRequestInit();
								getReceivingAddressList();
							}
						});
					}

					@Override
					public void onConnectError(Bundle b) {
						super.onConnectError(b);
						ViewHelper.setRefreshing(refresh_layout, false);
						setRequestFailure(new BaseAct.RefreshListener() {
							@Override
							public void onRefresh() {
								setRequestInit();
								getReceivingAddressList();
							}
						});
					}
				});
		// No toast and no progress dialog, so the spinner and the failure state are the only
		// feedback for this load.
		http.configMethod(CommonHttp.Method.POST).showToast(false)
				.showDialog(false).sendRequest(Constant.GET_RECEIVING_ADDRESS_LIST, params);
	}

	private void parseResult(JSONObject resp) {
		Type listType = new TypeToken<List<AddressDetail>>() {
		}.getType();
		Gson gson = new Gson();
		// optString gives "" when "data" is absent, and Gson returns null for empty input, so list
		// can be null here. The check below treats null like an empty array.
		List<AddressDetail> list = gson.fromJson(resp.optString("data"),
				listType);
		mList.clear();
		if (list != null && !list.isEmpty()) {
			mList.addAll(list);
		}
		mAdapter.notifyDataSetChanged();
		// For example, data "[]" leaves mList empty, which shows list_empty and hides
		// refresh_layout; one or more addresses reverse that.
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
		btn_manager.setOnClickListener(this);
		address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int location, long id) {
				// the list has one header row before the addresses
				int position = location - 1;
				if (position < 0) {
					return;
				}
				// position is already corrected for the header, so it indexes mList directly.
				AddressDetail address = mList.get(position);
				Intent intent = new Intent();
				// The caller reads the chosen address back under "mAddress" with RESULT_OK.
				intent.putExtra("mAddress", address);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onRefresh() {
		getReceivingAddressList();
	}

	public class AddressAdapter extends CommonAdapter<AddressDetail> {
		private Context mContext;

		public AddressAdapter(Context context, int layoutId,
				List<AddressDetail> datas) {
			super(context, layoutId, datas);
			mContext = context;
		}

		@Override
		public void convert(ViewHolder holder, AddressDetail address) {
			holder.setText(R.id.item_contact_name, address.getContact_name());
			holder.setText(R.id.item_contact_number,
					address.getContact_number());
			// Joins province, city, district and street, skipping each empty part, then appends
			// the detail unchanged. For example, "A", "", "B", "C" and "D" give "ABCD".
			String address_detail = 
			(StringUtil.isEmpty(address.getAddress_province())?"" : address.getAddress_province())
			+ (StringUtil.isEmpty(address.getAddress_city())?"" : address.getAddress_city())
			+ (StringUtil.isEmpty(address.getAddress_district())?"" : address.getAddress_district())
			+ (StringUtil.isEmpty(address.getAddress_street())?"" : address.getAddress_street())
			+ address.getAddress_detail();
			holder.setText(R.id.item_address_detail, address_detail);
			ViewGroup tool_layout = (ViewGroup) holder.getView(R.id.tool_layout);
			ViewGroup delete_alyout = (ViewGroup) holder.getView(R.id.delete_alyout);
			// In this picker, delete and edit are always hidden; only the default marker may
			// appear.
			delete_alyout.setVisibility(View.GONE);
			ViewGroup edit_layout = (ViewGroup) holder.getView(R.id.edit_layout);
			edit_layout.setVisibility(View.GONE);
			ViewGroup default_layout = (ViewGroup) holder.getView(R.id.default_layout);
			ImageView default_img = (ImageView) holder.getView(R.id.default_img);
			TextView default_text = (TextView) holder.getView(R.id.default_text);
			// Both branches set visibility, because a recycled row may still carry the state of a
			// previous address. Only the value "1" counts as default.
			if (TextUtils.equals(address.getIs_default_address(), "1")) {
				tool_layout.setVisibility(View.VISIBLE);
				default_layout.setVisibility(View.VISIBLE);
				default_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_select_open));
				default_text.setText("默认地址");
			} else {
				tool_layout.setVisibility(View.GONE);
				default_layout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_manager:// 管理
			Intent intent = new Intent(this, AddressManagerAct.class);
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// AddressManagerAct always finishes with RESULT_OK, so returning from it reloads the list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				getReceivingAddressList();
				break;
			}
		}

	}

}
