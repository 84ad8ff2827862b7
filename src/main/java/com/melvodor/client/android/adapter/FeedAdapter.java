/*
 * Binds Feed items into list rows and wires up every tap inside a row. convert fills one recycled
 * row: the author, post and enterprise labels, the content with its tagged mentions, links and
 * emoji, the time, the location or group link, the like count and liker names, one media block (a
 * share card, a video cover, a single image or an image grid) and at most four replies. The
 * showLine flag picks the mode. When it is true, each part opens its own target. When it is false,
 * nearly every tap falls back to toDetail. The click listeners are shared fields that serve all
 * rows, so each one reads its data back from the view tags that convert sets. likeClick changes
 * the bound Feed only after the server answers, then calls notifyDataSetChanged so convert redraws
 * the row.
 */
package com.melvodor.client.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.AtEntity;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.Feed;
import com.melvodor.client.android.entity.Like;
import com.melvodor.client.android.entity.Reply;
import com.melvodor.client.android.entity.Share;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.answer.AnswerDetailAct;
import com.melvodor.client.android.ui.app.CommonUrlAct;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.circle.FeedDetailAct;
import com.melvodor.client.android.ui.circle.GroupDetailAct;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
import com.melvodor.client.android.ui.cms.CMSDetailAct;
import com.melvodor.client.android.ui.cms.CMSListAct;
import com.melvodor.client.android.ui.cms.WebViewAct2;
import com.melvodor.client.android.ui.crowdsourcing.CrowdsourceAct;
import com.melvodor.client.android.ui.entrepreneurship.EntrepreneurshipMainAct;
import com.melvodor.client.android.ui.entrepreneurship.VoteAct;
import com.melvodor.client.android.ui.entrepreneurship.VoteDetailAct;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.ui.find.MarkersDetailV4Act;
import com.melvodor.client.android.ui.mainv3.ApartmentDetailAct;
import com.melvodor.client.android.ui.property.RepairDetailAct;
import com.melvodor.client.android.ui.space.SpaceDetailV3Act;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CMSUtils;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.CommonHttp.HttpResultHandlerImpl;
import com.melvodor.client.android.util.CommonHttp.Method;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.TimeUtils;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.GridViewForScrollView;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.melvodor.client.android.widget.MyTextView;
import com.melvodor.client.android.widget.TextViewFixTouchConsume.LocalLinkMovementMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Row adapter over Feed. The context passed in is cast to Activity in the constructor and in
 * several click paths, so it must be an Activity.
 */
