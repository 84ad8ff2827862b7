/*
 * Manages receiving addresses: lists them, sets one as default, edits and deletes them, and adds
 * new ones up to a limit. Loading works as in the picker: getReceivingAddressList posts, and
 * parseResult refills mList, toggles the empty view and title, and enables the add button only
 * below 20 addresses. Row actions live in the inner AddressAdapter. It finds each row's address
 * through view tags and, after a successful delete or default change, calls onRefresh on this
 * activity to reload. Add and edit open EditAddressAct with request code 1; an OK result reloads.
 * Leaving always sets RESULT_OK, so the caller reloads too.
 */
package com.melvodor.client.android.ui.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ConfirmDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 地址管理
 * 
 */
public class AddressManagerAct extends BaseAct implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	@ViewInject(id = R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;
	@ViewInject(id = R.id.address_list)
	private ListView address_list;
	@ViewInject(id = R.id.list_empty)
	private ViewGroup list_empty;
	@ViewInject(id = R.id.btn_add_address)
	private TextView btn_add_address;
	@ViewInject(id = R.id.btn_manager)
	private TextView btn_manager;

	private List<AddressDetail> mList;
	private AddressAdapter mAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_address_manager);
	}

	@Override
	protected void initData() {
		// The back arrow is routed through onBackPressed, so it returns the same result as the
		// hardware back key.
		initLeftIv(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ViewHelper.setRefreshData(refresh_layout, this);
		View headerView = getLayoutInflater().inflate(
				R.layout.top_list_headview, address_list, false);
		TextView top_list_title = (TextView) headerView
				.findViewById(R.id.top_list_title);
		top_list_title.setText("收货地址管理");
		mList = new ArrayList<AddressDetail>();
		mAdapter = new AddressAdapter(this, R.layout.item_address, mList);
		address_list.addHeaderView(headerView);
		address_list.setAdapter(mAdapter);
		setRequestInit();
		getReceivingAddressList();
	}
	
	/**
	 * Sets RESULT_OK unconditionally, whether or not anything changed, so the opening screen
	 * always refreshes its list.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Returning true consumes the back key, so only onBackPressed handles it and the default
	 * handling does not also run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {   
	    case KeyEvent.KEYCODE_BACK:    
	    	onBackPressed();
	        return true;  
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Identical to the picker's load: silent POST, spinner stopped on each outcome, retry on
	 * failure.
	 */
	private void getReceivingAddressList() {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		params.put("params", RequestParamsUtil.getHttpParams(map));
		CommonHttp http = new CommonHttp(this,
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
		http.configMethod(CommonHttp.Method.POST).showToast(false)
				.showDialog(false).sendRequest(Constant.GET_RECEIVING_ADDRESS_LIST, params);
	}

	private void parseResult(JSONObject resp) {
		Type listType = new TypeToken<List<AddressDetail>>() {
		}.getType();
		Gson gson = new Gson();
		// A missing "data" field yields null from Gson; the check below treats that as an empty
		// list.
		List<AddressDetail> list = gson.fromJson(resp.optString("data"), listType);
		mList.clear();
		if (list != null && !list.isEmpty()) {
			mList.addAll(list);
		}
		mAdapter.notifyDataSetChanged();
		if (mList.size() <= 0) {
			list_empty.setVisibility(View.VISIBLE);
			refresh_layout.setVisibility(View.GONE);
			// When empty, the title bar carries the page name. Otherwise it is blanked, since the
			// list header set in initData shows the same text.
			initTextTitle("收货地址管理");
		} else {
			list_empty.setVisibility(View.GONE);
			refresh_layout.setVisibility(View.VISIBLE);
			initTextTitle("");
		}
		// For example, 19 addresses enable the green button with this activity as its listener. At
		// 20 it turns grey and its listener is removed, so taps do nothing. Before the first
		// successful load no listener is attached at all.
		if (mList.size() < 20) {
			btn_add_address.setBackgroundColor(getResources().getColor(R.color.text_color_71b54f));
			btn_add_address.setTextColor(getResources().getColor(R.color.white));
			btn_add_address.setOnClickListener(this);
		} else {
			btn_add_address.setBackgroundColor(getResources().getColor(R.color.text_eee));
			btn_add_address.setTextColor(getResources().getColor(R.color.text_666));
			btn_add_address.setOnClickListener(null);
		}
	}

	/**
	 * Left empty because the add button's listener is set in parseResult, according to the address
	 * count.
	 */
	@Override
	protected void initEvent() {
	}

	@Override
	public void onRefresh() {
		getReceivingAddressList();
	}

	/**
	 * A non-static inner class, so mList and startActivityForResult resolve to the enclosing
	 * activity. The adapter is also the single click listener for the row actions.
	 */
	public class AddressAdapter extends CommonAdapter<AddressDetail> implements View.OnClickListener {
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
			String address_detail = 
			(StringUtil.isEmpty(address.getAddress_province())?"" : address.getAddress_province())
			+ (StringUtil.isEmpty(address.getAddress_city())?"" : address.getAddress_city())
			+ (StringUtil.isEmpty(address.getAddress_district())?"" : address.getAddress_district())
			+ (StringUtil.isEmpty(address.getAddress_street())?"" : address.getAddress_street())
			+ address.getAddress_detail();
			holder.setText(R.id.item_address_detail, address_detail);
			ViewGroup tool_layout = (ViewGroup) holder.getView(R.id.tool_layout);
			ViewGroup delete_alyout = (ViewGroup) holder.getView(R.id.delete_alyout);
			ViewGroup edit_layout = (ViewGroup) holder.getView(R.id.edit_layout);
			ViewGroup default_layout = (ViewGroup) holder.getView(R.id.default_layout);
			ImageView default_img = (ImageView) holder.getView(R.id.default_img);
			TextView default_text = (TextView) holder.getView(R.id.default_text);
			// Unlike the picker, every row shows the action row. Only the icon and text differ
			// between the default address and the others.
			tool_layout.setVisibility(View.VISIBLE);
			if (TextUtils.equals(address.getIs_default_address(), "1")) {
				default_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_select_open));
				default_text.setText("默认地址");
			} else {
				default_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_select_close));
				default_text.setText("设为默认");
			}
			// Tags are reset on every convert, so a recycled row's buttons always refer to the
			// address currently bound to it.
			delete_alyout.setTag(address);
			delete_alyout.setOnClickListener(this);
			edit_layout.setTag(address);
			edit_layout.setOnClickListener(this);
			default_layout.setTag(address);
			default_layout.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Reads back the address that convert stored as this view's tag.
			final AddressDetail address = (AddressDetail) v.getTag();
			switch (v.getId()) {
			case R.id.delete_alyout:// 删除
				// The delete request is sent only on confirm; cancelling does nothing.
				ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmDialog.OnConfirmEvent() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onConfirm() {
						deleteReceivingAddress(address);
					}
				});
				dialog.show();
				dialog.setContentText("您确定删除此收货地址？");
				break;
			case R.id.edit_layout:// 编辑
				Intent intent = new Intent(mContext, EditAddressAct.class);
				// Passes the current address count along with the address being edited. Request
				// code 1 makes the activity reload when the editor returns OK.
				intent.putExtra("count", mList.size());
				intent.putExtra("address", address);
				startActivityForResult(intent, 1);
				break;
			case R.id.default_layout:// 设为默认
				setDefaultReceivingAddress(address);
				break;
			}
		}

		/**
		 * Sends the address id as "receiving_address_id". Here the toast and progress dialog are
		 * enabled, unlike the list load. Only success is handled: it shows a message and reloads
		 * through onRefresh when the adapter's context is this activity.
		 */
		private void deleteReceivingAddress(AddressDetail address) {
			AjaxParams params = new AjaxParams();
			Map<String, String> map = new HashMap<String, String>();
			map.put("receiving_address_id", address.getId());
			params.put("params", RequestParamsUtil.getHttpParams(map));
			CommonHttp http = new CommonHttp(mContext,
					new CommonHttp.HttpResultHandlerImpl() {
						@Override
						public void onBusinessSuccess(JSONObject resp, Bundle b) {
							ToastUtil.show(mContext, "删除成功");
							if(mContext instanceof AddressManagerAct) {
								((AddressManagerAct) mContext).onRefresh();
							}
						}
					});
			http.configMethod(CommonHttp.Method.POST).showToast(true)
					.showDialog(true).sendRequest(Constant.DELETE_RECEIVING_ADDRESS, params);
		}

		/**
		 * Same request shape as delete, against the set-default endpoint. The reload then moves
		 * the default marker to the chosen row.
		 */
		private void setDefaultReceivingAddress(AddressDetail address) {
			AjaxParams params = new AjaxParams();
			Map<String, String> map = new HashMap<String, String>();
			map.put("receiving_address_id", address.getId());
			params.put("params", RequestParamsUtil.getHttpParams(map));
			CommonHttp http = new CommonHttp(mContext,
					new CommonHttp.HttpResultHandlerImpl() {
						@Override
						public void onBusinessSuccess(JSONObject resp, Bundle b) {
							ToastUtil.show(mContext, "设置成功");
							if(mContext instanceof AddressManagerAct) {
								((AddressManagerAct) mContext).onRefresh();
							}
						}
					});
			http.configMethod(CommonHttp.Method.POST).showToast(true)
					.showDialog(true).sendRequest(Constant.SET_DEFAULT_RECEIVING_ADDRESS, params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_address:// 新增收货地址
			Intent intent = new Intent(this, EditAddressAct.class);
			// Passes the current count so the editor receives it for a new address as well as for
			// an edit.
			intent.putExtra("count", mList.size());
			startActivityForResult(intent, 1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with request code 1 reloads; other results leave the list as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				getReceivingAddressList();
				break;
			}
		}

	}
}
