/*
 * Shows member avatars as rounded images. For each MemberEntity, convert loads Config.IMG_URL_PRE
 * plus the member's img into the item's R.id.image view through the shared ImageLoader, using
 * options built once in the constructor.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.MemberEntity;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class PeopleLogoAdapter extends CommonAdapter<MemberEntity> {
    private DisplayImageOptions dio;

    public PeopleLogoAdapter(Context context, int layoutId, List<MemberEntity> datas) {
        super(context, layoutId, datas);
        // The corner radius for RoundedBitmapDisplayer is the title_tab_height dimension in
        // pixels, so it scales with screen density.
        int pdR = context.getResources()
                .getDimensionPixelSize(
                        R.dimen.title_tab_height);

        // The default avatar covers loading, failure and an empty URI, and results are cached in
        // memory and on disk.
        dio = new DisplayImageOptions.Builder()
                .displayer(
                        new RoundedBitmapDisplayer(pdR))
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnFail(R.drawable.group_member_index_img_avator)
                .showImageOnLoading(R.drawable.group_member_index_img_avator)
                .showImageForEmptyUri(R.drawable.group_member_index_img_avator)
                .build();
    }

    @Override
    public void convert(ViewHolder holder, MemberEntity t) {
        ImageView iv = (ImageView) holder.getView(R.id.image);
        ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + t.getImg(), iv, dio, new ImageListener());
    }
}
