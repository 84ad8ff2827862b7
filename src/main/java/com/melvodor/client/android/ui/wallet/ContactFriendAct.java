/*
 * Shows two contact lists in one scrolling screen: app users with a follow toggle, and non-users
 * with an invite-by-SMS button. initData fills followList and the full invitationList, binds
 * followList directly, but binds the invitation rows to mList, which getData grows one page at a
 * time from invitationList. The scroll view's bottom callback loads further pages. Tapping a
 * user's button posts a follow or unfollow request. On success the shared Contact's is_like flips,
 * the follow list redraws and RESULT_OK is set for the caller.
 */
package com.melvodor.client.android.ui.wallet;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewForScrollView;
import com.melvodor.client.android.widget.ObservableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ContactFriendAct extends BaseAct {
	
	/**
	 * Page size for getData: how many entries of invitationList are copied into mList per load.
	 */
	private int MaxDateNum = 20;
	
	@ViewInject(id = R.id.invitation_list)
	private ListViewForScrollView invitation_list;
	
	@ViewInject(id = R.id.follow_list)
	private ListView follow_list;
	
	@ViewInject(id = R.id.sv_person_detail)
    private ObservableScrollView sv_person_detail;
	
	private ContactAdapter followAdapter;
	private ContactAdapter invitationAdapter;
	private List<Contact> followList;
	private List<Contact> invitationList;
	/**
	 * The part of invitationList shown so far; invitationAdapter reads this list, so an invitation
	 * appears only once getData has copied it here.
	 */
	private List<Contact> mList;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_contact_friend);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("通讯录好友");
		
		View button_view = findViewById(R.id.button_view);
		sv_person_detail.setBottomView(button_view);
		
		followList = new ArrayList<Contact>();
		invitationList = new ArrayList<Contact>();
		mList = new ArrayList<Contact>();

		Contact contact = new Contact();
		contact.setName("刘德华");
		contact.setPhone("15911111111");
		contact.setIs_ovu_user("1");
		contact.setIs_like("1");
		contact.setMember_id("aaa");
		followList.add(contact);
		
		contact = new Contact();
		contact.setName("张学友");
		contact.setPhone("15922222222");
		contact.setIs_ovu_user("1");
		contact.setIs_like("1");
		contact.setMember_id("aaa");
		followList.add(contact);

		contact = new Contact();
		contact.setName("郭富城");
		contact.setPhone("15933333333");
		contact.setIs_ovu_user("1");
		contact.setIs_like("1");
		contact.setMember_id("aaa");
		followList.add(contact);

		contact = new Contact();
		contact.setName("黎明");
		contact.setPhone("15944444444");
		contact.setIs_ovu_user("1");
		contact.setIs_like("0");
		contact.setMember_id("aaa");
		followList.add(contact);
		
		
		// Builds 300 invitation entries with is_ovu_user "0", so the adapter renders each one with
		// the SMS button rather than the follow toggle.
		for (int i = 0; i < 300; i++) {
			contact = new Contact();
			contact.setName("老司机" + i);
			contact.setPhone("15988888888");
			contact.setIs_ovu_user("0");
			invitationList.add(contact);
		}
		
		followAdapter = new ContactAdapter(this, R.layout.item_contact, followList);
		// Bound to mList rather than invitationList, so it starts empty; the getData call below
		// loads the first page.
		invitationAdapter = new ContactAdapter(this, R.layout.item_contact, mList);
		
		follow_list.setAdapter(followAdapter);
		invitation_list.setAdapter(invitationAdapter);
		
		getData();
	}
	
	// Appends the next page of up to MaxDateNum invitations to the shown list
	private void getData(){
		// start is the index of the first invitation not yet shown. With 300 invitations, start 0
		// gives 20 < 300 and copies indices 0 to 19. Start 280 gives 300, which is not below 300,
		// so the else branch copies 280 to 299. Start 300 copies nothing.
		int start = mList.size();
        if ((start + MaxDateNum) < invitationList.size()) {
            for (int i = start; i < start + MaxDateNum; i++) {
                mList.add(invitationList.get(i));
            }
        } else {
            for (int i = start; i < invitationList.size(); i++) {
                mList.add(invitationList.get(i));
            }
        }
        // Only mList changed, so only the invitation list is redrawn.
        invitationAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void initEvent() {
		ViewHelper.printContacts(this);;
		sv_person_detail.setScanScrollChangedListener(new ObservableScrollView.ISmartScrollChangedListener() {
            @Override
            public void onScrolledToTop() {
            }
            @Override
            public void onScrolledToBottom() {
            	// Bottom callbacks are ignored whenever AppUtil.isLongFastClick() returns true.
            	if (!AppUtil.isLongFastClick()){
            		int start = mList.size();
                    // Once mList holds every invitation, further scrolling only logs.
                    if (start >= invitationList.size()) {
                        LogUtil.i(TAG, "no more data...");
                    } else {
                    	getData();
                    }
            	}
            }
        });
	}
	
	/**
	 * Unfollows contact.getMember_id() with a POST to REMOVE_ATTENTION under a loading dialog. The
	 * member id goes into a map that RequestParamsUtil.getHttpParams turns into the single params
	 * field. Only onBusinessSuccess is overridden, so on failure is_like keeps its value and the
	 * button keeps its icon.
	 */
	private void removeAttention(final Contact contact){
		AjaxParams params = new AjaxParams();
        Map<String, String> args = new HashMap<String, String>();
        args.put("attention_member_id", contact.getMember_id());
        params.put("params", RequestParamsUtil.getHttpParams(args));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl(){
			@Override
			public void onBusinessSuccess(JSONObject response, Bundle loader) {
				// Changes the same Contact object held in followList, so the redraw below picks up
				// the new icon.
				contact.setIs_like("0");
				ToastUtil.show(ContactFriendAct.this, R.string.activity_cancle_success);
				followAdapter.notifyDataSetChanged();
				// Lowers the stored follow count by one to match the removed follow; attention
				// adds one.
				LoginAction.setFocusCount(-1);
				// Marks the result OK so the launching screen can tell that follows changed.
				ContactFriendAct.this.setResult(RESULT_OK);
			}
        })
        .configMethod(CommonHttp.Method.POST)
        .showDialog(true)
        .sendRequest(Constant.REMOVE_ATTENTION, params);
	}
	
	/**
	 * Follows the contact. It uses the same request shape as removeAttention but is sent to
	 * ATTENTION_MEMBER, and success sets is_like to "1" and adds one to the follow count.
	 */
	private void attention(final Contact contact){
		AjaxParams params = new AjaxParams();
        Map<String, String> args = new HashMap<String, String>();
        args.put("attention_member_id", contact.getMember_id());
        params.put("params", RequestParamsUtil.getHttpParams(args));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl(){
			@Override
			public void onBusinessSuccess(JSONObject response, Bundle loader) {
				contact.setIs_like("1");
				ToastUtil.show(ContactFriendAct.this, R.string.makerstar_tab4_member_person_attion_success);
				followAdapter.notifyDataSetChanged();
				LoginAction.setFocusCount(1);
				ContactFriendAct.this.setResult(RESULT_OK);
			}
        })
        .configMethod(CommonHttp.Method.POST)
        .showDialog(true)
        .sendRequest(Constant.ATTENTION_MEMBER, params);
	}
	
	/**
	 * Row model for both lists. is_ovu_user "1" marks an app user, and is_like "1" or "0" records
	 * whether they are followed. Every field is a string, and the flags are compared with
	 * TextUtils.equals.
	 */
	public class Contact {
		private String member_id;
		private String is_ovu_user;
		private String is_like;
		private String phone;
		private String name;
		
		public String getMember_id() {
			return member_id;
		}
		public void setMember_id(String member_id) {
			this.member_id = member_id;
		}
		public String getIs_ovu_user() {
			return is_ovu_user;
		}
		public void setIs_ovu_user(String is_ovu_user) {
			this.is_ovu_user = is_ovu_user;
		}
		public String getIs_like() {
			return is_like;
		}
		public void setIs_like(String is_like) {
			this.is_like = is_like;
		}
		public String getPhone() {
			return phone;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	}
	
	/**
	 * Row adapter used by both lists; convert picks the button from the contact's flags.
	 */
	public class ContactAdapter extends CommonAdapter<Contact>{

		private Context mContext;
		
		public ContactAdapter(Context context, int layoutId, List<Contact> datas) {
			super(context, layoutId, datas);
			mContext = context;
		}

		@Override
		public void convert(ViewHolder helper, final Contact contact) {
			ImageView item_icon = (ImageView) helper.getView(R.id.item_icon);
			TextView item_name = (TextView) helper.getView(R.id.item_name);
			TextView item_position = (TextView) helper.getView(R.id.item_position);
			ImageView btn_contact = (ImageView) helper.getView(R.id.btn_contact);
			
			item_name.setText(contact.getName());
			// App users get a toggle: recommend_btn04 when followed and recommend_btn03 when not.
			// Any other is_like value leaves whatever drawable this view already had.
			if (TextUtils.equals("1", contact.getIs_ovu_user())){
				if (TextUtils.equals("1", contact.getIs_like())){
					btn_contact.setImageDrawable(getResources().getDrawable(R.drawable.recommend_btn04));
				}else if (TextUtils.equals("0", contact.getIs_like())){
					btn_contact.setImageDrawable(getResources().getDrawable(R.drawable.recommend_btn03));
				}
				// The Contact rides on the view's tag so the one attentionClick listener can tell
				// which row was tapped.
				btn_contact.setTag(contact);
				btn_contact.setOnClickListener(attentionClick);
			}else{
				// Non-users get an invite button that opens an SMS to their phone; a null or empty
				// phone makes the tap do nothing.
				btn_contact.setImageDrawable(getResources().getDrawable(R.drawable.recommend_btn05));
				btn_contact.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String text = "hello world";
						if (StringUtil.isNotEmpty(contact.getPhone())){
							ViewHelper.sendSMS(mContext, contact.getPhone(), text);
						}	
					}
				});
			}
		}
		
		/**
		 * Chooses unfollow when the tagged contact's is_like is "1" and follow otherwise, so a
		 * null or "0" value sends a follow request.
		 */
		private View.OnClickListener attentionClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Contact c = (Contact)v.getTag();
				if(TextUtils.equals(c.getIs_like(), "1")){
					removeAttention(c);
				}else {
					attention(c);
				}
			}
		};
	}
}
