/*
 * Binds each Compaign to a list row: the constructor reads screen metrics once, and convert fills
 * the picture, title, address, hot badge, free-entry icon, status background and date each time a
 * row is bound. The picture is loaded by Glide from Config.IMG_URL_PRE joined with the item's url.
 * The date comes from ViewHelper.getDisplayTime3 unless the item's type is "1"; then getShowTime2
 * reformats the start date and replaces it.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.Compaign;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventAdapter extends CommonAdapter<Compaign> {

	int w;
	int h;

	private Context mContext;

	String showTime = "";

	/**
	 * DensityUtil.parserInfo runs before DensityUtil.width is read. h is 60% of the width,
	 * truncated: a width of 1080 gives 648, and 1081 gives 648.6, which the int cast cuts to 648.
	 */
	public EventAdapter(Context context, int layoutId, List<Compaign> datas) {
		super(context, layoutId, datas);
		DensityUtil.parserInfo(context);
		mContext = context;
		w = DensityUtil.width;
		h = (int) (w * 0.6);

	}

	@Override
	public void convert(ViewHolder holder, Compaign item) {
		final ImageView iv_event_pic = holder
				.getView(R.id.iv_event_pic);

		ImageView iv_hot = holder
				.getView(R.id.iv_hot);

		TextView tv_event_title = holder
				.getView(R.id.tv_event_title);

		TextView tv_event_time = holder
				.getView(R.id.tv_event_time);
		TextView tv_event_adrress = holder
				.getView(R.id.tv_event_adrress);

		ImageView event_ico = holder
				.getView(R.id.event_ico);
		ImageView txt_bg = holder
				.getView(R.id.txt_bg);

		// Both branches set visibility, so the result never depends on what the view showed
		// before.
		if (!StringUtil.isEmpty(item.getAddress())) {
			tv_event_adrress.setText(item.getAddress());
			tv_event_adrress.setVisibility(View.VISIBLE);
		} else {
			tv_event_adrress.setVisibility(View.GONE);
		}
		if (StringUtil.isNotEmpty(item.getRegistration_fee())) {
			// The free icon appears only for the exact string "0.00"; "0", "0.0" or an empty fee
			// all hide it.
			if (TextUtils.equals(item.getRegistration_fee(), "0.00")) {
				event_ico.setVisibility(View.VISIBLE);
			} else {
				event_ico.setVisibility(View.GONE);
			}
		} else {
			event_ico.setVisibility(View.GONE);
		}
		//active_status 0:报名中 1：已结束
		int status = item.getActive_status();
		TextView view = (TextView) holder.getView(R.id.tv_event_type);
		// Any status other than 0, not just 1, gets the ended background.
		if (status == 0) {
			txt_bg.setBackgroundResource(R.drawable.main_event_ongoing);
		} else {
			txt_bg.setBackgroundResource(R.drawable.main_event_end);
		}

		// img_default01 shows while loading and on failure; the picture fades in over 1000 ms, and
		// SOURCE keeps the downloaded original in the disk cache.
		if (mContext != null) {
			Glide.with(mContext).load(Config.IMG_URL_PRE + item.url)
					.error(R.drawable.img_default01)
					.placeholder(R.drawable.img_default01)
					.crossFade(1000)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(iv_event_pic);
		}

		tv_event_title.setText(item.title);

		if (TextUtils.equals("1", item.isHot)) {
			iv_hot.setVisibility(View.VISIBLE);
		} else {
			iv_hot.setVisibility(View.GONE);
		}

		// For type "1" the next block overwrites this default, and if getShowTime2 fails that row
		// shows an empty date instead.
		tv_event_time.setText(ViewHelper.getDisplayTime3(item.getStartDate()));

		if (TextUtils.equals("1", item.type)) {
			tv_event_time.setText(getShowTime2(item));
		}
	}

	/**
	 * Both dates must match yyyy-MM-dd HH:mm or parsing throws, and the catch logs and returns "".
	 * Only the start is shown, as year, month and day joined by the literal characters in
	 * yearFormat, with the time dropped. The local showTime shadows the field.
	 */
	private String getShowTime2(Compaign campaign) {
		String showTime = "";
		try {
			DateTimeFormatter dtf = DateTimeFormat
					.forPattern("yyyy-MM-dd HH:mm");
			DateTime startDt = DateTime.parse(campaign.startDate, dtf);
			// the end date is only parsed to validate its format
			DateTime.parse(campaign.endDate, dtf);
			String yearFormat = "yyyy年MM月dd日";
			showTime = startDt.toString(yearFormat);
		} catch (Exception e) {
			LogUtil.e("EventAdapter", "活动时间格式错误");
			e.printStackTrace();
		}
		return showTime;
	}
}