public class FeedAdapter extends CommonAdapter<Feed> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Target widths for a single image or video cover, derived from the screen width. mWidth1 is
     * used for landscape media and mWidth2 for portrait or square media.
     */
    private int mWidth1;
    private int mWidth2;
    /**
     * Snapshot of the logged-in user from App. It is re-read on every convert, so likeClick's name
     * and id come from the latest user at bind time.
     */
    private User user;
    private Pattern urlPattern;
    /**
     * Set through setType. The shown code compares it with "1" and "2" in click handlers, but no
     * branch changes what happens next.
     */
    private String type;
    /**
     * Mode flag. True gives per-element navigation, the feed divider and long-press copy. False
     * sends most taps to the feed detail screen instead.
     */
    boolean showLine;
    /**
     * Matches an http, https or ftp URL, or a host starting with www, with a dot and a two-to-four
     * letter suffix, an optional port and an optional path made of the listed characters.
     */
    public static final String URL_PATTERN = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)";

    /**
     * Stores the type string read by the click handlers in convert and likeClick. It does not
     * trigger a redraw.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Keeps the context, inflater and current user, and computes the two image widths from the
     * screen width. The cast to Activity throws ClassCastException for any other Context.
     */
    public FeedAdapter(Context context, int layoutId, List<Feed> datas,
                       boolean showLine) {
        super(context, layoutId, datas);
        this.showLine = showLine;
        mContext = context;
        user = App.getInstance().user;
        mInflater = LayoutInflater.from(context);
        // 设置图片宽度
        int screenWidth = ViewHelper.getScreenWidth((Activity) context);
        // Widths are scaled against a 1080-pixel-wide reference using integer math. On a 720 px
        // screen, mWidth1 = 720*678/1080 = 452 and mWidth2 = 720*501/1080 = 334.
        mWidth1 = screenWidth * 678 / 1080;
        mWidth2 = screenWidth * 501 / 1080;
        urlPattern = Pattern.compile(URL_PATTERN);
    }

    /**
     * Convenience constructor that defaults showLine to true, giving the full per-element
     * navigation mode.
     */
    public FeedAdapter(Context context, int layoutId, List<Feed> datas) {
        this(context, layoutId, datas, true);
    }

    /**
     * Called for each visible row with a possibly recycled ViewHolder. Every view state is set on
     * both branches, and the dynamic containers are cleared first, so nothing from the previously
     * bound feed remains.
     */
    @Override
    public void convert(ViewHolder holder, final Feed t) {
        final ViewGroup item_view = holder.getView(R.id.item_view);
        TextView item_name = holder.getView(R.id.item_name);
        MyTextView item_content = holder.getView(R.id.item_content);
        TextView item_time = holder.getView(R.id.item_time);
        TextView item_location = holder.getView(R.id.item_location);
        final TextView item_reply_count = holder.getView(R.id.item_reply_count);
        final TextView item_like_count = holder.getView(R.id.item_like_count);
        TextView like_names = holder.getView(R.id.like_names);
        ImageView item_icon = holder.getView(R.id.item_icon);
        ViewGroup item_content_root = holder.getView(R.id.item_content_root);
        final ViewGroup reply_root = holder.getView(R.id.reply_root);
        TextView see_more = holder.getView(R.id.see_more);
        View see_line = holder.getView(R.id.see_line);
        TextView all = holder.getView(R.id.all);
        TextView item_post_name = holder.getView(R.id.item_post_name);
        TextView item_enterprise_name = holder.getView(R.id.item_enterprise_name);
        View feed_line = holder.getView(R.id.feed_line);
        // The divider under each row is shown only in showLine mode.
        feed_line.setVisibility(showLine ? View.VISIBLE : View.GONE);
        // Refreshed on every bind so that a login or logout after construction is reflected in
        // later like toggles.
        user = App.getInstance().user;

        // Optional labels are hidden when empty rather than left blank, so a recycled row never
        // shows the previous feed's label.
        if (StringUtil.isEmpty(t.getPost_name())) {
            item_post_name.setVisibility(View.GONE);
        } else {
            item_post_name.setVisibility(View.VISIBLE);
            item_post_name.setText(t.getPost_name());
        }
        if (StringUtil.isEmpty(t.getEnterprise_name())) {
            item_enterprise_name.setVisibility(View.GONE);
        } else {
            item_enterprise_name.setVisibility(View.VISIBLE);
            item_enterprise_name.setText(t.getEnterprise_name());
        }
        item_name.setText(t.getName());

        // setFlags replaces the paint flags wholesale, leaving only underline and anti-aliasing on
        // this link-style label.
        all.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        all.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick()) {
                    toDetail(t.getId());
                }
            }
        });
        // Hidden on every bind. setContent receives this view along with the content view.
        all.setVisibility(View.GONE);
        item_content.setTextIsSelectable(true);
        // Parses the tagged content into clickable spans and emoji, or hides the content view when
        // the feed has no content.
        setContent(item_content, all, t);

        // The copy action in longClick reads this tag, so what reaches the clipboard is
        // ViewHelper's tag-stripped content, not the spanned text on screen.
        item_content.setTag(ViewHelper.getNoTagString(t.getContent()));
        // Long-press copy is wired only in showLine mode. In the other mode a long press gets no
        // listener from this code.
        if (showLine) {
            item_content.setOnLongClickListener(longClick);
        }
        item_content.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick()) {
                    toDetail(t.getId());
                }
            }
        });
        // Formats the creation time relative to the current time in milliseconds, for example as
        // an elapsed-time label, using TimeUtils.formatTime3.
        item_time.setText(TimeUtils.formatTime3(mContext, new Date().getTime(),
                t.getCreate_time()));
        // A zero count shows the comment label instead of "0". The like count below follows the
        // same rule.
        if (t.getReply_count() == 0) {
            item_reply_count.setText(mContext.getResources().getString(
                    R.string.event_comment));
        } else {
            item_reply_count.setText(String.valueOf(t.getReply_count()));
        }
        //设置喜欢
        if (t.getLike_count() == 0) {
            item_like_count.setText(mContext.getResources().getString(
                    R.string.event_praise));
        } else {
            item_like_count.setText(String.valueOf(t.getLike_count()));
        }

        // Builds two parallel strings from the like list, names and member ids, each joined by " ,
        // ". For likers A (id 7) and B (id 9), the buffers hold "A , B , " and "7 , 9 , ", and the
        // trailing separator is then cut off.
        if (t.getLikelist() != null) {
            StringBuffer nameSb = new StringBuffer();
            StringBuffer idSb = new StringBuffer();
            for (int i = 0; i < t.getLikelist().size(); i++) {
                nameSb.append(t.getLikelist().get(i).getNick_name() + " , ");
                idSb.append(t.getLikelist().get(i).getMember_id() + " , ");
            }
            // An empty like list leaves both buffers empty, so the names line is hidden.
            // lastIndexOf is only reached when at least one separator was appended.
            if (nameSb.length() > 0) {
                String nameSbString = nameSb.substring(0,
                        nameSb.lastIndexOf(" , ")).toString();
                String idSbString = idSb.substring(0,
                        idSb.lastIndexOf(" , ")).toString();
                like_names.setVisibility(View.VISIBLE);
                // LinkMovementMethod is needed for the ClickableSpans built by addClickablePart to
                // receive taps.
                like_names.setMovementMethod(LinkMovementMethod.getInstance());
                like_names.setText(addClickablePart(nameSbString,
                        idSbString));
            } else {
                like_names.setVisibility(View.GONE);
            }
        } else {
            like_names.setVisibility(View.GONE);
        }
        // A tap anywhere on the row opens the feed through toDetail. Unlike most handlers here, it
        // has no fast-click guard.
        item_view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!StringUtil.isNotEmpty(type) || !TextUtils.equals("1", type)) {

                } else if (!StringUtil.isNotEmpty(type) || !TextUtils.equals("2", type)) {

                }
                toDetail(t.getId());
            }
        });
        // Without a group id the location is plain text, and an empty location clears the view.
        // With a group id the location becomes a link.
        if (StringUtil.isEmpty(t.getGroup_id())) {
            if (StringUtil.isEmpty(t.getLocation())) {
                item_location.setText("");
            } else {
                item_location.setText(mContext.getResources().getString(
                        R.string.makerstar_circle_from)
                        + t.getLocation());
                item_location.setSingleLine(true);
            }
        } else {
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            ssb.append(mContext.getResources().getString(
                    R.string.makerstar_circle_from)
                    + t.getLocation());
            // The span covers only the location, after the resource prefix. For a prefix of length
            // 3 and location "Hall", it spans [3, 7). In showLine mode it opens the group;
            // otherwise it opens the feed.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (showLine) {
                        if (!AppUtil.isFastClick()) {
                            Intent intent = new Intent(mContext,
                                    GroupDetailAct.class);
                            intent.putExtra("id", t.getGroup_id());
                            intent.putExtra("name", t.getLocation());
                            mContext.startActivity(intent);
                        }
                    } else {
                        if (!AppUtil.isFastClick()) {
                            toDetail(t.getId());
                        }
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(mContext.getResources().getColor(
                            R.color.text_color_1577c7));
                    ds.setUnderlineText(false);
                }

            }, mContext.getResources().getString(
                    R.string.makerstar_circle_from).length(), mContext
                    .getResources().getString(R.string.makerstar_circle_from)
                    .length()
                    + t.getLocation().length(), 0);
            // LinkMovementMethod is required for the location span to receive taps. Single-line
            // keeps a long group name on one line.
            item_location.setMovementMethod(LinkMovementMethod.getInstance());
            item_location.setText(ssb);
            item_location.setSingleLine(true);
        }
        // Avatar loaded from Config.IMG_URL_PRE plus the icon path, cropped to a circle. A
        // transparent drawable stands in while loading and on error.
        if (mContext != null) {
            Glide.with(mContext)
                    .load(Config.IMG_URL_PRE + t.getIcon())
                    .placeholder(R.drawable.transparent)
                    .error(R.drawable.transparent)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .bitmapTransform(new CropCircleTransformation(mContext))
                    .crossFade(1000)
                    .into(item_icon);
        }
        // Stored under the R.id.feed_icon key so iconClick can recover the whole Feed and read its
        // member id.
        item_icon.setTag(R.id.feed_icon, t);

        // The same per-mode choice repeats for every tappable element below. showLine uses a
        // shared listener field; otherwise an anonymous listener calls toDetail with this feed's
        // id.
        if (showLine) {
            item_icon.setOnClickListener(iconClick);
        } else {
            item_icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtil.isFastClick()) {
                        toDetail(t.getId());
                    }
                }
            });
        }

        // The media container is rebuilt on every bind. Without removeAllViews, a recycled row
        // would stack the previous feed's media under the new one.
        item_content_root.removeAllViews();
        //分享图文
        if (StringUtil.isNotEmpty(t.getShare_object())) {
            // A share card takes priority over images and video. The share JSON is parsed with
            // Gson into Share, and the card keeps that object as its tag for shareClick.
            View feed_content_1 = mInflater.inflate(R.layout.feed_content_1,
                    item_content_root, false);
            item_content_root.addView(feed_content_1);
            TextView share_text = (TextView) feed_content_1
                    .findViewById(R.id.share_text);
            ImageView share_img = (ImageView) feed_content_1
                    .findViewById(R.id.share_img);
            Gson gson1 = new Gson();
            // Gson parses the JSON string into Share. Malformed JSON makes fromJson throw, which
            // propagates out of convert.
            Share share = gson1.fromJson(t.getShare_object(), Share.class);
            String imgUrl = share.getImgUrl();
            // Share types "1" and "10", or a missing image URL, always show the launcher icon
            // instead of loading a remote image.
            if (TextUtils.equals("1", share.getType()) || TextUtils.equals("10", share.getType()) || StringUtil.isEmpty(imgUrl)) {
                share_img.setImageResource(R.drawable.ic_launcher2);
            } else {
                // Relative image paths get the server image prefix, and absolute http or https
                // URLs are used as they are. For "a/b.png" the load URL becomes Config.IMG_URL_PRE
                // + "a/b.png".
                if (StringUtil.isNotEmpty(imgUrl) && !imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
                    imgUrl = Config.IMG_URL_PRE + imgUrl;
                }
                if (mContext != null) {
                    Glide.with(mContext)
                            .load(imgUrl)
                            .crossFade(1000)
                            .error(R.drawable.ic_launcher2)
                            .placeholder(R.drawable.ic_launcher2)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(share_img);
                }

            }
            // For a description containing "赏金" and "元", the colour span runs from index 1 to just
            // past the first "元". For "a100元 赏金" that is [1,5), covering "100元".
            if (StringUtil.isNotEmpty(share.getDesc()) && share.getDesc().contains("赏金") && share.getDesc().contains("元")) {
                String desc = share.getDesc();
                int start = 1;
                int end = desc.indexOf("元") + 1;
                share_text.setText(StringUtil.setSpan(mContext, desc, start, end, R.color.color_fe7437));
            } else if (StringUtil.isNotEmpty(share.getDesc())) {
                share_text.setText(share.getDesc());
            } else {
                // Fallback order for the card text: the description first, then the title, then an
                // empty string.
                share_text.setText(StringUtil.isEmpty(share.getTitle()) ? "" : share.getTitle());
            }
            // shareClick reads this Share back from the tag to choose which screen to open.
            feed_content_1.setTag(share);
            if (showLine) {
                feed_content_1.setOnClickListener(shareClick);
            } else {
                feed_content_1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AppUtil.isFastClick()) {
                            toDetail(t.getId());
                        }
                    }
                });
            }
        } else if (StringUtil.isNotEmpty(t.getImgs_thumbnails())
                || StringUtil.isNotEmpty(t.getImgs())
                || StringUtil.isNotEmpty(t.getVideo_url())) {
            // Thumbnails are preferred for display. When a feed has only full images, mImgs falls
            // back to the full-image list so something is still shown.
            String[] mImgs = null;
            String[] mImgs2 = null;
            if (StringUtil.isNotEmpty(t.getImgs_thumbnails())) {
                mImgs = t.getImgs_thumbnails().split(",");
            }
            if (StringUtil.isNotEmpty(t.getImgs())) {
                mImgs2 = t.getImgs().split(",");
            }
            if (mImgs == null) {
                mImgs = mImgs2;
            }
            // Video takes precedence over images. The video cover layout is shown with the play
            // badge visible, and no image grid is built.
            if (StringUtil.isNotEmpty(t.getVideo_url())) {
                View feed_content_3 = mInflater.inflate(R.layout.feed_content_3,
                        item_content_root, false);
                item_content_root.addView(feed_content_3);
                ImageView image_one = (ImageView) feed_content_3
                        .findViewById(R.id.img_one);
                ImageView ico_video = (ImageView) feed_content_3
                        .findViewById(R.id.ico_video);
                if (mContext != null) {
                    // The cover path has newlines removed before the image prefix is added. A null
                    // video_img would throw here.
                    Glide.with(mContext)
                            .load(Config.IMG_URL_PRE + t.getVideo_img().replace("\n", ""))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade(1000)
                            .error(R.drawable.transparent)
                            .placeholder(R.drawable.transparent).into(image_one);
                }
                // Sizes the cover from video_scale. When that field is empty or malformed, the
                // layout's default size stays.
                setVideoImgSize(t, image_one);
                ico_video.setVisibility(View.VISIBLE);
                // The tag encodes both kind and path in one string. A leading "1" marks video and
                // "2" marks an image, and imgClick reads that first character.
                feed_content_3.setTag("1" + t.getVideo_url());
                if (showLine) {
                    feed_content_3.setOnClickListener(imgClick);
                } else {
                    feed_content_3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!AppUtil.isFastClick()) {
                                toDetail(t.getId());
                            }
                        }
                    });
                }
            } else {
                // Exactly one image uses the large single-image layout. Two or more use a grid.
                if (mImgs != null && mImgs.length > 0) {
                    if (mImgs.length == 1) {
                        View feed_content_3 = mInflater.inflate(
                                R.layout.feed_content_3, item_content_root, false);
                        item_content_root.addView(feed_content_3);
                        ImageView image_one = (ImageView) feed_content_3
                                .findViewById(R.id.img_one);
                        ImageView ico_video = (ImageView) feed_content_3
                                .findViewById(R.id.ico_video);
                        ico_video.setVisibility(View.GONE);
                        // Sizes the view from imgs_thumbnails_scale before loading, so the row's
                        // height is settled before the image arrives.
                        setImgSize(t, image_one);
                        // The R.id.circle_img tag remembers the last URL loaded into this view. A
                        // recycled row already showing the same URL skips a reload and the
                        // cross-fade flicker.
                        if (mContext != null && !(Config.IMG_URL_PRE + mImgs[0])
                                .equals(image_one.getTag(R.id.circle_img))) {
                            Glide.with(mContext)
                                    .load(Config.IMG_URL_PRE + mImgs[0])
                                    .crossFade(1000)
                                    .error(R.drawable.transparent)
                                    .placeholder(R.drawable.transparent)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(image_one);
                            image_one.setTag(R.id.circle_img, Config.IMG_URL_PRE
                                    + mImgs[0]);
                        }
                        // The click opens the full image, so this reads the first entry of imgs,
                        // not the thumbnail, unless the feed has no imgs.
                        feed_content_3.setTag("2" + (mImgs2 != null ? mImgs2[0] : mImgs[0]));
                        if (showLine) {
                            feed_content_3.setOnClickListener(imgClick);
                        } else {
                            feed_content_3.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!AppUtil.isFastClick()) {
                                        toDetail(t.getId());
                                    }
                                }
                            });
                        }
                    } else {
                        // Multi-image grid. Every thumbnail, or full image when thumbnails are
                        // absent, is turned into a full URL for the grid adapter.
                        GridViewForScrollView feed_content_2 = (GridViewForScrollView) mInflater
                                .inflate(R.layout.feed_content_2, item_content_root,
                                        false);
                        item_content_root.addView(feed_content_2);
                        List<String> mList = new ArrayList<>();
                        for (int i = 0; i < mImgs.length; i++) {
                            mList.add(Config.IMG_URL_PRE + mImgs[i]);
                        }
                        // The grid gets its own FeedImageGridAdapter with the URL list. The
                        // trailing arguments 3 and true are passed as they stand.
                        FeedImageGridAdapter adapter = new FeedImageGridAdapter(
                                mContext, R.layout.image_grid_item, mList, true, 3,
                                true);
                        feed_content_2.setAdapter(adapter);
                        // The whole Feed is kept on the grid so imgItemClick can rebuild the
                        // full-image list. This listener is set in both modes.
                        feed_content_2.setTag(t);
                        feed_content_2.setOnItemClickListener(imgItemClick);
                    }
                }
            }
        }
        // likeClick reads the Feed from this tag, and that is the object it changes after a
        // successful request.
        item_like_count.setTag(t);
        if (showLine) {
            item_like_count.setOnClickListener(likeClick);
        } else {
            item_like_count.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AppUtil.isFastClick()) {
                        toDetail(t.getId());
                    }
                }
            });
        }

        // islike of 1 shows the filled thumb icon and anything else shows the outline icon.
        // likeClick flips this value, and the rebind redraws it.
        if (t.getIslike() == 1) {
            item_like_count.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.group_member_dynamic_ico_zan02, 0, 0, 0);
        } else {
            item_like_count.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.group_member_dynamic_ico_zan01, 0, 0, 0);
        }
        // Reply rows are rebuilt on each bind for the same reason as the media container.
        reply_root.removeAllViews();
        List<Reply> mReplyList = t.getReplylist();
        // A null reply list hides the "see more" line. An empty list adds no rows and also hides
        // it, because showMore stays false.
        if (mReplyList != null) {
            int count = mReplyList.size();

            // The hidden-reply count is computed from the full size before the cap below. With 7
            // replies it reads 7 - 4 = 3. For 4 or fewer the text is set but never shown.
            see_more.setText(mContext.getResources().getString(
                    R.string.makerstar_circle_see)
                    + (mReplyList.size() - 4)
                    + mContext.getResources().getString(
                    R.string.makerstar_circle_comment));
            boolean showMore = false;
            // At most four replies are drawn inline. showMore then reveals the "see more" text and
            // its divider.
            if (count > 4) {
                count = 4;
                showMore = true;
            }
            for (int i = 0; i < count; i++) {
                View view = mInflater.inflate(R.layout.item_feed_reply,
                        reply_root, false);
                TextView reply_member_name = (TextView) view
                        .findViewById(R.id.reply_member_name);
                TextView reply_content = (TextView) view
                        .findViewById(R.id.reply_content);
                TextView reply_time = (TextView) view
                        .findViewById(R.id.reply_time);
                TextView reply_member_text = (TextView) view
                        .findViewById(R.id.reply_member_text);
                TextView reply_member_name2 = (TextView) view
                        .findViewById(R.id.reply_member_name2);
                reply_member_name.setText(mReplyList.get(i).getName());
                reply_time.setText(mReplyList.get(i).getCreate_time());
                reply_time.setVisibility(View.GONE);
                // Clears any ellipsis and allows up to 100 lines, so a recycled reply view shows
                // the whole reply.
                reply_content.setEllipsize(null);
                reply_content.setMaxLines(100);

                // EaseSmileUtils turns emoji codes in the reply into image spans, and the text is
                // set as SPANNABLE to keep them.
                Spannable span = EaseSmileUtils.getSmiledText(mContext,
                        mReplyList.get(i).getContent());
                reply_content.setText(span, BufferType.SPANNABLE);
                // Reply type 2 is a reply to another member, so the connector text and that
                // member's name are shown. The name's tag holds the member id read by memberClick.
                if (mReplyList.get(i).getType() == 2) {
                    reply_member_text.setVisibility(View.VISIBLE);
                    reply_member_name2.setVisibility(View.VISIBLE);
                    reply_member_name2.setText(mReplyList.get(i)
                            .getReply_member_name());
                    reply_member_name2.setTag(mReplyList.get(i)
                            .getReply_member_id());
                    if (showLine) {
                        reply_member_name2.setOnClickListener(memberClick);
                    } else {
                        reply_member_name2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!AppUtil.isFastClick()) {
                                    toDetail(t.getId());
                                }
                            }
                        });
                    }
                } else {
                    reply_member_text.setVisibility(View.GONE);
                    reply_member_name2.setVisibility(View.GONE);
                }
                // memberClick expects a member id string in this tag.
                reply_member_name.setTag(mReplyList.get(i).getMember_id());

                if (showLine) {
                    reply_member_name.setOnClickListener(memberClick);
                } else {
                    reply_member_name.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!AppUtil.isFastClick()) {
                                toDetail(t.getId());
                            }
                        }
                    });
                }

                view.setTag(mReplyList.get(i));
                // A tap on a reply row opens the feed detail with the reply's id, author id and
                // author name, in both modes. A logged-out user is sent to login instead.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AppUtil.isFastClick()) {
                            Activity act = (Activity) mContext;
                            if (LoginAction.isLogin(mContext)) {
                                Reply reply = (Reply) v.getTag();
                                if (reply != null) {
                                    Intent intent = new Intent(mContext,
                                            FeedDetailAct.class);
                                    intent.putExtra("re_id", reply.getId());
                                    intent.putExtra("re_member_id",
                                            reply.getMember_id());
                                    intent.putExtra("re_member_name",
                                            reply.getName());
                                    intent.putExtra("feed_id", t.getId());
                                    act.startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(mContext,
                                        LoginAct.class);
                                act.startActivity(intent);
                            }
                        }
                    }
                });
                reply_root.addView(view);
            }
            // The "see more" text and its divider are toggled together.
            see_more.setVisibility(showMore ? View.VISIBLE : View.GONE);
            see_line.setVisibility(showMore ? View.VISIBLE : View.GONE);
        } else {
            see_more.setVisibility(View.GONE);
            see_line.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the given intent from the adapter's context. shareClick uses this for every share
     * type.
     */
    private void toNext(Intent intent) {
        mContext.startActivity(intent);
    }

    /**
     * Shared by the author and reply-to name views. It opens the member page for the id in the
     * view's tag, does nothing for an empty id, and sends logged-out users to login.
     */
    private OnClickListener memberClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!AppUtil.isFastClick()) {
                Activity act = (Activity) mContext;
                if (LoginAction.isLogin(mContext)) {
                    String reply_member_id = (String) v.getTag();
                    if (!StringUtil.isEmpty(reply_member_id)) {
                        Intent intent = new Intent(mContext,
                                MemberCenterActV2.class);
                        intent.putExtra("id", reply_member_id);
                        act.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(mContext, LoginAct.class);
                    act.startActivity(intent);
                }
            }
        }
    };

    /**
     * Fits a video cover into a box derived from video_scale, which is written as width*height.
     */
    private void setVideoImgSize(Feed t, ImageView item_img) {
        if (!StringUtil.isEmpty(t.getVideo_scale())) {
            // CR-LF pairs are stripped before splitting on "*", and spaces are removed from each
            // part before parsing. " 1920 * 1080 " therefore becomes 1920 and 1080.
            String[] size = t.getVideo_scale()
                    .replaceAll("\r\n", "").split("\\*");
            // Only a value with exactly two parts is used. Each part must parse as an int and the
            // width must be nonzero for the division below.
            if (size != null && size.length == 2) {
                int w = Integer.parseInt(size[0].replaceAll(" ", ""));
                int h = Integer.parseInt(size[1].replaceAll(" ", ""));
                int new_w;
                int new_h;
                // Landscape media takes mWidth1 and keeps its aspect ratio. With mWidth1 = 678 and
                // 1920*1080, the height is 678*1080/1920 = 381 after integer division.
                if (w > h) {
                    new_w = mWidth1;
                    new_h = mWidth1 * h / w;
                } else {
                    // Portrait or square media takes mWidth2. With mWidth2 = 501 and 1080*1920,
                    // the height is 501*1920/1080 = 890.
                    new_w = mWidth2;
                    new_h = mWidth2 * h / w;
                    // Very tall media, more than five times its width, collapses to a square. For
                    // 100*1000 with mWidth2 = 501, 5010 exceeds 2505, so the height becomes 501.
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
     * Same sizing rules as setVideoImgSize, applied to imgs_thumbnails_scale for a single image.
     */
    private void setImgSize(Feed t, ImageView item_img) {
        if (!StringUtil.isEmpty(t.getImgs_thumbnails_scale())) {
            // Unlike the video variant, no whitespace or line breaks are stripped, so each part
            // must already be a bare integer for parseInt.
            String[] size = t.getImgs_thumbnails_scale().split("\\*");
            if (size != null && size.length == 2) {
                int w = Integer.parseInt(size[0]);
                int h = Integer.parseInt(size[1]);
                int new_w;
                int new_h;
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
     * Handles taps on a single image or video cover. The tag's first character picks the action,
     * and the rest is the path.
     */
    private OnClickListener imgClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!AppUtil.isFastClick()) {
                // The tag is always a String here because convert sets "1" or "2" plus a path on
                // every view that gets this listener.
                String url = (String) v.getTag();
                // 1,视频，2，图片
                final String url2 = url.substring(1, url.length());
                // Images open a one-page ImageScrollDialog on the prefixed full URL. A bare "2"
                // with no path does nothing.
                if (url.startsWith("2")) {
                    if (url.length() > 1) {
                        new ImageScrollDialog(mContext,
                                new String[]{Config.IMG_URL_PRE + url2}, 0)
                                .show();
                    }
                } else {
                    // Video tags show a fixed toast message instead of playing anything.
                    if (url.length() > 1) {
                        ToastUtil.show(mContext, "此功能正在建设中");
                    }

                }
            }
        }
    };
    /**
     * Opens the image viewer at the tapped grid position, using full-size images where they exist.
     */
    private OnItemClickListener imgItemClick = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (!AppUtil.isFastClick()) {
                // The grid's tag holds the bound Feed, set in convert, so the lists are rebuilt
                // from the feed rather than from the grid adapter.
                Feed f = (Feed) parent.getTag();
                String[] mImgs = null;
                String[] mImgs2 = null;
                if (StringUtil.isNotEmpty(f.getImgs_thumbnails())
                        || StringUtil.isNotEmpty(f.getImgs())) {

                    if (StringUtil.isNotEmpty(f.getImgs_thumbnails())) {
                        mImgs = f.getImgs_thumbnails().split(",");
                    }
                    if (StringUtil.isNotEmpty(f.getImgs())) {
                        mImgs2 = f.getImgs().split(",");
                    }
                    // As in convert, missing thumbnails fall back to full images, so both lists
                    // share the display order the grid used.
                    if (mImgs == null) {
                        mImgs = mImgs2;
                    }
                    List<String> mList = new ArrayList<String>();
                    List<String> mList2 = new ArrayList<String>();
                    // Each position takes the full image at the same index and falls back to the
                    // thumbnail when imgs is shorter or absent. Thumbnails "a,b,c" with imgs "A,B"
                    // give prefix + A, B, c.
                    for (int i = 0; i < mImgs.length; i++) {
                        mList.add(Config.IMG_URL_PRE + mImgs[i]);
                        mList2.add(Config.IMG_URL_PRE
                                + (mImgs2 != null && i < mImgs2.length ? mImgs2[i] : mImgs[i]));
                    }
                    String[] newlist = new String[mList2.size()];
                    for (int i = 0; i < mList2.size(); i++) {
                        newlist[i] = mList2.get(i);
                    }
                    // Feeds with a video show the fixed toast instead of the viewer.
                    if (StringUtil.isEmpty(f.getVideo_url())) {
                        new ImageScrollDialog(mContext, newlist, position)
                                .show();
                    } else {
                        ToastUtil.show(mContext, "此功能正在建设中");
                    }
                }
            }
        }
    };
    /**
     * Long-press copy menu for the content view. The view is tinted while the dialog is open, and
     * the tint is cleared again on copy, on cancel or on any dismissal.
     */
    private OnLongClickListener longClick = new OnLongClickListener() {

        @Override
        public boolean onLongClick(final View view) {
            // The main_line colour marks which text the menu will copy.
            view.setBackgroundColor(mContext.getResources().getColor(
                    R.color.main_line));
            // The dialog is shown before setContentView so the custom layout replaces the content
            // AlertDialog installs when it is shown. Calling it earlier would let the default
            // content overwrite it.
            final Dialog dialog = new AlertDialog.Builder(mContext).create();
            dialog.show();
            dialog.setContentView(R.layout.alert_dialog);
            TextView tv = (TextView) dialog.findViewById(R.id.copy);
            TextView cancle = (TextView) dialog.findViewById(R.id.cancel);
            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Copies the tag set in convert, which is the tag-stripped content, not the
                    // displayed spans.
                    String s = (String) view.getTag();
                    ClipboardManager cmb = (ClipboardManager) mContext
                            .getSystemService(mContext.CLIPBOARD_SERVICE);
                    cmb.setText(s);
                    view.setBackgroundColor(mContext.getResources().getColor(
                            R.color.transparent));
                    dialog.dismiss();
                }
            });
            cancle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    view.setBackgroundColor(mContext.getResources().getColor(
                            R.color.transparent));
                }
            });
            // Covers dismissals that bypass both buttons, such as the back key or an outside tap,
            // so the highlight never sticks.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    view.setBackgroundColor(mContext.getResources().getColor(
                            R.color.transparent));
                }
            });
            // Returning true consumes the long press, so the text view's own selection handling
            // does not also run.
            return true;
        }
    };

    /**
     * Turns the joined liker names into clickable spans that open each member's page. A thumb icon
     * is placed over the leading character.
     */
    private SpannableStringBuilder addClickablePart(String names, String ids) {
        // A leading space is added to give the icon span a character to cover. " A , B" splits
        // into " A" and "B", so the first name keeps that space.
        String s1 = " " + names;
        // Names and ids are split on the same separator and read by the same index, so the two
        // strings must hold the same number of entries.
        String[] likeUsers = s1.split(" , ");
        String[] likeUserids = ids.split(" , ");
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        ssb.append(s1);
        if (likeUsers.length > 0) {
            // pos moves past each matched name, so repeated names get separate spans. In " A , A"
            // the second search starts after the first "A" and finds the later one.
            int pos = 0;
            for (int i = 0; i < likeUsers.length; i++) {
                final String name = likeUsers[i];
                final String member_id = likeUserids[i];
                // For the first name, start is 0, so its span also covers the leading space under
                // the icon.
                int start = s1.indexOf(name, pos);
                pos = start + name.length();
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (!AppUtil.isFastClick()) {
                            if (LoginAction.isLogin(mContext)) {
                                Intent intent = new Intent(mContext,
                                        MemberCenterActV2.class);
                                intent.putExtra("id", member_id);
                                mContext.startActivity(intent);
                            } else {
                                Activity act = (Activity) mContext;
                                Intent intent = new Intent(mContext,
                                        LoginAct.class);
                                act.startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(mContext.getResources().getColor(
                                R.color.text_color_1577c7));
                        ds.setUnderlineText(false);
                    }

                }, start, start + name.length(), 0);
            }
            // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. The icon replaces the single leading
            // space at [0, 1).
            ssb.setSpan(new iconimage(
                            mContext.getResources().getDrawable(
                                    R.drawable.group_member_dynamic_ico_zan02)),
                    0, 1, 33);
        }
        return ssb;
    }

    /**
     * ImageSpan that sizes its drawable to a screen-scaled square and centres it vertically on the
     * text instead of sitting on the baseline.
     */
    public class iconimage extends ImageSpan {
        private Drawable mDrawable;

        public iconimage(Drawable d) {
            super(d, ALIGN_BASELINE);
            mDrawable = d;
        }

        /**
         * Bounds are reset on each call. getSize(0) is 0, so the icon is a square of side
         * getSize(40) anchored at the origin.
         */
        @Override
        public Drawable getDrawable() {
            Rect mRect = new Rect(0, getSize(0), getSize(40), getSize(40));
            mDrawable.setBounds(mRect);
            return mDrawable;
        }

        /**
         * Draws the icon at the span's x offset, shifted vertically so its centre matches the
         * text's centre.
         */
        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                         int top, int y, int bottom, @NonNull Paint paint) {
            Drawable b = getDrawable();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // The text centre is the midpoint of baseline+ascent and baseline+descent. With y =
            // 100, ascent -40, descent 10 and bottom 60, transY = 85 - 30 = 55, so the icon spans
            // 55 to 115 around the centre at 85.
            int transY = ((y + fm.descent + y + fm.ascent) / 2) - b.getBounds().bottom / 2;
            // save and restore keep the translation from leaking into later drawing on the same
            // canvas.
            canvas.save();
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }

