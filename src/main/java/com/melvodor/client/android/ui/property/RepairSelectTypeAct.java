/*
 * Lists the repair categories for a new report, with one extra final row asking whether other help
 * is needed. initData creates the shared list and adapter, then starts two independent requests:
 * one for the categories and one for the community manager, whose first entry is kept for
 * chatting. Tapping a normal row opens RepairDescribeAct with that category's id and name. Tapping
 * the final row sends the user to login, to a chat with the manager, or to a toast. The screen
 * closes when an onEvent method receives a repair submit or cancel event.
 */
package com.melvodor.client.android.ui.property;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.chatuidemo.db.UserApiModel;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.ui.message.chat.ChatActivity;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 维修报障 选择问题类型页
 */
public class RepairSelectTypeAct extends BaseAct implements
		View.OnClickListener {
	//报修项目列表类型
	private List<RepairType>mList;
	@ViewInject(id = R.id.btn_close)
	private ImageView btn_close;
	@ViewInject(id = R.id.type_list_view)
	private ListView type_list_view;
	/**
	 * Wraps the same mList instance, so in-place changes made by getItemList show up after
	 * notifyDataSetChanged.
	 */
	private RepairTypeAdapter mAdapter;
	/**
	 * Stays null until the manager request succeeds. The final-row tap checks it before opening a
	 * chat.
	 */
	private Manage manage;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_repair_select_type);
	}

	@Override
	protected void initData() {
		// The list must exist before the adapter is built and before either request can answer.
		mList=new ArrayList<RepairSelectTypeAct.RepairType>();
		mAdapter=new RepairTypeAdapter(this, R.layout.item_repair_select_type, mList);
		type_list_view.setAdapter(mAdapter);
		getItemList();
		queryCommunityManager();
	}
	/**
	 * Both failure callbacks call this method again straight away. With no retry count, it keeps
	 * requesting until a success arrives, and it never updates the screen's request state.
	 */
	private void queryCommunityManager(){
		//获取社区运营官，失败时重新请求
				AjaxParams param0=new AjaxParams();
				param0.put("params", RequestParamsUtil.getHttpParamsV2(new HashMap<String, Object>()));
					
				new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl(){
					@Override
					public void onConnectError(Bundle extras) {
						super.onConnectError(extras);
						queryCommunityManager();
					}
					@Override
					public void onBusinessFail(JSONObject resp, Bundle extras) {
						super.onBusinessFail(resp, extras);
						queryCommunityManager();
					}
					@Override
					public void onBusinessSuccess(JSONObject resp, Bundle extras) {
						Type listType=new TypeToken<List<Manage>>(){}.getType();
						// Only the first entry of data.manager_list is kept. A null or empty list
						// leaves manage as it was.
						List<Manage> list=new Gson().fromJson(resp.optJSONObject("data").optString("manager_list"), listType);
						if(list!=null&&!list.isEmpty()){
							manage=list.get(0);
						}
					}
				}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.GET_COMMUNITY_MANAGER, param0);
	}
	private void getItemList() {
		HttpParamsBuilder builder = new HttpParamsBuilder(this);
		// The category request sends an empty JSON object through HttpParamsBuilder.
		String r = "{}";
		String s = builder.getParams(r);
		AjaxParams param = new AjaxParams();
		param.put("params", s);

		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				// The retry listener resets the request state before fetching again, because
				// getItemList does not do this itself.
				setRequestFailure(new RefreshListener() {

					@Override
					public void onRefresh() {
						setRequestInit();
						getItemList();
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
						getItemList();
					}
				});
				super.onConnectError(extras);
			}

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				String datajson = resp.optString("data");
				Type listType = new TypeToken<List<RepairType>>() {
				}.getType();
				List<RepairType> list = new Gson().fromJson(datajson, listType);
				// Clearing before adding keeps a retry or repeat load from duplicating rows.
				mList.clear();
				if (list != null && !list.isEmpty()) {
					mList.addAll(list);
				}
				// The synthetic row is appended even when the server returns no categories, so the
				// list always has at least one row. It has no item_id and is recognised only by
				// is_last.
				RepairType lastItem=new RepairType();
				lastItem.setItem_name("需要其他帮助？");
				lastItem.setIs_last(true);
				mList.add(lastItem);
				mAdapter.notifyDataSetChanged();
			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false)
				.sendRequest(Constant.GET_ITEM_LIST, param);
	}

	@Override
	protected void initEvent() {
		btn_close.setOnClickListener(this);
		type_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				final RepairType item=mList.get(i);
				// Not logged in leads to the login screen. Logged in, with a manager who has an
				// hx_username, leads either to a self-message toast or to a chat.
				if(item.is_last()){
					if(!LoginAction.isLogin(RepairSelectTypeAct.this)){
						startActivity(LoginAct.class);
					}else{
						if(manage!=null&&StringUtil.isNotEmpty(manage.hx_username)){
							if(TextUtils.equals(manage.hx_username, App.getInstance().user.getHxUsername())){
								ToastUtil.show(RepairSelectTypeAct.this, "您不能给自己发私信");
							}else{
							// 进入聊天页面
							         UserApiModel user = new UserApiModel();
							        user.setAvatar(manage.photo);
							        user.setMemberid(manage.member_id);
							         user.setNick(manage.member_name);
							         user.setEaseMobPassword("");
							         user.setEaseMobUserName(manage.hx_username);
							         // The manager is saved to the local chat user store before
							         // ChatActivity opens.
							         DemoDBManager.getInstance().createOrUpdate(user);
									Intent in = new Intent(RepairSelectTypeAct.this, ChatActivity.class);
									in.putExtra("userId", manage.hx_username);
									in.putExtra("nick",manage.member_name );
									in.putExtra("avater", manage.photo);
									startActivity(in);
							     }
						}
						else{
							// This toast also appears when the manager request has not yet
							// succeeded, because manage is still null.
							ToastUtil.show(RepairSelectTypeAct.this, "对方版本过低，不支持聊天功能");
						}
					}
				}else{
					// isFastClick filters double taps so that RepairDescribeAct opens once.
					if (!AppUtil.isFastClick()) {
						Intent intent = new Intent(RepairSelectTypeAct.this,RepairDescribeAct.class);
						intent.putExtra("item_id", item.getItem_id());
						intent.putExtra("item_name", item.getItem_name());
						startActivity(intent);
					}
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;
		}
	}
    /**
     * 报修提交成功
     * @param event
     */
    public void onEvent(EventNotify.RepairSubmitEvent event){
		finish();
	}
    /**
     * 报修取消成功
     * @param event
     */
    public void onEvent(EventNotify.RepairCancelEvent event){
		finish();
	}
    /**
     * Gson-mapped category row. In the code here, is_last is set true only on the appended help
     * row.
     */
    public class RepairType{
    	private String item_id;
    	private String item_name;
    	private boolean is_last;
		public String getItem_name() {
			return item_name;
		}
		public void setItem_name(String item_name) {
			this.item_name = item_name;
		}
		public String getItem_id() {
			return item_id;
		}
		public void setItem_id(String item_id) {
			this.item_id = item_id;
		}
		public boolean is_last() {
			return is_last;
		}
		public void setIs_last(boolean is_last) {
			this.is_last = is_last;
		}
    }
    public class RepairTypeAdapter extends CommonAdapter<RepairType>{
    	private Context mContext;
		public RepairTypeAdapter(Context context, int layoutId,
				List<RepairType> datas) {
			super(context, layoutId, datas);
			mContext=context;
		}

		@Override
		public void convert(ViewHolder holder, RepairType mData) {
			holder.setText(R.id.item_name, mData.getItem_name());
			TextView item_call=(TextView) holder.getView(R.id.item_call);
			ImageView item_right=(ImageView) holder.getView(R.id.item_right);
			// The help row shows the contact text and hides the arrow; normal rows do the reverse.
			// The text depends on LoginAction.isStay.
			if(mData.is_last()){
				item_call.setVisibility(View.VISIBLE);
				item_right.setVisibility(View.GONE);
				item_call.setText(LoginAction.isStay(mContext)?"联系社区运营官":"联系星妹");
			}else{
				item_call.setVisibility(View.GONE);
				item_right.setVisibility(View.VISIBLE);
			}
		}
	 }
    /**
     * Filled by Gson from manager_list. hx_username serves as the chat id, and photo and
     * member_name are passed to the chat screen.
     */
    public class Manage{
    	public String login_name;
    	/**
    	* 头像
    	*/
    	public String photo;
    	/**
    	* 社区运营官会员id
    	*/
    	public String member_id;
    	/**
    	* 昵称
    	*/
    	public String member_name;
    	//签名
		public String signs;
		//岗位
		public String post_name;
		//好评率
		public String praise_rate;
		public String hx_username;
    }
}
