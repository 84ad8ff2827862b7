package com.melvodor.client.android.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FansAttentionAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CircleMember;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.XGViewHelper;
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
 * Lists the current user's fans 20 per page behind a fixed header. Each response also updates the
 * global fan count.
 */
public class FansListAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {
	@ViewInject(id=R.id.fans_list)
	private ListViewMore fans_list;
	@ViewInject(id=R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;
	@ViewInject(id=R.id.list_empty)
	private TextView list_empty;
	private List<CircleMember> mList;
	private FansAttentionAdapter mAdapter;
	/**
	 * Zero-based page number. Page 0 replaces the list; later pages append.
	 */
	private int index=0;
	private int total_count;
	private XGViewHelper xgViewHelper;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_fans_list);
	}

	@Override
	protected void initData() {
		xgViewHelper=new XGViewHelper(this);
		initLeftIv(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!AppUtil.isFastClick()){
					onBackPressed();
				}
			}
		});
		ViewHelper.setRefreshData(refresh_layout,this);
		mList=new ArrayList<>();
		mAdapter=new FansAttentionAdapter(this,R.layout.member_item, mList);
		fans_list.addFooterView();
		// The header shifts every item position by one, which the click handler corrects for.
		View view=LayoutInflater.from(this).inflate(R.layout.attention_list_header_layout,null);
		TextView tv=(TextView) view.findViewById(R.id.wdgz_tv);
		tv.setText("我的粉丝");
		fans_list.addHeaderView(view);
		fans_list.setAdapter(mAdapter);
		attentionMe(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		xgViewHelper.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		xgViewHelper.onStop();
	}

	/**
	 * flag true shows the loading state first. The retry and pull-to-refresh paths pass false.
	 */
	private void attentionMe(boolean flag){
		if(flag)setRequestInit();
		AjaxParams params=new AjaxParams();
		Map<String,String> map=new HashMap<String, String>();
		map.put("pageNo",""+index);
		map.put("pageSize","20");
		params.put("params", RequestParamsUtil.getHttpParams(map));
		CommonHttp http=new CommonHttp(this,new CommonHttp.HttpResultHandlerImpl(){
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				ViewHelper.setRefreshing(refresh_layout, false);
				JSONObject data_obj=resp.optJSONObject("data");
				Type type=new TypeToken<List<CircleMember>>(){}.getType();
				List<CircleMember> attentionList=new Gson().fromJson(data_obj.optString("data"),type);
				total_count=data_obj.optInt("totalCount");
				// The stored fan count follows totalCount from every page, not only the first.
				LoginAction.setFansCount(total_count);
				if(index==0){
					mList.clear();
				}
				mList.addAll(attentionList);
				mAdapter.notifyDataSetChanged();
				// The footer keeps loading while fewer rows are held than totalCount.
				if(mList.size()<total_count){
					fans_list.onLoadingMore();
				}else{
					fans_list.hideFooterView2();
				}
				if(mList.size()<=0){//列表为空
					list_empty.setVisibility(View.VISIBLE);
					refresh_layout.setVisibility(View.GONE);
				}else{//列表有数据
					list_empty.setVisibility(View.GONE);
					refresh_layout.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				ViewHelper.setRefreshing(refresh_layout, false);
				// Unlike the feed list, any failure, including a later page, replaces the screen
				// with a retry view. Retrying requests the same index again.
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						attentionMe(false);
					}
				});
			}
			@Override
			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				ViewHelper.setRefreshing(refresh_layout, false);
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						attentionMe(false);
					}
				});
			}
		});
		http.configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false).sendRequest(Constant.ATTENTION_ME,params);
	}
	@Override
	protected void initEvent() {
		fans_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(!AppUtil.isFastClick()){
				// position includes the header view
				int pos=position-fans_list.getHeaderViewsCount();
				// Taps on the header give a negative pos, and taps on the footer give pos past the
				// list, so both are ignored.
				if(pos<0||pos>=mList.size()){
					return;
				}
				CircleMember c=mList.get(pos);
				Intent intent=new Intent(FansListAct.this, MemberCenterActV2.class);
				intent.putExtra("id", c.getId());
				startActivity(intent);
			}
			}
		});
		fans_list.setLoadListener(new ListViewMore.onLoadListener() {
			@Override
			public void loadNextPage() {
				// Compared with totalCount to stop paging once every fan is loaded.
				int current_num=mAdapter.getCount();
				if(current_num>=total_count){
					LogUtil.i(TAG,"no more data...");
				}else{
					index++;
					attentionMe(false);
				}
			}
			@Override
			public void loadCurrentPage() {}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onRefresh() {
		// Skips the loading state because the swipe spinner is already showing.
		index=0;
		attentionMe(false);
	}
}
