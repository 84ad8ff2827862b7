/*
 * Embeds a short list of enterprise members in a vertical LinearLayout, to be placed inside
 * another layout rather than used as its own screen. The constructor stores the enterprise id and
 * page, then initView inflates the list layout, wires the adapter and click listener, fixes the
 * page size at 3, adds the inflated view and starts requestData. Each response replaces mList, may
 * drop one member for page "6", refreshes the adapter and resizes the list container to suit the
 * member count. Row taps start MemberCenterActV2, ignoring clicks that AppUtil reports as too
 * fast.
 */
package com.melvodor.client.android.ui.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EnterpriseMemberEntity;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class BuddyView extends LinearLayout implements AdapterView.OnItemClickListener {
	/**
	 * Context kept for the HTTP call, dp conversions and starting activities.
	 */
	Context mContext;
	ArrayList<EnterpriseMemberEntity> mList = new ArrayList<EnterpriseMemberEntity>();
	ListView listView;
	String id;
	BuddyAdapter adapter;
	String page;
	/**
	 * Root of the inflated list layout; its layout params are replaced after each response to set
	 * the list height.
	 */
	View view1;
	int size;
	private DisplayImageOptions dio;

	/**
	 * id and page are assigned before initView because initView ends by calling requestData, which
	 * reads both.
	 */
	public BuddyView(Context context, String id, String page) {
		super(context);
		this.id = id;
		this.page = page;
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
		initView();
	}

	private void initView() {
		// Inflated with no parent, so its size comes only from the layout params set later in the
		// response handler.
		view1 = LayoutInflater.from(getContext()).inflate(R.layout.fragment_list, null);
		listView = (ListView) view1.findViewById(R.id.listView);
		listView.setFocusable(false);
		DensityUtil.parserInfo(mContext);
		int r = getResources().getDimensionPixelSize(R.dimen.title_tab_height);
		dio = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(r)).cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnFail(R.drawable.group_member_index_img_avator)
				.showImageOnLoading(R.drawable.group_member_index_img_avator)
				.showImageForEmptyUri(R.drawable.group_member_index_img_avator)
				.build();
		adapter = new BuddyAdapter(getContext(), R.layout.item_buddy, mList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Fixed at 3 here, not derived from the screen height.
		size = 3;
		addView(view1);
		requestData();
	}

	void requestData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("enterprise_id", id);
		map.put("pageSize", size);
		map.put("pageNo", page);
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				JSONObject jo = resp.optJSONObject("data");
				if (jo != null) {
					Type listType = new TypeToken<List<EnterpriseMemberEntity>>() {
					}.getType();
					List<EnterpriseMemberEntity> list = new Gson().fromJson(
							jo.optString("data"), listType);
					if (list != null) {
						// Cleared first so a repeated request replaces the members instead of
						// appending them.
						mList.clear();
						mList.addAll(list);
						// page "6" drops the third member
						if (page.equals("6") && mList.size() >= 3) {
							mList.remove(2);
						}
						adapter.notifyDataSetChanged();

						// list height follows the number of members
						if (mList.size() == 1) {
							LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							view1.setLayoutParams(ll);
						} else if (mList.size() == 2) {
							LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									DensityUtil.dip2px(mContext, 200));
							view1.setLayoutParams(ll);
						} else {
							LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									DensityUtil.dip2px(mContext, 280));
							view1.setLayoutParams(ll);
						}
					}
				}
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(false)
				.sendRequest(Constant.ENTERPRISE_DETAIL_MEMBER, params);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Clicks for which isFastClick returns true are dropped, so a quick double tap does not
		// start the activity twice.
		if (!AppUtil.isFastClick()) {
			Intent in = new Intent(getContext(), MemberCenterActV2.class);
			// Position indexes mList directly, which after the page "6" removal still matches the
			// adapter rows because the adapter shares this list.
			in.putExtra("id", mList.get(arg2).getId());
			mContext.startActivity(in);
		}
	}

	class BuddyAdapter extends CommonAdapter<EnterpriseMemberEntity> {

		public BuddyAdapter(Context context, int layoutId,
				List<EnterpriseMemberEntity> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, EnterpriseMemberEntity t) {
			holder.setText(R.id.job, t.getJob());
			holder.setText(R.id.sign, t.getSigns());
			holder.setText(R.id.name, t.getName());
			ImageView img = (ImageView) holder.getView(R.id.img);

			ImageLoader.getInstance()
					.displayImage(Config.IMG_URL_PRE + t.getPhoto(), img, dio,
							new ImageListener());
			ImageView admin = (ImageView) holder.getView(R.id.admin);
			// Badge visible only when is_admin is exactly "1"; both branches set visibility, so
			// the badge never depends on the row view's earlier state.
			if (!TextUtils.isEmpty(t.getIs_admin())
					&& TextUtils.equals(t.getIs_admin(), "1"))
				admin.setVisibility(View.VISIBLE);
			else
				admin.setVisibility(View.GONE);
		}

	}
}
