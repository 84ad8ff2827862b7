/*
 * Lets the user pick an education level from a list fetched from the server and returns the choice
 * to the calling screen. initData binds an empty list to the adapter, and getEducation later fills
 * that same list in place when the response arrives, marking any entry whose value matches the one
 * passed in. A tap clears every selection flag, marks the tapped row, and returns that row's value
 * and text as the activity result before closing.
 */
package com.melvodor.client.android.ui.entrepreneurship;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.EducationAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class EducationTypeAct extends BaseAct {

	@ViewInject(id=R.id.education_list)
	private ListView education_list;
	@ViewInject(id=R.id.list_empty)
	private TextView list_empty;
	/**
	 * Shared by the adapter and the network callback; it is refilled in place rather than
	 * replaced, so the adapter keeps pointing at the same list object.
	 */
	private List<Education> mList;
	private EducationAdapter mAdapter;
	
	/**
	 * Value of the level chosen earlier, passed in by the caller; it is used only to pre-select
	 * the matching entry.
	 */
	private String value;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_education_type);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("学历层次");
		value=getIntent().getStringExtra("value");
		
		mList=new ArrayList<Education>();
		mAdapter=new EducationAdapter(EducationTypeAct.this, R.layout.education_item1, mList);
		education_list.setAdapter(mAdapter);
		
		getEducation();
	}

	@Override
	protected void initEvent() {
		education_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Taps that AppUtil.isFastClick flags are ignored entirely, so no result is set
				// for them.
				if (!AppUtil.isFastClick()) {
					// Single choice: all flags are cleared before the tapped row is marked.
					for (int i = 0; i < mList.size(); i++) {
						mList.get(i).setSelected(false);
					}
					mList.get(position).setSelected(true);
					mAdapter.notifyDataSetChanged();
					Intent intent = new Intent();
					intent.putExtra("value", mList.get(position).getValue());
					intent.putExtra("text", mList.get(position).getText());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	private void getEducation() {
		AjaxParams aparams = new AjaxParams();
		Map<String, String> params = new HashMap<String, String>();
		// No fields are added, but the empty map is still wrapped and sent as params.
		aparams.put("params", RequestParamsUtil.getHttpParams(params));
        
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl()
						{
							@Override
							public void onBusinessSuccess(JSONObject response,
									Bundle headers)
							{
								JSONObject data=response.optJSONObject("data");
								if (data != null) {
									Type type = new TypeToken<List<Education>>(){}.getType();
									Gson g = new Gson();
									// The educations field holds a JSON array string; the
									// TypeToken keeps the generic element type at runtime so Gson
									// builds Education objects.
									List<Education> List2 =g.fromJson(data.optString("educations"),type);
									// Clearing first makes a repeated response replace the old
									// entries rather than append to them; a null or empty parse
									// leaves the list empty.
									mList.clear();
									if(List2 != null && !List2.isEmpty()){
										mList.addAll(List2);
									}
									// Every entry whose value equals the caller's value is marked,
									// so entries that share that value all appear selected.
									if(StringUtil.isNotEmpty(value)){
										for(int i=0;i<mList.size();i++){
											if(TextUtils.equals(mList.get(i).getValue(), value)){
												mList.get(i).setSelected(true);
											}
										}
									}
									mAdapter.notifyDataSetChanged();
									// The empty view is attached only after data arrives, so the
									// placeholder stays hidden while the request is pending.
									education_list.setEmptyView(list_empty);
								}
							}
						})
				.configMethod( CommonHttp.Method.POST)
				.showDialog(false)
						.sendRequest(Constant.GET_EDUCATION, aparams);
	}
	
	/**
	 * Gson fills text and value from each JSON object, while this screen sets the selected flag.
	 */
	public class Education{
		private boolean selected;
		private String text;
		private String value;
		public boolean isSelected() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
	}
}
