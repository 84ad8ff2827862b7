/*
 * Builds an auto-rotating ad banner on a NoScrollViewPager from a JSON response and opens the ad
 * that is tapped. The constructor installs a listener that pauses the timer while dragging and
 * restarts it after each page settles. showAdViews parses the ad list and surrounds it with a copy
 * of the last ad in front and a copy of the first ad behind. It then sizes the pager and starts a
 * 3-second tick on mHandler, while mLoopListener and the handler share real_ad_count and pageIndex
 * to step between pages and snap off the edge copies. openAd dispatches by skip type and business
 * type, and onDestroy drops any pending ticks.
 */
package com.melvodor.client.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.ViewPagerAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.AdEvent;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.cms.CMSDetailAct;
import com.melvodor.client.android.ui.entrepreneurship.EntrepreneurshipMainAct;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.ui.find.MarkersDetailV4Act;
import com.melvodor.client.android.ui.mainv3.ApartmentAct;
import com.melvodor.client.android.ui.space.SpaceDetailV3Act;
import com.melvodor.client.android.ui.v2.MoveOfficeAct;
import com.melvodor.client.android.ui.v2.ResourceDetailV2Act;
import com.melvodor.client.android.widget.NoScrollViewPager;
import com.melvodor.client.android.widget.ServicePageTransformer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdViewHelper {

    private static final String TAG = "AdViewHelper";

    private NoScrollViewPager mViewPager;

    private int adImgCount;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Used for real pages only: memory and disk caching, with the same default drawable while
     * loading, for an empty URI and on failure.
     */
    private DisplayImageOptions dio = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.img_default01).showImageOnFail(R.drawable.img_default01)
            .showImageOnLoading(R.drawable.img_default01).build();

    private static final int PAGER_INTERVAL = 3000; // 轮播的时间间隔

    private LayoutInflater mInflater;

    private Context mContext;

    /** 页面下标 */
    private int pageIndex;

    /**
     * Number of parsed ads, not counting the two edge copies; with N ads the real pages sit at
     * indices 1 to N.
     */
    private int real_ad_count;

    private ViewPager.OnPageChangeListener mLoopListener;

    /**
     * Bound to the looper of the thread that creates this helper; message what 1 is the rotation
     * tick, posted with a PAGER_INTERVAL delay by showAdViews and by both page listeners.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                // 轮播ViewPage
                case 1:

                    int currentItem = mViewPager.getCurrentItem();
                    // With 3 ads (pages 0 to 4): from 1 or 2 it animates one page forward; from 3,
                    // the last real page, it jumps to 1 without animation rather than sliding onto
                    // the copy at 4.
                    if (currentItem >= real_ad_count) {
                        mViewPager.setCurrentItem(1, false);
                    } else {
                        mViewPager.setCurrentItem(currentItem + 1);
                    }

                    break;
                default:
                    break;
            }
        }

        ;
    };


    /** 广告点击 */
    private View.OnClickListener cmsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!AppUtil.isFastClick()) {
                AdEvent article = (AdEvent) v.getTag();
                openAd(article);
            }

        }
    };

    /**
     * mLoopListener is later added through addOnPageChangeListener, so it and the listener set
     * here both receive page events.
     */
    public AdViewHelper(Context ctx, NoScrollViewPager vp) {
        mViewPager = vp;
        mInflater = LayoutInflater.from(ctx);
        mContext = ctx;
        /** 监听 ViewPager 页面切换，移除消息，再次发送到队列。 */
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                // Removing before re-posting restarts the full interval after any page change, so
                // an older tick cannot fire early.
                mHandler.removeMessages(1);
                // 释放掉handler里面信息方便后台handler能够顺畅的运行
                mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
            }

            public void onPageScrollStateChanged(int state) {
                // Dragging cancels the tick so rotation never moves the page under the finger;
                // reaching idle schedules a fresh one.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // 拖动滚动页面
                    mHandler.removeMessages(1);

                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mHandler.removeMessages(1);
                    // 释放掉handler里面信息方便后台handler能够顺畅的运行
                    mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);

                }
            }
        });
    }

    /**
     * The response's "data" field must hold a JSON array of ads; a null response or an empty list
     * leaves the pager untouched. Taps call openAd, which needs mContext to be a BaseAct.
     */
    public void showAdViews(JSONObject resp) {
        if (resp == null) {
            LogUtil.i(TAG, "广告内容为空");
            return;
        }
        Type type = new TypeToken<List<AdEvent>>() {
        }.getType();
        List<AdEvent> list = new Gson().fromJson(resp.optString("data"), type);

        if (list == null || list.isEmpty()) {
            LogUtil.i(TAG, "广告列表为空");
            return;
        }
        real_ad_count = list.size();
        View view;
        List<View> pagerList = new ArrayList<>();

        // Leading edge copy shows the last ad, so a backward swipe from the first real page lands
        // on matching content before mLoopListener snaps to the real last page. Its tag sits under
        // the key R.id.main_banner_img on the outer view, unlike real pages.
        if (list.size() > 1) {
            view = LayoutInflater.from(mContext).inflate(R.layout.home_ad_item, mViewPager, false);
            ImageView ad_img_first = (ImageView) view.findViewById(R.id.img);
            if (mContext != null) {
                Glide.with(mContext).load(Config.IMG_URL_PRE + list.get(list.size() - 1).getAd_content_img())
                        .crossFade(1000).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop()
                        .placeholder(R.drawable.img_default01).error(R.drawable.img_default01)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ad_img_first);

            }
            view.setTag(R.id.main_banner_img, list.get(list.size() - 1));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdEvent adEvent = (AdEvent) v.getTag(R.id.main_banner_img);
                    openAd(adEvent);
                }
            });
            pagerList.add(view);
        }

        // For real pages the inner ImageView carries the AdEvent as its plain tag and shares
        // cmsClickListener, which ignores rapid repeat taps through AppUtil.isFastClick.
        for (int i = 0; i < list.size(); i++) {
            AdEvent article = list.get(i);
            view = mInflater.inflate(R.layout.home_ad_item, mViewPager, false);

            ImageView pagerView = (ImageView) view.findViewById(R.id.img);
            pagerList.add(view);
            pagerView.setTag(article);
            pagerView.setOnClickListener(cmsClickListener);

            String url = article.getAd_content_img();
            String contentUrl = article.getAd_content_url();
            // An image URL means load and show; a content URL alone hides the image; with neither,
            // visibility stays as inflated.
            if (StringUtil.isNotEmpty(url)) {
                imageLoader.displayImage(Config.IMG_URL_PRE + url, pagerView, dio, new ImageListener());
                pagerView.setVisibility(View.VISIBLE);
            } else if (StringUtil.isNotEmpty(contentUrl)) {
                pagerView.setVisibility(View.GONE);
            }
        }
        // 判断list.size() > 1, 加子view
        if (list.size() > 1) {
            // Trailing edge copy of the first ad; with 3 ads the page list becomes [A3, A1, A2,
            // A3, A1].
            view = LayoutInflater.from(mContext).inflate(R.layout.home_ad_item, mViewPager, false);
            ImageView ad_img_end = (ImageView) view.findViewById(R.id.img);
            if (mContext != null) {
                Glide.with(mContext).load(Config.IMG_URL_PRE + list.get(0).getAd_content_img()).centerCrop()
                        .crossFade(1000).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.img_default01).error(R.drawable.img_default01)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ad_img_end);
            }
            view.setTag(R.id.main_banner_img, list.get(0));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdEvent adEvent = (AdEvent) v.getTag(R.id.main_banner_img);
                    openAd(adEvent);
                }
            });
            pagerList.add(view);
        }

        // 动态修改Viewpager高度， 根据设计图中
        int w = DensityUtil.parserInfo(mContext)[0] - DensityUtil.dip2px(mContext, 30);
        // Width is the first value from DensityUtil.parserInfo minus 30dp, matching the 15dp side
        // margins below; height keeps a 23:15 ratio, e.g. w = 690 gives 690 * 15 / 23 = 450, and
        // other widths truncate.
        int h = w * 15 / 23;
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(w, h);
        fl.rightMargin = DensityUtil.dip2px(mContext, 15);
        fl.leftMargin = DensityUtil.dip2px(mContext, 15);
        fl.topMargin = DensityUtil.dip2px(mContext, 20);
        mViewPager.setLayoutParams(fl);

        mViewPager.setAdapter(new ViewPagerAdapter(pagerList));
        // Keeps every page, edge copies included, alive, so snapping to a copy and back never
        // rebuilds views.
        mViewPager.setOffscreenPageLimit(pagerList.size());
        mViewPager.setPageMargin(0);
        if (pagerList.size() > 1) {
            mViewPager.setCurrentItem(1);
        }
        mViewPager.setNoScroll(true);
        mViewPager.setPageTransformer(true, // 切换效果
                ServicePageTransformer.getBuild().setViewType(1).create()); // 是否是类似翻页的层叠效果
        adImgCount = pagerList.size();

        // 判断是否轮播，或开启或关闭
        if (list.size() > 1) {
            mViewPager.setCurrentItem(1);
            mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
        } else {
            LogUtil.i(TAG, "广告条数小于或等于1条");
        }
        // 获取数据成功则显示ViewPager，布局
        mViewPager.setVisibility(View.VISIBLE);

        // 把当前viewpager设置成固定的那一页
        if (mLoopListener != null) {
            // Dropping the previous loop listener keeps repeated showAdViews calls from stacking
            // listeners.
            mViewPager.removeOnPageChangeListener(mLoopListener);
        }
        mLoopListener = new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                pageIndex = position;

                // Maps an edge copy to its real page: with 3 ads, position 0 becomes 3 and
                // position 4 becomes 1; other positions map to themselves.
                if (position == 0) {
                    pageIndex = real_ad_count;
                } else if (position == real_ad_count + 1) {
                    pageIndex = 1;
                }

                // 关机滚动条，每间隔几秒钟滚到另一张图片
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
            }

            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // 拖动滚动页面
                    mHandler.removeMessages(1);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {

                    // The snap waits until scrolling settles and runs without animation, so the
                    // jump from a copy to the identical real page is not visible.
                    mViewPager.setCurrentItem(pageIndex, false);
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
                }
            }

        };
        mViewPager.addOnPageChangeListener(mLoopListener);
    }

    /**
     * 广告跳转
     */
    void openAd(AdEvent article) {
        ((BaseAct)mContext).statisticsAd("1", article.getId());
        ((BaseAct) mContext).statistics("15", "");
        // Both statistics calls above cast mContext to BaseAct and run before the skip type is
        // checked, so type 2 is counted too. Every intent carries the business id and title; skip
        // type 1 overwrites the title with the ad title.
        Intent in = new Intent();
        in.putExtra("id", article.getBusiness_id());
        in.putExtra("title", article.getBusiness_title());
        // "1" 打开网页，"0" 跳转应用内页面，"2" 不处理
        if (TextUtils.equals(article.getAd_skip_type(), "1")) {
            in.putExtra("url", article.getAd_skip_url());
            in.putExtra("title", article.getAd_title());
            in.setClass(mContext, WebViewAct.class);
            mContext.startActivity(in);
        } else if (TextUtils.equals(article.getAd_skip_type(), "0")) {

            // Business type picks the target screen, and only type 2 adds a url extra built from
            // the business id. An unknown type leaves the intent without a component, so nothing
            // is started.
            if (article.getBusiness_type().equals("0")) {// 加油站

                in.setClass(mContext, EntrepreneurshipMainAct.class);

            } else if (article.getBusiness_type().equals("1")) { // 活动详情
                in.setClass(mContext, EventDetailAct.class);
            } else if (article.getBusiness_type().equals("2")) { // 文章详情
                in.putExtra("url", "view_V101?contentId=" + article.getBusiness_id());
                in.setClass(mContext, CMSDetailAct.class);
            } else if (article.getBusiness_type().equals("3")) { // 共享空间详情
                in.setClass(mContext, SpaceDetailV3Act.class);
            } else if (article.getBusiness_type().equals("4")) {// 住宅详情
                in.setClass(mContext, ApartmentAct.class);
            } else if (article.getBusiness_type().equals("5")) {// 地图列表
                in.setClass(mContext, MarkersDetailV4Act.class);
            } else if (article.getBusiness_type().equals("6")) {// 找人才源
                in.setClass(mContext, ResourceDetailV2Act.class);
            } else if (article.getBusiness_type().equals("7")) {// 中国最美办公室详情
                in.setClass(mContext, MoveOfficeAct.class);
            }
            // Skip type 0 launches only from an Activity context with a target class set; skip
            // type 1 above has no such check.
            if (mContext instanceof Activity && in.getComponent() != null)
                mContext.startActivity(in);
        } else if (TextUtils.equals(article.getAd_skip_type(), "2")) {
        }
    }
    /**
     * Call when the host goes away: clears pending ticks so the handler stops moving the pager.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
