/*
 * Binds a list of ProductsAndService entries into two-column product cards in a RecyclerView and
 * reports taps through OnProductClickListener. The constructor derives card and image sizes once
 * from the screen width held by App. onBindViewHolder applies those sizes, starts the Glide image
 * load and fills the text fields. ProductHolder is the click listener of its own card and finds
 * the tapped entry by its current adapter position.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.ProductsAndService;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.util.List;

public class ProductRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private int screenWidth;
    private int w1, w2;
    /**
     * Held by reference, not copied; getItemCount and clicks read it live, so the caller should
     * notify the adapter after changing it.
     */
    private List<ProductsAndService> mList;
    private OnProductClickListener mListener;

    public interface OnProductClickListener {
        void onClick(ProductsAndService entity);
    }

    public ProductRecyclerAdapter(Context ctx, List<ProductsAndService> list, OnProductClickListener l) {
        mContext = ctx;
        mList = list;
        mListener = l;

        screenWidth = App.getInstance().appData.getWidth();
        // Card width w1 and image width w2 split the screen in two after a dp margin. If dip2px
        // returns 135 and 138 on a 1080-pixel screen, w1 = (1080 - 135) / 2 = 472 and w2 = (1080 -
        // 138) / 2 = 471.
        w1 = (screenWidth - DensityUtil.dip2px(ctx, 45)) / 2;
        w2 = (screenWidth - DensityUtil.dip2px(ctx, 46)) / 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_product_v2, parent, false);
        return new ProductHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Sizes are reapplied on every bind. The strike-through flag is ORed into the old price's
        // paint flags, so repeated binds leave it set once. btn_pintuan shows only when is_fight
        // equals "1".
        if (holder instanceof ProductHolder) {
            // Card height is w1 * 4 / 3, so a width of 472 gives 629 pixels after integer
            // division.
            LinearLayout.LayoutParams ps1 = new LinearLayout.LayoutParams(w1,
                    w1 * 4 / 3);
            ((ProductHolder) holder).product_view.setLayoutParams(ps1);

            // The icon keeps its own layout params object and only its size changes; a width of
            // 471 gives a height of 471 * 26 / 33 = 371.
            ViewGroup.LayoutParams ps2 = ((ProductHolder) holder).product_icon.getLayoutParams();
            ps2.width = w2;
            ps2.height = w2 * 26 / 33;
            ((ProductHolder) holder).product_icon.setLayoutParams(ps2);

            //赋值数据
            ProductsAndService pas = mList.get(position);

            // Glide loads Config.IMG_URL_PRE plus the entry's picture path into the icon, showing
            // img_default01 while loading and on failure.
            if(mContext != null) {
                Glide.with(mContext)
                        .load(Config.IMG_URL_PRE + pas.getPic())
                        .placeholder(R.drawable.img_default01)
                        .error(R.drawable.img_default01)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .bitmapTransform(new CenterCrop(mContext))
                        .crossFade(1000)
                        .into(((ProductHolder) holder).product_icon);
            }

            ((ProductHolder) holder).product_name.setText(pas.getName());
            ((ProductHolder) holder).product_price.setText(ViewHelper.getShowPrice(pas.getSpecification_price_min()));
            ((ProductHolder) holder).product_old_price.setText(ViewHelper.getShowPrice(pas.getSpecification_old_price_min()));
            ((ProductHolder) holder).product_old_price.getPaint().setFlags(((ProductHolder) holder).product_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            ((ProductHolder) holder).product_sel_num.setText("销量" + pas.getSel_num());
            ((ProductHolder) holder).btn_pintuan.setVisibility(TextUtils.equals(pas.getIs_fight(), "1") ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ProductHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {

        ViewGroup product_view;
        ImageView product_icon;
        TextView product_name;
        TextView product_price;
        TextView product_old_price;
        TextView product_sel_num;
        ImageView btn_pintuan;

        public ProductHolder(View itemView) {
            super(itemView);
            product_view = (ViewGroup) itemView.findViewById(R.id.product_view);
            product_icon = (ImageView)itemView.findViewById(R.id.product_icon);
            product_name = (TextView)itemView.findViewById(R.id.product_name);
            product_price = (TextView)itemView.findViewById(R.id.product_price);
            product_old_price = (TextView)itemView.findViewById(R.id.product_old_price);
            product_sel_num = (TextView) itemView.findViewById(R.id.product_sel_num);
            btn_pintuan = (ImageView)itemView.findViewById(R.id.btn_pintuan);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while the item is being removed or a layout
            // is pending. Such taps are ignored, as are all taps when no listener was given.
            int pos = getAdapterPosition();
            if (mListener != null && pos != RecyclerView.NO_POSITION) {
                mListener.onClick(mList.get(pos));
            }
        }
    }
}
