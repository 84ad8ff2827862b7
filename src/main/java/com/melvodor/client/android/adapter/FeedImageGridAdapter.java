/*
 * Binds a list of image URI strings to square grid cells and loads each image through Universal
 * Image Loader, fading an image in only the first time its URI finishes loading. Each constructor
 * works out the cell side w and the inner image side img_w from the screen width and dimension
 * resources. Constructors also set the flags that getView and the delete flow read later. Tapping
 * a cell's delete icon opens a confirmation dialog. On confirm the entry is removed from the list,
 * the bitmap cache is shifted down, a placeholder URI may be appended as the last cell, and the
 * hosting activity gets the removed path. The adapter keeps the caller's list by reference, so
 * every removal and append here changes that same list.
 */
package com.melvodor.client.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.ui.circle.FeedIssueAct;
import com.melvodor.client.android.ui.entrepreneurship.EntryTeamInfoAct;
import com.melvodor.client.android.ui.entrepreneurship.SignUpSecondAct;
import com.melvodor.client.android.ui.event.CreateCampaginAct;
import com.melvodor.client.android.ui.property.RepairMainAct;
import com.melvodor.client.android.ui.property.RepairSubmitAct;
import com.melvodor.client.android.ui.v2.ProductCommentAct;
import com.melvodor.client.android.ui.wallet.TestAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 信息栏图片adapter
 */
public class FeedImageGridAdapter extends ArrayAdapter<String> implements View.OnClickListener {
    private Context mContext;
    /**
     * w is the side of each square cell in pixels and img_w the side of the ImageView centred
     * inside it; each constructor sets both with its own formula.
     */
    private int w, img_w;
    private LayoutInflater mInflater;
    private List<String> mList;
    /**
     * Loaded bitmaps keyed by the position they were bound at; onConfirm shifts the keys down when
     * an entry is deleted.
     */
    private SparseArray<Bitmap> imageArray;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Only the constructor taking an int index sets this; with any other constructor it stays 0.
     */
    private int mIndex;
    private boolean hideDel;//隐藏删除图片按钮
    /**
     * True only when the String constructor receives exactly "1"; it picks which of the two
     * placeholder URIs onConfirm appends.
     */
    private boolean is_new; //决定使用哪张加号按钮图片
    /**
     * URIs that have already been faded in once; entries are only ever added, so the set lasts for
     * the adapter's lifetime.
     */
    private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    public FeedImageGridAdapter(Context context, int mresource, List<String> list) {
        super(context, mresource, list);
        mContext = context;
        int gap = mContext.getResources().getDimensionPixelSize(R.dimen.image_gap); //间距

        // The context is cast to Activity, so passing any other Context throws ClassCastException
        // here.
        int screeWidth = ViewHelper.getScreenWidth((Activity) context);

        // Four columns with five gaps, using integer division: for a 1080 px screen and a 10 px
        // gap, (1080 - 50) / 4 = 257. If dip2px(5) returns 15, img_w is then 257 - 30 = 227.
        w = (screeWidth - 5 * gap) / 4;
        img_w = w - AppUtil.dip2px(context, 5) * 2;

        this.mList = list;
        imageArray = new SparseArray<>();

        // ARGB_4444 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves the
        // memory each decoded thumbnail takes.
        Bitmap.Config bfConf = Bitmap.Config.ARGB_4444;
        // This variant and the String variant set img_def as the failure image; the other
        // constructors build their options without one.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.img_def)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(bfConf)
                .build();

        mInflater = LayoutInflater.from(context);
    }

    /**
     * Same four-column sizing as the three-argument constructor, but it also records mIndex and
     * leaves out the failure image.
     */
    public FeedImageGridAdapter(Context context, int mresource, List<String> list, int index) {
        super(context, mresource, list);
        mContext = context;
        int gap = mContext.getResources().getDimensionPixelSize(R.dimen.image_gap); //间距

        int screeWidth = ViewHelper.getScreenWidth((Activity) context);

        w = (screeWidth - 5 * gap) / 4;
        img_w = w - AppUtil.dip2px(context, 5) * 2;

        this.mList = list;
        imageArray = new SparseArray<>();

        Bitmap.Config bfConf = Bitmap.Config.ARGB_4444;
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(bfConf)
                .build();

        mInflater = LayoutInflater.from(context);

        mIndex = index;
    }

    public FeedImageGridAdapter(Context context, int mresource, List<String> list, String is_new) {
        super(context, mresource, list);
        mContext = context;
        // TextUtils.equals returns false for null, so a null is_new counts as false.
        this.is_new = TextUtils.equals(is_new, "1");
        int gap = mContext.getResources().getDimensionPixelSize(R.dimen.image_gap); //间距
        int gap2 = mContext.getResources().getDimensionPixelSize(R.dimen.image_gap2); //间距
        int screeWidth = ViewHelper.getScreenWidth((Activity) context);

        // Three columns with no inner margin: for a 1080 px screen, gap 10 and gap2 20, (1080 - 20
        // - 40) / 3 = 340, and the image fills the whole cell.
        w = (screeWidth - 2 * gap - gap2 * 2) / 3;
        img_w = w;

        this.mList = list;
        imageArray = new SparseArray<>();

        Bitmap.Config bfConf = Bitmap.Config.ARGB_4444;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.img_def)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(bfConf)
                .build();

