/*
 * Shows the current user's space check-in records. initData binds an empty mList to MySpaceAdapter
 * and calls getDatas, which POSTs an empty parameter map to Constant.MY_STAY_SPACE. On business
 * success the "list" array under "data" is parsed with Gson into MySpace objects, copied into
 * mList in place and redrawn.
 */
package com.melvodor.client.android.ui.space;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MySpaceAct extends BaseAct {
	@ViewInject(id=R.id.lv_my_space)
	private ListView lv_my_space; 
	@ViewInject(id=R.id.list_empty)
	private TextView list_empty;
	
	/**
	 * Shared with mAdapter; it is only cleared and refilled, never reassigned, so the adapter
	 * always sees the current rows.
	 */
	private List<MySpace> mList;
	private MySpaceAdapter mAdapter;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_space);

	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("入驻信息");
		mList = new ArrayList<MySpaceAct.MySpace>();
		mAdapter = new MySpaceAdapter(MySpaceAct.this, R.layout.my_space_item, mList);
		lv_my_space.setAdapter(mAdapter);
		getDatas();
	}

	private void getDatas(){
		Map<String, Object> map = new HashMap<String, Object>();
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(MySpaceAct.this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				JSONObject dataJO = resp.optJSONObject("data");
				// A missing "data" object, or a list that parses to null, leaves the rows already
				// shown untouched.
				if(dataJO != null){
					Type listType = new TypeToken<List<MySpace>>(){}.getType();
					List<MySpace> list = new Gson().fromJson(dataJO.optString("list"), listType);
					if (list == null) {
						LogUtil.w(TAG, "list is null");
						return;
					}
					mList.clear();
					mList.addAll(list);
					mAdapter.notifyDataSetChanged();
					// The empty view is attached only after a successful response, so the empty
					// text does not appear while the first request is still pending.
					lv_my_space.setEmptyView(list_empty);
				}
			}
		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.MY_STAY_SPACE, params);
	}

	public static class MySpaceAdapter extends CommonAdapter<MySpace> {
		public MySpaceAdapter(Context context, int layoutId, List<MySpace> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, MySpace t) {
			holder.setText(R.id.tv_space_status, t.statusText);
			holder.setText(R.id.tv_space_name, t.locationName);
			// The dates are joined as the server sent them, with no parsing or formatting, so
			// start "a" and end "b" show as "a 至 b".
			holder.setText(R.id.tv_space_time, t.startDate+" 至 "+t.endDate);
		}
	}
	@Override
	protected void initEvent() {
		
	}
	
	/**
	 * Gson fills these fields by name, so each must match its key in the response's list items.
	 */
	public static class MySpace{
		String statusText;
		String locationName;
		String startDate;
		String endDate;
	}
}
