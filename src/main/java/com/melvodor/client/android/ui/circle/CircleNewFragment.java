package com.melvodor.client.android.ui.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.Feed;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.HttpCacheUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the newest circle feeds, 20 per page, and a "new messages" banner. The first page is
 * cached, so the list can be drawn before the network answers and again when a first-page request
 * fails.
 */
public class CircleNewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
	@ViewInject(id=R.id.new_list_view)
	private ListViewMore new_list_view;
	@ViewInject(id=R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;
	@ViewInject(id=R.id.message_view_layout)
	private ViewGroup message_view_layout;
	@ViewInject(id=R.id.tv_message)
	private TextView tv_message;
	@ViewInject(id=R.id.list_empty)
	private TextView list_empty;
	@ViewInject(id=R.id.message_layout)
	private ViewGroup message_layout;
	
	private List<Feed> mList;
	private FeedAdapter mAdapter;
	/**
	 * Counts from the last message-count response. Only myCount is compared against the stored
	 * baseline; the other three are only passed on to CircleMessageAct.
	 */
	private int myCount,replyMyCount,likeMyCount,atMyCount;
	/**
	 * Key suffix; the baseline is stored per user under user_id + PRE_MSG_ALL.
	 */
	private static final String PRE_MSG_ALL="pre_msg_all";
	private SharedPreferences preferences;
	private HttpCacheUtil httpCacheUtil;
	/**
	 * Decides what a failed first-page request does: redraw the cache if one exists, otherwise
	 * show the retry screen.
	 */
	private boolean has_cache;
	private String user_id;
	
	/**
	 * Zero-based page number. Every refresh path resets it to 0, which makes parseResult replace
	 * the list instead of appending and lets the response overwrite the cache.
	 */
	private int index=0;
	private int total_count;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_circle_new, container, false);
	}

	@Override
	protected void initData() {
		preferences=PreferenceManager.getDefaultSharedPreferences(getActivity());
		ViewHelper.setRefreshData(refresh_layout, this);
		App.stringBuffer.append(TAG+"|"+ ViewHelper.getCurrentTime() + ",");
		IntentFilter mFilter=new IntentFilter("com.melvodor.client.android.login");
		IntentFilter mFilterOut=new IntentFilter("com.melvodor.client.android.logout");
		getActivity().registerReceiver(mReceiver,mFilter);
		getActivity().registerReceiver(mReceiver,mFilterOut);
		
		App.EVENTBUS_ACTIVITY.register(this);
		httpCacheUtil=new HttpCacheUtil(App.getInstance().getApplicationContext());
		mList=new ArrayList<>();
		mAdapter=new FeedAdapter(getActivity(), R.layout.feed_item,mList);
		mAdapter.setType("1");
		DensityUtil.parserInfo(getActivity());
		new_list_view.addFooterView();
		new_list_view.setAdapter(mAdapter);
		// Cache first, then network. With no cache, getCacheResult puts the screen into its
		// loading state.
		getCacheResult();
		getNewFeeds(false);
		getMessageCount();
	}
	/**
	 * 获取消息的数量
	 */
