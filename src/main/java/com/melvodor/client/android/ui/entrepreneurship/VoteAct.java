/*
 * Shows the vote ranking list for an activity, with a header holding the voting rules and a share
 * button in the title bar. requestData posts the page at index (50 rows) and fills the header,
 * title, share fields and list from the response; index 0 replaces the list, and later pages are
 * appended. Scrolling to the end asks for the next page until the list holds totalCount rows.
 * Pull-to-refresh, update events and a return from a team's detail screen reload from page 0.
 * Failures offer a retry that repeats the request for the current index.
 */
package com.melvodor.client.android.ui.entrepreneurship;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.VoteAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.VoteEntity;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ListViewMore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class VoteAct extends BaseAct implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener {
	@ViewInject(id = R.id.votelist)
	ListViewMore votelist;
	VoteAdapter adapter;
	List<VoteEntity> mList = new ArrayList<VoteEntity>();
	int index;
	String id;
	/**
	 * Total row count reported by the server; paging stops once mList reaches it.
	 */
	int totalCount;
	TextView desc;
	ShareUtils shareUtils;
	
	@ViewInject(id=R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_vote);
	}
	/**
	 * Share link and image, filled from base_info by the latest successful response.
	 */
	String shareUrl;
	String img;
	View addView(){
		
		// Inflated against the list so it gets list layout params, but not attached here;
		// addHeaderView attaches it.
		View v = LayoutInflater.from(this).inflate(R.layout.vote_top, votelist,false);
		desc = (TextView)v.findViewById(R.id.desc);
		return v;
	}

	@Override
	protected void initData() {
		initLeftIv();
		ViewHelper.setRefreshData(refresh_layout, this);
		
		shareUtils=new ShareUtils(this, null);
		initTitleBackColor(this
				.getResources().getColor(R.color.text_222));
		initRightOne(R.drawable.ico_share,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (AppUtil.isFastClick())
							return;
						
						shareUtils.setShareTitle("您的好友邀请您来投票");
						shareUtils.setShareText("创业大赛正在进行，您也快来投票吧");
						shareUtils.setShareUrl(shareUrl);
						// The share image gets the Config.IMG_URL_PRE prefix, while the JSON
						// payload below carries img without it.
						shareUtils.setShareImage(Config.IMG_URL_PRE+img);
						JSONObject jo=new JSONObject();
						JSONUtil.putJsonString(jo, "type", "8");
						JSONUtil.putJsonString(jo, "id", id);
						JSONUtil.putJsonString(jo, "title", "您的好友邀请您来投票");
						JSONUtil.putJsonString(jo, "desc", "创业大赛海选，您也快来投票呀");
						JSONUtil.putJsonString(jo, "imgUrl", img);
						String shareData=jo.toString();
						shareUtils.setShareData(shareData);
						shareUtils.showVoteDialog(true);
					}
				});
		
		// The header takes position 0 of the list, which onItemClick subtracts.
		votelist.addHeaderView(addView());
		votelist.addFooterView();
		adapter = new VoteAdapter(this, mList);
		votelist.setAdapter(adapter);
		id = getIntent().getStringExtra("id");
		
		
		
		requestData(true);

	}

	public void onEvent(EventNotify.UpdateEvent e) {
		index=0;
		requestData(false);
	}
	
	/**
	 * flag decides whether CommonHttp shows its progress dialog. It is true for the first load,
	 * for retries and for a return from the detail screen, and false for paging, refresh and
	 * update events.
	 */
	void requestData(boolean flag) {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageSize", "50");
		map.put("pageNo", index + "");
		map.put("activity_id", id);
		String paramString = RequestParamsUtil.getHttpParams(map);
		params.put("params", paramString);

		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				ViewHelper.setRefreshing(refresh_layout, false);
				
				JSONObject obj = resp.optJSONObject("data");
				// Without base_info nothing is updated, not even the list, though the refresh
				// spinner has already been stopped.
				if (obj == null || StringUtil.isEmpty(obj.toString())
						|| obj.optJSONObject("base_info") == null
						|| TextUtils.isEmpty(obj.optJSONObject("base_info").toString()))
					return;

				desc.setText(obj.optJSONObject("base_info").optString("vote_rule_tips"));
				
				// Without page, only the rules text is updated.
				if (obj.optJSONObject("page") == null
						|| TextUtils.isEmpty(obj.optJSONObject("page").toString()))
					return;
				
				totalCount = obj.optJSONObject("page").optInt("totalCount");
				
				shareUrl= obj.optJSONObject("base_info").optString("share_url");
				img= obj.optJSONObject("base_info").optString("share_img");  
				initTextTitle(obj.optJSONObject("base_info").optString("app_title"));
				Type listType = new TypeToken<List<VoteEntity>>() {
				}.getType();
				List<VoteEntity> list = new Gson()
						.fromJson(obj.optJSONObject("page").optString("data"),
								listType);

				// Page 0 replaces the list, so a reload does not duplicate rows.
				if (index == 0)
					mList.clear();
				if (list != null)
					mList.addAll(list);
				adapter.notifyDataSetChanged();

				// For example, with totalCount 120 the pages bring the list to 50, 100 and then
				// 120 rows, and only after the third page is the footer hidden.
				if (mList.size() < totalCount)
					votelist.onLoadingMore();
				else
					votelist.hideFooterView2();
				
				// The whole refresh layout, list included, is hidden when there are no rows.
				if(mList.size()<=0){
					
					refresh_layout.setVisibility(View.GONE);
					
				}else {
					
					refresh_layout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				ViewHelper.setRefreshing(refresh_layout, false);
				setRequestFailure(new BaseAct.RefreshListener() {
					
					@Override
					public void onRefresh() {
						// The retry reuses the current index instead of restarting at page 0.
						requestData(true);
					}
				});
				
				super.onBusinessFail(resp, extras);
			}
			
			@Override
			public void onConnectError(Bundle extras) {
				ViewHelper.setRefreshing(refresh_layout, false);
				setRequestFailure(new BaseAct.RefreshListener() {
					
					@Override
					public void onRefresh() {
						requestData(true);
					}
				});
				super.onConnectError(extras);
			}

		}).configMethod(CommonHttp.Method.POST)
				.showDialog(flag)
				.sendRequest(Constant.VOTE_LIST, params);

	}

	@Override
	protected void initEvent() {
		votelist.setOnItemClickListener(this);

		votelist.setLoadListener(new ListViewMore.onLoadListener() {

			@Override
			public void loadNextPage() {
				int size = mList.size();
				if (size >= totalCount) {
					LogUtil.i(TAG, "no more data...");
				} else {
					index = index + 1;
					requestData(false);
				}

			}


			@Override
			public void loadCurrentPage() {

			}

		});
	}

	public void refershData(boolean flag) {
		index = 0;
		requestData(flag);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (AppUtil.isFastClick())
			return;

		// position 0 is the header view
		if (arg2 - 1 < 0 || arg2 - 1 >= mList.size())
			return;
		VoteEntity bean = mList.get(arg2 - 1);
		Intent in = new Intent(this, VoteDetailAct.class);
		in.putExtra("id", bean.getTeam_id());
		in.putExtra("rank", bean.getRanking());
		startActivityForResult(in, 100);
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {

		// Any return from the detail screen, whatever its result code, reloads from page 0 with
		// the dialog shown.
		if (arg0 == 100)
			refershData(true);

		super.onActivityResult(arg0, arg1, arg2);
	}
	@Override
	public void onRefresh() {
		index=0;
		refershData(false);
	}

}
