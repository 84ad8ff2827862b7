/*
 * Uploads the device's contacts and shows the server's split of them in an expandable list.
 * initData resets both lists and the request state, then mailListFriend posts the contacts. On
 * success parseResult fills have_joined_list and not_joined_list and builds a ContactAdapter over
 * both. A business failure or connection error shows a retry hook that repeats the same
 * reset-and-request steps. Groups cannot be collapsed, and every group is expanded after loading.
 */
package com.melvodor.client.android.ui.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.ContactAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Contact;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ContactFriendV2Act extends BaseAct {
	
	@ViewInject(id = R.id.follow_list)
	private ExpandableListView follow_list;
	
	@ViewInject(id=R.id.list_empty)
	private TextView list_empty;
	
	private ContactAdapter followAdapter;
	
	private List<Contact> have_joined_list;
	private List<Contact> not_joined_list;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_contact_friend_v2);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("通讯录好友");
		
		have_joined_list = new ArrayList<Contact>();
		not_joined_list = new ArrayList<Contact>();
		
		setRequestInit();
		mailListFriend();
	}
		
	@Override
	protected void initEvent() {
		follow_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the group click, so ExpandableListView never runs its
				// own expand or collapse and the groups stay open.
				return true;
			}
		});
	}

	/**
	 * Sends ViewHelper.getContacts as mailList with a 60-second timeout and with neither toast nor
	 * dialog; the screen's request state (setRequestInit, setRequestSuccess, setRequestFailure)
	 * shows progress instead.
	 */
	private void mailListFriend(){
		AjaxParams params = new AjaxParams();
        Map<String, String> args = new HashMap<String, String>();
        args.put("mailList", ViewHelper.getContacts(this));
        params.put("params", RequestParamsUtil.getHttpParams(args));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl(){
			@Override
			public void onBusinessSuccess(JSONObject response, Bundle loader) {
				setRequestSuccess();
				parseResult(response);
			}
			@Override
			public void onBusinessFail(JSONObject response, Bundle loader) {
				super.onBusinessFail(response, loader);
				setRequestFailure(new BaseAct.RefreshListener() {
					
					@Override
					public void onRefresh() {
						setRequestInit();
				        mailListFriend();
					}
				});
			}
			
			@Override
			public void onConnectError(Bundle loader) {
				super.onConnectError(loader);
				setRequestFailure(new BaseAct.RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						mailListFriend();
					}
				});
			}
        })
        .configMethod(CommonHttp.Method.POST)
        .configTimeout(60000)
        .showToast(false)
        .showDialog(false)
        .sendRequest(Constant.MAIL_LIST_FRIEND, params);
	}
	
	private void parseResult(JSONObject response){
		JSONObject data = response.optJSONObject("data");
		if (data != null){
			Gson gson = new Gson();
			Type listType = new TypeToken<List<Contact>>(){}.getType(); 
			// optString returns an empty string for a missing key, which Gson parses to null; the
			// null checks below then leave that list empty.
			List<Contact> have_joined = gson.fromJson(data.optString("have_joined_list"), listType);
			List<Contact> not_joined = gson.fromJson(data.optString("not_joined_list"), listType);
			// Cleared first so that a retried load replaces earlier results rather than adding to
			// them.
			have_joined_list.clear();
			not_joined_list.clear();
			if (have_joined != null && !have_joined.isEmpty()){
				have_joined_list.addAll(have_joined);
			}
			if (not_joined != null && !not_joined.isEmpty()){
				not_joined_list.addAll(not_joined);
			}
			
			if (have_joined_list.isEmpty() && not_joined_list.isEmpty()){
				list_empty.setVisibility(View.VISIBLE);
			}else {
				list_empty.setVisibility(View.GONE);
				// A new adapter is created on each successful parse, so it always wraps the
				// current contents of both lists.
				followAdapter = new ContactAdapter(this, have_joined_list, not_joined_list);
				follow_list.setAdapter(followAdapter);
				// Right after the adapter is set every group is still collapsed; expandGroup is
				// called for each index below the list's count.
				int count = follow_list.getCount();
				for (int i = 0; i < count; i++) {
					follow_list.expandGroup(i);
				}
			}
		}	
	}
	
	
}
