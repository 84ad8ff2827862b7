/*
 * Shows the user's medals as a grid of icons and opens a detail dialog when one is tapped.
 * requestData posts to the MEDAL endpoint and parses the "data" field with Gson into MedalEntity.
 * It appends the entries to mList, which is the same list the ImageAdapter renders. Both the grid
 * cells and the dialog choose the colored icon when is_finsih is above zero and the grey icon
 * otherwise. A business failure or connection error hides the grid.
 */
package com.melvodor.client.android.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.MedalEntity;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.MedalDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class FragmentMedal extends BaseFragment {
	
	@ViewInject(id=R.id.gridView)
	GridView gridView;
	ImageAdapter adapter ;
	/**
	 * This list is shared by reference with the adapter, which is why adding to it and calling
	 * notifyDataSetChanged is enough to refresh the grid; requestData appends without clearing.
	 */
	List<MedalEntity.IconEntity> mList = new ArrayList<>();
	private DisplayImageOptions dio;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_medal, container,false);
	}

	@Override
	protected void initData() {
		dio = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnFail(R.drawable.img_default01)
				.showImageForEmptyUri(R.drawable.img_default01)
				.cacheOnDisk(true)
				.build();
	    gridView.setFocusable(false);
		adapter = new ImageAdapter(getActivity(), R.layout.item_medal, mList);
		gridView.setAdapter(adapter);
		// The adapter is attached before the request starts, so results only need to be added to
		// mList.
		requestData();//请求数据
	}

	@Override
	protected void initEvent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				MedalDialog dialog=new MedalDialog(getActivity());
				dialog.show();
				String url;
				// The dialog uses the same rule as the grid cell: is_finsih 1 shows getIcon, 0 or
				// below shows getGrey_icon, each prefixed with Config.IMG_URL_PRE.
				if(mList.get(position).getIs_finsih()>0){
					url=Config.IMG_URL_PRE+mList.get(position).getIcon();
				}else{
					url=Config.IMG_URL_PRE+mList.get(position).getGrey_icon();
				}
				dialog.setData(url,mList.get(position).getDesc());
			}

		});
	}
	class ImageAdapter extends CommonAdapter<MedalEntity.IconEntity> {
		public ImageAdapter(Context context, int layoutId,
							List<MedalEntity.IconEntity> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, MedalEntity.IconEntity t) {
			ImageView iv = (ImageView) holder.getView(R.id.icon);
			// Each cell's image URL is Config.IMG_URL_PRE plus either the colored or the grey icon
			// path, chosen by is_finsih > 0.
			if(t.getIs_finsih()>0){
				ImageLoader.getInstance().displayImage(
						Config.IMG_URL_PRE + t.getIcon(),
						iv, new ImageListener());
			}else{
				ImageLoader.getInstance().displayImage(
						Config.IMG_URL_PRE + t.getGrey_icon(),
						iv, new ImageListener());
			}
		}
	}
	void requestData(){
		// The map is empty, so the request carries only what getHttpParamsV2 builds from an empty
		// map.
		Map<String,Object> map = new HashMap<String,Object>();
		
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));
		new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				// The grid is hidden before the default failure handling runs; the same happens on
				// a connection error.
				gridView.setVisibility(View.GONE);
				super.onBusinessFail(resp, extras);
			}

			@Override
			public void onConnectError(Bundle extras) {
				gridView.setVisibility(View.GONE);
				super.onConnectError(extras);
			}

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// A missing or empty "data" field, a null list or an empty list leaves mList and
				// the grid unchanged.
				if (!StringUtil.isEmpty(resp.optString("data"))) {
					MedalEntity medalEntity = new Gson().fromJson(
                            resp.optString("data"), MedalEntity.class);
					if(medalEntity != null && medalEntity.getList() != null &&medalEntity.getList().size() > 0 ){
						mList.addAll(medalEntity.getList());
						adapter.notifyDataSetChanged();
					}
				}
			}

		}).configMethod(CommonHttp.Method.POST)
		.sendRequest(Constant.MEDAL, params);
	}
}
