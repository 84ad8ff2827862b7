/*
 * Fills a Compaign row with picture, title, address, hot badge, a category label, a status tag
 * with its own text and colours, enrolment counts and a date. The constructor reads screen metrics
 * once; convert runs for each bound row. Items of type "1" reuse the same views differently: the
 * count view shows applyLimit, the limit view is cleared, and the date becomes the start day from
 * getShowTime2 instead of TimeUtils.activityTime.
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
import com.melvodor.client.android.util.TimeUtils;
import com.melvodor.client.android.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventAdapter2 extends CommonAdapter<Compaign> {

    int w;
    int h;

    private Context mContext;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    String showTime = "";
    /**
     * Universal Image Loader options with memory and disk caching and the transparent drawable for
     * loading, failure and empty URIs.
     */
    private DisplayImageOptions dio = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnFail(R.drawable.transparent)
            .showImageForEmptyUri(R.drawable.transparent)
            .showImageOnLoading(R.drawable.transparent).build();

    public EventAdapter2(Context context, int layoutId, List<Compaign> datas) {
        super(context, layoutId, datas);
        // DensityUtil.parserInfo runs before DensityUtil.width is read; h is 60% of it, truncated,
        // so a width of 1081 gives 648.
        DensityUtil.parserInfo(context);
        mContext = context;
        w = DensityUtil.width;
        h = (int) (w * 0.6);

    }

    @Override
    public void convert(ViewHolder holder, Compaign item) {
        final ImageView iv_event_pic = holder
                .getView(R.id.iv_event_pic);

        TextView tv_event_category = holder.getView(R.id.tv_event_category);
        ImageView iv_hot = holder
                .getView(R.id.iv_hot);

        TextView tv_event_title = holder
                .getView(R.id.tv_event_title);

        TextView tv_event_c_peo = holder
                .getView(R.id.tv_event_c_peo);

        TextView tv_event_t_peo = holder
                .getView(R.id.tv_event_t_peo);

        TextView tv_event_time = holder
                .getView(R.id.tv_event_time);

        TextView tv_event_text = holder
                .getView(R.id.tv_event_text);

        TextView tv_event_adrress = holder
                .getView(R.id.tv_event_adrress);

        View addessView = holder
                .getView(R.id.addessView);

        // The address text and its companion addessView are shown or hidden together, so neither
        // remains without the other.
        if (!StringUtil.isEmpty(item.getAddress())) {
            tv_event_adrress.setText(item.getAddress());
            tv_event_adrress.setVisibility(View.VISIBLE);
            addessView.setVisibility(View.VISIBLE);
        } else {
            tv_event_adrress.setVisibility(View.GONE);
            addessView.setVisibility(View.GONE);
        }

        //active_status 0:报名中 1：已结束
        int status = item.getActive_status();
        TextView view = (TextView) holder.getView(R.id.tv_event_type);
        // Status 0 gets the starting text in white on shape_eventing; any other value gets the end
        // text in text_999 on shape_unable_btn2.
        if (status == 0) {
            view.setText(mContext.getResources().getString(R.string.starting));
            view.setBackgroundResource(R.drawable.shape_eventing);
            view.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            view.setText(mContext.getResources().getString(R.string.end));
            view.setBackgroundResource(R.drawable.shape_unable_btn2);
            view.setTextColor(mContext.getResources().getColor(R.color.text_999));
        }

        if (mContext != null) {
            // The placeholder and error drawables are transparent, so a failed load leaves the
            // picture area blank; SOURCE keeps the downloaded original in the disk cache.
            Glide.with(mContext).load(Config.IMG_URL_PRE + item.url)
                    .error(R.drawable.transparent)
                    .placeholder(R.drawable.transparent)
                    .crossFade(1000)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(iv_event_pic);
        }


        tv_event_category.setText(item.campaignType);

        tv_event_title.setText(item.title);
        // For a normal item the two count views read as current over limit: a count of 12 and an
        // applyLimit of 50 display "12" and "/50".
        tv_event_c_peo.setText(item.count);


        if (TextUtils.equals("1", item.isHot)) {
            iv_hot.setVisibility(View.VISIBLE);
        } else {
            iv_hot.setVisibility(View.GONE);
        }

        tv_event_text.setText(mContext.getResources().getString(R.string.enroll));
        tv_event_t_peo.setText("/" + item.applyLimit);
        // Default date text, which only type "1" items replace below.
        tv_event_time.setText(TimeUtils.activityTime(item.getStartDate(),
                item.getEndDate(), true));

        // Here the count view holds the limit and the "/limit" view is emptied; tv_event_text gets
        // the same enroll string in both paths. If getShowTime2 fails, the date is left empty
        // rather than falling back.
        if (TextUtils.equals("1", item.type)) {
            tv_event_text.setText(mContext.getResources().getString(R.string.enroll));
            tv_event_c_peo.setText(item.applyLimit);
            tv_event_t_peo.setText("");
            tv_event_time.setText(getShowTime2(item));
        }
    }

    /**
     * Both dates must match yyyy-MM-dd HH:mm or the parse throws and "" is returned after logging;
     * the start is shown as year, month and day with the time dropped.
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
