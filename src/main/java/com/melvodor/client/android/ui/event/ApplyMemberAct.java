/*
 * Shows the members who signed up for one event, named by the Intent extra "id", in a
 * pull-to-refresh list. initData builds MemberAdapter over mList and calls requestData.
 * requestData POSTs the id to the member-list endpoint; on success it refills mList in place and
 * switches between the list and the no-data text. Pull-to-refresh and the retry listeners set on
 * connection or business failure all call requestData again. Tapping a row opens that member's
 * center page when logged in, and the login screen otherwise.
 */
package com.melvodor.client.android.ui.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.MemberListEntity;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ListViewMore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ApplyMemberAct extends BaseAct implements SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(id=R.id.refresh_layout)
	private SwipeRefreshLayout refresh_layout;
	@ViewInject(id = R.id.member_gv)
	ListViewMore member_gv;
	/**
	 * Backing list shared with MemberAdapter; it is only refilled in place (clear then addAll), so
	 * the adapter keeps reading the same object and row positions map straight onto it.
	 */
	List<MemberListEntity> mList = new ArrayList<MemberListEntity>();
	MemberAdapter adapter;
	/**
	 * Event id read from the Intent in initData and sent to the server as "activity_id".
	 */
	String id;
	@ViewInject(id = R.id.nodata)
	TextView nodata ;
	private DisplayImageOptions dio;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_apply_member);
	}

	@Override
	protected void initData() {
		setRequestInit();
		id = getIntent().getStringExtra("id");
		initLeftIv();
		initTextTitle(getResources().getString(R.string.enlist));

		// Rounded display options: corner radius equals the title tab height in pixels, and the
		// default avatar drawable is used while loading, on failure and for an empty URI.
		int r = getResources().getDimensionPixelSize(
				R.dimen.title_tab_height);
		dio = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(r))
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.group_member_index_img_avator)
				.showImageOnLoading(R.drawable.group_member_index_img_avator)
				.showImageForEmptyUri(R.drawable.group_member_index_img_avator)
				.build();

		adapter = new MemberAdapter(this, R.layout.item_member, mList);
		// The footer added here is hidden again by hideFooterView2 once a successful response
		// arrives.
		member_gv.addFooterView();
		member_gv.setAdapter(adapter);
		
		ViewHelper.setRefreshData(refresh_layout, this);
		setRequestInit();
		requestData(false);

	}

	/**
	 * isShow only controls the blocking progress dialog; every refresh and retry path passes false
	 * and relies on the swipe spinner instead. The map is packed by
	 * RequestParamsUtil.getHttpParamsV2 into a single "params" form field.
	 */
	void requestData(boolean isShow) {
		Map<String, Object> map = new HashMap<>();
		map.put("activity_id", id);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("params", RequestParamsUtil.getHttpParamsV2(map));
		CommonHttp http = new CommonHttp(this,
				new CommonHttp.HttpResultHandlerImpl() {
					@Override
					public void onConnectError(Bundle bd) {
						// Stop the swipe spinner before showing the failure state; its retry
						// listener resets the request state and reloads without a dialog.
						ViewHelper.setRefreshing(refresh_layout,false);
						setRequestFailure(new RefreshListener() {

							@Override
							public void onRefresh() {
								setRequestInit();
								requestData(false);
							}
						});
						super.onConnectError(bd);
					}

					@Override
					public void onBusinessFail(JSONObject resp, Bundle bd) {
						ViewHelper.setRefreshing(refresh_layout,false);
						setRequestFailure(new RefreshListener() {

							@Override
							public void onRefresh() {
								setRequestInit();
								requestData(false);
							}
						});
						super.onBusinessFail(resp, bd);
					}

					@Override
					public void onBusinessSuccess(JSONObject resp, Bundle bd) {
						ViewHelper.setRefreshing(refresh_layout,false);
						setRequestSuccess();
						Type type = new TypeToken<List<MemberListEntity>>() {}.getType();
						// A missing "data" key makes optString return an empty string, for which
						// Gson returns null, so that case reaches the empty branch below.
						List<MemberListEntity> datas = new Gson().fromJson(resp.optString("data"), type);
						member_gv.setDivider(getResources().getDrawable(R.drawable.app_bg));
						member_gv.hideFooterView2();
						// On an empty result only the list view is hidden and mList keeps its
						// previous rows.
						if(datas == null || datas.isEmpty()){
							nodata.setVisibility(View.VISIBLE);
							nodata.setText(getResources().getString(R.string.no_enlist));
							member_gv.setVisibility(View.GONE);
						}else{
							mList.clear();
							mList.addAll(datas);
							adapter.notifyDataSetChanged();
							member_gv.setVisibility(View.VISIBLE);
						}
						
						// This second check goes by mList rather than the response, so it sets the
						// final visibility of nodata and refresh_layout. Example: 3 rows are shown
						// and a refresh returns [] → mList still has 3 → nodata is hidden and
						// refresh_layout stays visible.
						if(mList.size() <= 0){
							nodata.setVisibility(View.VISIBLE);
							nodata.setText(getResources().getString(R.string.no_enlist));
							refresh_layout.setVisibility(View.GONE);
						}else{
							nodata.setVisibility(View.GONE);
							refresh_layout.setVisibility(View.VISIBLE);
						}
					}
				});
		http.configMethod(com.melvodor.client.android.util.CommonHttp.Method.POST).showDialog(isShow).showToast(false);
		http.sendRequest(Constant.MEMBER_LIST, ajaxParams);
	}

	@Override
	protected void initEvent() {
		member_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// isFastClick drops rapid repeat taps so the next screen is not opened twice.
				if (!AppUtil.isFastClick()) {
					if(LoginAction.isLogin(ApplyMemberAct.this)){
						// position indexes mList directly, because the adapter was built over this
						// same list.
						MemberListEntity bean = mList.get(position);
						Intent in = new Intent(ApplyMemberAct.this, MemberCenterActV2.class);
						in.putExtra("id", bean.getMember_id());
						startActivity(in);
					}else{
						startActivity(LoginAct.class);
					}
					
				}

			}
		});
	}

	class MemberAdapter extends CommonAdapter<MemberListEntity> {

		public MemberAdapter(Context context, int layoutId,
				List<MemberListEntity> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, MemberListEntity t) {
			ImageView iv = (ImageView) holder.getView(R.id.logo);
			// Glide rejects loads into a destroyed Activity, so the avatar is only requested while
			// this screen is alive. The URL is Config.IMG_URL_PRE plus the photo path, cropped to
			// a circle and faded in over 1000 ms.
			if (!isDestroyed()){
			 Glide.with(ApplyMemberAct.this).load(Config.IMG_URL_PRE+t.getPhoto()).diskCacheStrategy(DiskCacheStrategy.SOURCE)
			.bitmapTransform(new CropCircleTransformation(ApplyMemberAct.this)).error(R.drawable.group_member_index_img_avator).placeholder(R.drawable.group_member_index_img_avator).crossFade(1000).into(iv);}
			holder.setText(R.id.name, t.getName());
			holder.setText(R.id.sign, t.getSigns());
		}

	}

	@Override
	public void onRefresh() {
		requestData(false);

	}

}
