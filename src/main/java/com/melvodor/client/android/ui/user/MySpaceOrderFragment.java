/*
 * Loads the current user's space orders with one POST request and shows them in a list, or shows
 * an empty-state label when none come back. initData builds SpaceAdapter over the shared mlist and
 * then calls requestData. The success handler refills mlist in place and notifies the adapter, so
 * the adapter is never replaced. SpaceAdapter.convert binds each row from a Space that Gson
 * parsed. Tapping a row opens BillAct with that order's id.
 */
package com.melvodor.client.android.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Constant;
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

public class MySpaceOrderFragment extends BaseFragment {

	@ViewInject(id=R.id.listView)
	ListViewMore listView;
	@ViewInject(id=R.id.list_empty)
	TextView list_empty;
	/**
	 * This list is owned by the fragment and passed to the adapter by reference. requestData
	 * changes its contents instead of reassigning it, which keeps the adapter showing the current
	 * rows.
	 */
	List<Space> mlist = new ArrayList<MySpaceOrderFragment.Space>();
	SpaceAdapter adapter;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_space_order, container, false);
	}

	@Override
	protected void initData() {
		listView.addFooterView();
		adapter = new SpaceAdapter(getActivity(), R.layout.item_space_order, mlist);
		listView.setAdapter(adapter);
		requestData();
	}

	void requestData(){
		AjaxParams params = new AjaxParams();
		// The map is left empty, so the "params" value is whatever RequestParamsUtil.getHttpParams
		// builds from no entries.
		Map<String, String> p = new HashMap<String, String>();
		params.put("params", RequestParamsUtil.getHttpParams(p));
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// The list is cleared first, so each successful response replaces the earlier
				// results instead of adding to them.
				mlist.clear();
				Type listType = new TypeToken<List<Space>>(){}.getType();  
				// The "data" field is read as a string and parsed as a JSON array of Space. Gson
				// matches the JSON keys to Space's field names, such as order_id and
				// location_name.
				List<Space> list = new Gson().fromJson(resp.optString("data"), listType);
				// A null result (missing or empty "data") and an empty array both take the else
				// branch, which hides the list and shows list_empty.
				if (list != null && !list.isEmpty()) {
					listView.setVisibility(View.VISIBLE);
					list_empty.setVisibility(View.GONE);
					mlist.addAll(list);
					adapter.notifyDataSetChanged();
				}else {
					listView.setVisibility(View.GONE);
					list_empty.setVisibility(View.VISIBLE);
				}
			}
		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.QUERY_ORDER_LIST, params);
	}

	@Override
	protected void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes straight into mlist, the same list the adapter draws its rows
				// from.
				Space s = mlist.get(position);
				Intent in = new Intent(getActivity(), BillAct.class);
				in.putExtra("id", s.getOrder_id());
				startActivity(in);
			}
		});
	}

	/**
	 * Holds one order row, filled by Gson through its field names. Every value stays a string,
	 * including the rent, the deposit and the check_has_unpay flag.
	 */
	class Space{

		private String begin_time;
		private String check_has_unpay;
		private String deposit_total_price;
		private String end_time;
		private String location_name;
		private String monthly_rent;
		private String order_id;
		private String room_names;

		public String getLocation_name() {
			return location_name;
		}
		public void setLocation_name(String location_name) {
			this.location_name = location_name;
		}
		public String getBegin_time() {
			return begin_time;
		}
		public void setBegin_time(String begin_time) {
			this.begin_time = begin_time;
		}
		public String getEnd_time() {
			return end_time;
		}
		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}
		public String getMonthly_rent() {
			return monthly_rent;
		}
		public void setMonthly_rent(String monthly_rent) {
			this.monthly_rent = monthly_rent;
		}
		public String getDeposit_total_price() {
			return deposit_total_price;
		}
		public void setDeposit_total_price(String deposit_total_price) {
			this.deposit_total_price = deposit_total_price;
		}
		public String getRoom_names() {
			return room_names;
		}
		public void setRoom_names(String room_names) {
			this.room_names = room_names;
		}
		public String getCheck_has_unpay() {
			return check_has_unpay;
		}
		public void setCheck_has_unpay(String check_has_unpay) {
			this.check_has_unpay = check_has_unpay;
		}
		public String getOrder_id() {
			return order_id;
		}
		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}

	}

	public class SpaceAdapter extends CommonAdapter<Space>{
		public SpaceAdapter(Context context, int layoutId, List<Space> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, Space s) {
			holder.setText(R.id.name, s.getLocation_name());
			// The date line is the rent-date label, a full-width colon, the begin time, the
			// character 至 and the end time, for example label：A至B.
			holder.setText(R.id.time, getResources().getString(R.string.makerstar_tab4_member_resource_rent_date)+"："+s.getBegin_time()+"至"+s.getEnd_time());
			// A null or empty flag leaves the status view untouched. "1" sets the search-order
			// string, "0" sets the fixed text below, and any other value also changes nothing.
			if (StringUtil.isNotEmpty(s.getCheck_has_unpay())) {
				TextView status = (TextView) holder.getView(R.id.order_status);
				if (TextUtils.equals("1", s.getCheck_has_unpay())) {
					status.setText(getResources().getString(R.string.makerstar_tab4_member_resource_search_order));
				}
				if (TextUtils.equals("0", s.getCheck_has_unpay())) {
					status.setText("查询账单");
				}

			}
		}
	}
}