//      重新计算像素单位大小
        public int getSize(int size) {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            int mScreenWidth = dm.widthPixels;
            int mScreenHeight = dm.heightPixels;
            // Scales a reference size by the smaller of width/720 and height/1080. On a 1080x1920
            // screen the ratios are 1.5 and about 1.78, so getSize(40) = round(40*1.5) = 60.
            float ratioWidth = (float) mScreenWidth / (float) 720;
            float ratioHeight = (float) mScreenHeight / (float) 1080;
            float ratioMetrics = Math.min(ratioWidth, ratioHeight);
            return Math.round(((float) size) * ratioMetrics);
        }
    }

    /**
     * Converts raw content with embedded tag blocks into display text. Each ovu100 block becomes a
     * member link and each ovu110 block a URL link, and emoji are then applied to the result.
     */
    public void setContent(final Context context, final MyTextView tv,
                           final TextView tv_all, final String content) {
        // Non-greedy groups stop at the first closing tag, so two blocks on one line are matched
        // separately. The dot does not match line breaks, so a block split across lines is left as
        // plain text.
        Pattern pattern1 = Pattern.compile("<ovu100>(.*?)</ovu100>");
        Pattern pattern2 = Pattern.compile("<ovu110>(.*?)</ovu110>");
        Pattern pattern_text = Pattern.compile("<text>(.*?)</text>");
        Pattern pattern_member_id = Pattern.compile("<mid>(.*?)</mid>");

        List<AtEntity> mList = new ArrayList<>();
        // Records the raw start and end offsets of each whole block in content, type 1 for ovu100
        // and type 2 for ovu110, and the inner markup for later parsing.
        Matcher matcher1 = pattern1.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (matcher1.find()) {
            String content_c1 = matcher1.group(1);
            Matcher matcher_c1 = pattern_text.matcher(content_c1);
            AtEntity entity = new AtEntity();
            // The offsets refer to the original content string and include the opening and closing
            // tags, so the loop below can copy the text between blocks.
            entity.setStart(matcher1.start());
            entity.setEnd(matcher1.end());
            entity.setType(1);
            entity.setStr(matcher1.group(1));
            mList.add(entity);
        }
        Matcher matcher2 = pattern2.matcher(content);
        while (matcher2.find()) {
            String content_c1 = matcher2.group(1);
            Matcher matcher_c1 = pattern_text.matcher(content_c1);
            AtEntity entity = new AtEntity();
            entity.setStart(matcher2.start());
            entity.setEnd(matcher2.end());
            entity.setType(2);
            entity.setStr(matcher2.group(1));
            mList.add(entity);
        }
        SpannableStringBuilder ss = new SpannableStringBuilder();
        String srr;
        SpannableString sss;
        // With no tagged blocks the content is used unchanged. Emoji processing below still
        // applies.
        if (mList != null && mList.isEmpty() == false) {
            // The splice loop needs the blocks in content order, and that order comes from
            // AtEntity's compareTo.
            Collections.sort(mList);
            int end = 0;
            for (int i = 0; i < mList.size(); i++) {
                Matcher matcher_text = pattern_text.matcher(mList.get(i)
                        .getStr());
                Matcher matcher_id = pattern_member_id.matcher(mList.get(i)
                        .getStr());
                // The visible label comes from the text tag and the target from the mid tag. If
                // either occurs more than once, the last match wins.
                while (matcher_text.find()) {
                    mList.get(i).setText(matcher_text.group(1));
                }
                while (matcher_id.find()) {
                    mList.get(i).setId(matcher_id.group(1));
                }
                // Copies the plain text between the previous block's end and this block's start,
                // then appends the label in place of the whole tagged block.
                if (mList.get(i).getStart() > end) {
                    String srr1 = content.substring(end, mList.get(i).getStart());
                    ss.append(srr1);
                }
                srr = mList.get(i).getText();
                sss = new SpannableString(srr);
                sss.setSpan(new TextClickableSpan2(context, mList.get(i)), 0,
                        srr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.append(sss);
                end = mList.get(i).getEnd();
            }
            // Appends everything after the last block. For "hi
            // <ovu100><text>@Ann</text><mid>5</mid></ovu100>!" the result is "hi @Ann!" with a
            // span on "@Ann" opening member 5.
            String srr1 = content.substring(end, content.length());
            ss.append(srr1);
        } else {
            ss.append(content);
        }
        // Emoji codes are turned into image spans on the already spanned text, so the link spans
        // stay in place.
        Spannable span = EaseSmileUtils.getSmiledText(context, ss);

        tv.setText(span, BufferType.SPANNABLE);
        // This movement method lets the spans take taps, while taps elsewhere still reach the
        // content view's click listener.
        tv.setMovementMethod(LocalLinkMovementMethod.getInstance());
        // A fully transparent highlight hides the colour that would otherwise flash over a tapped
        // span.
        tv.setHighlightColor(0x00000000);
    }

    /**
     * Span for one parsed tag block. Type 1 opens the member page with the block's id. Any other
     * type opens CommonUrlAct with the block's text as the URL. Taps do nothing when showLine is
     * false.
     */
    public class TextClickableSpan2 extends ClickableSpan {
        private Context mContext;
        private AtEntity atEntity;

        public TextClickableSpan2(Context context, AtEntity atEntity) {
            mContext = context;
            this.atEntity = atEntity;

        }

        @Override
        public void onClick(View widget) {
            // In the non-showLine mode the tap is ignored here, and the content view's own click
            // then opens the feed detail.
            if (showLine) {
                if (atEntity.getType() == 1) {
                    Intent intent = new Intent(mContext, MemberCenterActV2.class);
                    intent.putExtra("id", atEntity.getId());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, CommonUrlAct.class);
                    intent.putExtra("url", atEntity.getText());
                    mContext.startActivity(intent);
                }
            }

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#1577c7"));
        }

    }

    /**
     * Standalone URL span that opens CommonUrlAct with the stored URL, behind the fast-click
     * guard, drawn in blue without an underline.
     */
    public static class TextClickableSpan extends ClickableSpan {
        private Context mContext;
        private String mUrl;

        public TextClickableSpan(Context context, String url) {
            mContext = context;
            mUrl = url;

        }

        @Override
        public void onClick(View widget) {
            if (!AppUtil.isFastClick()) {
                Intent intent = new Intent(mContext, CommonUrlAct.class);
                intent.putExtra("url", mUrl);
                mContext.startActivity(intent);
            }

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#4197ff"));
        }

    }

    /**
     * Plain holder pairing a file path with the ImageView it belongs to.
     */
    public static class VoiceHelper {
        private String path;
        private ImageView image;

        public VoiceHelper(String path, ImageView image) {
            super();
            this.path = path;
            this.image = image;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public ImageView getImage() {
            return image;
        }

        public void setImage(ImageView image) {
            this.image = image;
        }

    }

    /**
     * Hides the content view for an empty body; otherwise it delegates to the tag-parsing
     * setContent with the adapter's context.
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

    /**
     * Toggles the like on the server; "type" is "1" to like and "0" to unlike, chosen from the
     * current islike. Local state changes only after a successful response; notifyDataSetChanged
     * then redraws the count, icon and names.
     */
    private OnClickListener likeClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Logged-out users are sent to login instead of toggling. The fast-click guard applies
            // only after the login check.
            if (LoginAction.isLogin(mContext)) {

                final Feed feed = (Feed) v.getTag();
                if (!AppUtil.isFastClick()) {
                    if (!StringUtil.isNotEmpty(type) || !TextUtils.equals("1", type)) {

                    } else if (!StringUtil.isNotEmpty(type) || !TextUtils.equals("2", type)) {

                    }
                    AjaxParams params = new AjaxParams();
                    Map<String, String> map = new HashMap<>();
                    map.put("feed_id", feed.getId());
                    // The current state picks the request: 0 sends "1" to like, any other value
                    // sends "0" to unlike.
                    map.put("type", feed.getIslike() == 0 ? "1" : "0");
                    params.put("params", RequestParamsUtil.getHttpParams(map));
                    // Posted to Constant.FEED_LIKE with a progress dialog. Only the
                    // business-success callback is overridden here, so on failure the feed keeps
                    // its old state.
                    new CommonHttp(mContext, new HttpResultHandlerImpl() {
                        @Override
                        public void onBusinessSuccess(JSONObject resp,
                                                      Bundle extras) {
                            // A feed with no like list gets a fresh list as a local variable, and
                            // the like is added to that list.
                            List<Like> mLikeList = feed.getLikelist();
                            if (mLikeList == null) {
                                mLikeList = new ArrayList<>();
                            }
                            if (mLikeList != null) {
                                // Liking sets islike to 1, adds one to the count and appends the
                                // current user to the liker list, so the names line shows the user
                                // after the rebind.
                                if (feed.getIslike() == 0) {
                                    feed.setIslike(1);
                                    feed.setLike_count(feed.getLike_count() + 1);
                                    Like like = new Like();
                                    // Users without a name are shown as the anonymous label plus
                                    // characters 8 to 10 of their mobile. For "12345678901" that
                                    // suffix is "901", so the mobile must have at least 11
                                    // characters.
                                    like.setNick_name(StringUtil.isNotEmpty(user.getName()) ? user.getName() : mContext.getResources().getString(R.string.makerstar_circle_anonymous) + user.getMobile().substring(8, 11));
                                    like.setMember_id(user.getId());
                                    mLikeList.add(like);
                                    ToastUtil.show(mContext,
                                            R.string.makerstar_circle_prise);
                                } else if (feed.getIslike() == 1) {
                                    feed.setIslike(0);
                                    feed.setLike_count(feed.getLike_count() - 1);
                                    // Unliking removes every entry with the user's id. Iterating
                                    // from the end keeps indexes valid after each remove, so
                                    // adjacent duplicates are not skipped.
                                    for (int i = mLikeList.size() - 1; i >= 0; i--) {
                                        if (TextUtils.equals(mLikeList.get(i)
                                                .getMember_id(), user.getId())) {
                                            mLikeList.remove(i);
                                        }
                                    }
                                    ToastUtil.show(mContext,
                                            R.string.makerstar_circle_cancle_prise);
                                }
                                // Rebinds all rows, so convert redraws this feed's count, thumb
                                // icon and liker names from the changed Feed.
                                notifyDataSetChanged();
                                // Only these two screens are told through the activity event bus
                                // that a like changed.
                                if (mContext instanceof MemberCenterActV2 || mContext instanceof SpaceDetailV3Act) {
                                    App.EVENTBUS_ACTIVITY.post(new EventNotify.LikeEvent());
                                }
                            }
                        }
                    }).configMethod(Method.POST).showDialog(true)
                            .sendRequest(Constant.FEED_LIKE, params);
                }
            } else {
                if (!AppUtil.isFastClick()) {
                    Activity act = (Activity) mContext;
                    Intent intent = new Intent(mContext, LoginAct.class);
                    act.startActivity(intent);
                }
            }
        }
    };
    /**
     * Opens the screen that matches the share card's type string. Each type passes its own extras.
     * An unknown type or a null tag does nothing, and logged-out users are sent to login.
     */
    private OnClickListener shareClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (LoginAction.isLogin(mContext)) {
                if (!AppUtil.isFastClick()) {
                    Share share = (Share) v.getTag();
                    if (share != null) {
                        // This local type is the share's own type and hides the adapter's type
                        // field inside this method.
                        String type = share.getType();
                        LogUtil.e("dfdkhf", "type===========" + type);
                        if (TextUtils.equals("1", type)) {
                            // 众包
                            Intent intent = new Intent(mContext,
                                    CrowdsourceAct.class);
                            intent.putExtra("id", share.getId());
                            toNext(intent);

                        } else if (TextUtils.equals("2", type)) {
                            Intent intent = new Intent(mContext,
                                    ResourceDetailV4Act.class);
                            intent.putExtra("id", share.getId());
                            intent.putExtra("title", share.getDesc());
                            intent.putExtra("image", share.getImgUrl());
                            toNext(intent);
                        } else if (TextUtils.equals("3", type)) {
                            Intent intent = new Intent(mContext,
                                    MarkersDetailV4Act.class);
                            intent.putExtra("id", share.getId());
                            toNext(intent);
                        } else if (TextUtils.equals("4", type)) {
                            // 活动
                            Intent intent = new Intent(mContext,
                                    EventDetailAct.class);
                            intent.putExtra("id", share.getId());
                            toNext(intent);
                        } else if (TextUtils.equals("5", type)) {
                            // 报名
                            Intent intent = new Intent(mContext, CMSListAct.class);
                            String name = share.getDesc();
                            // The sign-up list URL is built by adding the share id as a query
                            // parameter, so id 42 becomes Constant.ENTRYDETAIL + "?id=42".
                            String url = Constant.ENTRYDETAIL + "?id=" + share.getId();
                            intent.putExtra("name", name);
                            intent.putExtra("url", url);
                            toNext(intent);
                        } else if (TextUtils.equals("6", type)) {
                            //资讯
                            Intent intent = new Intent(mContext, CMSDetailAct.class);
                            intent.putExtra("title", share.getDesc());
                            // For articles, the share title serves as the category passed to
                            // CMSUtils and as the "id" extra, while the share id becomes
                            // "articleId".
                            String url = CMSUtils.getArticleAction(share.getTitle(), share.getId());
                            intent.putExtra("type", "info");
                            intent.putExtra("url", url);
                            intent.putExtra("imgUrl", share.getImgUrl());
                            intent.putExtra("id", share.getTitle());
                            intent.putExtra("articleId", share.getId());
                            toNext(intent);
                        } else if (TextUtils.equals("7", type)) {
                            //创业类型
                            Intent intent = new Intent(mContext, EntrepreneurshipMainAct.class);
                            intent.putExtra("title", share.getTitle());
                            intent.putExtra("id", share.getId());
                            toNext(intent);
                        } else if (TextUtils.equals("0", type)) {
                            Intent intent = new Intent(mContext, WebViewAct.class);
                            intent.putExtra("url", share.getLink());
                            toNext(intent);
                        } else if (TextUtils.equals("8", type)) {
                            Intent intent = new Intent(mContext, VoteAct.class);
                            intent.putExtra("id", share.getId());
                            toNext(intent);
                        } else if (TextUtils.equals("9", type)) {
                            Intent intent = new Intent(mContext, VoteDetailAct.class);
                            intent.putExtra("id", share.getId());
                            toNext(intent);
                        } else if (TextUtils.equals("10", type)) {
                            Intent intent = new Intent(mContext, RepairDetailAct.class);
                            intent.putExtra("id", share.getId());
                            toNext(intent);
                        } else if (TextUtils.equals("11", type)) {
                            Intent intent = new Intent(mContext, ApartmentDetailAct.class);
                            intent.putExtra("id", share.getId());
                            intent.putExtra("location", share.getTitle());
                            toNext(intent);
                        } else if (TextUtils.equals("12", type)) {
                            Intent intent = new Intent(mContext,
                                    WebViewAct2.class);
                            // This type passes only the current user's token, read fresh from App,
                            // and no share fields.
                            intent.putExtra("token", App.getInstance().user.getToken());
                            toNext(intent);
                        } else if (TextUtils.equals("13", type)) {
                            // 问答
                            Intent intent = new Intent(mContext,
                                    AnswerDetailAct.class);
                            intent.putExtra("id", share.getId());
                            toNext(intent);
                        } else if (TextUtils.equals("14", type)) {
                            // 商品规格
                            Intent intent = new Intent(mContext,
                                    ResourceDetailV4Act.class);
                            // Spec shares carry two ids joined by a comma. "12,34" gives id 12 and
                            // product_id 34, and any other shape opens nothing.
                            if (StringUtil.isNotEmpty(share.getId())) {
                                String[] str = share.getId().split(",");
                                if (str.length == 2) {
                                    intent.putExtra("id", str[0]);
                                    intent.putExtra("product_id", str[1]);
                                    toNext(intent);
                                }
                            }
                        }
                    }
                }
            } else {
                if (!AppUtil.isFastClick()) {
                    Activity act = (Activity) mContext;
                    Intent intent = new Intent(mContext, LoginAct.class);
                    act.startActivity(intent);
                }
            }
        }
    };
    /**
     * Author avatar tap in showLine mode. It reads the Feed stored under R.id.feed_icon and opens
     * that member's page when the member id is present.
     */
    private OnClickListener iconClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (LoginAction.isLogin(mContext)) {
                if (!AppUtil.isFastClick()) {
                    Activity act = (Activity) mContext;
                    Feed f = (Feed) v.getTag(R.id.feed_icon);
                    if (!StringUtil.isEmpty(f.getMember_id())) {
                        Intent intent = new Intent(mContext,
                                MemberCenterActV2.class);
                        intent.putExtra("id", f.getMember_id());
                        act.startActivity(intent);
                    }
                }
            } else {
                if (!AppUtil.isFastClick()) {
                    Activity act = (Activity) mContext;
                    Intent intent = new Intent(mContext, LoginAct.class);
                    act.startActivity(intent);
                }
            }
        }
    };


    /**
     * Shared fallback for most taps. It opens FeedDetailAct with the feed id for logged-in users
     * and the login screen otherwise. The context must be an Activity for the cast.
     */
    public void toDetail(String id) {
        if (LoginAction.isLogin(mContext)) {
            Intent intent = new Intent(mContext, FeedDetailAct.class);
            intent.putExtra("feed_id", id);
            ((Activity) mContext).startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, LoginAct.class);
            ((Activity) mContext).startActivity(intent);
        }
    }
}
