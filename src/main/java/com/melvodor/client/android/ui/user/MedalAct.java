/*
 * Shows the user's medal hall. A single POST to Constant.MEDAL returns finished and total counts,
 * which fill the progress bar and a "finished/total" label, and a list of medals, which is
 * appended to mList behind the grid adapter. A medal shows its colored icon when getIs_finsih() is
 * above zero and its grey icon otherwise. Tapping a medal shows the same chosen icon and its
 * description in a MedalDialog. On a business failure or connection error the grid is hidden and a
 * retry hook sends the request again.
 */
package com.melvodor.client.android.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.MedalEntity;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.GridViewForScrollView;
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

public class MedalAct extends BaseAct {

	@ViewInject(id = R.id.my_progress)
	ProgressBar my_progress;
	@ViewInject(id = R.id.my_medal)
	TextView my_medal;
	@ViewInject(id = R.id.titleBar)
	private ViewGroup titleBar;

	@ViewInject(id = R.id.gridView)
	GridViewForScrollView gridView;
	/**
	 * Shared by ImageAdapter and the click listener; filled only on requestData's success path.
	 */
	List<MedalEntity.IconEntity> mList = new ArrayList<MedalEntity.IconEntity>();



	ImageAdapter adapter;

	private DisplayImageOptions imageOptions;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_medal);
	}

	@Override
	protected void initData() {
		initLeftIv();
		// Puts the screen into its loading state before the first request; the retry hook calls it
		// again before each repeat.
		setRequestInit();
		initTextTitle(getResources().getString(
				R.string.makerstar_tab4_member_medal_hall));
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.showImageOnFail(R.drawable.img_default01)
				.showImageForEmptyUri(R.drawable.img_default01)
				.cacheOnDisk(true).build();
		gridView.setFocusable(false);
		titleBar.setBackgroundResource(R.drawable.tranparent_bg);
		// The adapter is bound to the still-empty list; the success path fills the list and then
		// notifies the adapter.
		adapter = new ImageAdapter(this, R.layout.item_medal, mList);
		gridView.setAdapter(adapter);
		 requestData();
	}

	@Override
	protected void initEvent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MedalDialog dialog= new MedalDialog(MedalAct.this);
				dialog.show();
				String url="";
				// Same rule as ImageAdapter.convert, so the dialog shows the icon seen in the
				// grid; an is_finsih of 0 or below picks the grey icon, and both are prefixed with
				// Config.IMG_URL_PRE.
				if (mList.get(position).getIs_finsih()>0) {
					url=Config.IMG_URL_PRE+mList.get(position).getIcon();
				}else{
					url=Config.IMG_URL_PRE+mList.get(position).getGrey_icon();
				}
				dialog.setData(url, mList.get(position).getDesc());
			}
		});
	}

	void requestData() {
		// The request has no fields of its own; the empty map is still wrapped into the "params"
		// field.
		Map<String, Object> map = new HashMap<String, Object>();
		AjaxParams params = new AjaxParams();
		params.put("params", RequestParamsUtil.getHttpParamsV2(map));

		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				// Installs a retry action that resets the loading state and calls requestData
				// again; the grid stays hidden until a reload.
				setRequestFailure(new BaseAct.RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						requestData();
					}
				});
				gridView.setVisibility(View.GONE);
				super.onBusinessFail(resp, extras);
			}

			@Override
			public void onConnectError(Bundle extras) {
				setRequestFailure(new BaseAct.RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();
						requestData();
					}
				});
				gridView.setVisibility(View.GONE);
				super.onConnectError(extras);
			}

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				// A missing or empty data field leaves the screen as it is; setRequestSuccess runs
				// only when data is present.
				if (!StringUtil.isEmpty(resp.optString("data"))) {
					setRequestSuccess();
					MedalEntity medalEntity = new Gson().fromJson(
							resp.optString("data"), MedalEntity.class);
					if (medalEntity != null) {
						my_progress.setProgress(medalEntity.getFinishNum());// 设置完成的进度

						// Example: finishNum 3 and totalNum 10 set the bar to 3 of 10 and the
						// label to 3/10.
						my_progress.setMax(medalEntity.getTotalNum());

						my_medal.setText(medalEntity.getFinishNum() + "/"
								+ medalEntity.getTotalNum());
						if (medalEntity.getList() != null) {
							if (medalEntity.getList().size() > 0) {
								// Appends without clearing; a retry runs only after a failed
								// request, when nothing has been added yet.
								mList.addAll(medalEntity.getList());
								adapter.notifyDataSetChanged();

							}
						}
					}
				}

			}
		}).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false)
				.sendRequest(Constant.MEDAL, params);
	}

	@Override
	protected int getTranslucentColor() {
		return R.color.transparent;

	}

	/**
	 * Binds each grid cell's image from its medal entry alone; ImageLoader loads the chosen URL
	 * asynchronously and reports progress to an ImageListener.
	 */
	class ImageAdapter extends CommonAdapter<MedalEntity.IconEntity> {

		public ImageAdapter(Context context, int layoutId, List<MedalEntity.IconEntity> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, MedalEntity.IconEntity t) {
			ImageView iv = (ImageView) holder.getView(R.id.icon);
			if (t.getIs_finsih() > 0) {
				ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE+t.getIcon(), iv,
						new ImageListener());
			} else {
				ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE+t.getGrey_icon(), iv,
						new ImageListener());
			}
		}

	}

}