private void getMessageCount(){
	if(!LoginAction.isLogin(getActivity())){
		return;
	}
	AjaxParams params=new AjaxParams();
	Map<String,String> map=new HashMap<>();
	params.put("params", RequestParamsUtil.getHttpParams(map));
	CommonHttp http=new CommonHttp(getActivity(),new CommonHttp.HttpResultHandlerImpl(){
		@Override
		public void onBusinessSuccess(JSONObject resp, Bundle extras) {
			try {
				 user_id=App.getInstance().user.getId();
				// A baseline of 0 means none has been saved for this user yet.
				int msg_all=preferences.getInt(user_id+PRE_MSG_ALL, 0);//上次保存的总数量
				JSONObject js=(JSONObject) resp.get("data");
				myCount=js.optInt("myCount",0);
				replyMyCount=js.optInt("replyMyCount",0);
				likeMyCount=js.optInt("likeMyCount",0);
				atMyCount=js.optInt("atCount", 0);
				// The banner needs a saved baseline and a higher server count. Example: baseline
				// 12, myCount 15 gives "3 条新消息", with only "3" colored.
				if(myCount>msg_all&&msg_all>0){//有新消息
					message_view_layout.setVisibility(View.VISIBLE);
					String count=(myCount-msg_all)+"";
					String d_text=count+" 条新消息";
					SpannableStringBuilder builder=new SpannableStringBuilder(d_text);
					ForegroundColorSpan span=new ForegroundColorSpan(getResources().getColor(R.color.text_color_70b44e));
					builder.setSpan(span, 0, count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_message.setText(builder);
				}else{//没有新消息
					message_view_layout.setVisibility(View.GONE);
					// The first fetch only records the current count, so no banner appears until a
					// later fetch sees an increase. If myCount is 0 the baseline stays 0, and the
					// next nonzero count is saved silently.
					if(msg_all<=0){
						saveMessageCount(user_id+PRE_MSG_ALL,myCount);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	});
	http.showDialog(false).showToast(false).configMethod(CommonHttp.Method.POST).sendRequest(Constant.GET_COUNT,params);
}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// One unregisterReceiver call removes mReceiver for both the login and logout filters.
		App.EVENTBUS.unregister(this);
		App.EVENTBUS_ACTIVITY.unregister(this);
		getActivity().unregisterReceiver(mReceiver);
	}
private void getNewFeeds(boolean show){
	if(show)setRequestInit();
	AjaxParams params=new AjaxParams();
	Map<String,String> map=new HashMap<>();
	map.put("pageNo", ""+index);
	map.put("pageSize","20");
	final int page=index;
	params.put("params", RequestParamsUtil.getHttpParams(map));
	CommonHttp http=new CommonHttp(getActivity(),new CommonHttp.HttpResultHandlerImpl(){
		@Override
		public void onBusinessSuccess(JSONObject resp, Bundle extras) {
			if(page!=index){
				return;
			}
			setRequestSuccess();
			ViewHelper.setRefreshing(refresh_layout, false);
			if(getParentFragment() instanceof CircleHomeFragment){
				CircleHomeFragment.NEW_IS_GET=true;
			}
			// Only page 0 is cached, so the cache always holds the newest page.
			if(index==0){
				getHttpCacheUtil().saveCacheData(Constant.FEED_NEWS_LIST, resp.toString());
				has_cache=true;
			}
			parseResult(resp);
		}
		@Override
		public void onBusinessFail(JSONObject resp, Bundle extras) {
			super.onBusinessFail(resp, extras);
			ViewHelper.setRefreshing(refresh_layout, false);
			// Failures on later pages leave the list as it is, without a retry screen.
			if(index==0){
				if(has_cache){
					getCacheResult();
				}else{
					setRequestFailure(new RefreshListener() {
						@Override
						public void onRefresh() {
							setRequestInit();
							getNewFeeds(false);
						}
					});
				}
			}else if(page==index){
				index--;
			}
		}
		@Override
		public void onConnectError(Bundle extras) {
			super.onConnectError(extras);
			ViewHelper.setRefreshing(refresh_layout, false);
			if(index==0){
				if(has_cache){
					getCacheResult();
				}else {
					setRequestFailure(new RefreshListener() {
						@Override
						public void onRefresh() {
							setRequestInit();
							getNewFeeds(false);
						}
					});
				}
			}else if(page==index){
				index--;
			}
		}
	});
	http.configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false).sendRequest(Constant.FEED_NEWS_LIST,params);
}
private HttpCacheUtil getHttpCacheUtil(){
	if(httpCacheUtil==null){
		httpCacheUtil=new HttpCacheUtil(App.getInstance().getApplicationContext());
	}
	return httpCacheUtil;
}
/**
 * Called only while index is 0, so the cached page replaces the list.
 */
private void getCacheResult(){
	String cache_result=getHttpCacheUtil().getCacheData(Constant.FEED_NEWS_LIST);
	if(StringUtil.isNotEmpty(cache_result)){//有缓存数据
		has_cache=true;
		try {
			JSONObject	json_obj  =new JSONObject(cache_result);
			parseResult(json_obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}else{//无缓存数据
		has_cache=false;
		setRequestInit();
	}
}
	/**
	 * Expects data.feedlist, holding a "data" array of Feed and a "totalCount".
	 */
	private void parseResult(JSONObject json_obj){
		setRequestSuccess();
		JSONObject data_obj=json_obj.optJSONObject("data");
		JSONObject feed_list_obj=data_obj.optJSONObject("feedlist");
		Type type=new TypeToken<List<Feed>>(){}.getType();
		List<Feed> news_list=new Gson().fromJson(feed_list_obj.optString("data"),type);
		total_count=feed_list_obj.optInt("totalCount");
		if(index==0){
			mList.clear();
		}
		mList.addAll(news_list);
		mAdapter.notifyDataSetChanged();
		if(index==0){
			if(!mList.isEmpty()){
				new_list_view.setSelection(0);
			}
		}
		// Example: totalCount 45. After pages 0 and 1 the list has 40, so the footer keeps
		// loading; after page 2 it has 45 and the footer is hidden.
		if(mList.size()<total_count){
			new_list_view.onLoadingMore();
		}else{
			new_list_view.hideFooterView2();
		}
	
	// An empty result hides the whole refresh layout, not just the list.
	if(mList.size()<=0){//列表为空
		list_empty.setVisibility(View.VISIBLE);
		refresh_layout.setVisibility(View.GONE);
	}else{//列表有数据
		list_empty.setVisibility(View.GONE);
		refresh_layout.setVisibility(View.VISIBLE);
	}
	}

	@Override
	protected void initEvent() {
		new_list_view.setLoadListener(new ListViewMore.onLoadListener() {
			@Override
			public void loadNextPage() {
				int current_num=mList.size();
				if(current_num>=total_count){
					LogUtil.i(TAG,"no more data");
				}else{
					index++;
					getNewFeeds(false);
				}
			}
			@Override
			public void loadCurrentPage() {
			}
		});
		
		message_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				message_view_layout.setVisibility(View.GONE);
				// Opening the messages saves the current count as the baseline, so the next banner
				// counts only messages that arrive after this visit.
				saveMessageCount(user_id+PRE_MSG_ALL,myCount);
				Intent intent=new Intent(getActivity(),CircleMessageAct.class);
				intent.putExtra("likeMyCount", likeMyCount);
				intent.putExtra("replyMyCount", replyMyCount);
				intent.putExtra("atMyCount", atMyCount);
				startActivity(intent);
			}
		});
	}
	/**
	 * 刷新界面
	 */
	public void refreshView(Bundle bundle){
		index=0;
		getNewFeeds(false);
		getMessageCount();
	}
	/**
	 * 刷新界面
	 */
	public void refreshView(boolean has_date){
		if(!has_date){
			index=0;
			getNewFeeds(false);
		}
		getMessageCount();
	}
	/**
	 * Login and logout both reload the first page.
	 */
	private BroadcastReceiver mReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			index=0;
			getNewFeeds(false);
		}
	};
	public void onEvent(EventNotify.LikeEvent event){
		index=0;
		getNewFeeds(false);
		getMessageCount();
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate so the onEvent handlers are active from creation.
		App.EVENTBUS.register(this);
		super.onCreate(savedInstanceState);
	}
	public void onEvent(EventNotify.Compaign e){
		index=0;
		getNewFeeds(false);
		getMessageCount();
	}
	public void redrawListView(int pos){
		ViewHelper.getListViewItem(new_list_view, pos);
	}
	/**
	 * Set from outside. Pull-to-refresh does nothing while it is false.
	 */
	public boolean isVisible;
	@Override
	public void onRefresh() {
		if(isVisible){
			index=0;
			getNewFeeds(false);
			getMessageCount();
		}
	}
	/**
	 * 保存消息的条数
	 * @param count
	 */
		private void saveMessageCount(String key,int count){
		// commit writes synchronously, so the baseline is stored before the message screen starts.
		SharedPreferences.Editor editor=preferences.edit();
		editor.putInt(key, count);
		editor.commit();
	}
}
