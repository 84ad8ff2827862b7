/*
 * Binds a list of service entries into rows of one layout that holds three alternative sections: a
 * full-width banner image, an ordinary row with icon, title and subtitle, and an enterprise card
 * showing its first hot product. getView reuses rows through ViewHolder, sizes the banner from the
 * screen width and hands off to FillData. FillData chooses the section from the entry's style and
 * content type, and fillResource fills the enterprise card. Each clickable view stores its data
 * under the tag key R.id.main_banner_img, either the entry itself or an "enterpriseId@productId"
 * string. Two shared listeners read that tag back and open a detail screen or a web view.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.ProductEntity;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.StringUtil;

import java.util.List;

public class ServiceAdapter extends BaseAdapter {
    /**
     * Used for inflating rows, for Glide loads and for starting activities from the click
     * listeners.
     */
    Context ctx;
    /**
     * Held by reference, not copied, so getCount and getView always read the caller's current list
     * contents.
     */
    List<ProductEntity.ServiceData> mlist;

    public ServiceAdapter(Context ctx, List<ProductEntity.ServiceData> mlist) {
        this.ctx = ctx;
        this.mlist = mlist;
    }


    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the root's layout_* attributes from the XML are not applied, so
            // the row uses default list layout params.
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_service_main, null);
            holder = new ViewHolder();
            holder.ordinary_item = (LinearLayout) convertView.findViewById(R.id.ordinary_item);
            holder.ordinary_layer = (LinearLayout) convertView.findViewById(R.id.ordinary_layer);
            holder.recommend_layer = (RelativeLayout) convertView.findViewById(R.id.recommend_layer);
            holder.big_img = (ImageView) convertView.findViewById(R.id.big_img);
            holder.recommend_logo = (ImageView) convertView.findViewById(R.id.recommend_logo);
            holder.r_enterprise_name = (TextView) convertView.findViewById(R.id.r_enterprise_name);
            holder.range = (TextView) convertView.findViewById(R.id.range);
            holder.r_product_name = (TextView) convertView.findViewById(R.id.r_product_name);
            holder.r_new_price = (TextView) convertView.findViewById(R.id.r_new_price);
            holder.r_oridinary_price = (TextView) convertView.findViewById(R.id.r_oridinary_price);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.des = (TextView) convertView.findViewById(R.id.des);
            holder.r_logo = (ImageView) convertView.findViewById(R.id.r_logo);
            holder.count1 = (TextView) convertView.findViewById(R.id.count1);
            holder.product = convertView.findViewById(R.id.product);
            holder.icn_recommended_label=(ImageView)convertView.findViewById(R.id.icn_recommended_label);
            holder.r1 = (ImageView) convertView.findViewById(R.id.r1);
            // The holder is stored on the row so that recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductEntity.ServiceData bean = mlist.get(position);
        // Only the first element of the returned array is used, and it is treated as the screen
        // width in pixels.
        int[] screen = DensityUtil.parserInfo(ctx);
        int w = screen[0];
        // The banner height keeps a 69:32 ratio to the width. For example, w = 1080 gives 1080 *
        // 32 / 69 = 500 after integer division. Multiplying before dividing avoids losing
        // precision.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, w * 32 / 69);
        // Converts a 30dp top margin to pixels for the current density.
        ll.topMargin = DensityUtil.dip2px(ctx, 30);
        holder.big_img.setLayoutParams(ll);
        // The tag is set again on every bind so that a recycled row never opens the entry it
        // showed before.
        holder.big_img.setTag(R.id.main_banner_img, bean);
        holder.big_img.setOnClickListener(targetListener);
        FillData(holder, bean);
        return convertView;
    }

    /**
     * Hides the banner, the r1 marker, the recommend card and the ordinary item first, so that
     * nothing carries over from a recycled row. Style "1" with content type "1" shows the
     * enterprise card, and any other type shows the banner. Style "2" or "0" shows the card for
     * type "1" and the ordinary row for types "2" and "3". Other types, and any other style, leave
     * those four views hidden.
     */
    void FillData(ViewHolder holder, ProductEntity.ServiceData bean) {
        holder.big_img.setVisibility(View.GONE);
        holder.r1.setVisibility(View.GONE);
        holder.recommend_layer.setVisibility(View.GONE);
        holder.ordinary_item.setVisibility(View.GONE);
        // TextUtils.equals treats a null style as unequal, so a null style falls through both
        // branches.
        if (TextUtils.equals(bean.getStyle(), "1")) {
            if (TextUtils.equals(bean.getContent_type(), "1")) {
                fillResource(holder, bean);
            } else {
                holder.ordinary_layer.setVisibility(View.VISIBLE);
                holder.ordinary_item.setVisibility(View.GONE);
                holder.big_img.setVisibility(View.VISIBLE);
                holder.recommend_layer.setVisibility(View.GONE);
                if (ctx != null) {
                    // The URL is the image path appended to Config.IMG_URL_PRE. The same default
                    // drawable is shown while loading and on error, the image fades in over 1000
                    // ms, and SOURCE disk caching keeps the original download.
                    Glide.with(ctx).load(Config.IMG_URL_PRE + bean.getImg())
                            .error(R.drawable.img_default01)
                            .crossFade(1000)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.drawable.img_default01).into(holder.big_img);
                }
            }
        } else if (TextUtils.equals(bean.getStyle(), "2") || TextUtils.equals(bean.getStyle(), "0")) {
            // Both layers start hidden here, and each content-type branch then turns on the one it
            // needs.
            holder.ordinary_layer.setVisibility(View.GONE);
            holder.recommend_layer.setVisibility(View.GONE);
            if (TextUtils.equals(bean.getContent_type(), "1")) {
                fillResource(holder, bean);
            } else if (TextUtils.equals(bean.getContent_type(), "2")) {//产品
                holder.recommend_layer.setVisibility(View.GONE);
                holder.ordinary_layer.setVisibility(View.VISIBLE);
                holder.big_img.setVisibility(View.GONE);
                holder.ordinary_item.setVisibility(View.VISIBLE);
                // On click, targetListener opens the resource detail screen with this entry's
                // content id as product_id and its enterprise id as id.
                holder.ordinary_item.setTag(R.id.main_banner_img, bean);
                holder.ordinary_item.setOnClickListener(targetListener);
                if (ctx != null) {
                    Glide.with(ctx).load(Config.IMG_URL_PRE + bean.getImg()).placeholder(R.drawable.img_default01).crossFade(1000)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .error(R.drawable.img_default01)
                            .into(holder.icon);
                }
                holder.name.setText(bean.getTitle());
                holder.des.setText(bean.getSubtitle());
            } else if (TextUtils.equals(bean.getContent_type(), "3")) {//网页
                holder.recommend_layer.setVisibility(View.GONE);
                holder.ordinary_layer.setVisibility(View.VISIBLE);
                holder.big_img.setVisibility(View.GONE);
                holder.ordinary_item.setVisibility(View.VISIBLE);
                holder.ordinary_item.setTag(R.id.main_banner_img, bean);
                holder.ordinary_item.setOnClickListener(targetListener);
                holder.big_img.setVisibility(View.GONE);
                if (ctx != null) {
                    Glide.with(ctx).load(Config.IMG_URL_PRE + bean.getImg()).placeholder(R.drawable.img_default01).crossFade(1000)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .error(R.drawable.img_default01)
                            .into(holder.icon);
                }
                holder.name.setText(bean.getTitle());
                holder.des.setText(bean.getSubtitle());
            }
        }
    }

    /**
     * Shows the recommend card and hides the ordinary sections. It then fills the enterprise logo,
     * name, label, comment count and recommended badge. After that it fills the product strip from
     * the first hot product only. If the hot list is null or empty, the card is hidden again at
     * the end, so the row shows no card.
     */
    void fillResource(ViewHolder holder, ProductEntity.ServiceData bean) {
        final ProductEntity.EnterpriseData enterprise = bean.getEnterprise_info();
        holder.ordinary_item.setVisibility(View.GONE);
        holder.recommend_layer.setVisibility(View.VISIBLE);
        holder.ordinary_layer.setVisibility(View.GONE);
        if (ctx != null) {
            Glide.with(ctx).load(Config.IMG_URL_PRE + enterprise.getCompany_picture())
                    .error(R.drawable.img_default01)
                    .crossFade(1000)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.img_default01).into(holder.recommend_logo);
        }
        holder.r_enterprise_name.setText(enterprise.getEnterprise_name());
        holder.range.setText(enterprise.getLabel_name());
        // A card click goes through targetListener's type "1" branch, which opens the detail
        // screen with id set to the content id.
        holder.recommend_layer.setTag(R.id.main_banner_img, bean);
        holder.recommend_layer.setOnClickListener(targetListener);
        // The comment number is concatenated with a fixed text suffix.
        holder.count1.setText(enterprise.getComment_num() + "条评论");
        // The badge is visible only when recommend is exactly "1". A null value hides it.
        if(TextUtils.equals(enterprise.getRecommend(),"1")){
            holder.icn_recommended_label.setVisibility(View.VISIBLE);
        }else{
            holder.icn_recommended_label.setVisibility(View.GONE);
        }
        if (enterprise.getHot_pro_list() != null && !enterprise.getHot_pro_list().isEmpty()) {
            final ProductEntity.HotListData data = enterprise.getHot_pro_list().get(0);
            if (ctx != null) {
                Glide.with(ctx).load(Config.IMG_URL_PRE + data.getPic()).error(R.drawable.img_default01).crossFade(1000)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.img_default01)
                        .into(holder.r_logo);
            }
            // The r1 marker shows only when is_fight is "1", and it is reset to GONE otherwise
            // because rows are recycled.
            if (StringUtil.isNotEmpty(data.getIs_fight()) && TextUtils.equals(data.getIs_fight(), "1")) {
                holder.r1.setVisibility(View.VISIBLE);
            } else {
                holder.r1.setVisibility(View.GONE);
            }
            holder.r_product_name.setText(data.getProduct_name());
            // The current price is prefixed with a currency sign. The old price below it is shown
            // as given.
            holder.r_new_price.setText("￥" + data.getSpecification_price());
            holder.r_oridinary_price.setText(data.getSpecification_old_price());
            // ORing in STRIKE_THRU_TEXT_FLAG keeps the paint's other flags. Repeating this on a
            // recycled row leaves the flags unchanged.
            holder.r_oridinary_price.getPaint().setFlags(holder.r_oridinary_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.count.setText("销量" + data.getBuy_num());
            // Packs both ids into one tag string. For example, enterprise 12 and product 345 give
            // "12@345", which productListtener splits into id "12" and product_id "345".
            holder.product.setTag(R.id.main_banner_img, enterprise.getEnterprise_id() + "@" + data.getProduct_id());
            holder.product.setOnClickListener(productListtener);
        } else {
            holder.recommend_layer.setVisibility(View.GONE);
        }
    }

    /**
     * One listener shared by every row. It reads the entry from the clicked view's tag. Types "1"
     * and "2" open ResourceDetailV4Act, type "3" opens WebViewAct, and any other type does
     * nothing.
     */
    View.OnClickListener targetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProductEntity.ServiceData bean = (ProductEntity.ServiceData) v.getTag(R.id.main_banner_img);
            if (TextUtils.equals(bean.getContent_type(), "1")) {
                Intent in = new Intent(ctx, ResourceDetailV4Act.class);
                in.putExtra("id", bean.getContent_id());
                ctx.startActivity(in);
            } else if (TextUtils.equals(bean.getContent_type(), "2")) {//产品
                Intent in = new Intent(ctx, ResourceDetailV4Act.class);
                in.putExtra("product_id", bean.getContent_id());
                in.putExtra("id", bean.getEnterprise_id());
                ctx.startActivity(in);
            } else if (TextUtils.equals(bean.getContent_type(), "3")) {//网页
                Intent in = new Intent(ctx, WebViewAct.class);
                in.putExtra("url", bean.getUrl());
                in.putExtra("title", bean.getTitle());
                ctx.startActivity(in);
            }
        }
    };

    /**
     * Reverses the packing done in fillResource. Index 0 of the split result is the enterprise id
     * and index 1 is the product id.
     */
    View.OnClickListener productListtener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String[] ids = ((String) v.getTag(R.id.main_banner_img)).split("@");
            Intent in = new Intent(ctx, ResourceDetailV4Act.class);
            in.putExtra("product_id", ids[1]);
            in.putExtra("id", ids[0]);
            ctx.startActivity(in);
        }
    };

    /**
     * Caches the row's child views. Each bind sets visibility on every section it uses, because
     * the views are shared across positions.
     */
    class ViewHolder {
        LinearLayout ordinary_item;
        LinearLayout ordinary_layer;
        RelativeLayout recommend_layer;
        ImageView big_img;
        ImageView recommend_logo;
        TextView r_enterprise_name;//企业名
        TextView range;//产品品类
        TextView r_product_name;
        TextView r_new_price;
        TextView r_oridinary_price;
        TextView count;
        ImageView icon;
        TextView name;
        TextView des;
        ImageView r_logo;
        TextView count1;
        View product;
        ImageView r1;
        ImageView icn_recommended_label;
    }
}
