/*
 * Shows a paged list of job postings, fetched 20 at a time from GET_RECRUIT_LIST, with
 * pull-to-refresh and a load-more footer. The field index is the zero-based page number shared by
 * requestData, the load-more listener and onRefresh. Loading more increments it, refresh resets it
 * to 0, and a response for page 0 replaces mList while later pages append to it. The totalCount
 * from each response decides whether another page may be requested and whether the footer stays.
 * Tapping a row opens JobDetailAct with that row's id, and the top-bar icon opens JobSearchAct.
 */
package com.melvodor.client.android.ui.mainv4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.JobEntity;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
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

/**
 * 职位列表界面
 */
public class JobListAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {
	@ViewInject(id = R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;
	@ViewInject(id = R.id.job_list)
	private ListViewMore job_list;
	@ViewInject(id = R.id.list_empty)
	private TextView list_empty;
	/**
	 * The adapter and the activity share this one list, so appending to mList and notifying
	 * updates the rows.
	 */
	private JobAdapter mAdapter;
	private List<JobEntity> mList;
	/**
	 * Stays 0 until the first response arrives, so a load-more before then sees count >= 0 and
	 * requests nothing.
	 */
	private int total_count;

	private int index = 0;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_job_list);
	}

	@Override
	protected void initData() {
		// This activity is passed as the refresh callback; its onRefresh restarts from page 0.
		ViewHelper.setRefreshData(refresh_layout, this);
		initLeftIv();
		initTextTitle("招聘");
		initRightOne(R.drawable.job_ico_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores rapid repeat taps so the search screen is not opened twice.
				if (!AppUtil.isFastClick())// 防止连击
					startActivity(JobSearchAct.class);
			}
		});

		mList = new ArrayList<JobEntity>();
		mAdapter = new JobAdapter(this, R.layout.job_item, mList);
		job_list.addFooterView();
		job_list.setAdapter(mAdapter);

		setRequestInit();
		requestData(true);
	}

	/**
	 * Binds each JobEntity to a job_item row, showing a rounded company image and text fields that
	 * fall back to "" when empty.
	 */
	public class JobAdapter extends CommonAdapter<JobEntity> {
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		private Context mContext;

		public JobAdapter(Context context, int layoutId, List<JobEntity> datas) {
			super(context, layoutId, datas);
			mContext = context;

			// The corner radius comes from a dimension resource; the default image is shown while
			// loading, on failure and for an empty URI, and images are cached in memory and on
			// disk.
			int resourceRnage = mContext.getResources().getDimensionPixelSize(
					R.dimen.resource_bg_range);
			options = new DisplayImageOptions.Builder()
					.displayer(new RoundedBitmapDisplayer(resourceRnage))
					.cacheInMemory(true).showImageForEmptyUri(R.drawable.img_default01)
					.showImageOnFail(R.drawable.img_default01)
					.showImageOnLoading(R.drawable.img_default01).cacheOnDisk(true).build();
		}

		@Override
		public void convert(ViewHolder holder, JobEntity t) {
			ImageView job_pic = (ImageView) holder.getView(R.id.job_pic);
			TextView tv_job_name = (TextView) holder.getView(R.id.tv_job_name);
			TextView tv_salary = (TextView) holder.getView(R.id.tv_salary);
			TextView tv_job_company = (TextView) holder
					.getView(R.id.tv_job_company);
			TextView tv_job_city = (TextView) holder.getView(R.id.tv_job_city);
			TextView tv_work_years = (TextView) holder
					.getView(R.id.tv_work_years);
			TextView tv_job_education = (TextView) holder
					.getView(R.id.tv_job_education);
			final View divider_line = holder.getView(R.id.divider_line);

			// Hides the divider under the last row; with 20 rows, position 19 gets GONE and the
			// rest VISIBLE.
			divider_line
					.setVisibility(holder.getPosition() == mList.size() - 1 ? View.GONE
							: View.VISIBLE);

			imageLoader.displayImage(Config.IMG_URL_PRE + t.company_picture,
					job_pic, options, new ImageListener());

			tv_job_name.setText(StringUtil.isEmpty(t.job_name) ? "" : t.job_name);
			tv_salary.setText(StringUtil.isEmpty(t.salary) ? "" : t.salary);
			tv_job_company.setText(StringUtil.isEmpty(t.company) ? "" : t.company);
			tv_job_city.setText(StringUtil.isEmpty(t.city) ? "" : t.city);
			tv_work_years.setText(StringUtil.isEmpty(t.work_years) ? ""
					: t.work_years);
			tv_job_education.setText(StringUtil.isEmpty(t.education) ? ""
					: t.education);
		}
	}

	@Override
	protected void initEvent() {
		job_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!AppUtil.isFastClick()) {
					Intent intent = new Intent(JobListAct.this, JobDetailAct.class);
					// The position is used as a direct index into mList.
					intent.putExtra("id", mList.get(position).id);
					startActivity(intent);
				}
			}
		});

		job_list.setLoadListener(new ListViewMore.onLoadListener() {
			@Override
			public void loadNextPage() {
				// Compares the rows loaded so far with the server total; with 40 of 45 loaded,
				// index goes from 1 to 2 and page 2 is requested, and with 45 of 45 only a log
				// line is written.
				int count = mAdapter.getCount();
				if (count >= total_count) {
					LogUtil.i(TAG, "no more data...");
				} else {
					// The increment must come before the request, because requestData reads index
					// to build pageNo.
					index++;
					requestData(false);
				}
			}

			@Override
			public void loadCurrentPage() {

			}
		});

	}

	/**
	 * Requests the page in index and merges it into mList; the failure handlers install a retry
	 * that asks for the same index again.
	 */
	protected void requestData(final boolean isFirst) {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		// pageNo is the zero-based page number and pageSize is fixed at 20, so page 2 covers items
		// 40 to 59.
		map.put("pageNo", "" + index);
		map.put("pageSize", "20");
		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ViewHelper.setRefreshing(refresh_layout, false);
				setRequestSuccess();

				JSONObject data = resp.optJSONObject("data");
				Type listType = new TypeToken<List<JobEntity>>() {
				}.getType();
				Gson gson = new Gson();
				List<JobEntity> list = gson.fromJson(data.optString("list"),
						listType);
				// Refreshed on every response, so the load-more check follows the server's latest
				// count.
				total_count = data.optInt("totalCount");

				// Page 0 replaces the rows, so a pull-to-refresh after three pages leaves only the
				// first 20.
				if (index == 0)
					mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();

				// 加载更多底部显示控制
				if (mList.size() < total_count) {
					job_list.onLoadingMore();
				} else {
					job_list.hideFooterView2();
				}

				// When there are no rows, the empty view takes the place of the refresh layout.
				if (mList.size() <= 0) {
					list_empty.setVisibility(View.VISIBLE);
					refresh_layout.setVisibility(View.GONE);
				} else {
					list_empty.setVisibility(View.GONE);
					refresh_layout.setVisibility(View.VISIBLE);
				}
			}

			public void onBusinessFail(JSONObject resp, Bundle extras) {
				super.onBusinessFail(resp, extras);
				ViewHelper.setRefreshing(refresh_layout, false);
				// index is unchanged after a failure, so the retry asks for the page that failed.
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						requestData(true);
					}
				});
			}

			public void onConnectError(Bundle extras) {
				super.onConnectError(extras);
				ViewHelper.setRefreshing(refresh_layout, false);
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						requestData(true);
					}
				});
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(false)
				.sendRequest(Constant.GET_RECRUIT_LIST, params);
	}

	/**
	 * Pull-to-refresh resets to the first page; the response handler then clears the old rows
	 * because index is 0.
	 */
	@Override
	public void onRefresh() {
		index = 0;
		requestData(false);
	}

}
