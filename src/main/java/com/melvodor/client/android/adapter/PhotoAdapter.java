/*
 * Renders a member's album as a vertical timeline. Each MemberAlbum row shows its creation date, a
 * marker that differs for the first row, and a nested grid of images. Thumbnail and full-size
 * paths arrive as comma-separated strings. The thumbnails fill a FeedImageGridAdapter, and tapping
 * a cell opens ImageScrollDialog over the full-size list at the tapped position.
 */
package com.melvodor.client.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.MemberAlbum;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends CommonAdapter<MemberAlbum> {
    private DisplayImageOptions dio;
    /**
     * Kept for drawable lookups and for building the nested grid adapter and the image dialog.
     */
    private Context mContext;

    public PhotoAdapter(Context context, int layoutId, List<MemberAlbum> datas) {
        super(context, layoutId, datas);
        this.mContext = context;
        dio = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageOnFail(R.drawable.img_default01)
                .showImageOnLoading(R.drawable.img_default01)
                .build();

    }

    @Override
    public void convert(ViewHolder holder, MemberAlbum t) {
        holder.setText(R.id.photo_time, t.getCreate_date());
        View line_top = holder.getView(R.id.line_top);
        ImageView line_icon = (ImageView) holder.getView(R.id.line_icon);
        final GridView img_root = (GridView) holder.getView(R.id.item_imgs);

        // Recycled views can move between positions, so both branches set the connector visibility
        // and the icon. Only the first row hides the top line and uses the start marker.
        if (holder.getPosition() == 0) {
            line_top.setVisibility(View.INVISIBLE);
            line_icon.setImageDrawable(this.mContext
                    .getResources().getDrawable(
                            R.drawable.group_member_photo_ico_circlestart));
        }
        else {
            line_top.setVisibility(View.VISIBLE);
            line_icon.setImageDrawable(this.mContext
                    .getResources().getDrawable(
                            R.drawable.group_member_photo_ico_circleprocess));
        }
        if (StringUtil.isNotEmpty(t.getImgs_thumbnails())) {
            // For example, "a.jpg,b.jpg" gives two thumbnails, which become Config.IMG_URL_PRE +
            // "a.jpg" and Config.IMG_URL_PRE + "b.jpg".
            String[] mImgs = t.getImgs_thumbnails().split(",");
            // Full-size paths are paired with thumbnails by index, so imgs must have at least as
            // many comma-separated entries as imgs_thumbnails.
            final String[] mImgs2 = t.getImgs().split(",");
            // split drops trailing empty strings, so a value such as "," yields no entries and the
            // grid adapter is cleared.
            if (mImgs.length > 0) {
                img_root.setVisibility(View.VISIBLE);

                final List<String> mList = new ArrayList<String>();
                final List<String> mList2 = new ArrayList<String>();
                mList.clear();
                mList2.clear();

                // The loop runs over the thumbnail count, and each full-size URL at index i
                // belongs to the thumbnail at index i.
                for (int i = 0; i < mImgs.length; i++) {
                    mList.add(Config.IMG_URL_PRE + mImgs[i]);
                    mList2.add(Config.IMG_URL_PRE + mImgs2[i]);
                }

                // A new grid adapter is built on every bind, so a recycled row never shows the
                // previous album's thumbnails.
                FeedImageGridAdapter mAdapter = new FeedImageGridAdapter(
                        mContext, R.layout.image_grid_item, mList, true,3);
                img_root.setAdapter(mAdapter);

                // 图片点击事件
                img_root.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (!AppUtil.isFastClick()) {
                            // The full-size URLs are copied into an array because
                            // ImageScrollDialog takes a String array. The grid position opens the
                            // matching full-size image.
                            String[] newlist = new String[mList2.size()];
                            for (int i = 0; i < mList2.size(); i++) {
                                newlist[i] = mList2.get(i);
                            }
                            new ImageScrollDialog(mContext, newlist, position).show();
                        }
                    }
                });
            } else {
                // Clearing the adapter removes thumbnails left by the row that previously used
                // this view.
                img_root.setAdapter(null);
            }
        } else {
            // An empty or missing thumbnail string also clears the grid for the same reason.
            img_root.setAdapter(null);
        }
    }

}
