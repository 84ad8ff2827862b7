/*
 * Shows a group's settings screen: a grid of member avatars, fetched once for the activity id
 * passed in the intent, and a paged list of demands loaded by pull-to-refresh and load-more.
 * initData has to run before requestData, because it creates the adapters and reads the id that
 * the request sends and the callback fills. Both requests post through CommonHttp without a
 * progress dialog. On success, each parses the response with Gson, adds the rows to the list
 * behind its adapter and notifies that adapter. The demand page number and the total count are
 * fields shared by the scroll listener and the response handler.
 */
package com.melvodor.client.android.ui.event;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Demand;
import com.melvodor.client.android.entity.MemberListEntity;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.CommonHttp.HttpResultHandlerImpl;
import com.melvodor.client.android.util.CommonHttp.Method;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.GridViewForScrollView;
import com.melvodor.client.android.widget.XListViewForScrollView;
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

public class GroupSettingAct extends BaseAct {

	@ViewInject(id = R.id.member_gv)
	GridViewForScrollView member_gv;
	
	@ViewInject(id = R.id.hot_listView)
	XListViewForScrollView hot_listView;

	MemberAdapter adapter;
	List<MemberListEntity> mList = new ArrayList<MemberListEntity>();

	private NewDemandAdapter mAdapter;
	private List<Demand> demandList = new ArrayList<Demand>();
	/**
	 * Zero-based page number sent with the next demand request; 0 makes the response replace the
	 * held rows instead of appending to them.
	 */
	int index = 0;

