/*
 * Binds feed posts to rows of a RecyclerView, each row built from the feed_item layout.
 * onBindViewHolder fills the author fields, the text content (turning inline mention tags into
 * styled spans through setContent) and the like and reply counts. It then adds one media block: a
 * shared-link card, a single video or image sized by its stored aspect ratio, or a grid of
 * thumbnails. Most taps go through toDetail, which opens the feed detail screen or the login
 * screen. Grid taps go through imgItemClick, which opens a full-size image viewer.
 */
package com.melvodor.client.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.AtEntity;
import com.melvodor.client.android.entity.Feed;
import com.melvodor.client.android.entity.Share;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.circle.FeedDetailAct;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.ImageListener;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.GridViewForScrollView;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.melvodor.client.android.widget.MyTextView;
import com.melvodor.client.android.widget.TextViewFixTouchConsume;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rows are recycled, so every bind sets each view's visibility and content explicitly. Nothing may
 * be left over from the feed a holder showed before.
 */
public class FeedMainRecyclerAdapter extends RecyclerView.Adapter<FeedMainRecyclerAdapter.FeedViewHolder> {

    public static final String URL_PATTERN = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)";
    /**
     * The list is held by reference, not copied. Changes the caller makes show up on the next
     * bind, once the adapter is notified.
     */
    private List<Feed> dataList;
    private Context mContext;
    private User user;
    private LayoutInflater mInflater;
    /**
     * dio draws rounded avatars with transparent placeholders. dio2 shows the launcher icon while
     * a share thumbnail loads or when it fails.
     */
    private DisplayImageOptions dio, dio2, dio3;
    /**
     * Target widths for single media, as fractions of the screen width. mWidth1 is used for
     * landscape media and mWidth2 for portrait or square media.
     */
    private int mWidth1, mWidth2;
    private Pattern urlPattern;

    public void setType(String type) {
        this.type = type;
    }

    private String type;


    /**
     * The context must be an Activity. It is cast to Activity here to read the screen width, and
     * again in toDetail to start screens.
     */
    public FeedMainRecyclerAdapter(Context context, List<Feed> dataList) {
        this.dataList = dataList;
        this.mContext = context;
        user = App.getInstance().user;
        mInflater = LayoutInflater.from(context);
        // The dimension meeting_name_h is reused as the corner radius of the rounded avatar
        // images.
        int r = mContext.getResources().getDimensionPixelSize(R.dimen.meeting_name_h);
        dio = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(r))
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnFail(R.drawable.transparent)
                .showImageForEmptyUri(R.drawable.transparent)
                .showImageOnLoading(R.drawable.transparent).build();
        dio2 = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnFail(R.drawable.ic_launcher2)
                .showImageOnLoading(R.drawable.ic_launcher2)
                .showImageForEmptyUri(R.drawable.ic_launcher2).build();
        dio3 = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnFail(R.drawable.transparent)
                .showImageOnLoading(R.drawable.transparent).build();
        int screenWidth = ViewHelper.getScreenWidth((Activity) context);
        // Scales widths designed for a 1080-pixel-wide screen. On a 720-pixel screen, 720*678/1080
        // = 452 and 720*501/1080 = 334, using integer division.
        mWidth1 = screenWidth * 678 / 1080;
        mWidth2 = screenWidth * 501 / 1080;
        urlPattern = Pattern.compile(URL_PATTERN);
    }


    /**
     * Every row uses the same layout, so viewType is ignored. Passing false for attachToRoot lets
     * the RecyclerView attach the row itself while still taking layout params from the parent.
     */
    @Override
    public FeedViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        return new FeedViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_item, parent, false)
        );
    }

    /**
     * The logged-in user is read again on every bind, so a login or logout is picked up without
     * rebuilding the adapter.
     */
    @Override
    public void onBindViewHolder(final FeedViewHolder holder, int position) {
        user = App.getInstance().user;
        final Feed t = dataList.get(position);

        holder.feed_line.setVisibility(View.GONE);


        // The post name and enterprise name are shown only when non-empty. The else branches make
        // them visible again on a recycled holder that had hidden them.
        if (StringUtil.isEmpty(t.getPost_name())) {
            holder.item_post_name.setVisibility(View.GONE);
        } else {
            holder.item_post_name.setVisibility(View.VISIBLE);
            holder.item_post_name.setText(t.getPost_name());
        }
        if (StringUtil.isEmpty(t.getEnterprise_name())) {
            holder.item_enterprise_name.setVisibility(View.GONE);
        } else {
            holder.item_enterprise_name.setVisibility(View.VISIBLE);
            holder.item_enterprise_name.setText(t.getEnterprise_name());

        }
        holder.item_name.setText(t.getName());
        // Sets the underline and anti-alias paint flags on the "all" link. The link stays hidden,
        // but it still gets a click handler for the detail screen.
        holder.all.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick())
                    toDetail(t.getId());
            }
        });
        holder.all.setVisibility(View.GONE);
        // Hides the content view when the feed has no text. Otherwise it fills the view with the
        // span-processed text.
        setContent(holder.item_content, holder.all, t);
        holder.item_content.setTextIsSelectable(true);
        // The processed form of the raw content is kept as the view's tag, alongside the rendered
        // spans.
        holder.item_content.setTag(ViewHelper.getNoTagString(t.getContent()));
        holder.item_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick())
                    toDetail(t.getId());
            }
        });


        // The default like and comment icons are set with their minimum size as bounds. The like
        // icon is replaced further down according to islike.
        Drawable drawable1 = mContext.getResources().getDrawable(R.drawable.index_icn_support);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        holder.item_like_count.setCompoundDrawables(drawable1, null, null, null);
        Drawable drawable2 = mContext.getResources().getDrawable(R.drawable.index_icn_comments);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        holder.item_reply_count.setCompoundDrawables(drawable2, null, null, null);
        // Time, the divider line and location are made INVISIBLE, not GONE. They still take up
        // space, so the row layout keeps its shape.
        holder.item_time.setVisibility(View.INVISIBLE);
        holder.content_line.setVisibility(View.INVISIBLE);
        // A zero count shows a label string instead of the number 0. For example, zero replies
        // shows the event_comment text, and 3 replies shows "3".
        if (t.getReply_count() == 0) {
            holder.item_reply_count.setText(mContext.getResources().getString(R.string.event_comment));
        } else {
            holder.item_reply_count.setText(String.valueOf(t.getReply_count()));
        }

        if (t.getLike_count() == 0) {
            holder.item_like_count.setText(mContext.getResources().getString(R.string.event_praise));
        } else {
            holder.item_like_count.setText(String.valueOf(t.getLike_count()));
        }
        holder.like_names.setVisibility(View.GONE);
        holder.item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isNotEmpty(type) && TextUtils.equals("1", type )
                        || !StringUtil.isNotEmpty(type) || !TextUtils.equals("2", type)) {
                }
                    toDetail(t.getId());
            }
        });
        holder.item_location.setVisibility(View.INVISIBLE);
        // Avatar URLs are stored relative to the image server. Config.IMG_URL_PRE is prepended
        // before loading with the rounded options.
        ImageLoader.getInstance().displayImage(Config.IMG_URL_PRE + t.getIcon(), holder.item_icon, dio, new ImageListener());
        holder.item_icon.setTag(t);
        holder.item_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick())
                    toDetail(t.getId());
            }
        });
        // Clears the media container before adding this feed's block. Otherwise a recycled holder
        // would keep the previous feed's card, image or grid.
        holder.item_content_root.removeAllViews();
        // Only one media block is shown per row. A shared object wins over images or video, and
        // within media a video wins over images.
        if (StringUtil.isNotEmpty(t.getShare_object())) {//有分享的链接

            View feed_content_1 = mInflater.inflate(R.layout.feed_content_1, holder.item_content_root, false);
            holder.item_content_root.addView(feed_content_1);

            ImageView share_img = (ImageView) feed_content_1.findViewById(R.id.share_img);
            TextView share_text = (TextView) feed_content_1.findViewById(R.id.share_text);
            // share_object holds JSON that Gson maps onto Share. Its type, imgUrl, desc and title
            // drive the card.
            Share share = new Gson().fromJson(t.getShare_object(), Share.class);

            //设置share_img
            String imgUrl = share.getImgUrl();
            // Share types "1" and "10", and shares without an image URL, show the launcher icon
            // instead of a loaded image.
            if (TextUtils.equals("1", share.getType()) || TextUtils.equals("10", share.getType())
                    || StringUtil.isEmpty(imgUrl)) {
                share_img.setImageResource(R.drawable.ic_launcher2);
            } else {
                // 如果是网络链接，则使用原链接。否则拼接内网地址。
                if(StringUtil.isNotEmpty(imgUrl) && !imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")){
                    imgUrl = Config.IMG_URL_PRE + imgUrl;
                }
                ImageLoader.getInstance().displayImage(imgUrl,share_img, dio2, new ImageListener());
            }

            //设置share_text
            if (StringUtil.isNotEmpty(share.getDesc()) && share.getDesc().contains("赏金") && share.getDesc().contains("元")) {
                String desc = share.getDesc();
                // A description containing both "赏金" and "元" is colored from index 1 through the
                // first "元". For "赏金50元", indexOf gives 4, so the span runs from 1 to 5. Otherwise
                // the card falls back to the plain description, then the title, then an empty
                // string.
                share_text.setText(StringUtil.setSpan(mContext, desc, 1, desc.indexOf("元") + 1, R.color.color_fe7437));
            } else if (StringUtil.isNotEmpty(share.getDesc())) {
                share_text.setText(share.getDesc());
            } else if(StringUtil.isEmpty(share.getTitle())){
                share_text.setText("");
            }else {
                share_text.setText(share.getTitle());
            }
            feed_content_1.setTag(share);
            feed_content_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtil.isFastClick())
                        toDetail(t.getId());
                }
            });

        } else if (StringUtil.isNotEmpty(t.getImgs_thumbnails())
                || StringUtil.isNotEmpty(t.getImgs())
                || StringUtil.isNotEmpty(t.getVideo_url())
                ) {//有图片或视频
            // mImgs holds the thumbnails and mImgs2 holds the full images, both split from
            // comma-separated strings. When there are no thumbnails, mImgs falls back to the
            // full-image list for display.
            String[] mImgs = null, mImgs2 = null;
            if (StringUtil.isNotEmpty(t.getImgs_thumbnails())) {
                mImgs = t.getImgs_thumbnails().split(",");
            }
            if (StringUtil.isNotEmpty(t.getImgs())) {
                mImgs2 = t.getImgs().split(",");
            }
            if (mImgs == null) {
                mImgs = mImgs2;
            }
            // A video takes priority over images. It reuses the single-image layout with the play
            // icon shown and the cover taken from video_img.
            if (StringUtil.isNotEmpty(t.getVideo_url())) {
                View feed_content_3 = mInflater.inflate(R.layout.feed_content_3, holder.item_content_root, false);
                holder.item_content_root.addView(feed_content_3);

                ImageView image_one = (ImageView) feed_content_3.findViewById(R.id.img_one);
                ImageView ico_video = (ImageView) feed_content_3.findViewById(R.id.ico_video);

                // Glide needs a non-null context. DiskCacheStrategy.SOURCE caches the original
                // download, and line breaks are stripped from the cover path before it is joined
                // to the server prefix.
                if (mContext != null) {
                    Glide.with(mContext).load(Config.IMG_URL_PRE + t.getVideo_img().replace("\n", ""))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade(1000)
                            .error(R.drawable.transparent)
                            .placeholder(R.drawable.transparent)
                            .into(image_one);
                }
                // Resizes the cover to the ratio in video_scale. Without a usable ratio, the
                // layout's own size is kept.
                setVideoImgSize(t, image_one);
                ico_video.setVisibility(View.VISIBLE);

                // The tag prefix tells media kinds apart: "1" plus the video URL here, and "2"
                // plus an image path for a single image.
                feed_content_3.setTag("1"+t.getVideo_url());
                feed_content_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AppUtil.isFastClick())
                            toDetail(t.getId());
                    }
                });

            } else if (mImgs != null && mImgs.length > 0) {
                // A single image shows its thumbnail and is sized from imgs_thumbnails_scale. Two
                // or more images go to a three-column grid instead.
                if (mImgs.length == 1) {//单图
                    View feed_content_3 = mInflater.inflate(R.layout.feed_content_3, holder.item_content_root, false);
                    holder.item_content_root.addView(feed_content_3);

                    ImageView image_one = (ImageView) feed_content_3.findViewById(R.id.img_one);
                    ImageView ico_video = (ImageView) feed_content_3.findViewById(R.id.ico_video);
                    ico_video.setVisibility(View.GONE);

                    if (mContext != null) {
                        Glide.with(mContext).load(Config.IMG_URL_PRE + mImgs[0])
                                .crossFade(1000)
                                .error(R.drawable.transparent)
                                .placeholder(R.drawable.transparent)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image_one);
                    }
                    // The tag keeps the full-size path when one exists, and the thumbnail path
                    // otherwise.
                    feed_content_3.setTag("2" + (mImgs2 != null ? mImgs2[0] : mImgs[0]));
                    feed_content_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!AppUtil.isFastClick())
                                toDetail(t.getId());
                        }
                    });
                    setImgSize(t, image_one);
                } else {//多图
                    // Each thumbnail path gets the server prefix before being handed to
                    // FeedImageGridAdapter.
                    GridViewForScrollView feed_content_2 = (GridViewForScrollView) mInflater.inflate(R.layout.feed_content_2, holder.item_content_root, false);
                    holder.item_content_root.addView(feed_content_2);

                    List<String> mList = new ArrayList<String>();
                    for (int i = 0; i < mImgs.length; i++) {
                        mList.add(Config.IMG_URL_PRE + mImgs[i]);
                    }
                    FeedImageGridAdapter adapter = new FeedImageGridAdapter(mContext, R.layout.image_grid_item, mList, true, 3, true);
                    feed_content_2.setAdapter(adapter);
                    // The grid's tag carries the Feed, so the shared imgItemClick listener can
                    // rebuild that feed's image lists when an item is tapped.
                    feed_content_2.setTag(t);

                    feed_content_2.setOnItemClickListener(imgItemClick);
                }
            }
        }

        holder.see_more.setVisibility(View.GONE);

        //赞
        holder.item_like_count.setTag(t);
        // The like count only opens the detail screen. Its icon reflects islike, where 1 selects
        // the pressed icon and any other value selects the normal one.
        holder.item_like_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick()) {
                    toDetail(t.getId());
                }
            }
        });
        if (t.getIslike() == 1) {// 1:赞了
            holder.item_like_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.index_icn_support_pre, 0, 0, 0);
        } else {
            holder.item_like_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.index_icn_support, 0, 0, 0);
        }

        holder.reply_root.setVisibility(View.GONE);


    }

    /**
     * Returns 0 for a null or empty list, and the list size otherwise.
     */
    @Override
    public int getItemCount() {
        return dataList != null && dataList.size() != 0 ? dataList.size() : 0;
    }

    private void toNext(Intent intent) {
        mContext.startActivity(intent);
    }

    /**
     * One listener is shared by all grids. It finds out which feed was tapped from the grid's tag,
     * not from captured state.
     */
    private AdapterView.OnItemClickListener imgItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!AppUtil.isFastClick()) {
                // The thumbnail and full-image lists are filled in for each other when one is
                // missing. Both are split again here because only the Feed is stored on the grid.
                Feed f = (Feed) parent.getTag();
                String[] mImgs = null, mImgs2 = null;
                if (StringUtil.isNotEmpty(f.getImgs_thumbnails())
                        || StringUtil.isNotEmpty(f.getImgs())
                        ) {
                    if (StringUtil.isNotEmpty(f.getImgs_thumbnails())) {
                        mImgs = f.getImgs_thumbnails().split(",");
                    }
                    if (StringUtil.isNotEmpty(f.getImgs())) {
                        mImgs2 = f.getImgs().split(",");
                    }
                    if (mImgs == null) {
                        mImgs = mImgs2;
                    }
                    if (mImgs2 == null) {
                        mImgs2 = mImgs;
                    }
                    List<String> mList = new ArrayList<String>();
                    List<String> mList2 = new ArrayList<String>();
                    for (int i = 0; i < mImgs.length; i++) {
                        mList.add(Config.IMG_URL_PRE + mImgs[i]);
                        // The viewer gets full-size URLs, index by index. When the full list is
                        // shorter, the thumbnail is used. For example, thumbnails "a,b,c" with
                        // imgs "A,B" give A, B, c.
                        mList2.add(Config.IMG_URL_PRE + (i < mImgs2.length ? mImgs2[i] : mImgs[i]));
                    }
                    String[] newlist = new String[mList2.size()];
                    for (int i = 0; i < mList2.size(); i++) {
                        newlist[i] = mList2.get(i);
                    }
                    // Feeds without a video open the scrolling image viewer at the tapped
                    // position. Feeds with a video show a toast instead.
                    if (StringUtil.isEmpty(f.getVideo_url())) {//不是视频，直接弹大图
                        new ImageScrollDialog(mContext, newlist, position).show();
                    } else {
                        ToastUtil.show(mContext,"此功能正在建设中");
                    }
                }
            }
        }
    };

    /**
     * Both sizing methods keep the source aspect ratio. Landscape media is mWidth1 wide, and
     * portrait or square media is mWidth2 wide. The ratio must be "width*height" in two parts, and
     * a non-numeric part makes Integer.parseInt throw.
     */
    private void setVideoImgSize(Feed t, ImageView item_img) {
        if (!StringUtil.isEmpty(t.getVideo_scale())) {
            // Strips CRLF and, below, spaces before parsing. This lets a value like "640 *
            // 360\r\n" split cleanly on "*".
            String[] size = t.getVideo_scale().replaceAll("\r\n", "").split("\\*");
            if (size != null && size.length == 2) {
                int w = Integer.parseInt(size[0].replaceAll(" ", ""));
                int h = Integer.parseInt(size[1].replaceAll(" ", ""));
                int new_w, new_h;
                // For example, on a 1080 screen a 1280*720 video becomes 678 wide by 678*720/1280
                // = 381 tall.
                if (w > h) {
                    new_w = mWidth1;
                    new_h = mWidth1 * h / w;
                } else {
                    new_w = mWidth2;
                    new_h = mWidth2 * h / w;
                    // Very tall media is capped. On a 1080 screen, 300*2000 gives 501*2000/300 =
                    // 3340, which is over 5*501 = 2505, so the view becomes a 501 by 501 square.
                    if (new_h > new_w * 5) {
                        new_h = new_w;
                    }
                }
                ViewGroup.LayoutParams ps = item_img.getLayoutParams();
                ps.width = new_w;
                ps.height = new_h;
                item_img.setLayoutParams(ps);

            }
        }
    }


    /**
     * Works like setVideoImgSize but reads imgs_thumbnails_scale and parses the parts without
     * removing spaces or line breaks.
     */
    private void setImgSize(Feed t, ImageView item_img) {
        if (!StringUtil.isEmpty(t.getImgs_thumbnails_scale())) {
            String[] size = t.getImgs_thumbnails_scale().split("\\*");
            if (size != null && size.length == 2) {
                // For example, a ratio of 800*600 on a 1080 screen gives 678 by 678*600/800 = 508.
                int w = Integer.parseInt(size[0]);
                int h = Integer.parseInt(size[1]);
                int new_w, new_h;
                if (w > h) {
                    new_w = mWidth1;
                    new_h = mWidth1 * h / w;
                } else {
                    new_w = mWidth2;
                    new_h = mWidth2 * h / w;
                    if (new_h > new_w * 5) {
                        new_h = new_w;
                    }
                }
                ViewGroup.LayoutParams ps = item_img.getLayoutParams();
                ps.width = new_w;
                ps.height = new_h;
                item_img.setLayoutParams(ps);

            }
        }
    }

    /**
     * Hides the text view for empty content. Non-empty content is passed to the public setContent,
     * which does the tag parsing.
     */
    private void setContent(MyTextView tv, TextView tv_all, Feed feed) {
        if (StringUtil.isEmpty(feed.getContent())) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            String s = feed.getContent();
            setContent(mContext, tv, tv_all, s);
        }
    }

    public void setContent(Context context, MyTextView tv, TextView tv_all, String str) {
        Pattern pattern1 = Pattern.compile("<ovu100>(.*?)</ovu100>");
        Pattern pattern2 = Pattern.compile("<ovu110>(.*?)</ovu110>");
        Pattern pattern_text = Pattern.compile("<text>(.*?)</text>");
        Pattern pattern_member_id = Pattern.compile("<mid>(.*?)</mid>");
        // Each entry records the start and end offsets of a whole tagged block in str. These
        // offsets are used below to copy the plain text between blocks.
        List<AtEntity> mList = new ArrayList<AtEntity>();
        Matcher matcher1 = pattern1.matcher(str);
        StringBuffer stringBuffer1 = new StringBuffer();
        while (matcher1.find()) {
            String content_c1 = matcher1.group(1);
            Matcher matcher_text = pattern_text.matcher(content_c1);
            AtEntity atEntity = new AtEntity();
            atEntity.setStart(matcher1.start());
            atEntity.setEnd(matcher1.end());
            atEntity.setType(1);
            atEntity.setStr(matcher1.group(1));
            mList.add(atEntity);
        }
        Matcher matcher2 = pattern2.matcher(str);
        while (matcher2.find()) {
            String content_c1 = matcher2.group(1);
            Matcher matcher_text = pattern_text.matcher(content_c1);
            AtEntity atEntity = new AtEntity();
            atEntity.setStart(matcher2.start());
            atEntity.setEnd(matcher2.end());
            atEntity.setType(2);
            atEntity.setStr(matcher2.group(1));
            mList.add(atEntity);
        }
        SpannableStringBuilder ss = new SpannableStringBuilder();
        if (mList == null || mList.isEmpty()) {
            ss.append(str);
        } else {
            // The two tag types were collected in separate passes, so they are put in one order by
            // AtEntity's natural ordering before the text is stitched together.
            Collections.sort(mList);
            int end = 0;
            for (int i = 0; i < mList.size(); i++) {

                Matcher matcher_text = pattern_text.matcher(mList.get(i).getStr());
                Matcher matcher_id = pattern_member_id.matcher(mList.get(i).getStr());
                // If a block contains several <text> or <mid> elements, the last one found wins.
                while (matcher_text.find()) {
                    mList.get(i).setText(matcher_text.group(1));
                }
                while (matcher_id.find()) {
                    mList.get(i).setId(matcher_id.group(1));
                }

                // Copies the plain text between the previous block's end and this block's start.
                // Adjacent blocks, where start equals end, add nothing.
                if (mList.get(i).getStart() > end) {
                    String srr1 = str.substring(end, mList.get(i).getStart());
                    ss.append(srr1);
                }
                String srr = mList.get(i).getText();
                SpannableString sss = new SpannableString(srr);
                // The span covers only the extracted display text, not the tag markup. The
                // AtEntity, with its id, stays with the span.
                sss.setSpan(new TextClickableSpan2(context, mList.get(i)), 0, srr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                ss.append(sss);
                end = mList.get(i).getEnd();
            }
            // Appends everything after the last block, so trailing text after the final tag is
            // kept.
            String srr1 = str.substring(end, str.length());
            ss.append(srr1);


        }
        // The built text goes through EaseSmileUtils.getSmiledText before display. The custom
        // movement method makes clickable spans react to taps.
        Spannable span = EaseSmileUtils.getSmiledText(context, ss);
        tv.setText(span, TextView.BufferType.SPANNABLE);
        tv.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
        // A highlight color of 0 is fully transparent, so tapping a span does not paint a
        // background behind it.
        tv.setHighlightColor(0);
    }


    /**
     * A span for one parsed mention. It holds the AtEntity with its type, text and id, plus the
     * context given at construction.
     */
    public class TextClickableSpan2 extends ClickableSpan {

        private AtEntity atEntity;
        private Context mContext;

        public TextClickableSpan2(Context context, AtEntity atEntity) {
            this.mContext = context;
            this.atEntity = atEntity;
        }

        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {// 覆盖此方法来修改span文字的外观， 比如颜色、大小等
            // The base class applies the default link color and underline first. Both are then
            // replaced, so mentions show as colored text with no underline.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#1577c7"));// 蓝色
        }

    }

    /**
     * Looks up the row's child views once per inflated row, so binds do not repeat findViewById.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup item_view;
        private TextView item_name, item_time, item_location,
                item_reply_count, item_like_count, see_more, all,
                item_post_name, item_enterprise_name;
        private MyTextView item_content;
        private ImageView item_icon;
        private TextView like_names;
        private ViewGroup item_content_root, reply_root;
        private View see_line, content_line, feed_line;

        public FeedViewHolder(View itemView) {
            super(itemView);
            feed_line = itemView.findViewById(R.id.feed_line);
            item_view = (ViewGroup) itemView.findViewById(R.id.item_view);
            item_name = (TextView) itemView.findViewById(R.id.item_name);
            item_content = (MyTextView) itemView.findViewById(R.id.item_content);
            item_time = (TextView) itemView.findViewById(R.id.item_time);
            item_location = (TextView) itemView.findViewById(R.id.item_location);
            item_reply_count = (TextView) itemView.findViewById(R.id.item_reply_count);
            item_like_count = (TextView) itemView.findViewById(R.id.item_like_count);
            like_names = (TextView) itemView.findViewById(R.id.like_names);
            item_icon = (ImageView) itemView.findViewById(R.id.item_icon);
            item_content_root = (ViewGroup) itemView.findViewById(R.id.item_content_root);
            reply_root = (ViewGroup) itemView.findViewById(R.id.reply_root);
            see_more = (TextView) itemView.findViewById(R.id.see_more);

            see_line = itemView.findViewById(R.id.see_line);
            content_line = itemView.findViewById(R.id.content_line);
            all = (TextView) itemView.findViewById(R.id.all);
            item_post_name = (TextView) itemView.findViewById(R.id.item_post_name);
            item_enterprise_name = (TextView) itemView.findViewById(R.id.item_enterprise_name);
        }

    }

    /**
     * Opening a feed requires login. A logged-in user gets FeedDetailAct with the feed id as the
     * "feed_id" extra, and anyone else gets LoginAct. Both start through mContext cast to
     * Activity.
     */
    public void toDetail(String id) {
        if (LoginAction.isLogin(mContext)) {
            Intent intent = new Intent(mContext, FeedDetailAct.class);
            intent.putExtra("feed_id", id);
            ((Activity)mContext).startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, LoginAct.class);
            ((Activity)mContext).startActivity(intent);
        }

    }


}
