/*
 * Lays out search-result cards in a RecyclerView, one card per string in the given list, sized to
 * two columns of the screen width. All sizing happens in onCreateViewHolder, because the widths
 * depend only on the screen and not on the item. onBindViewHolder sets no content.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.util.DensityUtil;

import java.util.List;

public class ProductResultAdapter extends RecyclerView.Adapter {

    private int ITEM_TYPE_NORMAL = 0;
    Context mCtx;
    List<String> mList;
    private int screenWidth;
    private int w1, w2;

    public ProductResultAdapter(Context ctx, List<String> list) {
        mCtx = ctx;
        mList = list;

        screenWidth = App.getInstance().appData.getWidth();
        w1 = (screenWidth - DensityUtil.dip2px(mCtx, 45)) / 2;
        // Uses the same two-column split as the product cards. With a 1080-pixel screen and dip2px
        // giving 135 and 141, w1 = 472 and w2 = 469.
        w2 = (screenWidth - DensityUtil.dip2px(mCtx, 47)) / 2;
    }

    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View v = LayoutInflater.from(mCtx).inflate(R.layout.item_search, viewGroup, false);
        ProductViewHolder pvh = new ProductViewHolder(v);

        // Only the card width is fixed here; its height follows its content.
        LinearLayout.LayoutParams ps1 = new LinearLayout.LayoutParams(w1, LinearLayout.LayoutParams.WRAP_CONTENT);
        pvh.viewbg.setLayoutParams(ps1);

        ViewGroup.LayoutParams ps2 = pvh.productIcon.getLayoutParams();
        ps2.width = w2;
        ps2.height = w2 * 26 / 33;
        pvh.productIcon.setLayoutParams(ps2);
        return pvh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the single type 0, so all rows share one pool of recycled
        // holders.
        return ITEM_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public View viewbg;
        public ImageView productIcon;

        public ProductViewHolder(View itemView) {
            super(itemView);
            viewbg = itemView.findViewById(R.id.viewbg);
            productIcon = (ImageView)itemView.findViewById(R.id.product_icon);
        }
    }
}
