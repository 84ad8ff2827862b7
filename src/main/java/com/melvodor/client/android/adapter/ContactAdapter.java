/*
 * Presents phone contacts in an expandable list with up to two groups. Type "1" holds contacts who
 * are already members, each with a follow or unfollow button; type "2" holds those who are not,
 * each with an invite button that opens an SMS. A group exists only for a non-empty input list, so
 * views choose their content by the group's type rather than its index. Follow changes go to the
 * server through CommonHttp. On success the contact's is_like flag is updated in place, the list
 * is refreshed, the stored follow count is adjusted, and a hosting Activity gets RESULT_OK.
 */
package com.melvodor.client.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Contact;
import com.melvodor.client.android.entity.ContactGroup;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.CommonHttp.HttpResultHandlerImpl;
import com.melvodor.client.android.util.CommonHttp.Method;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ContactAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ContactGroup> mList;
	private List<Contact> itemList1;
	private List<Contact> itemList2;

	public ContactAdapter(Context context, List<Contact> list1, List<Contact> list2) {
		this.mContext = context;
		this.itemList1 = list1;
		this.itemList2 = list2;
		mInflater = LayoutInflater.from(mContext);
		mList = new ArrayList<ContactGroup>();
		// Groups are added in order and only when non-empty. Example: with list1 empty and list2
		// holding three contacts, group 0 is the type "2" group with three children.
		if (!isEmpty(itemList1)) {
			ContactGroup cg = new ContactGroup();
			cg.setType("1");
			cg.setList(itemList1);
			mList.add(cg);
		}
		if (!isEmpty(itemList2)) {
			ContactGroup cg = new ContactGroup();
			cg.setType("2");
			cg.setList(itemList2);
			mList.add(cg);
		}
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mList.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the group's contact list rather than the ContactGroup wrapper.
		return mList.get(groupPosition).getList();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_contact_title, parent, false);
		}
		TextView title_text = ((TextView) convertView.findViewById(R.id.title_text));
		// The header text depends only on the group type, not on its position.
		if (TextUtils.equals(mList.get(groupPosition).getType(), "1")) {
			title_text.setText("他们也在OVU创客星，赶紧关注吧");
		} else if (TextUtils.equals(mList.get(groupPosition).getType(), "2")) {
			title_text.setText("他们还没加入创客星，发出邀请");
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_contact, parent, false);
		}
		ImageView item_icon = ((ImageView) convertView.findViewById(R.id.item_icon));
		TextView item_name = ((TextView) convertView.findViewById(R.id.item_name));
		TextView item_position = ((TextView) convertView.findViewById(R.id.item_position));
		ImageView btn_contact = ((ImageView) convertView.findViewById(R.id.btn_contact));
		if (TextUtils.equals(mList.get(groupPosition).getType(), "1")) {
			item_name.setText(mList.get(groupPosition).getList().get(childPosition).getMember_name());
			item_position.setText(mList.get(groupPosition).getList().get(childPosition).getRemark());
			// Member photos are fetched by a path prefixed with Config.IMG_URL_PRE and cropped to
			// a circle. The default avatar is shown while loading and on error.
			if (mContext != null) {
				Glide.with(mContext).load(Config.IMG_URL_PRE + mList.get(groupPosition).getList().get(childPosition).getPhoto()).placeholder(R.drawable.default_avatar)
						.error(R.drawable.default_avatar).diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new CropCircleTransformation(mContext))
						.crossFade(1000).into(item_icon);
			}
			// An is_like of "1" means the contact is already followed, and the button image shows
			// that state.
			if (TextUtils.equals("1", mList.get(groupPosition).getList().get(childPosition).getIs_like())) {
				btn_contact.setImageDrawable(mContext.getResources().getDrawable(R.drawable.recommend_btn04));
			} else {
				btn_contact.setImageDrawable(mContext.getResources().getDrawable(R.drawable.recommend_btn03));
			}
			// The contact rides on the button's tag, so the shared attentionClick listener knows
			// which one was tapped.
			btn_contact.setTag(mList.get(groupPosition).getList().get(childPosition));
			btn_contact.setOnClickListener(attentionClick);
		} else if (TextUtils.equals(mList.get(groupPosition).getType(), "2")) {
			item_name.setText(mList.get(groupPosition).getList().get(childPosition).getMember_name());
			item_position.setText(mList.get(groupPosition).getList().get(childPosition).getRemark());
			if (mContext != null) {
				Glide.with(mContext).load(R.drawable.default_avatar).bitmapTransform(new CropCircleTransformation(mContext)).into(item_icon);
			}
			btn_contact.setImageDrawable(mContext.getResources().getDrawable(R.drawable.recommend_btn05));
			// A new listener is attached on each bind so it captures this row's positions. The
			// remark, also shown as the subtitle, is used as the SMS recipient, and nothing is
			// sent when it is empty. The message includes the signed-in user's name, read at click
			// time.
			btn_contact.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final String str = "HI，我在玩OVU创客星呢，来与一起办公的小伙伴们互动吧，加入OVU创客星，一起探索办公新乐趣。加入后记得关注我："
							+ App.getInstance().user.getName() + "。APP下载方式：http://download.example/app";
					if (StringUtil.isNotEmpty(mList.get(groupPosition).getList().get(childPosition).getRemark())) {
						ViewHelper.sendSMS(mContext, mList.get(groupPosition).getList().get(childPosition).getRemark(), str);
					}
				}
			});
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The member id is wrapped by RequestParamsUtil into a single "params" field and POSTed with a
	 * progress dialog. The contact is changed only after the server reports business success.
	 */
	private void removeAttention(final Contact m) {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("attention_member_id", m.getMember_id());
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(mContext, new HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				m.setIs_like("0");
				ToastUtil.show(mContext, R.string.activity_cancle_success);
				notifyDataSetChanged();
				// Decrements the stored follow count to match the removed follow; attention adds
				// one on the same path.
				LoginAction.setFocusCount(-1);
				// Tells the screen that started this Activity that follow state has changed.
				if (mContext instanceof Activity) {
					((Activity) mContext).setResult(Activity.RESULT_OK);
				}
			}
		}).configMethod(Method.POST).showDialog(true).sendRequest(Constant.REMOVE_ATTENTION, params);
	}

	/**
	 * Mirrors removeAttention against the follow endpoint: on success it sets is_like to "1" and
	 * increments the follow count.
	 */
	private void attention(final Contact m) {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("attention_member_id", m.getMember_id());
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(mContext, new HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				m.setIs_like("1");
				ToastUtil.show(mContext, R.string.makerstar_tab4_member_person_attion_success);
				notifyDataSetChanged();
				LoginAction.setFocusCount(1);
				if (mContext instanceof Activity) {
					((Activity) mContext).setResult(Activity.RESULT_OK);
				}
			}
		}).configMethod(Method.POST).showDialog(true).sendRequest(Constant.ATTENTION_MEMBER, params);
	}

	private OnClickListener attentionClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Contact contact = (Contact) v.getTag();
			// Any is_like other than "1", including null, counts as not followed and triggers a
			// follow request.
			if (TextUtils.equals(contact.getIs_like(), "1")) {
				removeAttention(contact);
			} else {
				attention(contact);
			}
		}
	};

	/**
	 * Treats null the same as an empty list.
	 */
	private boolean isEmpty(List list) {
		return list == null || list.isEmpty();
	}

}
