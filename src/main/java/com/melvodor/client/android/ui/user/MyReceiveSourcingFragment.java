/*
 * Lists the projects the user has responded to, in pages of 20, filtered by a row of status tabs.
 * initData builds five radio buttons whose ids are the request types in indexs, checks the first
 * one (type 5, the all tab) and fetches page 0. requestData POSTs pageSize, type and pageNo to
 * Constant.MY_ACCEPT_DEMAND and appends each returned page to mList, which PublishAdapter renders.
 * index and start are the shared state: a tab switch clears the list, resets start and changes
 * index, and the PagingView load-more callback increments start. Any response whose type no longer
 * equals index is dropped, and tapping a row opens MyReceiveDetailAct for that project.
 */
package com.melvodor.client.android.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * @description 我响应的众创
 *
 */
public class MyReceiveSourcingFragment extends BaseFragment {
	
	@ViewInject(id = R.id.rg_receive_status) private RadioGroup rg_receive_status;
	@ViewInject(id = R.id.listView) private ListView lv_receive_sourcing;
	@ViewInject(id = R.id.pagingView) private PagingView pagingView;
	
	/**
	 * Tab labels, in the same order as indexs: all, enrolled, cooperating, completed, evaluated.
	 */
	private String[] types;
	private LayoutInflater inflater;
	/**
	 * Request type for each tab, also used as its radio button id, so a checked id is directly the
	 * type to request. 5 belongs to the all tab, and 1 to 4 match the item statuses.
	 */
	private Integer[] indexs = {5, 1, 2, 3, 4};
	/**
	 * Type of the selected tab, -1 until initData sets it; responses for any other type are
	 * ignored.
	 */
	private int index = -1;
	
	/**
	 * Zero-based page number sent as pageNo. It is incremented before each load-more request and
	 * reset to 0 on a tab change.
	 */
	private int start = 0;
	
