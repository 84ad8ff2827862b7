/*
 * Binds crowdsourced entries to list rows: content, a relative time against the current clock, a
 * circle-cropped avatar, and a status badge. The type passed at construction picks which counter a
 * row shows. Type 1 shows the info count or an empty marker, and type 2 shows the reward amount.
 * Status 0 gives the starting badge; any other value gives the ended one.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.Crowdsource;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.TimeUtils;
import com.melvodor.client.android.util.ViewHolder;

import java.util.Date;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class AnswerAdapter extends CommonAdapter<Crowdsource> {

    private Context mContext;
    /**
     * Only 1 and 2 are handled in convert. Any other value leaves the info and money views in
     * whatever visibility a recycled row had.
     */
    private int type;

    public AnswerAdapter(Context context, int layoutId, List<Crowdsource> datas, int type) {
        super(context, layoutId, datas);
        this.mContext = context;
        this.type = type;
    }

    @Override
    public void convert(ViewHolder holder, Crowdsource t) {

        holder.setText(R.id.item_content, t.getContent());

        // formatTime2 receives the time of binding and the creation time, so the label changes
        // only when the row is rebound.
        holder.setText(R.id.item_time, TimeUtils.formatTime2(mContext, new Date().getTime(), t.getCreate_time()));

        TextView item_info = holder.getView(R.id.item_info);
        TextView item_unit = holder.getView(R.id.item_unit);
        TextView item_empty = holder.getView(R.id.item_empty);
        TextView item_money = holder.getView(R.id.item_money);
        TextView item_money2 = holder.getView(R.id.item_money2);
        TextView item_type = holder.getView(R.id.item_type);

        ImageView item_icon = holder.getView(R.id.item_icon);

        // The URL is Config.IMG_URL_PRE prefixed to the photo path. The avatar drawable shows
        // while loading and on failure, and SOURCE caching keeps the downloaded original on disk.
        if (mContext != null) {
            Glide.with(mContext)
                    .load(Config.IMG_URL_PRE + t.getPhoto())
                    .error(R.drawable.group_member_index_img_avator)
                    .placeholder(R.drawable.group_member_index_img_avator)
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .crossFade(1000)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(item_icon);
        }

        switch (type) {
            case 1:
                item_money.setVisibility(View.GONE);
                item_money2.setVisibility(View.GONE);
                // A missing, empty or "0" count shows item_empty instead of the number and its
                // unit.
                if (StringUtil.isNotEmpty(t.getInfo_count()) && !TextUtils.equals(t.getInfo_count(), "0")) {
                    item_info.setText(t.getInfo_count());
                    item_info.setVisibility(View.VISIBLE);
                    item_unit.setVisibility(View.VISIBLE);
                    item_empty.setVisibility(View.GONE);
                } else {
                    item_info.setVisibility(View.GONE);
                    item_unit.setVisibility(View.GONE);
                    item_empty.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // Everything is hidden first, so a recycled row cannot keep money views from an
                // earlier entry; item_empty is not touched in this case.
                item_info.setVisibility(View.GONE);
                item_unit.setVisibility(View.GONE);
                item_money.setVisibility(View.GONE);
                item_money2.setVisibility(View.GONE);
                // Example: "5" shows both money views with text "5". "0" or an empty value leaves
                // them hidden, and "0.00" passes this check.
                if (StringUtil.isNotEmpty(t.getGet_reward()) && !TextUtils.equals("0", t.getGet_reward())) {
                    item_money.setVisibility(View.VISIBLE);
                    item_money2.setVisibility(View.VISIBLE);
                    // A reward string equal to "0.00" hides both money views again, although
                    // the text is still set.
                    if (TextUtils.equals("0.00", t.getGet_reward())) {
                        item_money.setVisibility(View.GONE);
                        item_money2.setVisibility(View.GONE);
                    } else {
                        item_money.setVisibility(View.VISIBLE);
                        item_money2.setVisibility(View.VISIBLE);
                    }
                    item_money.setText(t.getGet_reward());
                }
                break;
        }

        // Status is compared as a number. Only 0 gets the active background and white text; every
        // other value gets the ended background and grey text.
        if (t.getStatus() == 0) {
            item_type.setText(mContext.getResources().getString(R.string.starting));
            item_type.setBackgroundResource(R.drawable.shape_eventing);
            item_type.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            item_type.setText(mContext.getResources().getString(R.string.end));
            item_type.setBackgroundResource(R.drawable.shape_unable_btn2);
            item_type.setTextColor(mContext.getResources().getColor(R.color.text_999));
        }
    }

}
