/*
 * Lists the community team members of one location and lets the user dial a member, chat with
 * them, or open their member page. initData takes location_id from the intent, binds an empty list
 * to the adapter and posts one request. Success replaces the list with data.communityTeamList,
 * which Gson parses into the inner CommunityTeam class; failure or a connection error registers a
 * retry that repeats the request. Chat and member-page taps require login first. A chat tap also
 * refuses the user's own chat account, and it writes the member into the local contact cache
 * through DemoDBManager before starting ChatActivity.
 */
package com.melvodor.client.android.ui.space;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.chatuidemo.db.UserApiModel;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
import com.melvodor.client.android.ui.message.chat.ChatActivity;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewForScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class SpaceTeamAct extends BaseAct {
	@ViewInject(id = R.id.team_list)
	private ListViewForScrollView team_list;
	
	/**
	 * Read from the launching intent, or null if absent; it is the only request parameter.
	 */
	private String location_id;
	/**
	 * Backing list shared with mAdapter and only changed in place, so the adapter keeps rendering
	 * this instance.
	 */
	private List<CommunityTeam> mList;
	private CommunityTeamAdapter mAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_space_team);
	}

	@Override
	protected void initData() {
		initLeftIv();
		
		mList = new ArrayList<CommunityTeam>();
		mAdapter = new CommunityTeamAdapter(this, R.layout.item_station_team, mList);
		team_list.setAdapter(mAdapter);
		
		location_id = getIntent().getStringExtra("location_id");
		getLocationCommunityTeamList();
	}
	
	/**
	 * Same request pattern as elsewhere: location_id is encoded into one "params" field and POSTed
	 * without a dialog or toast.
	 */
	private void getLocationCommunityTeamList(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("location_id", location_id);
		
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
            	setRequestSuccess();
            	// Without a data object the rows stay unchanged. A null parse result still clears
            	// the list, and the clear-then-add step keeps retries from duplicating members.
            	JSONObject json = resp.optJSONObject("data");
				if(json != null){
					Type listType = new TypeToken<List<CommunityTeam>>(){}.getType();
					List<CommunityTeam> list = new Gson().fromJson(json.optString("communityTeamList"), listType);
					mList.clear();
					if(list != null){
						mList.addAll(list);
					}
					mAdapter.notifyDataSetChanged();
				}
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
            	// The retry resets the request state, then resends with the current location_id.
            	setRequestFailure(new BaseAct.RefreshListener() {
            		@Override
            		public void onRefresh() {
            			setRequestInit();
            			getLocationCommunityTeamList();
            		}
            	});
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                setRequestFailure(new BaseAct.RefreshListener() {
                    @Override
                    public void onRefresh() {
                    	setRequestInit();
                    	getLocationCommunityTeamList();
                    }
                });
                super.onConnectError(extras);
            }

        }).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false).sendRequest(Constant.GET_LOCATION_COMMUNITY_TEAM_LIST, params);	
	}

	@Override
	protected void initEvent() {

	}
	
	public class CommunityTeamAdapter extends CommonAdapter<CommunityTeam> {
		private Context mContext;

		public CommunityTeamAdapter(Context context, int layoutId, List<CommunityTeam> datas) {
			super(context, layoutId, datas);
			mContext = context;
		}

		@Override
		public void convert(ViewHolder holder, final CommunityTeam communityTeam) {
			ImageView manager_img = (ImageView)holder.getView(R.id.manager_img);
			TextView manager_name = (TextView)holder.getView(R.id.manager_name);
			TextView manager_post = (TextView)holder.getView(R.id.manager_post);
			TextView manager_signs = (TextView)holder.getView(R.id.manager_signs);
			ImageView btn_call = (ImageView)holder.getView(R.id.btn_call);
			ImageView btn_message = (ImageView)holder.getView(R.id.btn_message);
			
			manager_name.setText(communityTeam.getMember_name());
			manager_post.setText(communityTeam.getPost_name());
			manager_signs.setText(communityTeam.getSigns());
			// The image URL is IMG_URL_PRE followed by photo. default_avatar is shown while
			// loading and on error, and the image is cropped to a circle and faded in over 1000
			// ms. SOURCE caches the downloaded data rather than the transformed result.
			if (mContext != null) {
				Glide.with(mContext)
						.load(Config.IMG_URL_PRE + communityTeam.getPhoto())
						.placeholder(R.drawable.default_avatar)
						.error(R.drawable.default_avatar)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new CropCircleTransformation(mContext)).crossFade(1000).into(manager_img);
			}
			
			btn_call.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// login_name is the value handed to the dialer helper; unlike the other two
					// actions, this one needs no login.
					ViewHelper.toDialView(mContext, communityTeam.getLogin_name());
					
				}
			});
			
			btn_message.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!LoginAction.isLogin(mContext)){
						mContext.startActivity(new Intent(mContext, LoginAct.class));
						return;
					}
					
					// Reached only after the login check. A member whose hx_username equals the
					// current user's chat account gets a toast and no chat screen.
					if(TextUtils.equals(communityTeam.getHx_username(), App.getInstance().user.getHxUsername())){
						ToastUtil.show(mContext, "您不能给自己发私信");
						return;
					}
					
					// The cache entry is written before ChatActivity starts, so it already exists
					// when the chat screen opens.
					setUserInfo(communityTeam);//创建或修改好友缓存
					
					Intent in = new Intent(mContext, ChatActivity.class);
					in.putExtra("userId", communityTeam.getHx_username());
					// The chat nick is member_name, matching the nick stored in the cache entry.
					in.putExtra("nick", communityTeam.getMember_name());
					in.putExtra("avater", communityTeam.getPhoto());
					in.putExtra("userId", communityTeam.getHx_username());
					mContext.startActivity(in);
				}
			});
			
			// The avatar tap requires login and opens MemberCenterActV2 only when member_id is
			// non-empty; otherwise it does nothing.
			manager_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!LoginAction.isLogin(mContext)){
						mContext.startActivity(new Intent(mContext, LoginAct.class));
						return;
					}
					
					if(StringUtil.isNotEmpty(communityTeam.getMember_id())){
						Intent in = new Intent(mContext, MemberCenterActV2.class);
						in.putExtra("id", communityTeam.getMember_id());
						startActivity(in);
					}
				}
			});
		}
		
		/**
		 * 将成员信息写入本地聊天联系人缓存
		 * 
		 * @param t 社区团队成员
		 */
		void setUserInfo(CommunityTeam t) {
			// A null member is ignored. photo, member_id, member_name and hx_username become the
			// avatar, member id, nick and chat user name of the cached contact.
			if(t!=null){
				UserApiModel user = new UserApiModel();
				user.setAvatar(t.getPhoto());
				user.setMemberid(t.getMember_id());
				user.setNick(t.getMember_name());
				user.setEaseMobPassword("");
				user.setEaseMobUserName(t.getHx_username());
				DemoDBManager.getInstance().createOrUpdate(user);
			}
		}
	}
	
	/**
	 * Plain row model filled by Gson, which reads each field under the JSON key of the same name,
	 * so renaming a field breaks parsing of that key.
	 */
	public class CommunityTeam {
		private String member_id;
		/**
		 * Chat account id, used as ChatActivity's userId and in the check that blocks chatting
		 * with oneself.
		 */
		private String hx_username;
		/**
		 * Passed to the dialer when the call button is tapped.
		 */
		private String login_name;
		private String signs;
		private String post_name;
		private String photo;
		private String member_name;
		
		public String getMember_id() {
			return member_id;
		}
		public void setMember_id(String member_id) {
			this.member_id = member_id;
		}
		public String getHx_username() {
			return hx_username;
		}
		public void setHx_username(String hx_username) {
			this.hx_username = hx_username;
		}
		public String getLogin_name() {
			return login_name;
		}
		public void setLogin_name(String login_name) {
			this.login_name = login_name;
		}
		public String getSigns() {
			return signs;
		}
		public void setSigns(String signs) {
			this.signs = signs;
		}
		public String getPost_name() {
			return post_name;
		}
		public void setPost_name(String post_name) {
			this.post_name = post_name;
		}
		public String getPhoto() {
			return photo;
		}
		public void setPhoto(String photo) {
			this.photo = photo;
		}
		public String getMember_name() {
			return member_name;
		}
		public void setMember_name(String member_name) {
			this.member_name = member_name;
		}
		
	}
}
