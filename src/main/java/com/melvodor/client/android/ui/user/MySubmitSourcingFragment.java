/*
 * Lists the demands the user has published, filtered by a status tab and loaded page by page from
 * MY_PUBLISH_DEMAND. initData creates the tabs, selects the "all" tab and requests its first page.
 * initEvent wires up tab changes, the paging view's load-more callback and row clicks. All of
 * these share three fields: index is the selected tab id and the request type, start is the page
 * number, and tabRequest is a counter that lets stale responses be ignored. A detail screen opened
 * from a row returns RESULT_OK to trigger a reload from the first page.
 */
package com.melvodor.client.android.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.PagingView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MySubmitSourcingFragment extends BaseFragment{

	/**
	 * These are the radio button ids, paired by position with types. "all" gets 5 and the five
	 * status tabs get 0 to 4, the same status codes PublishAdapter.convert switches on. The id of
	 * the checked button is sent as the request type.
	 */
	private Integer[] indexs = {5,0,1,2,3,4}; 
	@ViewInject(id=R.id.listView)
	private ListView lv_submit_sourcing;
	@ViewInject(id=R.id.rg_submit_status)
	private RadioGroup rg_submit_status;
	@ViewInject(id=R.id.pagingView)
	private PagingView pagingView;
	
	private List<PublishSourcing> mList;
	private LayoutInflater inflater;
	private PublishAdapter mAdapter;
	private String[] types;
	
	/**
	 * Holds the id of the selected tab, which every tab-driven reload and retry sends as the type.
	 * It is -1 until initData selects the first tab.
	 */
	private int index = -1;
	/**
	 * Sent as pageNo. 0 is the first page; each load-more adds one, and a tab change or a result
	 * reload resets it to 0.
	 */
	private int start = 0;
	/**
	 * Counts tab switches, so that a response to a request made before the latest switch is dropped.
	 */
	private int tabRequest = 0;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_submit_sourcing, container, false);
	}

	@Override
	protected void initData() {
		
		setRequestInit();
		
		inflater = LayoutInflater.from(getActivity());
		types = new String[]{
				getResources().getString(R.string.all),
						getResources().getString(R.string.enrollment),
						getResources().getString(R.string.starting),
						getResources().getString(R.string.makerstar_tab4_member_task_completed),
						getResources().getString(R.string.estimate),
						getResources().getString(R.string.makerstar_tab4_member_crowd_close)};
		mList = new ArrayList<PublishSourcing>();
		mAdapter = new PublishAdapter(getActivity(), R.layout.publish_sourcing_item, mList);
		lv_submit_sourcing.setAdapter(mAdapter);
		lv_submit_sourcing = (ListView) pagingView.initTargetView();
		lv_submit_sourcing.setSelector(R.color.transparent);
		
		// The width comes from shared app data. A value of 0 means it has not been measured yet,
		// so AppUtil.getScreenSize is called and the value is read again.
		int screenWidth = App.getInstance().appData.getWidth();
		if(screenWidth==0){
			AppUtil.getScreenSize(getActivity());
			screenWidth = App.getInstance().appData.getWidth();
		}
		// The width is split evenly across the six tabs, for example 1080 / 6 = 180 pixels each.
		// That fixed width is applied only when StringUtil.isZh is true; otherwise the inflated
		// layout params stay.
		int w = screenWidth/types.length;
		for(int i =0;i<types.length;i++){
			RadioButton rb = (RadioButton) inflater.inflate(R.layout.sourcing_radio_item, rg_submit_status,false);
			if(StringUtil.isZh(getActivity())){
				RadioGroup.LayoutParams params= new RadioGroup.LayoutParams(w, RadioGroup.LayoutParams.MATCH_PARENT);
				rb.setLayoutParams(params);
			}
			rb.setId(indexs[i]);
			rb.setText(types[i]);
			rg_submit_status.addView(rb);
		}
		rg_submit_status.check(indexs[0]);
		requestData(indexs[0]);
		index = indexs[0];
	}
	
	private void requestData(int type){
		// Takes a snapshot of the tab counter. The response handler compares it with tabRequest
		// and drops the result if the tab changed since, so an older tab's rows never land in the
		// new tab's list.
		final int tab = tabRequest;
		// Example: type 1 on the third page gives {"pageSize":"20","type":"1","pageNo":"2"}.
		String json = "{\"pageSize\":\"20\",\"type\":\""+type+"\",\"pageNo\":\""+start+"\"}";
		HttpParamsBuilder bulider = new HttpParamsBuilder(getActivity());
		String s = bulider.getParams(json);
		AjaxParams params = new AjaxParams();
		params.put("params", s);
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				if (tab != tabRequest) {
					return;
				}
				setRequestSuccess();
				pagingView.onLoadComplete();
				// The response nests two levels: "data" holds a JSON object in string form, and
				// that object's own "data" field is the array of PublishSourcing.
				String s = resp.optString("data");
				JSONObject js;
				try {
					js = new JSONObject(s);
					Log.e(TAG, "s===="+resp.optString("data"));
					Type listType = new TypeToken<List<PublishSourcing>>(){}.getType();  
					List<PublishSourcing> list= new Gson().fromJson(js.optString("data"), listType);
					// Non-empty pages are appended, which is how load-more grows the list. An
					// empty or missing page after the first only stops paging. On the first page
					// it also shows the no-data view and clears mList.
					if(list!=null&&list.size()>0){
						mList.addAll(list);
					}else{
						if(start>0){
							pagingView.setNoMore(true);
						}else{
							pagingView.setNoMore(true); //取消了加载更多
							pagingView.setNoData("",R.drawable.submit_icon);
							mList.clear();
						}
					}
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					// Each retry resets the loading state and asks again for the current tab at
					// the current page number.
					setRequestFailure(new RefreshListener() {
						@Override
						public void onRefresh() {
							setRequestInit();
							requestData(index);
						}
					});
				}
			}
			
			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						requestData(index);
					}
				});
				super.onBusinessFail(resp, extras);
			}
			
			@Override
			public void onConnectError(Bundle extras) {
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						requestData(index);
					}
				});
				super.onConnectError(extras);
			}
			
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.MY_PUBLISH_DEMAND, params);
	}

	@Override
	protected void initEvent() {

		rg_submit_status.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only a real change of tab reloads. The list is emptied, paging goes back to page
				// 0 and is re-enabled, and tabRequest is bumped before the new request so late
				// replies for the old tab are ignored.
				if (index!=checkedId) {
					mList.clear();
					mAdapter.notifyDataSetChanged();
					start = 0;
					pagingView.setNoMore(false);
					tabRequest++;
					index = checkedId;
					requestData(index);	
				}
			}
		});
		
		pagingView.setOnLoadListener(new PagingView.LoadingListener() {
			@Override
			public void onLoadData() {
				// The page number is advanced before the request, so index and start together
				// select the next page of the current tab.
				start++;
				requestData(index);
			}
		});  
		
		lv_submit_sourcing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while AppUtil.isFastClick returns true.
				if(!AppUtil.isFastClick()){
					PublishSourcing ps = mList.get(position);
					// Rows with status 4, the closed status in PublishAdapter, do not open the
					// detail screen.
					if (ps.getStatus() != 4) {
						Intent intent = new Intent(getActivity(),MySourcingDetailAct.class);
						intent.putExtra("status", ps.getStatus());
						intent.putExtra("index", index);
						intent.putExtra("project_id", ps.getProject_id());
						startActivityForResult(intent, 1);
					}
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			// Reloads from page 0 using the type the detail screen returns in "index", or 0 when
			// that extra is absent.
			case 1:
				mList.clear();
				start = 0;
				requestData(data.getIntExtra("index", 0));
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * One published demand as Gson parses it from the page array. status is an int code from 0 to
	 * 4 that matches the tab ids.
	 */
	public class PublishSourcing{
		
		private int pub_project_type;//1 - 联合需求 其他的为普通需求
		private String title;
		private String pub_time;
		private String work_time;//状态为进行中时候，显示这个字段对应的名字为：合作时间
		private String close_time;
		private int status;
		private String describe;
		private String evaluate_time;
		private String finish_time;
		private String end_time;//终止时间
		private String project_id;
		public int getPub_project_type() {
			return pub_project_type;
		}
		public void setPub_project_type(int pub_project_type) {
			this.pub_project_type = pub_project_type;
		}
		public String getEnd_time() {
			return end_time;
		}
		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}
		public String getProject_id() {
			return project_id;
		}
		public void setProject_id(String project_id) {
			this.project_id = project_id;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getPub_time() {
			return pub_time;
		}
		public void setPub_time(String pub_time) {
			this.pub_time = pub_time;
		}
		public String getClose_time() {
			return close_time;
		}
		public void setClose_time(String close_time) {
			this.close_time = close_time;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public String getFinish_time() {
			return finish_time;
		}
		public void setFinish_time(String finish_time) {
			this.finish_time = finish_time;
		}
		public String getEvaluate_time() {
			return evaluate_time;
		}
		public void setEvaluate_time(String evaluate_time) {
			this.evaluate_time = evaluate_time;
		}
		public String getDescribe() {
			return describe;
		}
		public void setDescribe(String describe) {
			this.describe = describe;
		}
		public String getWork_time() {
			return work_time;
		}
		public void setWork_time(String work_time) {
			this.work_time = work_time;
		}
		
	}
	
	private class PublishAdapter extends CommonAdapter<PublishSourcing>{

		public PublishAdapter(Context context, int layoutId, List<PublishSourcing> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, PublishSourcing t) {
			holder.setText(R.id.title, t.getTitle());
			TextView tv = (TextView) holder.getView(R.id.status);
			TextView endTime = (TextView) holder.getView(R.id.endTime);
			TextView demand_type= (TextView) holder.getView(R.id.demand_type);
			// The demand_type badge shows only when pub_project_type is 1.
			demand_type.setVisibility(t.getPub_project_type()==1?View.VISIBLE:View.GONE);
			// Each handled status sets its label and puts the matching time in publishTime, for
			// example status 2 shows the completed-time label followed by finish_time. Every
			// handled case hides endTime. Other codes leave the status, publishTime and endTime
			// views unchanged.
			switch (t.getStatus()) {
			case 0:
				tv.setText(getResources().getString(R.string.enrollment));
				holder.setText(R.id.publishTime, getResources().getString(R.string.makerstar_tab4_member_publish_time)+t.getPub_time());
				endTime.setVisibility(View.GONE);
				break;

			case 1:
				tv.setText(getResources().getString(R.string.starting));
				holder.setText(R.id.publishTime, getResources().getString(R.string.makerstar_tab4_member_cooperation_time)+t.getWork_time());
				endTime.setVisibility(View.GONE);
				break;

			case 2:
				tv.setText(getResources().getString(R.string.makerstar_tab4_member_task_completed));
				holder.setText(R.id.publishTime, getResources().getString(R.string.makerstar_tab4_member_completed_time)+t.getFinish_time());
				endTime.setVisibility(View.GONE);
				break;

			case 3:
				tv.setText(getResources().getString(R.string.estimate));
				holder.setText(R.id.publishTime, getResources().getString(R.string.makerstar_tab4_member_elvate_time)+t.getEvaluate_time());
				endTime.setVisibility(View.GONE);
				break;

			case 4:
				tv.setText(getResources().getString(R.string.makerstar_tab4_member_crowd_close));
				holder.setText(R.id.publishTime, getResources().getString(R.string.makerstar_tab4_member_close_time)+t.getClose_time());
				endTime.setVisibility(View.GONE);
				break;
			default:
				break;
			}

			//内容
			holder.setText(R.id.content, t.getDescribe());
		}
	}

}