        mInflater = LayoutInflater.from(context);
    }

    public FeedImageGridAdapter(Context context, int mresource, List<String> list,
                                boolean hideDel) {
        super(context, mresource, list);
        this.hideDel = hideDel;
        mContext = context;
        int gap = mContext.getResources().getDimensionPixelSize(R.dimen.image_gap); //间距
        int screenWidth = ViewHelper.getScreenWidth((Activity) context);

        w = (screenWidth - 5 * gap) / 4;
        img_w = w - AppUtil.dip2px(context, 5) * 2;

        this.mList = list;
        imageArray = new SparseArray<>();

        Bitmap.Config bfConf = Bitmap.Config.ARGB_4444;
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(bfConf)
                .build();

        mInflater = LayoutInflater.from(context);
    }

    public FeedImageGridAdapter(Context context, int mresource, List<String> list,
                                boolean hideDel,int count) {
        super(context, mresource, list);
        this.hideDel = hideDel;
        mContext = context;
        int gap = mContext.getResources().getDimensionPixelSize(R.dimen.image_gap); //间距
        int screenWidth = ViewHelper.getScreenWidth((Activity) context);

        // count is the column divisor, so a count of 0 throws ArithmeticException; here img_w
        // subtracts dip2px(5) only once.
        w = (screenWidth - 5 * gap) / count;
        img_w = w - AppUtil.dip2px(context, 5) ;

        this.mList = list;
        imageArray = new SparseArray<>();

        Bitmap.Config bfConf = Bitmap.Config.ARGB_4444;
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(bfConf)
                .build();

        mInflater = LayoutInflater.from(context);
    }

    public FeedImageGridAdapter(Context context, int mresource, List<String> list,
                                boolean hideDel,int count,boolean is_android) {
        super(context, mresource, list);
        this.hideDel = hideDel;
        mContext = context;
        int gap = mContext.getResources().getDimensionPixelSize(R.dimen.image_gap3); //间距
        int screenWidth = ViewHelper.getScreenWidth((Activity) context);

        // Uses image_gap3 with four gaps rather than five; the boolean parameter only serves to
        // select this overload.
        w = (screenWidth - 4 * gap) / count;
        img_w = w - AppUtil.dip2px(context, 5) ;

        this.mList = list;
        imageArray = new SparseArray<>();

        Bitmap.Config bfConf = Bitmap.Config.ARGB_4444;
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(bfConf)
                .build();

        mInflater = LayoutInflater.from(context);
    }

    public FeedImageGridAdapter(Context context, int mresource, List<String> list,
                                boolean hideDel,int spaceCount,boolean is_android,boolean is_ios) {
        super(context, mresource, list);
        this.hideDel = hideDel;
        mContext = context;
        int gap = mContext.getResources().getDimensionPixelSize(R.dimen.image_gap); //间距
        int gap2 = mContext.getResources().getDimensionPixelSize(R.dimen.image_gap3); //间距
        int screenWidth = ViewHelper.getScreenWidth((Activity) context);

        // Subtracts one image_gap and two image_gap3 from the screen width and divides by
        // spaceCount; the image fills the cell.
        w = (screenWidth - gap-2*gap2) / spaceCount;
        img_w = w ;

        this.mList = list;
        imageArray = new SparseArray<>();

        Bitmap.Config bfConf = Bitmap.Config.ARGB_4444;
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(bfConf)
                .build();

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and view lookup run only for a fresh cell; recycled cells reuse the holder
        // stored in the tag, and the cell is fixed to a w by w square.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.image_grid_item, parent, false);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, w);

            convertView.setLayoutParams(params);

            holder.grid_img = (ImageView) convertView.findViewById(R.id.grid_img);
            holder.del_img = (ImageView) convertView.findViewById(R.id.del_img);
            holder.img_bg = (ImageView) convertView.findViewById(R.id.img_bg);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 加号按钮图片不显示删除按钮
        if (TextUtils.equals("drawable://2130837829", mList.get(position))
                || TextUtils.equals("drawable://2130837830", mList.get(position))) {
            // Either placeholder URI hides the delete icon and its background whatever hideDel is,
            // so the placeholder cell can never be deleted.
            holder.del_img.setVisibility(View.GONE);
            holder.img_bg.setVisibility(View.GONE);
        } else {
            // Real images show or hide both views together according to hideDel.
            holder.del_img.setVisibility(hideDel ? View.GONE : View.VISIBLE);
            holder.img_bg.setVisibility(hideDel ? View.GONE : View.VISIBLE);
        }

        // The image size is set on every bind, so recycled cells always match this adapter's
        // img_w.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(img_w, img_w, Gravity.CENTER);
        holder.grid_img.setLayoutParams(params);
        final String url = mList.get(position);

        // When StringUtil.isNotEmpty rejects the URL, no load starts and a recycled ImageView
        // keeps whatever it showed before.
        if (StringUtil.isNotEmpty(url)) {
            imageLoader.displayImage(url,holder.grid_img,imageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Stores the bitmap under the position captured when this cell was bound, even
                    // when loadedImage is null.
                    imageArray.put(position,loadedImage);

                    if(loadedImage!=null){
                        ImageView imageView = (ImageView) view;
                        // Only the first completion for a URI animates; later completions, such as
                        // rebinding after scrolling, show the image without the 500 ms fade.
                        boolean firstDisplay = !displayedImages.contains(url);
                        if (firstDisplay) {
                            FadeInBitmapDisplayer.animate(imageView, 500);
                            displayedImages.add(url);
                        }
                    }

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        // The tag is set again on every bind, so a recycled delete icon always carries the row it
        // now shows, which onClick reads as the index.
        holder.del_img.setTag(position);
        holder.del_img.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the delete icon are handled; any other id falls through and nothing
        // happens.
        switch (v.getId()) {
            case R.id.del_img:
                // AppUtil.isFastClick debounces the tap, so a quick double tap opens a single
                // dialog.
                if (AppUtil.isFastClick()) {
                    return;
                }

                // The position is read at tap time and captured by the dialog callback; it is not
                // looked up again on confirm.
                final int index = (int) v.getTag();
                ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmDialog.OnConfirmEvent() {

                    @Override
                    public void onConfirm() {
                        // The placeholder must match the one getView recognises, so it follows
                        // is_new the same way the add-button choice does.
                        String default_url;
                        if (is_new){
                            default_url = "drawable://2130837830";
                        } else {
                            default_url = "drawable://2130837829";
                        }

                        // Shifts cached bitmaps down one slot from the deleted index, before the
                        // list shrinks. For size 4 and index 1, slots 1, 2 and 3 take 2, 3 and 4,
                        // and slot 3 receives whatever is stored at 4, or null.
                        for (int i = index; i < mList.size(); i++) {
                            imageArray.put(i, imageArray.get(i + 1));
                        }

                        // The removed URI is kept so the host activities below can drop it from
                        // their own records.
                        String path = mList.remove(index);
                        notifyDataSetChanged();
                        // For every host except FeedIssueAct the grid always ends with a
                        // placeholder. An emptied list gets one, and otherwise one is appended
                        // when the last entry is not already it: [a, b, c] minus b becomes [a, c,
                        // P].
                        if (!(mContext instanceof FeedIssueAct)) {
                            // 获取列表大小
                            if (mList.isEmpty()) {
                                LogUtil.i("ImageGridAdapter", "list is null");
                                mList.add(default_url); //添加按钮图片
                                notifyDataSetChanged();
                            } else {
                                if (!TextUtils.equals(mList.get(mList.size() - 1), default_url)) {  //最后一项不是加号图片
                                    mList.add(default_url); //添加按钮图片
                                    notifyDataSetChanged();
                                }
                            }
                        }

                        // FeedIssueAct only adds a placeholder when 1 to 8 entries remain. If the
                        // placeholder ends up as the only entry it is removed again, so [a, P]
                        // minus a leaves an empty list, and a list left with 9 entries gets no
                        // placeholder.
                        if (mContext instanceof FeedIssueAct) {
                            if (mList.size() < 9 && mList.size() > 0) {
                                if (!TextUtils.equals(mList.get(mList.size() - 1), default_url)) {
                                    mList.add(default_url); //添加按钮图片
                                    notifyDataSetChanged();
                                }
                                if (mList.size() == 1 && TextUtils.equals(mList.get(0), default_url)) {
                                    mList.remove(0);
                                    notifyDataSetChanged();
                                }
                            }
                        }

                        //删除创建活动中的图片
                        if (mContext instanceof CreateCampaginAct) {
                            ((CreateCampaginAct) mContext).deleteImage(path);
                        }
                        //信息发布删除图片
                        if (mContext instanceof FeedIssueAct) {
                            ((FeedIssueAct) mContext).deleteImage(path);
                        }
                        if (mContext instanceof SignUpSecondAct) {
                            ((EntryTeamInfoAct) mContext).deleteImage(path, mIndex);
                        }

                        // These host callbacks run after the list and the grid have already been
                        // updated, and each receives the removed URI.
                        if (mContext instanceof ProductCommentAct) {
                            ((ProductCommentAct) mContext).deleteImage(path);
                        }
                        if (mContext instanceof RepairMainAct) {
                            ((RepairMainAct) mContext).deleteImage(path);
                        }

                        if (mContext instanceof RepairSubmitAct) {
                            ((RepairSubmitAct) mContext).deleteImage(path);
                        }

                        if(mContext instanceof TestAct){
                            ((TestAct) mContext).deleteImage(path);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // The content text is set after show() on the dialog instance.
                dialog.show();
                dialog.setContentText("确定要删除吗");
        }
    }

    /**
     * Holds the three child views so findViewById runs only when a cell is first inflated.
     */
    private static class ViewHolder {
        private ImageView grid_img, del_img, img_bg;
    }
}
