/*
 * Lists the members who contributed funds to an enterprise, in pages of 20, under a header showing
 * the total amount passed in the intent. initData reads "total" and "id" from the intent, sets the
 * header texts, attaches the adapter and footer to the load-more list and requests page 0. When
 * the list asks for more, the load listener derives the next page number from how many rows are
 * held and calls requestData again. The response handler clears on page 0, appends, updates
 * totalCount, and either keeps the footer loading or hides it; an empty result with nothing held
 * shows the no-data message instead of the list.
 */
package com.melvodor.client.android.ui.find;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EnterpriseFundEntity;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewMore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class FundAct extends BaseAct implements View.OnClickListener {
	@ViewInject(id = R.id.main_tab_1)
	View main_tab_1;
	@ViewInject(id = R.id.left)
	TextView left;
	@ViewInject(id = R.id.right)
	TextView right;
	FundAdpater adapter;
	@ViewInject(id = R.id.tagListView)
	ListViewMore tagListView;
	/**
	 * Shared with the adapter; rows change only after editing this list and calling
	 * notifyDataSetChanged.
	 */
	List<EnterpriseFundEntity> mList = new ArrayList<EnterpriseFundEntity>();
	/**
	 * Zero-based page sent as pageNo; page 0 clears the list in the response handler and shows the
	 * progress dialog.
	 */
	int mPageNo;
	String id;
	/**
	 * Total fund amount as given in the intent extra, shown unchanged in the header.
	 */
	String total;
	@ViewInject(id = R.id.tv_no_data)
	TextView tv_no_data;
	private DisplayImageOptions dio;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_all_tag);
	}

	@Override
	protected void initData() {
		int r = getResources().getDimensionPixelSize(
				R.dimen.title_tab_height);
		dio = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(r))
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.group_member_index_img_avator)
				.showImageOnLoading(R.drawable.group_member_index_img_avator)
				.showImageForEmptyUri(R.drawable.group_member_index_img_avator)
				.build();
		total = getIntent().getStringExtra("total");
		id = getIntent().getStringExtra("id");
		left.setText("他们都支持了TA");
		// The highlighted span runs from the end of the fixed prefix to the end of the string, so
		// it covers the total and its unit.
		String s = "获得支持基金总额：" + total + "贝利";
		SpannableStringBuilder ss = StringUtil.setSpan(this, s, "获得支持基金总额：".length(), s.length(),
				R.color.main_btn_nor);
		right.setText(ss);
		adapter = new FundAdpater(this, R.layout.item_comment1, mList);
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
				// Before the first response totalCount is still 0, so every load request is
				// ignored until the server has reported a count.
				int size = mList.size();
				if (size >= totalCount) {
					LogUtil.i(TAG, "no more data");
				} else {
					// Example: with 40 rows held and totalCount 55, mPageNo becomes 40 / 20 = 2,
					// the third page; the integer division counts on every earlier page having
					// returned a full 20 rows.
					mPageNo = size / 20;
					requestData();
				}
			}

			@Override
			public void loadCurrentPage() {

			}
		});
	}

	/**
	 * Total number of records reported by the latest response, compared with mList.size() to
	 * decide whether more pages exist.
	 */
	int totalCount;

	void requestData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("enterprise_id", id);
		map.put("pageNo", mPageNo);
		map.put("pageSize", 20);
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				JSONObject jo = resp.optJSONObject("data");
				Type listType = new TypeToken<List<EnterpriseFundEntity>>() {
				}.getType();
				List<EnterpriseFundEntity> list = new Gson().fromJson(
						jo.optString("data"), listType);
				// Read on every response, so the latest server count governs the load-more check.
				totalCount = jo.optInt("totalCount");
				// Page 0 is a fresh load, so earlier rows are dropped before the new ones are
				// added.
				if (mPageNo == 0) {
					mList.clear();
				}
				if (!list.isEmpty()) {
					mList.addAll(list);
					adapter.notifyDataSetChanged();
					// Example: 20 rows held of 55 keeps the footer in its loading state, while 55
					// of 55 hides it.
					if (mList.size() < totalCount) {
						tagListView.onLoadingMore();
					} else {
						tagListView.hideFooterView();
					}
					if (mList.isEmpty()) {
						tagListView.setVisibility(View.GONE);
						tv_no_data
								.setText(getResources()
										.getString(
												R.string.makerstar_team_one_support));
						tv_no_data.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.abnormal, 0, 0);
						tv_no_data.setVisibility(View.VISIBLE);
					} else {
						tv_no_data.setVisibility(View.GONE);
						tagListView.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				} else {
					// An empty page with nothing held means there are no records at all, so the
					// list is hidden and the no-data text and image are shown.
					if (mList.isEmpty()) {
						tagListView.setVisibility(View.GONE);
						tv_no_data
								.setText(getResources()
										.getString(
												R.string.makerstar_team_one_support));
						tv_no_data.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.abnormal, 0, 0);
						tv_no_data.setVisibility(View.VISIBLE);
					} else {
						tv_no_data.setVisibility(View.GONE);
						tagListView.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(mPageNo == 0)
				.sendRequest(Constant.ENT_SUPPORT_FUND_RECORDS, params);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// The back tab acts like the system back key.
		case R.id.main_tab_1:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	class FundAdpater extends CommonAdapter<EnterpriseFundEntity> {

		public FundAdpater(Context context, int layoutId,
				List<EnterpriseFundEntity> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, EnterpriseFundEntity t) {
			ImageView iv = (ImageView) holder.getView(R.id.logo);
			ImageLoader.getInstance()
					.displayImage(Config.IMG_URL_PRE + t.getPic(), iv, dio,
							new ImageListener());
			holder.setText(R.id.name, t.getMemberName());
			TextView content = (TextView) holder.getView(R.id.content);
			// Example: a fund of "50" gives "支持了50个贝利", 8 characters; the span from 3 to 8 - 3 = 5
			// covers just "50", since the fixed prefix and suffix are 3 characters each.
			String s = "支持了" + t.getFund() + "个贝利";
			// highlight the amount between the fixed prefix and suffix
			SpannableStringBuilder span = StringUtil.setSpan(FundAct.this, s, 3,
					s.length() - 3, R.color.main_btn_nor);
			content.setText(span);
			// The divider in this row layout is hidden for every row.
			holder.getView(R.id.line).setVisibility(View.GONE);
		}

	}
}
