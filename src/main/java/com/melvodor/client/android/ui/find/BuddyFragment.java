/*
 * Shows a list of enterprise members in a fragment, fetching one page of them from the server once
 * the view is set up. initData reads the "id" and "page" arguments, builds the avatar image
 * options and the adapter over mList, picks a page size from the screen height and then calls
 * requestData. The response handler appends the parsed members to mList, which the adapter shares,
 * and then refreshes the list. Tapping a row starts MemberCenterActV2 with that member's id.
 */
package com.melvodor.client.android.ui.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EnterpriseMemberEntity;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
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

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class BuddyFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Backing list shared by reference with the adapter, so rows appear only after adding here and
	 * calling notifyDataSetChanged. It is never cleared, so each response is appended to what is
	 * already held.
	 */
	ArrayList<EnterpriseMemberEntity> mList = new ArrayList<EnterpriseMemberEntity>();
	@ViewInject(id = R.id.listView)
	ListView listView;
	String id;
	BuddyAdapter adapter;
	/**
	 * Page number kept as the string from the arguments and sent unchanged as pageNo.
	 */
	String page;
	/**
	 * Number of members requested per page, set in initData from the screen height.
	 */
	int size;
	/**
	 * Avatar options: rounded corners, memory and disk cache, and one placeholder drawable while
	 * loading, on failure or for an empty URI.
	 */
	private DisplayImageOptions dio;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	protected void initData() {
		// Runs before DensityUtil.height is read below for the page size.
		DensityUtil.parserInfo(getActivity());
		id = getArguments().getString("id");
		page = getArguments().getString("page");
		int r = getResources().getDimensionPixelSize(
				R.dimen.title_tab_height);
		dio = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(r))
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnFail(R.drawable.group_member_index_img_avator)
				.showImageOnLoading(R.drawable.group_member_index_img_avator)
				.showImageForEmptyUri(R.drawable.group_member_index_img_avator)
				.build();
		adapter = new BuddyAdapter(getActivity(), R.layout.item_buddy, mList);
		listView.setAdapter(adapter);
		// page size depends on the screen height
		int h = DensityUtil.height;
		// Example: a height of 1280 is neither at most 800 nor at least 1920, so size is 3; a
		// height of 800 gives 2 and 1920 gives 4.
		if (h <= 800)
			size = 2;
		else if (h >= 1920)
			size = 4;
		else
			size = 3;
		// Called only after size, id and page are set, since the request map reads all three.
		requestData();
	}

	@Override
	protected void initEvent() {
		listView.setOnItemClickListener(this);
	}

	void requestData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("enterprise_id", id);
		map.put("pageSize", size);
		map.put("pageNo", page);
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// Members are a JSON array held as the "data" string of the "data" object; a
				// missing object or a null parse leaves the list untouched.
				JSONObject jo = resp.optJSONObject("data");
				if (jo != null) {
					Type listType = new TypeToken<List<EnterpriseMemberEntity>>() {
					}.getType();
					List<EnterpriseMemberEntity> list = new Gson().fromJson(
							jo.optString("data"), listType);
					if (list != null) {
						mList.addAll(list);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}).configMethod(CommonHttp.Method.POST).showDialog(false)
				.sendRequest(Constant.ENTERPRISE_DETAIL_MEMBER, params);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent in = new Intent(getActivity(), MemberCenterActV2.class);
		// arg2 is the row position, used directly as an index into mList; this lines up because no
		// header rows are added to this list.
		in.putExtra("id", mList.get(arg2).getId());
		startActivity(in);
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
			// Only an is_admin value of exactly "1" shows the badge; both branches set visibility,
			// so the badge never depends on what the row view showed before.
			if (!TextUtils.isEmpty(t.getIs_admin())
					&& TextUtils.equals(t.getIs_admin(), "1"))
				admin.setVisibility(View.VISIBLE);
			else
				admin.setVisibility(View.GONE);
		}

	}
}
