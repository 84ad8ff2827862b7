/*
 * Fills each Compaign row through CommonAdapter's convert hook with text fields, a remotely loaded
 * cover image, and a colour taken from the item. That colour tints both a divider line and a round
 * category badge. The badge is repositioned on every bind so it sits centred on the divider. Its
 * circular background is sized from the first measured badge height, which is then kept for the
 * adapter's lifetime.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.Compaign;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CompaignAdapter extends CommonAdapter<Compaign> {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	// 默认缩略图
	private DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.showImageOnFail(R.drawable.shape_image_def).showImageOnLoading(R.drawable.shape_image_def)
			.showImageForEmptyUri(R.drawable.shape_image_def).build();
	private Context mContext;
	public CompaignAdapter(Context context, int layoutId, List<Compaign> datas) {
		super(context, layoutId, datas);
		mContext=context;
	}

	@Override
	public void convert(ViewHolder holder, Compaign t) {
		// A default colour is set first. If parsing the item's colour string throws any exception,
		// such as for an unrecognised format, the failure is logged and the default is kept.
		int showColor=Color.parseColor("#9959ad");
		try {
			showColor=Color.parseColor(t.getColor());
		} catch (Exception e) {
			LogUtil.e("", "颜色无法识别");
		}
		TextView tv_compaign_category = holder.getView(R.id.tv_compaign_category);
		View lineView = holder.getView(R.id.compaign_item_line);
		lineView.setBackgroundColor(showColor);
		setTextViewPosition(tv_compaign_category,showColor);
		ImageView iv_compaign = holder.getView(R.id.iv_compaign);
		imageLoader.displayImage(Config.IMG_URL_PRE + t.url, iv_compaign, dio, new ImageListener());
		TextView tv_compaign_day = holder.getView(R.id.tv_compaign_day);
		TextView tv_compaign_month = holder.getView(R.id.tv_compaign_month);
		TextView tv_compaign_num = holder.getView(R.id.tv_compaign_num);
		TextView tv_compaign_title = holder.getView(R.id.tv_compaign_title);
		TextView tv_compaign_desc = holder.getView(R.id.tv_compaign_desc);
		tv_compaign_day.setText(t.day);
		tv_compaign_month.setText(t.month);
		tv_compaign_num.setText(t.count);
		tv_compaign_title.setText(t.title);
		tv_compaign_desc.setText(t.description);
		tv_compaign_category.setText(t.getShowCampaignType());

	}

	private int mw;

	private void setTextViewPosition(TextView tv,int color) {
		// Both arguments 0 mean unspecified measure specs, which gives the text view's natural
		// height before it has been laid out.
		tv.measure(0, 0);
		int height = tv.getMeasuredHeight();
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlParams.addRule(RelativeLayout.BELOW, R.id.compaign_layer);
		int y=mContext.getResources().getDimensionPixelSize(R.dimen.compaign_line_h);
		// Pulling the badge up by half its own height plus half the divider height centres it
		// vertically on the line. For a 40 px badge and a 2 px line the margin is -21.
		rlParams.topMargin = -height / 2 - y/2;
		tv.setLayoutParams(rlParams);
		// Only the first measurement is stored, so every later badge background uses that same
		// diameter.
		if (mw == 0) {
			mw = height;
		}
		tv.setBackgroundDrawable(getBgDrawable(color));
	}

	/**
	 * Creates a new oval on each bind, with equal intrinsic width and height, so it is drawn as a
	 * circle of diameter mw.
	 */
	private Drawable getBgDrawable(int  color) {
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		Paint paint = drawable.getPaint();
		paint.setColor(color);
		drawable.setIntrinsicWidth(mw);
		drawable.setIntrinsicHeight(mw);
		return drawable;
	}

}
