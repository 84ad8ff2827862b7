/*
 * Lists CampaignEntity entries with title, time range, cover image and count, reusing a ViewHolder
 * tagged on each recycled row view. mtype picks the mode. When it is 1, the status label is hidden
 * and a cancel-registration button appears only while the apply end date is still ahead. Any other
 * value shows the audit flag and hides the button. Confirming the cancel dialog posts the campaign
 * id with the token. On business success the entry is removed from datas, the list refreshes and
 * an EventNotify.Compaign event goes out on the app event bus.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CampaignEntity;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MyAdapter extends BaseAdapter {
	Context ctx;
	private DisplayImageOptions options;
	List<CampaignEntity> datas;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	int index = 2;
	/**
	 * A value of 1 selects cancel mode, and any other value, including the default 0, selects
	 * audit mode.
	 */
	int mtype;

	public MyAdapter(Context context, List<CampaignEntity> data) {
		this.ctx = context;
		this.datas = data;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnFail(R.drawable.transparent).cacheOnDisk(true).build();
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
			// Inflating with a null parent means the root's layout_ attributes are not applied
			// from the list.
			view = LayoutInflater.from(ctx).inflate(R.layout.my_compaign_item, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final CampaignEntity item = datas.get(position);
		holder.compaign_item_name.setText(item.getTitle());
		if (!TextUtils.isEmpty(item.getDate()) && !TextUtils.isEmpty(item.getEndDate())) {
			// Each value is cut at its last colon, dropping the seconds: "09:30:00" becomes
			// "09:30". Each must contain a colon, since lastIndexOf returns -1 otherwise and
			// substring then throws.
			String datetime = item.getDate().substring(0, item.getDate().lastIndexOf(":"));
			String endDatetime = item.getEndDate().substring(0, item.getEndDate().lastIndexOf(":"));
			holder.compaign_item_time.setText(datetime + "~" + endDatetime);
		} else {
			holder.compaign_item_time.setText("");
		}
		imageLoader.displayImage(Config.IMG_URL_PRE + item.getImage(), holder.image, options, new ImageListener());
		holder.counttxt.setText(item.getCount());
		if (mtype == 1) {
			// HH is the 24-hour field, so an apply end date like "... 18:00:00" parses as evening.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The button is hidden first, so an empty or unparsable apply end date leaves it
			// hidden even on a recycled row that showed it before.
			holder.cancel.setVisibility(View.GONE);
			try {
				if (!TextUtils.isEmpty(item.getApplyEndDate())) {
					Date after2Day = formatter.parse(item.getApplyEndDate());
					LogUtil.e("TAG", "=======time==" + (after2Day.getTime() - System.currentTimeMillis()));
					// A negative difference means the deadline has passed. A difference of exactly
					// 0 still shows the button.
					if ((after2Day.getTime() - System.currentTimeMillis()) < 0) {
						holder.cancel.setVisibility(View.GONE);
					} else {
						holder.cancel.setVisibility(View.VISIBLE);
					}
				}
			} catch (ParseException e) {
				// A date the pattern cannot parse is only logged, and the button stays hidden.
				e.printStackTrace();
			}
			holder.compaign_item_status.setVisibility(View.GONE);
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
				ToastUtil.show(ctx,ctx.getResources().getString(R.string.activity_cancle_success));
				// List.remove(Object) drops the first element equal to item. notifyDataSetChanged
				// then redraws the shorter list.
				datas.remove(item);
				notifyDataSetChanged();
				App.EVENTBUS.post(new EventNotify.Compaign());
			}
		}).configMethod(CommonHttp.Method.POST).sendRequest(Constant.CANCELCAMPAGIN, params);
	}

	/**
	 * The holder is a non-static inner class so its constructor can read ctx for the button label.
	 */
	class ViewHolder {
		TextView compaign_item_name;
		TextView compaign_item_time;
		ImageView image;
		Button cancel;
		TextView counttxt;
		TextView compaign_item_status;

		public ViewHolder(View v) {
			compaign_item_name = (TextView) v.findViewById(R.id.compaign_item_name);
			compaign_item_time = (TextView) v.findViewById(R.id.compaign_item_time);
			image = (ImageView) v.findViewById(R.id.image);
			cancel = (Button) v.findViewById(R.id.cancel);
			counttxt = (TextView) v.findViewById(R.id.counttxt);
            // The label is set once per inflated view, and getView never changes it, so every
            // recycled row keeps it.
            cancel.setText(ctx.getResources().getString(R.string.cancle_registration));
			compaign_item_status = (TextView) v.findViewById(R.id.compaign_item_status);
		}
	}

}
