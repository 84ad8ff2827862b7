/*
 * Lists CampaignEntity rows with Glide-loaded rounded covers and a formatted activity time. When
 * mtype is 1, the time line is replaced by the registration fee and the button reflects the order
 * status. Otherwise the audit flag is shown and the button hidden. Each holder records the
 * button's layout-default background, text colors and visibility, so a recycled row can be
 * restored for statuses other than 1, 2 or 3. Confirming the cancel dialog posts the request. On
 * success the item is removed from datas, the list refreshes and EventNotify.Compaign is posted.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CampaignEntity;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.TimeUtils;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.widget.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MyCompaignAdapter extends BaseAdapter {
	Context ctx;
	List<CampaignEntity> datas;
	int index = 2;
	/**
	 * A value of 1 selects the fee and order-status mode, and any other value selects audit mode.
	 */
	int mtype;

	public MyCompaignAdapter(Context context, List<CampaignEntity> data) {
		this.ctx = context;
		this.datas = data;
	}

	/**
	 * Refreshing here makes visible rows rebind at once in the new mode.
	 */
	public void setMtype(int mtype) {
		this.mtype = mtype;
		notifyDataSetChanged();
	}

	public void setData(int index) {
		this.index = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// datas is the caller's list as passed in, and requestData removes from it, so the caller
		// sees the removal too.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 for every row, so row data is reachable
		// only through datas by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(ctx).inflate(R.layout.my_compaign_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final CampaignEntity item = datas.get(position);
		holder.compaign_item_name.setText(item.getTitle());
		if (!TextUtils.isEmpty(item.getDate()) && !TextUtils.isEmpty(item.getEndDate())) {
			// Start and end are combined into one display string by TimeUtils.activityTime with
			// its flag set to true.
			String datetime = TimeUtils.activityTime(item.getDate(), item.getEndDate(), true);
			holder.compaign_item_time.setText(datetime);
		} else {
			holder.compaign_item_time.setText("");
		}
		if (ctx != null) {
			// Glide shows img_default02 while loading and on error. It fades the image in over
			// 1000 ms, caches the source data on disk, and rounds corners with radius 5 and margin
			// 0.
			Glide.with(ctx)
					.load(Config.IMG_URL_PRE + item.getImage())
					.error(R.drawable.img_default02)
					.placeholder(R.drawable.img_default02)
					.crossFade(1000)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.bitmapTransform(new RoundedCornersTransformation(ctx, 5, 0))
					.into(holder.image);
		}

		holder.counttxt.setText(item.getCount());
		if (mtype == 1) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

			// The fee replaces the time text set above. "0.00" shows 报名费：免费, "25.50" shows
			// 报名费：25.50元, and an empty value also shows 免费. Only the exact string "0.00" counts as
			// free, so "0" shows 报名费：0元.
			String money = item.getActual_amount();
			if (StringUtil.isNotEmpty(money)) {
				if (TextUtils.equals(money, "0.00")) {
					holder.compaign_item_time.setText("报名费：免费");
				}else{
					holder.compaign_item_time.setText("报名费：" + money + "元");
				}
			} else {
				holder.compaign_item_time.setText("报名费：免费");
			}
			String status = item.getOrder_status();
			// Status "2" or "3" gives the grey 已取消 button, "1" gives the main-style 已报名 button
			// with white text, and an empty value hides the button. Any other value restores the
			// button's layout defaults.
			if (StringUtil.isNotEmpty(status)) {
				if (TextUtils.equals("2", status) || TextUtils.equals("3", status)) {
					holder.cancel.setVisibility(View.VISIBLE);
					holder.cancel.setText("已取消");
					holder.cancel.setBackgroundResource(R.drawable.shape_btn_enable);
					holder.cancel.setTextColor(ctx.getResources().getColor(R.color.text_666));
				} else if (TextUtils.equals("1", status)) {
					holder.cancel.setVisibility(View.VISIBLE);
					holder.cancel.setText("已报名");
					holder.cancel.setBackgroundResource(R.drawable.shape_main_btn);
					holder.cancel.setTextColor(ctx.getResources().getColor(R.color.white));
				} else {
					// Earlier binds of this recycled view may have changed the button's background
					// and color, so the values captured when the holder was built are put back
					// here.
					holder.cancel.setVisibility(holder.cancelVisibility);
					holder.cancel.setText(R.string.cancle_registration);
					holder.cancel.setBackgroundDrawable(holder.cancelBackground);
					holder.cancel.setTextColor(holder.cancelTextColors);
				}
			} else {
				holder.cancel.setVisibility(View.GONE);
			}
			holder.compaign_item_status.setVisibility(View.VISIBLE);
		} else {
			holder.cancel.setVisibility(View.GONE);
			holder.compaign_item_status.setVisibility(View.VISIBLE);
			holder.compaign_item_status.setText(item.getAuditFlag());
		}


		// A new listener is set on every bind so a click acts on this row's item, not the item the
		// recycled view showed earlier.
		holder.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps for which AppUtil.isFastClick returns true are ignored, and no dialog
				// opens.
				if (!AppUtil.isFastClick()) {
					ConfirmDialog confirmdialog = new ConfirmDialog(ctx, new ConfirmDialog.OnConfirmEvent() {
						@Override
						public void onConfirm() {
							requestData(item);
						}

						@Override
						public void onCancel() {
						}
					});
					confirmdialog.show();
					confirmdialog.setContentText(ctx.getResources().getString(R.string.sure_cancle_registration));
				}
			}
		});
		return view;
	}

	/**
	 * Sends the cancel request as a POST to Constant.CANCELCAMPAGIN with the token and the
	 * campaign id. Only the business-success callback is overridden, so this method takes no
	 * action on failure.
	 */
	private void requestData(final CampaignEntity item) {
		LogUtil.e("requestData", "id===" + item.getId());
		AjaxParams params = HttpParamsBuilder.begin()
				.addToken()
				.add("id", item.getId())
				.end();
		new CommonHttp(ctx, new CommonHttp.HttpResultHandlerImpl() {
			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				ToastUtil.show(ctx, R.string.activity_cancle_success);
				// List.remove(Object) drops the first element equal to item. notifyDataSetChanged
				// then redraws the shorter list.
				datas.remove(item);
				notifyDataSetChanged();
				App.EVENTBUS.post(new EventNotify.Compaign());
			}
		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.CANCELCAMPAGIN, params);
	}

	/**
	 * One holder is built per inflated view and kept in the view's tag. It is a non-static inner
	 * class, which lets it reach ctx.
	 */
	class ViewHolder {
		TextView compaign_item_name;
		TextView compaign_item_time;
		ImageView image;
		Button cancel;
		TextView counttxt;
		TextView compaign_item_status;
		Drawable cancelBackground;
		ColorStateList cancelTextColors;
		int cancelVisibility;

		public ViewHolder(View v) {
			compaign_item_name = (TextView) v.findViewById(R.id.compaign_item_name);
			compaign_item_time = (TextView) v.findViewById(R.id.compaign_item_time);
			image = (ImageView) v.findViewById(R.id.image);
			cancel = (Button) v.findViewById(R.id.cancel);
			// These are read before getView changes anything, so they hold the layout's own
			// values. They are what the fallback status branch restores.
			cancelBackground = cancel.getBackground();
			cancelTextColors = cancel.getTextColors();
			cancelVisibility = cancel.getVisibility();
			counttxt = (TextView) v.findViewById(R.id.counttxt);
			// Default label. getView replaces it for mtype 1 rows with status 1, 2 or 3, and
			// restores it for other non-empty statuses.
			cancel.setText(R.string.cancle_registration);
			compaign_item_status = (TextView) v.findViewById(R.id.compaign_item_status);
		}
	}

}
