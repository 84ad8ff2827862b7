/*
 * Lists the replies and comments that others left for the current user, 20 per request, with
 * pull-to-refresh and load-more. initData ties the adapter to mList and requests page 0; replyMy
 * posts the page number and parseResult clears mList on page 0 or appends, then updates the footer
 * and the empty view. onRefresh sets index back to 0, and loadNextPage raises it only while fewer
 * items are held than total_count. A failed request shows BaseAct's failure state, whose retry
 * callback sends the request again. Tapping a row or the reply button opens the feed's detail when
 * logged in, and the login screen otherwise.
 */
package com.melvodor.client.android.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.ReplyMessage;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.TimeUtils;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewMore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 回复我的
 */
public class ReplyMeAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener{

	@ViewInject(id=R.id.list_empty)
	private ViewGroup list_empty;
	@ViewInject(id=R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;
	@ViewInject(id=R.id.reply_list)
	private ListViewMore reply_list;
	
	private List<ReplyMessage> mList;
	private ReplyMeAdapter mAdapter;
	/**
	 * Zero-based page number sent as pageNo; pull-to-refresh puts it back to 0.
	 */
	private int index = 0;
	private int total_count;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_reply_me);
	}

	@Override
	protected void initData() {
		initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_circle_me));
        ViewHelper.setRefreshData(refresh_layout, this);
        mList = new ArrayList<ReplyMessage>();
        //默认设置1页20条数据
        mAdapter = new ReplyMeAdapter(this, R.layout.item_reply_me, mList);
        reply_list.addFooterView();
		reply_list.setAdapter(mAdapter);
		// Puts the screen in BaseAct's initial request state before the first page; a successful
		// response moves it on with setRequestSuccess.
		setRequestInit();
		replyMy(false);
	}
	
	private void replyMy(boolean flag){
		// true re-enters the initial state before sending, as the business-failure retry does; the
		// connect-error retry calls setRequestInit itself and then passes false.
		if(flag){
			setRequestInit();
		}
		AjaxParams params = new AjaxParams();
		Map<String,String> map = new HashMap<String, String>();
		map.put("pageNo", ""+index);
		map.put("pageSize", "20");
		params.put("params", RequestParamsUtil.getHttpParams(map));
		// Each of the three outcomes stops the swipe spinner, so a pull-to-refresh never stays
		// spinning after a response or error.
		new CommonHttp(this , new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				ViewHelper.setRefreshing(refresh_layout, false);
				parseResult(resp);
			}
			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				ViewHelper.setRefreshing(refresh_layout, false);
				setRequestFailure(new BaseAct.RefreshListener() {
					@Override
					public void onRefresh() {
						replyMy(true);
					}
				});
			}
			@Override
			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				ViewHelper.setRefreshing(refresh_layout, false);
				setRequestFailure(new BaseAct.RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						replyMy(false);
					}
				});
			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.REPLY_MY, params);	
	}
	/**
	 * With totalCount 30, page 0 gives 20 items, so the footer keeps loading; page 1 adds 10 to
	 * reach 30 and the footer is hidden.
	 */
	private void parseResult(JSONObject resp){
		JSONObject obj = resp.optJSONObject("data");
		Type listType = new TypeToken<List<ReplyMessage>>() {}.getType();
		List<ReplyMessage> list = (List<ReplyMessage>) new Gson().fromJson(obj.optString("data"), listType);
		total_count = obj.optInt("totalCount");
		if(index==0){
			mList.clear();
		}
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
		
		if (mList.size()<total_count) {
			reply_list.onLoadingMore();
		}else{
			reply_list.hideFooterView2();
		}
		
		// With no items the whole refresh layout is hidden and the empty view takes its place.
		if(mList.size() > 0){
			list_empty.setVisibility(View.GONE);
			refresh_layout.setVisibility(View.VISIBLE);
		}else{
			list_empty.setVisibility(View.VISIBLE);
			refresh_layout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initEvent() {
		reply_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		if(!AppUtil.isFastClick()){
        			//点击防抖验证
        			if (LoginAction.isLogin(ReplyMeAct.this)) {
        				// The row position indexes mList directly, and the item's id is sent as
        				// feed_id.
        				ReplyMessage replyMessage = mList.get(position);
						Intent intent = new Intent(ReplyMeAct.this, FeedDetailAct.class);
						intent.putExtra("feed_id", replyMessage.getId());
						startActivity(intent);
					}else{
						startActivity(LoginAct.class);
					}
        		}
			}
		});
		reply_list.setLoadListener(new ListViewMore.onLoadListener() {
			@Override
			public void loadNextPage() {
				// More pages are requested only while the adapter holds fewer items than the last
				// totalCount.
				int size = mAdapter.getCount();
				if (size >= total_count) {
					LogUtil.i(TAG, "no more data...");
				}else{
					index++;
					replyMy(false);
				}
			}

			@Override
			public void loadCurrentPage() {
			}
		});
	}

	@Override
	public void onRefresh() {
		index = 0;
		replyMy(false);
	}
	
	public class ReplyMeAdapter extends CommonAdapter<ReplyMessage>{
		private Context mContext;
		private DisplayImageOptions dio, dio1;
		
		public ReplyMeAdapter(Context context, int layoutId, List<ReplyMessage> datas) {
			super(context, layoutId, datas);
			this.mContext = context;
		}

		@Override
		public void convert(ViewHolder holder, final ReplyMessage t) {
			ImageView feed_icon = holder.getView(R.id.feed_icon);//头像
        	ImageView feed_img = holder.getView(R.id.feed_img);//图片
        	TextView feed_name = holder.getView(R.id.feed_name);//名字
        	TextView feed_type = holder.getView(R.id.feed_type);//状态：评论了您 回复了您
        	TextView feed_time = holder.getView(R.id.feed_time);//时间
        	TextView feed_btn_reply = holder.getView(R.id.feed_btn_reply);//回复按钮
        	TextView reply_content = holder.getView(R.id.reply_content);//评论内容
        	TextView feed_content = holder.getView(R.id.feed_content);//内容/分享了图片/分享了链接
        	reply_content.setVisibility(View.VISIBLE);
        	//图片
        	if(StringUtil.isEmpty(t.getImg())){
        		feed_img.setVisibility(View.GONE);
        	}else{
        		feed_img.setVisibility(View.VISIBLE);
        		if (mContext!=null) {
        			Glide.with(mContext) 
        			.load(Config.IMG_URL_PRE+t.getImg())
        			.placeholder(R.drawable.img_default01)
        			.error(R.drawable.img_default01)
        			.diskCacheStrategy(DiskCacheStrategy.SOURCE)
        			.bitmapTransform(new CenterCrop(mContext))
        			.crossFade(1000)
        			.into(feed_img);
        		}
        	}
        	// The reply date is formatted against the current time.
        	feed_time.setText(TimeUtils.formatTime2(mContext,new Date().getTime(), t.getReply_date()));
        	//评论内容
        	Spannable span1 = EaseSmileUtils.getSmiledText(mContext, ViewHelper.getNoTagString(t.getReply_content()));
            // 设置内容
        	reply_content.setText(span1, TextView.BufferType.SPANNABLE);
        	feed_name.setText(t.getReply_name());
        	// A non-empty reply_pid marks a reply to one of the user's comments ("回复了您");
        	// otherwise it is a comment on the user's feed ("评论了您").
        	if (StringUtil.isNotEmpty(t.getReply_pid())) {
        		feed_type.setText("回复了您");
			} else {
				feed_type.setText("评论了您");
			}
        	if (mContext!=null) {
        		Glide.with(mContext)
        		.load(Config.IMG_URL_PRE+t.getReply_pic())
        		.placeholder(R.drawable.group_member_index_img_avator)
        		.error(R.drawable.group_member_index_img_avator)
        		.diskCacheStrategy(DiskCacheStrategy.SOURCE)
        		.bitmapTransform(new CropCircleTransformation(mContext))
        		.crossFade(1000)
        		.into(feed_icon);
        	}
        	// With no text, is_share_link "1" means a shared link; any other value, null included,
        	// is shown as shared images.
        	if (StringUtil.isEmpty(t.getContent())) {
        		if (TextUtils.equals(t.getIs_share_link(), "1")) {
					feed_content.setText("分享了链接");
				} else {
					feed_content.setText("分享了图片");
				}
			}else{
				Spannable span = EaseSmileUtils.getSmiledText(mContext, ViewHelper.getNoTagString(t.getContent()));
				feed_content.setText(span, TextView.BufferType.SPANNABLE);
			}
        	
        	 //头像点击事件
        	feed_icon.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				if(!AppUtil.isFastClick()){
    					// The avatar opens the replier's member page, keyed by reply_member_id.
    					Intent intent = new Intent(mContext,MemberCenterActV2.class);
    					intent.putExtra("id", t.getReply_member_id());
    					startActivity(intent);
    				}
    			}
    		});
        	
        	//回复按钮事件
        	feed_btn_reply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!AppUtil.isFastClick()){
						//点击防抖验证
						if (LoginAction.isLogin(mContext)) {
			        		Intent intent = new Intent(mContext,FeedDetailAct.class);
			        		// The reply id, the replier's id and name, and the feed id are all
			        		// passed so the detail screen knows which reply is being answered.
			        		intent.putExtra("re_id", t.getReply_id());
			        		intent.putExtra("re_member_id", t.getReply_member_id());
			        		intent.putExtra("re_member_name", t.getReply_name());
			        		intent.putExtra("feed_id", t.getId());
			        		startActivity(intent);
						}else{
							startActivity(LoginAct.class);
						}
					}
				}
			});
		}
	}
}
