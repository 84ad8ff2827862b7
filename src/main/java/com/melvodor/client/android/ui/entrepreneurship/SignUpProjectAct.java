/*
 * Shows a paged list of the projects signed up for the activity whose id arrives in the launching
 * intent. initData binds the adapter to mList and loads page 0. Each load request from the paging
 * view advances index and fetches the next 20 rows, which are appended to the same list. An empty
 * page stops further loading, and the "暂无数据" message appears when the first page or the whole list
 * is empty.
 */
package com.melvodor.client.android.ui.entrepreneurship;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.SignUpEntity;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.PagingView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 创业-报名项目
 * 
 */
public class SignUpProjectAct extends BaseAct {

	@ViewInject(id = R.id.listView)
	ListView listView;
	@ViewInject(id = R.id.pagingview)
	PagingView pagingview;

	SignUpAdpter adpter;
	/**
	 * Backing list shared with the adapter; pages are only appended, so notifyDataSetChanged is
	 * enough to show new rows.
	 */
	ArrayList<SignUpEntity> mList = new ArrayList<SignUpEntity>();
	/**
	 * Zero-based page number sent as pageNo; the first scroll to the bottom raises it to 1 before
	 * the request is made.
	 */
	int index=0;
	String id;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_signup_project);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("报名项目");
		
		id = getIntent().getStringExtra("id");
		
		// The list actually used is the one the paging view creates, replacing the injected
		// ListView, so the adapter must be set on this returned instance.
		listView = (ListView) pagingview.initTargetView();
		adpter=new SignUpAdpter(this, R.layout.item_signup_project, mList);
		listView.setAdapter(adpter);
		
		requestData();
	}

	@Override
	protected void initEvent() {

		pagingview.setOnLoadListener(new PagingView.LoadingListener() {

			@Override
			public void onLoadData() {
				index += 1;
				requestData();
			}
		});
	}

	/**
	 * 报名项目列表
	 */
	void requestData() {

		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageSize", "20");
		map.put("pageNo", index + "");
		map.put("activity_id", id);
		String paramString = RequestParamsUtil.getHttpParams(map);
		params.put("params", paramString);

		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				pagingview.onLoadComplete();
				Type listType = new TypeToken<List<SignUpEntity>>() {
				}.getType();
				// The rows arrive as a JSON string nested at data.data, which Gson turns into a
				// list; an absent string yields no rows, handled by the else branch below.
				List<SignUpEntity> list = new Gson().fromJson(resp
						.optJSONObject("data").optString("data"), listType);

				if (list != null && list.size() > 0) {
					mList.addAll(list);
					adpter.notifyDataSetChanged();
				} else {
					// An empty page ends paging; on page 0 it also means there is nothing to show
					// at all.
					pagingview.setNoMore(true);
					if (index == 0) {
						pagingview.setNoData("暂无数据", 0);
					}
				}
				// Shows the empty state whenever no rows have been collected, whatever the page
				// number.
				if (mList.size() <= 0) {
					pagingview.setNoMore(true);
					pagingview.setNoData("暂无数据", 0);
				}
			}

		}).configMethod(CommonHttp.Method.POST).sendRequest(
				Constant.INDEX_APPLYPROJECTS, params);
	}

	class SignUpAdpter extends CommonAdapter<SignUpEntity> {

		public SignUpAdpter(Context context, int layoutId, List<SignUpEntity> datas) {
			super(context, layoutId,datas);
		}

		@Override
		public void convert(ViewHolder holder, SignUpEntity t) {
			holder.setText(R.id.project_name, t.getProject_name());
			holder.setText(R.id.project_des, t.getProject_descript());
		}

	}

}
