/*
 * Renders Group rows showing the name, the member count with a localised suffix, the intro text
 * and a circle-cropped icon loaded with Glide from Config.IMG_URL_PRE plus the icon path.
 * from_type decides whether a row shows an arrow or the member count.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.Group;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ViewHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 群组列表Adapter
 */
public class GroupAdapter extends CommonAdapter<Group> {
    private Context mContext;
    private boolean show_arrow;
    /** 为1时显示箭头并隐藏成员数 */
    private int from_type;

    public GroupAdapter(Context context, int layoutId, List<Group> mDatas,boolean show) {
        super(context, layoutId, mDatas);
        mContext = context;
        this.show_arrow = show;

        // The boolean constructor fixes from_type at 0, so its rows always show the member count
        // and hide the arrow.
        from_type = 0;
    }

    /**
     * Sets show_arrow to false and takes the row style from from_type.
     */
    public GroupAdapter(Context context, int layoutId, List<Group> mDatas,int from_type) {
        super(context, layoutId, mDatas);
        mContext = context;
        this.show_arrow = false;

        this.from_type = from_type;
    }

    @Override
    public void convert(ViewHolder holder, Group t) {
        holder.setText(R.id.item_name, t.getName());
        TextView item_member_count = holder.getView(R.id.item_member_count);
        // The count is concatenated directly in front of the string resource, with no separator
        // added here.
        item_member_count.setText(t.getMember_count()
                + mContext.getResources().getString(R.string.makerstar_circle_member));

        ImageView item_icon = holder.getView(R.id.item_icon);
        ImageView btn_arrow = holder.getView(R.id.btn_arrow);

        holder.setText(R.id.item_info, t.getIntro());

        // Any value other than 1, including the default 0, shows the member count and hides the
        // arrow.
        if(from_type == 1){
            btn_arrow.setVisibility(View.VISIBLE);
            item_member_count.setVisibility(View.GONE);
        } else {
            btn_arrow.setVisibility(View.GONE);
            item_member_count.setVisibility(View.VISIBLE);
        }

        // Glide shows default_img03 while loading and on failure, cross-fades over 1000 ms, and
        // DiskCacheStrategy.SOURCE caches the original download rather than the cropped result.
        if (mContext != null) {
            // 加载圆形头像
            Glide.with(mContext)
                    .load(Config.IMG_URL_PRE + t.getIcon())
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .crossFade(1000)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.default_img03)
                    .placeholder(R.drawable.default_img03)
                    .into(item_icon);
        }
    }
}
