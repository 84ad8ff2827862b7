/*
 * Lists LikeMessage notifications page by page: it posts pageNo and pageSize to LIKE_MY, and
 * parseResult merges each page into mList. Pull-to-refresh sets index back to 0 so the next
 * response replaces the list. Load-more increments index so pages are appended until the adapter
 * count reaches totalCount. The inner LikeMeAdapter fills each row with the liker's avatar and
 * name, the time of the like, and the feed's image and text. Tapping a row opens FeedDetailAct
 * when logged in, or the login screen otherwise; tapping an avatar opens MemberCenterActV2.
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
import com.melvodor.client.android.entity.LikeMessage;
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

public class LikeMeAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(id = R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;
	@ViewInject(id = R.id.like_list)
	private ListViewMore like_list;
	private LikeMeAdapter mAdapter;
	private List<LikeMessage> mList;
	/**
	 * index is the zero-based page sent as pageNo; total_count holds the last response's
	 * totalCount.
	 */
	private int index = 0, total_count;
	@ViewInject(id = R.id.list_empty)
	private ViewGroup list_empty;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_like_me);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle(getResources().getString(R.string.makerstar_circle_prise_me));
		ViewHelper.setRefreshData(refresh_layout, this);
		mList = new ArrayList<>();
		// Rows use the item_reply_me layout, and convert hides its reply views.
		mAdapter = new LikeMeAdapter(LikeMeAct.this, R.layout.item_reply_me, mList);
		like_list.addFooterView();
		like_list.setAdapter(mAdapter);

		// The loading state is entered here because likeMy(false) skips setRequestInit.
		setRequestInit();
		likeMy(false);
	}

	/**
	 * 赞提示
	 */
	private void likeMy(boolean flag) {
		// flag only controls setRequestInit; the dialog stays off whatever its value, and every
		// call here passes false.
		if (flag) {
			setRequestInit();
		}
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pageNo", index + "");
		map.put("pageSize", 20 + "");
		params.put("params", RequestParamsUtil.getHttpParams(map));

		new CommonHttp(LikeMeAct.this, new CommonHttp.HttpResultHandlerImpl() {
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
				// Retry resets the loading state and requests the same index again.
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						likeMy(false);
					}
				});
			}

			@Override
			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				ViewHelper.setRefreshing(refresh_layout, false);
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						likeMy(false);
					}
				});
			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.LIKE_MY, params);
	}

	/**
	 * Here "data" holds the "data" array and "totalCount" directly, with no grouppage level.
	 * Example with totalCount 25: the first page of 20 keeps the footer active, and the second
	 * page brings the size to 25 and hides it.
	 */
	private void parseResult(JSONObject resp) {
		JSONObject obj = resp.optJSONObject("data");
		Gson gson = new Gson();
		Type listType = new TypeToken<List<LikeMessage>>() {
		}.getType();
		List<LikeMessage> list = gson.fromJson(obj.optString("data"), listType);
		total_count = obj.optInt("totalCount");
		// Page 0 replaces earlier rows; any later page is appended.
		if (index == 0) {
			mList.clear();
		}
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
		if (mList.size() < total_count) {
			like_list.onLoadingMore();
		} else {
			like_list.hideFooterView2();
		}
		// With no rows, the empty view replaces the refreshable list.
		if (mList.size() <= 0) {
			list_empty.setVisibility(View.VISIBLE);
			refresh_layout.setVisibility(View.GONE);
		} else {
			list_empty.setVisibility(View.GONE);
			refresh_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initEvent() {
		like_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!AppUtil.isFastClick()) {
					// Login is checked at tap time; logged-out users are sent to LoginAct instead
					// of the feed.
					if (LoginAction.isLogin(LikeMeAct.this)) {
						LikeMessage likeMessage = mList.get(position);
						Intent intent = new Intent(LikeMeAct.this, FeedDetailAct.class);
						// The LikeMessage id is passed to FeedDetailAct as feed_id.
						intent.putExtra("feed_id", likeMessage.getId());
						startActivity(intent);
					} else {
						startActivity(LoginAct.class);
					}
				}
			}
		});
		like_list.setLoadListener(new ListViewMore.onLoadListener() {
			@Override
			public void loadNextPage() {
				// When the adapter count reaches totalCount, paging ends; otherwise the next index
				// is fetched.
				int c = mAdapter.getCount();
				if (c >= total_count) {
					LogUtil.i(TAG, "no more data...");
				} else {
					index++;
					likeMy(false);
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
		likeMy(false);
	}

	/**
	 * Binds one LikeMessage per row; mContext is the context passed in, used for Glide loads,
	 * relative time and emoji text.
	 */
	public class LikeMeAdapter extends CommonAdapter<LikeMessage> {
		private Context mContext;
		private DisplayImageOptions dio;
		private DisplayImageOptions dio1;

		public LikeMeAdapter(Context context, int layoutId, List<LikeMessage> datas) {
			super(context, layoutId, datas);
			this.mContext = context;
		}

		@Override
		public void convert(ViewHolder holder, final LikeMessage t) {
			ImageView feed_icon = holder.getView(R.id.feed_icon);
			ImageView feed_img = holder.getView(R.id.feed_img);
			TextView feed_name = holder.getView(R.id.feed_name);
			TextView feed_type = holder.getView(R.id.feed_type);
			TextView feed_time = holder.getView(R.id.feed_time);
			TextView feed_btn_reply = holder.getView(R.id.feed_btn_reply);
			TextView reply_content = holder.getView(R.id.reply_content);
			TextView feed_content = holder.getView(R.id.feed_content);

			// The layout's reply text and reply button are hidden in every row.
			reply_content.setVisibility(View.GONE);
			feed_btn_reply.setVisibility(View.GONE);

			// The feed image is shown only when the message has an image path, which is appended
			// to Config.IMG_URL_PRE. Because row views are reused, the GONE branch also hides an
			// image left over from a previous row.
			if (StringUtil.isEmpty(t.getImg())) {
				feed_img.setVisibility(View.GONE);
			} else {
				feed_img.setVisibility(View.VISIBLE);
				if (mContext != null) {
					Glide.with(mContext)
							.load(Config.IMG_URL_PRE + t.getImg())
							.placeholder(R.drawable.img_default01)
							.error(R.drawable.img_default01)
							.diskCacheStrategy(DiskCacheStrategy.SOURCE)
							.bitmapTransform(new CenterCrop(mContext))
							.crossFade(1000)
							.into(feed_img);
				}
			}

			// Formats like_date relative to the current time, taken at the moment the row is
			// bound.
			feed_time.setText(TimeUtils.formatTime2(mContext, new Date().getTime(), t.getLike_date()));
			feed_name.setText(t.getLike_name());
			feed_type.setText("赞了您");

			if (mContext != null) {
				// The avatar is reloaded on each bind with a circular crop, and the default avatar
				// drawable serves as both placeholder and error image.
				Glide.with(mContext)
						.load(Config.IMG_URL_PRE + t.getLike_pic())
						.placeholder(R.drawable.group_member_index_img_avator)
						.error(R.drawable.group_member_index_img_avator)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.bitmapTransform(new CropCircleTransformation(mContext))
						.crossFade(1000)
						.into(feed_icon);
			}

			// With no text, is_share_link "1" picks the link caption and any other value picks the
			// image caption. With text, tags are stripped before emoji are turned into spans.
			if (StringUtil.isEmpty(t.getContent())) {
				if (TextUtils.equals(t.getIs_share_link(), "1")) {
					feed_content.setText("分享了链接");
				} else {
					feed_content.setText("分享了图片");
				}
			} else {
				Spannable span = EaseSmileUtils.getSmiledText(mContext, ViewHelper.getNoTagString(t.getContent()));
				// 设置内容
				feed_content.setText(span, TextView.BufferType.SPANNABLE);
			}
			// The listener is set again on each bind, so a reused row opens the member of its
			// current message, sent as "id".
			feed_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!AppUtil.isFastClick()) {
						Intent intent = new Intent(LikeMeAdapter.this.mContext, MemberCenterActV2.class);
						intent.putExtra("id", t.getLike_member_id());
						startActivity(intent);
					}
				}
			});
		}
	}

}