	String id;
	private DisplayImageOptions dio;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_group_setting);
	}

	@Override
	protected void initData() {

		initLeftIv();
		initTextTitle("群设置");

		// Title-tab height in pixels, used as the corner radius for rounding member avatars; one
		// placeholder drawable covers loading, failure and an empty URI.
		int r = getResources().getDimensionPixelSize(R.dimen.title_tab_height);
		dio = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(r))
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.group_member_index_img_avator)
				.showImageOnLoading(R.drawable.group_member_index_img_avator)
				.showImageForEmptyUri(R.drawable.group_member_index_img_avator)
				.build();

		adapter = new MemberAdapter(this, R.layout.item_member, mList);
		member_gv.setAdapter(adapter);
		
		mAdapter = new NewDemandAdapter(this, R.layout.new_demand_item, demandList);
		hot_listView.setAdapter(mAdapter);

		// Read here, before requestData, which sends it as activity_id.
		id = getIntent().getStringExtra("id");
		requestData();
	}

	/**
	 * Server-reported number of demands, compared with the rows held to decide whether load-more
	 * stays enabled.
	 */
	int total_count;

	/**
	 * Fetches the member list; rows are appended, so a null or empty data array leaves the grid
	 * unchanged.
	 */
	void requestData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("activity_id", id);
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(this, new HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject jo, Bundle bundle) {
				Type listType = new TypeToken<List<MemberListEntity>>() {
				}.getType();
				List<MemberListEntity> temp = new Gson().fromJson(
						jo.optString("data"), listType);
				if (temp != null && !temp.isEmpty()) {
					mList.addAll(temp);
					adapter.notifyDataSetChanged();
				}
			}

		}).configMethod(Method.POST).showDialog(false)
				.sendRequest(Constant.MEMBER_LIST, params);
	}

	/**
	 * Requests one page of ten demands at the current index, along with the app's stored location;
	 * it is called from the refresh and load-more callbacks.
	 */
	void listItemData() {
		AjaxParams params = new AjaxParams();
		Map<String, String> map = new HashMap<String, String>();
		map.put("keyword", "");
		map.put("pageSize", "10");
		map.put("item_id", "");
		// Pages start at 0: refresh sends 0 and each load-more sends the page after the rows held.
		map.put("pageNo", "" + index);
		map.put("lat", "" + App.lat);
		map.put("lng", "" + App.lng);

		params.put("params", RequestParamsUtil.getHttpParams(map));
		new CommonHttp(this, new HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject jo, Bundle bundle) {
				setRequestSuccess();
				JSONObject obj = jo.optJSONObject("data");
				// Expects data.page in the response; optJSONObject returns null when a key is
				// absent, and the chained call then throws.
				total_count = obj.optJSONObject("page").optInt("totalCount");
				Type listType = new TypeToken<List<Demand>>() {
				}.getType();
				List<Demand> temp = new Gson().fromJson(obj
						.optJSONObject("page").optString("data"), listType);
				// Page 0 means a refresh, so old rows are dropped before the new page is added.
				if (0 == index) {
					demandList.clear();
				}
				demandList.addAll(temp);
				mAdapter.notifyDataSetChanged();
				// Both indicators are stopped because one handler serves both refresh and
				// load-more.
				hot_listView.stopRefresh();
				hot_listView.stopLoadMore();
				// Example: with totalCount 25 and 20 rows held, load-more stays on; once the next
				// page brings the count to 25 it is turned off.
				if (demandList.size() < total_count) {
					hot_listView.setPullLoadEnable(true);
				} else {
					hot_listView.setPullLoadEnable(false);
				}
			}

		}).configMethod(Method.POST).showDialog(false)
				.sendRequest(Constant.DEMAND_V101, params);
	}

	@Override
	protected void initEvent() {
		hot_listView
				.setXListViewListener(new XListViewForScrollView.IXListViewListener() {
					@Override
					public void onRefresh() {
						index = 0;
						listItemData();
					}

					@Override
					public void onLoadMore() {
						// Next page derived from the rows held at ten per page: 20 rows gives
						// index 2.
						index = demandList.size() / 10;
						listItemData();
					}

				});
	}

	/**
	 * Binds each Demand to a row: a project-type icon, status text, team marker, match label, and
	 * the title, description, price and duration.
	 */
	public static class NewDemandAdapter extends CommonAdapter<Demand> {

		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions dio = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.transparent)
				.showImageForEmptyUri(R.drawable.transparent)
				.showImageOnLoading(R.drawable.transparent).build();
		private Context mContext;

		public NewDemandAdapter(Context context, int layoutId,
				List<Demand> datas) {
			super(context, layoutId, datas);
			mContext = context;
		}

		@Override
		public void convert(ViewHolder holder, Demand t) {

			ImageView iv_demand_pic = holder.getView(R.id.iv_demand_pic);
			ImageView iv_demand_type = holder.getView(R.id.iv_demand_type);
			TextView tv_demand_priority = holder
					.getView(R.id.tv_demand_priority);
			TextView tv_demand_adaptation = holder
					.getView(R.id.tv_demand_adaptation);
			TextView tv_demand_status = holder.getView(R.id.tv_demand_status);
			// The picture view is hidden, although the image is still requested into it with
			// transparent placeholders.
			iv_demand_pic.setVisibility(View.GONE);
			imageLoader.displayImage(Config.IMG_URL_PRE + t.icon,
					iv_demand_pic, dio, new ImageListener());

			// Only types 0 and 1 set an icon; any other value leaves the view's current drawable
			// in place.
			switch (t.getPub_project_type()) {
			case 0:
				iv_demand_type.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.demand_recognition_ico02));
				break;
			case 1:
				iv_demand_type.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.demand_recognition_ico01));
				break;
			}

			// 单子状态，0：报名中，1：合作中，2：已完成，3：已评价
			switch (t.getStatus()) {
			case 0: // [ 0 待参与用户报名阶段]
				tv_demand_status.setText("报名中");
				break;
			case 1: // [ 1 已选择合作用户阶段]
			{
				tv_demand_status.setText("合作中");
				break;
			}
			case 2: // [ 2 已完成单]
			{
				tv_demand_status.setText("已完成");
				break;
			}
			case 3: // [ 3 已互评]
			{
				tv_demand_status.setText("已评价");
				break;
			}
			default:
				break;
			}

			// 0表示单人，1表示多人
			switch (t.getIs_team()) {
			case 0:
				tv_demand_priority.setVisibility(View.GONE);
				break;
			case 1:
				tv_demand_priority.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}

			/**
			 * 匹配度 level：0不显示，1、2显示“匹配”，3显示“非常匹配”
			 */
			switch (t.getLevel()) {
			case 0:
				// INVISIBLE rather than GONE keeps the label's space in the row layout.
				tv_demand_adaptation.setVisibility(View.INVISIBLE);
				break;
			case 1:
			case 2:
				tv_demand_adaptation.setVisibility(View.VISIBLE);
				tv_demand_adaptation.setText("匹配");
				break;
			case 3:
				tv_demand_adaptation.setVisibility(View.VISIBLE);
				tv_demand_adaptation.setText("非常匹配");
				break;
			}

			holder.setText(R.id.tv_demand_item, t.getTitle());
			holder.setText(R.id.tv_demand_desc, t.getContent());
			holder.setText(R.id.tv_demand_price, t.getPrice());
			// Duration label puts need_time between a fixed prefix and suffix.
			holder.setText(R.id.tv_demand_time, "工期" + t.getNeed_time() + "天");
		}
	}

	/**
	 * Non-static so it can use the activity's rounded avatar options in dio; each cell shows the
	 * member's photo under the image URL prefix, and the member's name.
	 */
	class MemberAdapter extends CommonAdapter<MemberListEntity> {
		public MemberAdapter(Context context, int layoutId,
				List<MemberListEntity> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, MemberListEntity t) {
			ImageView iv = holder.getView(R.id.logo);
			ImageLoader
					.getInstance()
					.displayImage(Config.IMG_URL_PRE + t.getPhoto(), iv, dio,
							new ImageListener());
			holder.setText(R.id.name, t.getName());
		}
	}
}
