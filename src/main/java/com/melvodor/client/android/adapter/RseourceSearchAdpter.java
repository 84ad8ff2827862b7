/*
 * Fills a list row from one ResourceEntity.ResourceData inside the CommonAdapter framework.
 * convert loads the logo, sets the name, comment count and service area, and shows the recommended
 * label when recommend is "1". It then fills or empties the product section depending on whether a
 * product is attached. Visibility and text are set on both branches of each check, so a reused row
 * keeps nothing from an earlier item.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.ResourceEntity;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;

import java.util.List;

public class RseourceSearchAdpter extends CommonAdapter<ResourceEntity.ResourceData> {
    Context ctx;

    public RseourceSearchAdpter(Context context, int layoutId, List<ResourceEntity.ResourceData>datas) {
        super(context, layoutId, datas);
        ctx=context;
    }

    @Override
    public void convert(ViewHolder holder, ResourceEntity.ResourceData resource) {
        ImageView recommend_logo = (ImageView )holder.getView(R.id.recommend_logo);
        // Glide shows img_default01 while loading and on failure; nothing is loaded when no
        // context was given.
        if (ctx != null) {
            Glide.with(ctx)
                    .load(Config.IMG_URL_PRE + resource.getLogo())
                    .placeholder(R.drawable.img_default01)
                    .crossFade(1000)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.img_default01)
                    .into(recommend_logo);
        }

        holder.setText(R.id.r_enterprise_name, resource.getName());

        TextView range=(TextView) holder.getView(R.id.range);

        ImageView recommend = (ImageView) holder.getView(R.id.icn_recommended_label);
        if (TextUtils.equals(resource.getRecommend(), "1")) {
            recommend.setVisibility(View.VISIBLE);
        } else {
            recommend.setVisibility(View.GONE);
        }

        holder.setText(R.id.count1, resource.getComment_num() + "条评论");

        // StringUtil.isEmpty only decides visibility; the text is assigned afterwards in both
        // cases.
        if(StringUtil.isEmpty(resource.getService_area())){
            range.setVisibility(View.GONE);
        }else {
            range.setVisibility(View.VISIBLE);
        }

        range.setText(resource.getService_area());
        ResourceEntity.ProductBean bean=resource.getProduct();
        // With no product, the product views are cleared so a recycled row shows nothing stale.
        if (bean != null) {
            ImageView iv= (ImageView) holder.getView(R.id.r_logo);
            if (ctx != null) {
                Glide.with(ctx)
                        .load(Config.IMG_URL_PRE + bean.getPic())
                        .placeholder(R.drawable.img_default01)
                        .crossFade(1000)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .error(R.drawable.img_default01)
                        .into(iv);
            }

            holder.setText(R.id.r_product_name,bean.getName());
            // The current price gets the "￥" prefix, while the old price beside it is formatted by
            // the same ViewHelper.getShowPrice without one.
            holder.setText(R.id.r_new_price,"￥"+ViewHelper.getShowPrice(bean.getSpecification_price_min()));
            TextView tv = (TextView) holder.getView(R.id.r_oridinary_price);
            tv.setText(ViewHelper.getShowPrice(bean.getSpecification_old_price_min()));
            // The strike-through is added to the paint's existing flags.
            tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.setText(R.id.count, "销量" + bean.getSel_num());

        } else {
            ImageView iv = (ImageView) holder.getView(R.id.r_logo);
            // Glide.clear cancels any load still pending for this ImageView before the default
            // image is set, so a late result from an earlier bind cannot replace it.
            Glide.clear(iv);
            iv.setImageResource(R.drawable.img_default01);
            holder.setText(R.id.r_product_name, "");
            holder.setText(R.id.r_new_price, "");
            ((TextView) holder.getView(R.id.r_oridinary_price)).setText("");
            holder.setText(R.id.count, "");
        }
    }



}
