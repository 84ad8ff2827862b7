/*
 * Shows recommended people with a follow toggle on each row. initData binds RecommendAdapter to
 * mList, then fills it from the "list" extra or, if there is none, from friendRecommend, which
 * posts the device contacts and shows the "data" array returned. A row's button calls attention
 * with the opposite of that row's current is_like; on success the contact's is_like flips, the
 * focus count moves by one and the list is redrawn. The 完成 button posts EventNotify.Register on
 * the activity event bus and closes the page.
 */
package com.melvodor.client.android.ui.wallet;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.RecommendContact;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 推荐关注
 * People recommended from the device contacts, each with a follow toggle. The list comes in the
 * "list" extra (RecommendDialog); without it (a new user after choosing tags) it is requested
 * here from the contacts.
 */
public class RecommendAttentionAct extends BaseAct {

	@ViewInject(id = R.id.recommend_list)
	private ListView recommend_list;
	@ViewInject(id = R.id.list_empty)
	private TextView list_empty;

	/**
	 * The adapter is built over this same list object; showList clears and refills it rather than
	 * replacing it.
	 */
	private List<RecommendContact> mList = new ArrayList<RecommendContact>();
	private RecommendAdapter mAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_recommend_attention);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initData() {
		initLeftIv();
		initTextTitle("推荐关注");
		// Register is posted on every tap of 完成, whether or not anyone was followed.
		initRightTwo(0, "完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.EVENTBUS_ACTIVITY.post(new EventNotify.Register());
				finish();
			}
		});
		mAdapter = new RecommendAdapter(this, R.layout.item_contact, mList);
		recommend_list.setAdapter(mAdapter);

		// The extra must be a serialized list of RecommendContact. An empty list still counts as
		// given, so the empty text shows and no request is made.
		List<RecommendContact> list = (List<RecommendContact>) getIntent().getSerializableExtra("list");
		if (list != null) {
			showList(list);
		} else {
			// Only the request path shows the loading state; a list passed in is shown at once.
			setRequestInit();
			friendRecommend();
		}
	}

	@Override
	protected void initEvent() {
	}

	/**
	 * A null list is shown as empty, and the empty text becomes visible.
	 */
	private void showList(List<RecommendContact> list) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		list_empty.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 按通讯录获取推荐关注的人
	 */
	private void friendRecommend() {
		AjaxParams params = new AjaxParams();
		Map<String, Object> map = new HashMap<String, Object>();
		// The contacts are read from the device when the request is built and sent as "mailList",
		// using the V2 parameter builder; attention uses the other builder.
		map.put("mailList", ViewHelper.getContacts(this));
		// Failures show no toast and no dialog; the page's retry state is the only feedback.
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				Type type = new TypeToken<List<RecommendContact>>() {
				}.getType();
				// Gson gives null for a missing "data", which showList turns into the empty text.
				List<RecommendContact> list = new Gson().fromJson(resp.optString("data"), type);
				showList(list);
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				// Both failure paths run CommonHttp's own handling first, then show the retry.
				setRequestFailure(retry);
			}

			@Override
			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				setRequestFailure(retry);
			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.FRIEND_RECOMMEND, params);
	}

	/**
	 * One listener shared by both failure callbacks; a retry resets the loading state and sends
	 * the contacts again.
	 */
	private RefreshListener retry = new RefreshListener() {
		@Override
		public void onRefresh() {
			setRequestInit();
			friendRecommend();
		}
	};

	/**
	 * 关注 / 取消关注
	 */
	private void attention(final RecommendContact contact, final boolean follow) {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		// The request carries only the member id; the URL alone decides follow or unfollow.
		map.put("attention_member_id", contact.getMember_id());
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// The row changes only after the server confirms, so a failed request leaves the
				// button as it was.
				contact.setIs_like(follow ? "1" : "0");
				ToastUtil.show(RecommendAttentionAct.this, follow ? R.string.makerstar_tab4_member_person_attion_success : R.string.activity_cancle_success);
				// One follow adds 1 to the stored focus count and one unfollow takes 1 away.
				LoginAction.setFocusCount(follow ? 1 : -1);
				mAdapter.notifyDataSetChanged();
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(follow ? Constant.ATTENTION_MEMBER : Constant.REMOVE_ATTENTION, params);
	}

	class RecommendAdapter extends CommonAdapter<RecommendContact> {

		public RecommendAdapter(Context context, int layoutId, List<RecommendContact> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, final RecommendContact contact) {
			ImageView item_icon = holder.getView(R.id.item_icon);
			ImageView btn_contact = holder.getView(R.id.btn_contact);
			holder.setText(R.id.item_name, contact.getMember_name());
			holder.setText(R.id.item_position, contact.getRemark());
			// The server gives a photo path that is appended to Config.IMG_URL_PRE; the default
			// avatar shows while loading and on error.
			Glide.with(mContext).load(Config.IMG_URL_PRE + contact.getPhoto()).placeholder(R.drawable.default_avatar)
					.error(R.drawable.default_avatar).diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.bitmapTransform(new CropCircleTransformation(mContext)).into(item_icon);
			// Only the string "1" counts as followed; null or any other value shows the follow
			// button.
			final boolean followed = TextUtils.equals("1", contact.getIs_like());
			btn_contact.setImageResource(followed ? R.drawable.recommend_btn04 : R.drawable.recommend_btn03);
			btn_contact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// followed is fixed when the row is bound; after a success,
					// notifyDataSetChanged rebinds the row, so the next tap sends the opposite.
					attention(contact, !followed);
				}
			});
		}
	}
}
