/*
 * Shows a team's supporter impressions as tags above a paged list of supporter comments, both read
 * from the SUPPORT_IMPRESSION endpoint for the "id" extra. initData builds the adapter over mList
 * and requests page 0; the list's load listener asks for more pages while more is true. Each
 * answer resets the list and tags on page 0 or appends comments after that, then decides whether
 * the footer keeps loading and whether the empty message shows. mList, mPageNo and more are shared
 * by the request callback and the load listener.
 */
package com.melvodor.client.android.ui.find;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Comment;
import com.melvodor.client.android.entity.Impression;
import com.melvodor.client.android.entity.SupportEntity;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.FlowLayout;
import com.melvodor.client.android.widget.ListViewMore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * All impressions and supporter comments of the team in the "id" extra, opened after a user
 * supports it and from the supporter count of MarkersDetailV4Act. It reads the answer the team page
 * reads (SupportEntity). The impressions come with the first page; comments are paged 20 per
 * request, and a full page may have more after it.
 */
public class TagAct extends BaseAct implements View.OnClickListener {
	@ViewInject(id = R.id.main_tab_1)
	View main_tab_1;
	@ViewInject(id = R.id.left)
	TextView left;
	@ViewInject(id = R.id.support_tag)
	FlowLayout support_tag;
	@ViewInject(id = R.id.tagListView)
	ListViewMore tagListView;
	@ViewInject(id = R.id.tv_no_data)
	TextView tv_no_data;
	CommentAdapter adapter;
	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged, never replaced.
	 */
	List<Comment> mList = new ArrayList<Comment>();
	/**
	 * Zero-based page number, worked out from how many comments are already held.
	 */
	int mPageNo;
	/**
	 * True after a full page of 20; it stops further loads once a shorter page arrives.
	 */
	boolean more;
	String id;
	private DisplayImageOptions dio;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_all_tag);
	}

	@Override
	protected void initData() {
		// The avatar's corner radius is the title tab height.
		int r = getResources().getDimensionPixelSize(R.dimen.title_tab_height);
		dio = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(r))
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.group_member_index_img_avator)
				.showImageOnLoading(R.drawable.group_member_index_img_avator)
				.showImageForEmptyUri(R.drawable.group_member_index_img_avator)
				.build();
		id = getIntent().getStringExtra("id");
		left.setText("他们都支持了TA");
		adapter = new CommentAdapter(this, R.layout.item_comment1, mList);
		tagListView.addFooterView();
		tagListView.setAdapter(adapter);
		requestData();
	}

	@Override
	protected void initEvent() {
		main_tab_1.setOnClickListener(this);
		tagListView.setLoadListener(new ListViewMore.onLoadListener() {
			@Override
			public void loadNextPage() {
				// After a short page, reaching the end of the list only writes a log line.
				if (!more) {
					LogUtil.i(TAG, "no more data");
				} else {
					// The next page comes from the count already held: 40 comments give page 2 and
					// 20 give page 1.
					mPageNo = mList.size() / 20;
					requestData();
				}
			}

			@Override
			public void loadCurrentPage() {

			}
		});
	}

	void requestData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("enterprise_id", id);
		map.put("pageNo", mPageNo);
		// Must stay 20 to match the page arithmetic and the more test.
		map.put("pageSize", 20);
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				SupportEntity data = new Gson().fromJson(resp.optString("data"), SupportEntity.class);
				if (data == null) {
					return;
				}
				// Page 0 clears old comments and rebuilds the tags; later pages keep both.
				if (mPageNo == 0) {
					mList.clear();
					fillImpressions(data.getSupport_impressions());
				}
				List<Comment> comments = data.getSupport_comments();
				if (comments != null) {
					mList.addAll(comments);
				}
				// Exactly 20 comments set more even when nothing follows; the next request then
				// returns fewer and clears it.
				more = comments != null && comments.size() >= 20;
				if (more) {
					tagListView.onLoadingMore();
				} else {
					tagListView.hideFooterView();
				}
				// With no comments at all the list is hidden and a message with an image above it
				// shows.
				if (mList.isEmpty()) {
					tagListView.setVisibility(View.GONE);
					tv_no_data.setText(getResources().getString(R.string.makerstar_team_one_support));
					tv_no_data.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.abnormal, 0, 0);
					tv_no_data.setVisibility(View.VISIBLE);
				} else {
					tv_no_data.setVisibility(View.GONE);
					tagListView.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(mPageNo == 0)
				.sendRequest(Constant.SUPPORT_IMPRESSION, params);
	}

	/**
	 * Each tag reads as the impression text, two spaces, then its count, as on the team page.
	 */
	private void fillImpressions(List<Impression> impressions) {
		// Cleared first so a reload of page 0 does not add the tags twice.
		support_tag.removeAllViews();
		if (impressions == null || impressions.isEmpty()) {
			support_tag.setVisibility(View.GONE);
			return;
		}
		for (int i = 0; i < impressions.size(); i++) {
			// Inflated against the flow layout without attaching, then added by hand, so it takes
			// the flow layout's layout params.
			TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.item_tag, support_tag, false);
			support_tag.addView(tv);
			tv.setText(impressions.get(i).getContent() + "  " + impressions.get(i).getCount());
		}
		support_tag.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_1:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	class CommentAdapter extends CommonAdapter<Comment> {

		public CommentAdapter(Context context, int layoutId, List<Comment> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, Comment t) {
			ImageView iv = (ImageView) holder.getView(R.id.logo);
			// The URL is IMG_URL_PRE joined to the member's picture path; the placeholder avatar
			// shows while loading, on failure and for an empty URL.
			ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + t.getMemberPic(), iv, dio,
					new ImageListener());
			holder.setText(R.id.name, t.getMemberName());
			holder.setText(R.id.content, t.getComment());
		}
	}
}