	private List<PublishSourcing> mList;
	private PublishAdapter mAdapter;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_receive_sourcing, container, false);
	}

	@Override
	protected void initData() {
		types = new String[]{getResources().getString(R.string.all),
				getResources().getString(R.string.enroll),
				getResources().getString(R.string.makerstar_tab4_member_cooperation),
				getResources().getString(R.string.already_completed),
				getResources().getString(R.string.estimate)};
		setRequestInit();
		inflater = LayoutInflater.from(getActivity());
		mList = new ArrayList<PublishSourcing>();
		mAdapter = new PublishAdapter(getActivity(), R.layout.publish_sourcing_item, mList);
		lv_receive_sourcing.setAdapter(mAdapter);
		
		// The adapter was set on the injected list view. The field is then replaced by the view
		// PagingView.initTargetView returns, and later calls such as setSelector and the item
		// click listener use that reference.
		lv_receive_sourcing = (ListView) pagingView.initTargetView();
		lv_receive_sourcing.setSelector(R.color.transparent);
		int screenWidth=App.getInstance().appData.getWidth();
		// A width of 0 means the screen size is not yet recorded, so AppUtil.getScreenSize is
		// called and the width is read again.
		if(screenWidth==0) {
			AppUtil.getScreenSize(getActivity());
			screenWidth=App.getInstance().appData.getWidth();
		}
		// Each tab gets an equal share of the width; for example, 1080 px over five tabs gives 216
		// px each, and integer division drops any remainder.
		int w = screenWidth / types.length;
		for(int i=0; i<types.length; i++) {
			RadioButton rb = (RadioButton) inflater.inflate(R.layout.sourcing_radio_item, rg_receive_status, false);
			// The fixed width is applied only when StringUtil.isZh is true; otherwise each button
			// keeps the layout params it was inflated with.
			if(StringUtil.isZh(getActivity())) {
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(w, RadioGroup.LayoutParams.MATCH_PARENT);
				rb.setLayoutParams(params);
			}
			rb.setId(indexs[i]);
			rb.setText(types[i]);
			rg_receive_status.addView(rb);
		}
		
		rg_receive_status.check(indexs[0]);
		requestData(indexs[0]);
		// index must equal the requested type for onBusinessSuccess to accept the response.
		index = indexs[0];
		
		pagingView.setOnLoadListener(new PagingView.LoadingListener() {
			
			@Override
			public void onLoadData() {
				// Load-more asks for the next page of the current tab.
				start++;
				requestData(index);
			}
		});
		
	}
	
	private void requestData(int type){
		// The requested type is captured so the callback can compare it with index when the
		// response arrives.
		final int reqType = type;
		// Every value is sent as a JSON string; for type 2 on the second page the text is
		// {"pageSize":"20","type":"2","pageNo":"1"}.
		String json = "{\"pageSize\":\"20\",\"type\":\"" + type 
				+ "\",\"pageNo\":\"" + start + "\"}";
		HttpParamsBuilder bulider =new  HttpParamsBuilder(getActivity());
		String s= bulider.getParams(json);
		AjaxParams params = new AjaxParams();
		params.put("params",s );
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
			
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// A response for a tab that is no longer selected is dropped before it touches any
				// state, so pages from different tabs never mix in mList.
				if(reqType != index) {
					return;
				}
				setRequestSuccess();
				pagingView.onLoadComplete();
				// The "data" field is itself JSON text holding an object whose own "data" field is
				// the list. Malformed text throws JSONException and takes the retry path below.
				String s = resp.optString("data");
				try {
					JSONObject js = new JSONObject(s);
					Type listType = new TypeToken<List<PublishSourcing>>(){}.getType();
					List<PublishSourcing> list = new Gson().fromJson(js.optString("data"), listType);
					// A non-empty page is appended. An empty or absent list stops further paging;
					// on the first page it also shows the empty-state view with receive_icon and
					// clears mList.
					if(list != null && list.size() > 0) {
						mList.addAll(list);
					} else {
						if(start > 0) {
							pagingView.setNoMore(true);
						} else {
							pagingView.setNoMore(true);
							pagingView.setNoData("", R.drawable.receive_icon);
							mList.clear();
						}
					}
					mAdapter.notifyDataSetChanged();
					
				} catch (JSONException e) {
					e.printStackTrace();
					// Each retry listener resets the request state and requests the current tab
					// again. start is left unchanged, so the same page is asked for.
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
				// The default failure handling still runs after the retry view is set up.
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
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.MY_ACCEPT_DEMAND, params);
	}

	@Override
	protected void initEvent() {
		rg_receive_status.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			 
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checking the tab that is already selected does nothing. A different tab clears
				// the rows, resets start, re-enables paging and requests its first page.
				if(index != checkedId) {
					mList.clear();
					mAdapter.notifyDataSetChanged();
					start = 0;
					pagingView.setNoMore(false);
					index = checkedId;
					requestData(index);
				}
			}
		});
		
		lv_receive_sourcing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while AppUtil.isFastClick returns true.
				if (!AppUtil.isFastClick()) {
					PublishSourcing ps = mList.get(position);
					Intent intent = new Intent(getActivity(), MyReceiveDetailAct.class);
					// Both status and project_id are passed, but MyReceiveDetailAct reads only
					// project_id and takes the status from its own response.
					intent.putExtra("status", ps.getStatus());
					intent.putExtra("project_id", ps.getProject_id());
					startActivity(intent);
					
				}
			}
			
		});
	}
	
	/**
	 * Binds one PublishSourcing per row: title, description, a status badge and one timestamp that
	 * depends on the status.
	 */
	private class PublishAdapter extends CommonAdapter<PublishSourcing> {

		public PublishAdapter(Context context, int layoutId,
				List<PublishSourcing> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, PublishSourcing t) {
			holder.setText(R.id.title, t.getTitle());
			TextView tv = (TextView) holder.getView(R.id.status);
			
			TextView endTime=(TextView)holder.getView(R.id.endTime);
			// The end time view is always hidden in this list.
			endTime.setVisibility(View.GONE);
			
			TextView demand_type = (TextView)holder.getView(R.id.demand_type);
			// The demand type label shows only when pub_project_type is 1.
			demand_type.setVisibility( t.getPub_project_type() == 1?View.VISIBLE:View.GONE);
			
			// The status picks the badge text and the timestamp that follows its caption:
			// apply_date, work_time, finish_time or evaluate_time. Any other status leaves the
			// badge and time views untouched.
			switch (t.getStatus()) {
			//已报名
			case 1:
				tv.setText(getResources().getString(R.string.enroll));
				holder.setText(R.id.publishTime, getResources().getString(R.string.makerstar_tab4_member_sign_time) + t.getApply_date()); 
				break;
			//合作中
			case 2:
				tv.setText(getResources().getString(R.string.starting));
				holder.setText(R.id.publishTime, getResources().getString(R.string.makerstar_tab4_member_cooperation_time) + t.getWork_time()); 
				break;
			//已完成 
			case 3:
				tv.setText(getResources().getString(R.string.already_completed));
				holder.setText(R.id.publishTime, getResources().getString(R.string.makerstar_tab4_member_completed_time) + t.getFinish_time()); 
				break;
			//已评价 
			case 4:
				tv.setText(getResources().getString(R.string.estimate));
				holder.setText(R.id.publishTime, getResources().getString(R.string.makerstar_tab4_member_elvate_time) + t.getEvaluate_time()); 
				break;
			}
			
			holder.setText(R.id.content, t.getDescribe());
		}
	}
	
	/**
	 * Row model parsed by a default Gson from the list JSON, so its field names must match the
	 * response keys.
	 */
	public class PublishSourcing{
		// 项目名称
		private String title;
		// 发布时间
		private String pub_time;
		// 项目ID
		private String project_id;
		// 1:已报名 2:合作中 3:已完成 4:已评价
		private int status;
		
		// 结束时间
		private String close_time;
		// 完成时间
		private String finish_time;
		// 评价时间
		private String evaluate_time;
		// 需求描述
		private String describe;
		// 启动时间
		private String work_time;
		
		//报名时间
		private String apply_date;
		
		//结束时间
		private String end_time;
		//供需类型
		private int pub_project_type;
		
		
		public int getPub_project_type() {
			return pub_project_type;
		}
		public void setPub_project_type(int pub_project_type) {
			this.pub_project_type = pub_project_type;
		}
		/**
		 * apply_date is the enrollment time shown for status 1.
		 */
		public String getApply_date() {
			return apply_date;
		}
		public void setApply_date(String apply_date) {
			this.apply_date = apply_date;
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
		public String getEnd_time() {
			return end_time;
		}
		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}
		
		
		
	}
	
}
