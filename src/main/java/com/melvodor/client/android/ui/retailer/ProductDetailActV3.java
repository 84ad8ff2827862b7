/*
 * Shows one product's detail screen: it posts the product id from the launching intent, parses the
 * reply into a ProductDetailEntity and fills the image carousel, merchant block, newest review,
 * price range, favourite icon and description web view from it. A cart list handed in through the
 * intent is kept in carList. Picks from the spec dialog and cart events update that list, save it
 * to shared preferences for the logged-in user and recount the cart badge and total. The list goes
 * back to the caller as the activity result on back or after payment. A Handler message with what
 * 1 advances the carousel, and the page listener re-posts it so the loop runs until onDestroy
 * clears the queue. Scrolling past the title height switches the title bar between a transparent
 * style with white icons and an opaque one with black icons.
 */
package com.melvodor.client.android.ui.retailer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedImageGridAdapter;
import com.melvodor.client.android.adapter.ViewPagerAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.entity.ProductDetailEntity;
import com.melvodor.client.android.entity.ProductsAndService;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CMSUtils;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.CarDialog;
import com.melvodor.client.android.widget.CartCountTextView;
import com.melvodor.client.android.widget.GridViewForScrollView;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.melvodor.client.android.widget.MyWebView;
import com.melvodor.client.android.widget.ObservableScrollView;
import com.melvodor.client.android.widget.ProductSpecDialog;
import com.melvodor.client.android.widget.WrapViewPager;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 商品详情
 *
 */
public class ProductDetailActV3 extends BaseAct implements View.OnClickListener {
    /**
     * Delay in milliseconds before the carousel moves to the next page; every scheduling of
     * message 1 uses it, so it sets both the first advance and the gap after each manual swipe.
     */
    private static final int PAGER_INTERVAL = 3000;
    /**
     * Number of carousel pages built from the product images; the Handler wraps to page 0 once the
     * current page reaches adImgCount - 1. It stays 0 when the product has no images, and then
     * auto-advance is never started.
     */
    private int adImgCount;

    @ViewInject(id = R.id.img_root)
    private GridViewForScrollView img_root;

    @ViewInject(id = R.id.reply_root)
    private ViewGroup reply_root;
    @ViewInject(id = R.id.reply_content)
    private TextView reply_content;

    @ViewInject(id = R.id.comment_layout)
    private ViewGroup comment_layout;

    /**
     * Share payload JSON, rebuilt on each share tap and handed to ShareUtils.
     */
    private String shareData;
    private ShareUtils shareUtils;

    @ViewInject(id = R.id.comment_empty_layout)
    private ViewGroup comment_empty_layout;

    @ViewInject(id = R.id.product_name)
    private TextView product_name;
    // 商品评论标题
    @ViewInject(id = R.id.comment_title)
    private TextView comment_title;

    // 商品显示价格
    @ViewInject(id = R.id.product_price)
    private TextView product_price;
    // 已购买数量
    @ViewInject(id = R.id.product_total_buy_num)
    private TextView product_total_buy_num;
    // 商品原价格
    @ViewInject(id = R.id.product_old_price)
    private TextView product_old_price;
    // 选中规格
    @ViewInject(id = R.id.selected_spec)
    private TextView selected_spec;
    // 更多评论
    @ViewInject(id = R.id.btn_comment_more)
    private ImageView btn_comment_more;

    // 商家背景布局
    @ViewInject(id = R.id.enterprise_layout)
    private ViewGroup enterprise_layout;

    // 商家背景
    @ViewInject(id = R.id.enterprise_img)
    private ImageView enterprise_img;
    // 商家名字
    @ViewInject(id = R.id.enterprise_name)
    private TextView enterprise_name;
    // 商家距离
    @ViewInject(id = R.id.enterprise_distance)
    private TextView enterprise_distance;
    // 商家标签
    @ViewInject(id = R.id.enterprise_label_name)
    private TextView enterprise_label_name;
    // 商家地址
    @ViewInject(id = R.id.enterprise_address)
    private TextView enterprise_address;

    // 商品详情
    @ViewInject(id = R.id.product_detail_web)
    private MyWebView product_detail_web;

    @ViewInject(id = R.id.btn_submit)
    private ImageView btn_submit;
    @ViewInject(id = R.id.btn_add_cart)
    private ImageView btn_add_cart;

    @ViewInject(id = R.id.vp_img_detail)
    private WrapViewPager vp_img_detail;

    // 购物车图标
    @ViewInject(id = R.id.car_icon)
    private CartCountTextView car_icon;

    @ViewInject(id = R.id.car_layout)
    private ViewGroup car_layout;

    // 购物车总价格
    @ViewInject(id = R.id.tv_amount)
    private TextView tv_amount;


    // 右边分享图标
    @ViewInject(id = R.id.iv_right_2)
    private ImageView iv_right_2;

    @ViewInject(id = R.id.iv_right_s)
    private ImageView iv_right_s;

    /**
     * 标题
     */
    @ViewInject(id = R.id.titleBar)
    private ViewGroup titleBar;
    /**
     * 返回
     */
    @ViewInject(id = R.id.iv_back)
    private ImageView iv_back;
    // 商品规格
    @ViewInject(id = R.id.spec_layout)
    private ViewGroup spec_layout;
    @ViewInject(id = R.id.comment_spec)
    private TextView comment_spec;

    /**
     * Scroll offset in pixels, set to the title bar height, past which the title bar switches to
     * its opaque style.
     */
    private int scroll_y;
    /**
     * True while the page is scrolled past scroll_y; parseResult and cancelCollect read it to pick
     * the favourite icon colour that matches the current title bar style.
     */
    private boolean scroll_down;
    /**
     * Product id from the launching intent; sent in the detail request and passed on to the review
     * list screen.
     */
    private String product_id;

    // 商品评论
    @ViewInject(id = R.id.comment_photo)
    private ImageView comment_photo;
    @ViewInject(id = R.id.comment_name)
    private TextView comment_name;
    @ViewInject(id = R.id.comment_time)
    private TextView comment_time;
    @ViewInject(id = R.id.comment_score)
    private RatingBar comment_score;
    @ViewInject(id = R.id.comment_content)
    private TextView comment_content;

    // 购物车集合
    private List<ProductsAndService> carList;

    // 是否支持配送
    private String new_is_delivery;

    // 缓存购物车
    private SharedPreferences mPreferences;

    /**
     * Quantity last chosen in the spec dialog, starting at 1; it is passed back into the dialog
     * each time it opens, so the dialog starts from the previous choice.
     */
    private int last_select_count = 1;

    @ViewInject(id = R.id.sv_product_detail)
    private ObservableScrollView sv_product_detail;

    /**
     * Only sets the screen layout; everything that reads views happens in initData and initEvent.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_product_detail_v3);
    }

    /**
     * Reads the intent extras, sets up the title bar icons and the cart bar, and fires the detail
     * request last, after the views its response handler touches are configured. The cart bar
     * starts visible only when the caller passed a non-empty cart; with a null or empty one it
     * stays gone until refresh finds a positive count.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void initData() {
        initLeftIv(0, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        initTextTitle("");
        setRequestInit();
        new_is_delivery = getIntent().getStringExtra("new_is_delivery");// 是否支持配送
        product_id = getIntent().getStringExtra("product_id"); // 点击商品的id
        // Unchecked cast of the serialized extra; it is null when the caller sends no cart, which
        // the checks below and in onClick handle.
        carList = (List<ProductsAndService>) getIntent().getSerializableExtra("carList");
        mPreferences = PreferenceManager.getDefaultSharedPreferences(ProductDetailActV3.this);

        View button_view = findViewById(R.id.button_view);
        sv_product_detail.setBottomView(button_view);

        iv_right_2.setImageResource(R.drawable.share_white);
        iv_right_s.setImageResource(R.drawable.collect_white);
        iv_back.setImageResource(R.drawable.close_white);
        iv_right_2.setVisibility(View.VISIBLE);
        iv_right_s.setVisibility(View.VISIBLE);

        scroll_y = this.getResources().getDimensionPixelSize(R.dimen.top_title_height);
        titleBar.setBackgroundResource(R.drawable.space_details_pic_bgcover);
        if (null != carList && !carList.isEmpty()) {
            car_layout.setVisibility(View.VISIBLE);
            // refreshCart sets the badge count and the total; it does not touch car_layout, which
            // the line above has already made visible.
            refreshCart();
        } else {
            car_layout.setVisibility(View.GONE);
        }
        productShowDetail();
    }

    // 商品详情数据
    private ProductDetailEntity productDetailEntity;

    /**
     * Sends the product id wrapped by RequestParamsUtil under a single "params" field as a POST
     * without a progress dialog. Only the success callback is overridden here: it parses the
     * "data" member with Gson and hands the entity to parseResult.
     */
    private void productShowDetail() {
        // 发送http请求
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("product_id", product_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject response, Bundle params) {
                // If "data" is absent, optString returns an empty string and Gson yields null, so
                // parseResult then does nothing.
                productDetailEntity = new Gson().fromJson(response.optString("data"), ProductDetailEntity.class);
                parseResult();
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.PRODUCT_SHOW_DETAIL, params);
    }

    /**
     * Fills each section from productDetailEntity in order: name and price range, carousel,
     * merchant block, newest review, favourite icon and description web view. All of it is skipped
     * when the entity is null, and setRequestSuccess is called only when data arrived.
     */
    private void parseResult() {
        if (productDetailEntity != null) {
            setRequestSuccess();
            product_name.setText(productDetailEntity.getName());
            // getPrice(1) gives the current price range and getPrice(2) the original one; a result
            // equal to "-1.00" is shown as "--". getPrice returns the formatted -1 start value
            // when the spec list is empty.
            product_price.setText(getPrice(1).equals("-1.00") ? "--" : getPrice(1));
            product_total_buy_num.setText("已售" + productDetailEntity.getTotal_buy_num() + "份");
            product_old_price.setText(getPrice(2).equals("-1.00") ? "--" : getPrice(2));
            // ORs the strike-through flag into the existing paint flags so any other flags stay
            // set; the same line follows every rewrite of the original price.
            product_old_price.getPaint().setFlags(product_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);



            // 处理商品轮播图
            List<View> pagerList = new ArrayList<View>();
            // The images field is a comma-separated list of relative paths; each becomes one page
            // whose URL is Config.IMG_URL_PRE plus the path. For example "a.jpg,b.jpg" gives two
            // pages and starts auto-advance, while one path gives a single static page.
            if (StringUtil.isNotEmpty(productDetailEntity.getImgs())) {
                String[] imgPaths = productDetailEntity.getImgs().split(",");
                for (int i = 0; i < imgPaths.length; i++) {
                    ImageView pagerView = (ImageView) LayoutInflater.from(ProductDetailActV3.this).inflate(
                            R.layout.product_ad_item, vp_img_detail, false);
                    // The response can arrive after the screen has closed, and Glide refuses to
                    // start a load for a destroyed activity, so the load is skipped and the page
                    // keeps its layout image.
                    if (!isDestroyed()) {
                        Glide.with(this)
                                .load(Config.IMG_URL_PRE + imgPaths[i])
                                .placeholder(R.drawable.img_default01)
                                .error(R.drawable.img_default01)
                                .crossFade(1000)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(pagerView);
                    }
                    pagerList.add(pagerView);
                }
                adImgCount = pagerList.size();
                // Auto-advance starts only with two or more pages; the first move comes
                // PAGER_INTERVAL after the data is shown.
                if (pagerList.size() > 1) {
                    // 开启自动轮播
                    mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
                }
            } else {
                // Without images, one page showing the default image is used, and adImgCount keeps
                // its 0.
                ImageView pagerView = (ImageView) LayoutInflater.from(this).inflate(R.layout.product_ad_item,
                        vp_img_detail, false);
                pagerView.setImageResource(R.drawable.img_default01);
                pagerList.add(pagerView);
            }
            vp_img_detail.setAdapter(new ViewPagerAdapter(pagerList));

            // 商家信息赋值
            ProductDetailEntity.EnterpriseInfo enterpriseInfo = productDetailEntity.getEnterprise_info();
            // A missing merchant object leaves the merchant views as laid out.
            if (enterpriseInfo != null) {
                if (!isDestroyed()) {
                    Glide.with(ProductDetailActV3.this)
                            .load(Config.IMG_URL_PRE + enterpriseInfo.getUrl())
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .crossFade(1000)
                            .bitmapTransform(new RoundedCornersTransformation(ProductDetailActV3.this, 15, 0))
                            .error(R.drawable.img_default02)
                            .placeholder(R.drawable.img_default02)
                            .into(enterprise_img);
                }
                enterprise_name.setText(enterpriseInfo.getName());
                // getShowDistance turns the raw metre string into "m" or "km" text, or into an
                // empty string for an empty value or "0".
                enterprise_distance.setText(getShowDistance(enterpriseInfo.getDistance()));
                enterprise_label_name.setText(StringUtil.isNotEmpty(enterpriseInfo.getLabel_name()) ? enterpriseInfo.getLabel_name() : "");
                enterprise_address.setText(enterpriseInfo.getCompany_address());
            }


            // 商品评论赋值
            ProductDetailEntity.ProductComment productComment = productDetailEntity.getProduct_comment();
            if (productComment != null) {

                // A total of 0 shows the empty-review layout and hides the "more" arrow. Otherwise
                // only the single comment_obj is shown, with the total in the title, e.g.
                // "评价(12)".
                if (productComment.getTotal_count() == 0) {
                    comment_title.setText("暂无评价");
                    btn_comment_more.setVisibility(View.GONE);
                    comment_empty_layout.setVisibility(View.VISIBLE);
                    comment_layout.setVisibility(View.GONE);
                } else {
                    comment_title.setText("评价(" + productComment.getTotal_count() + ")");
                    btn_comment_more.setVisibility(View.VISIBLE);
                    comment_empty_layout.setVisibility(View.GONE);
                    comment_layout.setVisibility(View.VISIBLE);

                    // The code relies on a non-zero total arriving together with a comment object,
                    // since it is read without a null check.
                    ProductDetailEntity.ProductComment.CommentObj commentObj = productComment.getComment_obj();
                    if (!isDestroyed()) {
                        Glide.with(ProductDetailActV3.this)
                                .load(Config.IMG_URL_PRE + commentObj.getPhoto())
                                .placeholder(R.drawable.group_member_index_img_avator)
                                .error(R.drawable.group_member_index_img_avator)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .bitmapTransform(new CropCircleTransformation(ProductDetailActV3.this))
                                .crossFade(1000)
                                .into(comment_photo);
                    }

                    comment_name.setText(ViewHelper.getShowName(commentObj.getNick_name()));
                    comment_time.setText(commentObj.getCreate_time());
                    comment_score.setRating(commentObj.getComment_level());
                    // Empty review text hides the content line instead of leaving a blank row.
                    if (StringUtil.isNotEmpty(commentObj.getContent())) {
                        comment_content.setText(commentObj.getContent());
                        comment_content.setVisibility(View.VISIBLE);
                    } else {
                        comment_content.setVisibility(View.GONE);
                    }

                    // 商家回复
                    if (StringUtil.isNotEmpty(commentObj.getEnterprise_reply())) {
                        reply_root.setVisibility(View.VISIBLE);
                        reply_content.setText(commentObj.getEnterprise_reply());
                    } else {
                        reply_root.setVisibility(View.GONE);
                    }

                    // 解析评论图片
                    if (StringUtil.isNotEmpty(commentObj.getImgs())) {
                        // Each comma-separated path is prefixed with Config.IMG_URL_PRE to form
                        // the URL list shared by the grid adapter and the tap handler.
                        String[] mImgs = commentObj.getImgs().split(",");
                        if (null != mImgs && mImgs.length > 0) {
                            final List<String> imgList = new ArrayList<String>();
                            for (int i = 0; i < mImgs.length; i++) {
                                imgList.add(Config.IMG_URL_PRE + mImgs[i]);
                            }
                            FeedImageGridAdapter imgAdapter = new FeedImageGridAdapter(ProductDetailActV3.this, R.layout.image_grid_item,
                                    imgList, true, 3, true);
                            img_root.setAdapter(imgAdapter);
                            if (null != imgList && !imgList.isEmpty()) {
                                img_root.setVisibility(View.VISIBLE);
                            } else {
                                img_root.setVisibility(View.GONE);
                            }
                            // A tap hides the soft keyboard and opens ImageScrollDialog on an
                            // array copy of the URL list, starting at the tapped position; fast
                            // repeat taps are dropped by AppUtil.isFastClick.
                            img_root.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if (AppUtil.isFastClick())
                                        return;
                                    ViewHelper.hideSoftInputFromWindow(ProductDetailActV3.this);
                                    String[] newlist = new String[imgList.size()];
                                    for (int i = 0; i < imgList.size(); i++) {
                                        newlist[i] = imgList.get(i);
                                    }
                                    new ImageScrollDialog(ProductDetailActV3.this, newlist, position).show();
                                }
                            });
                        }
                    }

                    // 商品规格
                    StringBuilder sb = new StringBuilder();
                    // The names of the specs the reviewer bought are joined with four spaces and
                    // the trailing gap is trimmed, e.g. "Large    Red". With no spec list the text
                    // becomes empty.
                    if (commentObj.getProduct_specification_list() != null && !commentObj.getProduct_specification_list().isEmpty()) {
                        for (int i = 0; i < commentObj.getProduct_specification_list().size(); i++) {
                            sb.append(commentObj.getProduct_specification_list().get(i).getPro_specification_name());
                            sb.append("    ");
                        }
                    }
                    comment_spec.setText(sb.toString().trim());
                }
            }

            // 是否收藏
            if (TextUtils.equals("0", productDetailEntity.getIs_favorite())) {
                // "0" means not a favourite, and its icon colour follows the current title style;
                // "1" means favourite. Any other value leaves the icon unchanged.
                iv_right_s.setImageResource(scroll_down ? R.drawable.collect_black : R.drawable.collect_white);
            } else if (TextUtils.equals("1", productDetailEntity.getIs_favorite())) {
                iv_right_s.setImageResource(R.drawable.collect_pre);
            }

            // 商品详情
            CMSUtils.setWebViewData(product_detail_web, productDetailEntity.getDescription());
        }
    }


    // 计算价格区间，type为1取现价，否则取原价
    private String getPrice(int type) {
        // Scans every specification once, tracking the min and max of both the current and the
        // original price. type 1 returns the current price range, and any other type returns the
        // original one. For current prices 8, 12 and 15 the result is getShowPrice(8) + " - " +
        // getShowPrice(15); if all are equal, only one price is shown. The spec list must not be
        // null.
        double old_price_max = -1;
        double old_price_min = -1;
        double new_price_max = -1;
        double new_price_min = -1;
        List<ProductDetailEntity.Specification> list = productDetailEntity.getSpecification_list();
        for (int i = 0; i < list.size(); i++) {

            // While a bound is still -1 it takes the current item's value, so all four bounds are
            // seeded from the first item before the comparisons below run.
            if (old_price_max == -1) {
                old_price_max = list.get(i).getSpecification_old_price();
            }

            if (old_price_min == -1) {
                old_price_min = list.get(i).getSpecification_old_price();
            }

            if (new_price_max == -1) {
                new_price_max = list.get(i).getSpecification_price();
            }

            if (new_price_min == -1) {
                new_price_min = list.get(i).getSpecification_price();
            }

            if (list.get(i).getSpecification_old_price() > old_price_max) {
                old_price_max = list.get(i).getSpecification_old_price();
            }

            if (list.get(i).getSpecification_old_price() < old_price_min) {
                old_price_min = list.get(i).getSpecification_old_price();
            }

            if (list.get(i).getSpecification_price() > new_price_max) {
                new_price_max = list.get(i).getSpecification_price();
            }

            if (list.get(i).getSpecification_price() < new_price_min) {
                new_price_min = list.get(i).getSpecification_price();
            }
        }
        return type == 1 ? (new_price_max == new_price_min ? ViewHelper.getShowPrice(new_price_max) : ViewHelper.getShowPrice(new_price_min) + " - "
                + ViewHelper.getShowPrice(new_price_max)) : (old_price_max == old_price_min ? ViewHelper.getShowPrice(old_price_max) : ViewHelper
                .getShowPrice(old_price_min)
                + " - " + ViewHelper.getShowPrice(old_price_max));
    }

    // 计算购物车数量和总价
    private void refreshCart() {
        // Adds up the quantities of entries with a positive count, and price times quantity only
        // for those whose price is above 0. For entries (count 2, price 3.5) and (count 1, price
        // 0), the badge shows 3 and the total shows getShowPrice(7.0) plus the unit string. Unlike
        // refresh, it leaves car_layout alone.
        int count = 0;
        double amount = 0.0;
        for (int i = 0; i < carList.size(); i++) {
            // 已选择的数量
            if (carList.get(i).getSelect_count() > 0) {
                count += carList.get(i).getSelect_count();
                if (carList.get(i).getSpecification().getSpecification_price() > 0) {
                    double selectCount = carList.get(i).getSelect_count();
                    amount += carList.get(i).getSpecification().getSpecification_price() * selectCount;
                }
            }
        }
        car_icon.setMessageCount(count);
        // INVISIBLE rather than GONE keeps the total's space in the bar when nothing is selected.
        tv_amount.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
        tv_amount.setText(ViewHelper.getShowPrice(amount) + getResources().getString(R.string.unit));
    }

    /**
     * Routes every tappable view to onClick. It then adds the scroll listener that restyles the
     * title bar and the page listener that times the carousel.
     */
    @Override
    protected void initEvent() {
        iv_right_s.setOnClickListener(this);
        iv_right_2.setOnClickListener(this);
        spec_layout.setOnClickListener(this);
        btn_comment_more.setOnClickListener(this);
        car_icon.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_add_cart.setOnClickListener(this);

        enterprise_layout.setOnClickListener(this);

        sv_product_detail.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Past the threshold, the bar gets the opaque colour, black icons and the "商品详情"
                // title; at or under it, the bar returns to transparent with white icons and no
                // title. The favourite icon is restyled only once the detail has loaded, because
                // the favourite state comes from it. This runs on every scroll callback and sets
                // the same images again each time.
                if (y > scroll_y) {
                    scroll_down = true;
                    titleBar.setBackgroundResource(R.color.top_bg2);
                    iv_back.setImageResource(R.drawable.close_black);
                    iv_right_2.setImageResource(R.drawable.share_black);
                    initTextTitle("商品详情");
                    if (null != productDetailEntity) {
                        if (TextUtils.equals("0", productDetailEntity.getIs_favorite())) {
                            iv_right_s.setImageResource(R.drawable.collect_black);
                        } else if (TextUtils.equals("1", productDetailEntity.getIs_favorite())) {
                            iv_right_s.setImageResource(R.drawable.collect_pre);
                        }
                    }
                } else {
                    initTextTitle("");
                    scroll_down = false;
                    titleBar.setBackgroundResource(R.color.transparent);
                    iv_back.setImageResource(R.drawable.close_white);
                    iv_right_2.setImageResource(R.drawable.share_white);
                    if (null != productDetailEntity) {
                        if (TextUtils.equals("0", productDetailEntity.getIs_favorite())) {
                            iv_right_s.setImageResource(R.drawable.collect_white);
                        } else if (TextUtils.equals("1", productDetailEntity.getIs_favorite())) {
                            iv_right_s.setImageResource(R.drawable.collect_pre);
                        }
                    }
                }
            }
        });

        // Message 1 is what advances the carousel, and it is posted only from this listener and
        // from parseResult.
        vp_img_detail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page change, whether from a swipe or from the Handler, clears the pending
                // advance and schedules a new one. At most one advance is queued, and the Handler
                // never needs to re-post itself.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging cancels the pending advance so the page does not jump under the user's
                // finger; returning to idle schedules a new one PAGER_INTERVAL later.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mHandler.removeMessages(1);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
                }
            }
        });
    }

    /** 取消收藏商品 */
    private void cancelCollect() {
        // Posts the token, fType "enterprise_detail_show" and the product id as fId to
        // Constant.FAVORITEPOST. Only on business success does it mark the product as not
        // favourite, restore the icon for the current title style and pass -1 to
        // LoginAction.setCollectCount.
        AjaxParams params = HttpParamsBuilder.begin().addToken().add("fType", "enterprise_detail_show").add("fId", productDetailEntity.getId())
                .end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject response, Bundle params) {
                productDetailEntity.setIs_favorite("0");
                ToastUtil.show(ProductDetailActV3.this, getResources().getString(R.string.cancle_collect));
                iv_right_s.setImageResource(scroll_down ? R.drawable.collect_black : R.drawable.collect_white);
                LoginAction.setCollectCount(-1);
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.FAVORITEPOST, params);
    }

    /** 请求收藏商品 */
    private void requestCollect() {
        // Same parameters as cancelCollect but sent to Constant.FAVORITE; success marks the
        // product as a favourite, shows the highlighted icon and passes 1 to
        // LoginAction.setCollectCount.
        AjaxParams params = HttpParamsBuilder.begin().addToken().add("fType", "enterprise_detail_show").add("fId", productDetailEntity.getId())
                .end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject response, Bundle params) {
                productDetailEntity.setIs_favorite("1");
                ToastUtil.show(ProductDetailActV3.this, getResources().getString(R.string.collect_success));
                iv_right_s.setImageResource(R.drawable.collect_pre);
                LoginAction.setCollectCount(1);
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.FAVORITE, params);
    }

    /**
     * The submit, add-cart, spec, cart, share and favourite taps first drop fast repeats, and
     * those that need the loaded detail return while it is still null. Submit, add-cart, spec,
     * cart and favourite send a logged-out user to LoginAct with type "1" instead of acting.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.btn_submit:
                if (AppUtil.isFastClick()) {
                    return;
                }
                if (null == productDetailEntity) {
                    return;
                }
                if (!LoginAction.isLogin(ProductDetailActV3.this)) {
                    Intent intent1 = new Intent(this, LoginAct.class);
                    intent1.putExtra("type", "1");
                    startActivity(intent1);
                } else {
                    // Ordering needs a non-empty cart; the whole cart list, the merchant name and
                    // id, and the delivery flag go to OrderConfirmAct.
                    if (null == carList || carList.isEmpty()) {
                        ToastUtil.show(ProductDetailActV3.this, "购物车为空");
                    } else {
                        Intent intent2 = new Intent(ProductDetailActV3.this, OrderConfirmAct.class);
                        intent2.putExtra("enterprise_name", productDetailEntity.getEnterprise_info().getName());
                        intent2.putExtra("enterprise_id", productDetailEntity.getEnterprise_id());
                        intent2.putExtra("product_list", (Serializable) carList);
                        intent2.putExtra("new_is_delivery", new_is_delivery);
                        startActivity(intent2);
                    }
                }
                break;
            case R.id.btn_add_cart:
            // The add-cart button and the spec row open the same spec dialog; both dialog
            // callbacks update the shown spec and price, but only onAddCart changes the cart.
            case R.id.spec_layout:
                if (AppUtil.isFastClick()) {
                    return;
                }
                if (null == productDetailEntity) {
                    return;
                }
                if (!LoginAction.isLogin(ProductDetailActV3.this)) {
                    Intent intent1 = new Intent(this, LoginAct.class);
                    intent1.putExtra("type", "1");
                    startActivity(intent1);
                } else {
                    // The dialog gets the spec list, the product picture and id, and
                    // last_select_count as its starting quantity.
                    ProductSpecDialog dialog = new ProductSpecDialog(ProductDetailActV3.this, productDetailEntity.getSpecification_list(),
                            productDetailEntity.getPic(), productDetailEntity.getId(), last_select_count, new ProductSpecDialog.OnClickEvent() {
                        @Override
                        public void onAddCart(ProductDetailEntity.Specification mSpecification, int count, String id) {
                            if (null != mSpecification) {
                                // Replaces the header price range with the chosen spec's own
                                // current and original price and shows "已选：name,count件".
                                last_select_count = count;
                                selected_spec.setText("已选：" + mSpecification.getSpecification_name() + "," + last_select_count + "件");
                                product_price.setText(ViewHelper.getShowPrice(mSpecification.getSpecification_price()));// 当前价格
                                product_old_price.setText(ViewHelper.getShowPrice(mSpecification.getSpecification_old_price()));// 原价
                                product_old_price.getPaint().setFlags(product_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                                // 查找购物车中是否已有该规格
                                boolean has_cart = false;
                                if (carList != null && !carList.isEmpty()) {
                                    for (int i = 0; i < carList.size(); i++) {
                                        // A cart entry matches by specification id, so the same
                                        // product with another spec becomes a separate entry.
                                        if (TextUtils.equals(carList.get(i).getSpecification().getId(), mSpecification.getId())) {
                                            has_cart = true;
                                            // When existing plus added exceeds the spec's
                                            // inventory, a toast is shown and the count stays as
                                            // it was. Otherwise the sum is capped at 99. For
                                            // example, 95 + 10 with stock 200 stores 99, while 5 +
                                            // 3 with stock 6 shows the toast and keeps 5.
                                            if (carList.get(i).getSelect_count() + count > carList.get(i).getSpecification().getSpecification_inventory()) {
                                                ToastUtil.show(ProductDetailActV3.this, "库存不足");
                                                carList.get(i).setSelect_count(carList.get(i).getSelect_count());
                                            } else {
                                                if (carList.get(i).getSelect_count() + count > 99) {
                                                    carList.get(i).setSelect_count(99);
                                                } else {
                                                    carList.get(i).setSelect_count(carList.get(i).getSelect_count() + count);
                                                }
                                            }
                                            break;
                                        }
                                    }

                                    // 如果没有，则创建对象添加到购物车
                                    if (!has_cart) {
                                        // A spec not yet in the cart is appended with the chosen
                                        // count as given, copying id, picture and name from the
                                        // product.
                                        ProductsAndService pass = new ProductsAndService();
                                        pass.setId(productDetailEntity.getId());
                                        pass.setPic(productDetailEntity.getPic());
                                        pass.setName(productDetailEntity.getName());
                                        pass.setSelect_count(count);
                                        pass.setSpecification(mSpecification);
                                        carList.add(pass);
                                    }
                                } else {
                                    // With a null cart, a new list is created here so the saved
                                    // cache and the returned result both see the added item.
                                    if (null == carList) {
                                        carList = new ArrayList<ProductsAndService>();
                                    }
                                    ProductsAndService pass = new ProductsAndService();
                                    pass.setId(productDetailEntity.getId());
                                    pass.setPic(productDetailEntity.getPic());
                                    pass.setName(productDetailEntity.getName());
                                    pass.setSelect_count(count);
                                    pass.setSpecification(mSpecification);
                                    carList.add(pass);
                                }
                                // The updated cart is cached for the logged-in user, then the
                                // badge, total and cart bar are recounted.
                                saveCacheCart(carList);
                                refresh(-1);
                            }
                        }

                        @Override
                        public void onChangeSpec(ProductDetailEntity.Specification mSpecification, int count) {
                            // Changing the spec updates the remembered quantity and the header but
                            // leaves the cart as is.
                            if (null != mSpecification) {
                                last_select_count = count;
                                selected_spec.setText("已选：" + mSpecification.getSpecification_name() + "," + last_select_count + "件");
                                product_price.setText(ViewHelper.getShowPrice(mSpecification.getSpecification_price()));// 当前价格
                                product_old_price.setText(ViewHelper.getShowPrice(mSpecification.getSpecification_old_price()));// 原价
                                product_old_price.getPaint().setFlags(product_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            }
                        }
                    });
                    dialog.show();
                }
                break;
            // finish() here bypasses onBackPressed, so no cart result is set for the caller.
            case R.id.enterprise_layout:
                if (AppUtil.isFastClick()) {
                    return;
                }
                finish();
                break;
            // Opens the full review list for the same product id; this tap has no fast-click or
            // login guard.
            case R.id.btn_comment_more:
                intent = new Intent(ProductDetailActV3.this, ProductCommentListAct.class);
                intent.putExtra("product_id", product_id);
                startActivity(intent);
                break;
            // Shows the cart dialog over the current carList after the login check.
            case R.id.car_icon:
                if (AppUtil.isFastClick()) {
                    return;
                }
                if (!LoginAction.isLogin(ProductDetailActV3.this)) {
                    Intent intent1 = new Intent(this, LoginAct.class);
                    intent1.putExtra("type", "1");
                    startActivity(intent1);
                } else {
                    CarDialog dialog = new CarDialog(this, carList);
                    dialog.show();
                }
                break;
            // Sharing needs no login. The JSON payload carries type "14", "enterpriseId,productId"
            // as id, and the share description and image. The share URL and image are prefixed
            // with Config.REQ_URL_REQ and Config.IMG_URL_PRE.
            case R.id.iv_right_2:
                if (AppUtil.isFastClick()) {
                    return;
                }
                if (null == productDetailEntity) {
                    return;
                }
                ProductDetailEntity.Share share = productDetailEntity.getShare();
                JSONObject jo = new JSONObject();
                JSONUtil.putJsonString(jo, "type", "14");
                JSONUtil.putJsonString(jo, "id", productDetailEntity.getEnterprise_id() + "," + productDetailEntity.getId());
                JSONUtil.putJsonString(jo, "desc", share.getDesc());
                JSONUtil.putJsonString(jo, "imgUrl", share.getImage());
                shareData = jo.toString();
                // A statistics item is recorded before the share dialog opens, whether or not the
                // user completes the share.
                statisticsItem("1", "30","0");//统计分享
                shareUtils = new ShareUtils(this,null);
                shareUtils.setShareTitle(share.getTitle());
                shareUtils.setShareText(share.getDesc());
                shareUtils.setShareUrl(Config.REQ_URL_REQ + share.getUrl());
                shareUtils.setShareData(shareData);
                shareUtils.setShareImage(Config.IMG_URL_PRE + share.getImage());
                shareUtils.showDialog(true);
                break;
            case R.id.iv_right_s:
                if (AppUtil.isFastClick()) {
                    return;
                }
                if (null == productDetailEntity) {
                    return;
                }
                if (!LoginAction.isLogin(ProductDetailActV3.this)) {
                    Intent intent1 = new Intent(this, LoginAct.class);
                    intent1.putExtra("type", "1");
                    startActivity(intent1);
                } else {
                    // Only "0" counts as not favourite here; any other value, null included, takes
                    // the cancel path.
                    if (TextUtils.equals("0", productDetailEntity.getIs_favorite())) {
                        requestCollect();
                    } else {
                        cancelCollect();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Formats a distance string in metres. Empty or "0" gives "". Values shorter than four
     * characters are shown as metres, e.g. "850" becomes "850m". Longer values are divided by 1000
     * and rounded half up to two places, e.g. "1234" gives "1.23km" and "12345" gives "12.35km". A
     * value of four or more characters that is not a number makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    private static String getShowDistance(String dis) {
        String s;
        if (StringUtil.isEmpty(dis)) {
            s = "";
        } else {
            if (TextUtils.equals(dis, "0")) {
                s = "";
            } else {
                if (dis.length() < 4) {
                    s = dis + "m";
                } else {
                    BigDecimal bd = new BigDecimal(dis);
                    // Dividing by 1000 always ends in a finite decimal, so divide without a scale
                    // cannot throw here.
                    BigDecimal result = bd.divide(new BigDecimal("1000")).setScale(2, RoundingMode.HALF_UP);
                    s = result.toString() + "km";
                }
            }
        }
        return s;
    }

    /**
     * Takes the cart list carried by the event as the new carList, caches it and recounts the
     * badge, total and cart bar.
     */
    public void onEvent(EventNotify.CarEvent e) {
        carList = e.data;
        saveCacheCart(carList);
        refresh(-1);
    }

    /** 保存购物车到缓存 */
    private void saveCacheCart(List<ProductsAndService> list) {

        // Writes the list as JSON under "key_local_cart_name" followed by the user id, so each
        // account keeps its own cart; nothing is stored while logged out.
        if (LoginAction.isLogin(ProductDetailActV3.this)) {
            Gson gson = new Gson();
            String strJson = gson.toJson(list);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("key_local_cart_name" + App.getInstance().user.getId(), strJson);
            // commit writes synchronously on the calling thread.
            editor.commit();
        }
    }

    /**
     * Computes the same totals as refreshCart, but also hides the whole cart bar when the selected
     * count is 0 and shows it otherwise. carList must be non-null.
     */
    public void refresh(int index) {
        int count = 0;
        double amount = 0.0;
        for (int i = 0; i < carList.size(); i++) {
            // 已选择的数量
            if (carList.get(i).getSelect_count() > 0) {
                count += carList.get(i).getSelect_count();
                if (carList.get(i).getSpecification().getSpecification_price() > 0) {
                    amount += carList.get(i).getSelect_count() * carList.get(i).getSpecification().getSpecification_price();
                }
            }
        }
        car_icon.setMessageCount(count);
        tv_amount.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
        tv_amount.setText(ViewHelper.getShowPrice(amount) + getResources().getString(R.string.unit));
        if (count == 0) {
            car_layout.setVisibility(View.GONE);
        } else {
            car_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the back key through onBackPressed, so the cart result is set the same way as for the
     * title bar's back icon.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Repeats the order step of the submit button for a buy request that arrives as an event: an
     * empty or null cart shows a toast, otherwise OrderConfirmAct opens with the same extras.
     */
    public void onEvent(EventNotify.CarBuyEvent e) {
        if (null == carList || carList.isEmpty()) {
            ToastUtil.show(ProductDetailActV3.this, "购物车为空");
        } else {
            Intent intent2 = new Intent(ProductDetailActV3.this, OrderConfirmAct.class);
            intent2.putExtra("enterprise_name", productDetailEntity.getEnterprise_info().getName());
            intent2.putExtra("enterprise_id", productDetailEntity.getEnterprise_id());
            intent2.putExtra("product_list", (Serializable) carList);
            intent2.putExtra("new_is_delivery", new_is_delivery);
            startActivity(intent2);
        }
    }

    /**
     * Returns the current cart, including any changes made here, to the caller as RESULT_OK under
     * "carList" before finishing; the back icon and the back key both end here.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.putExtra("carList", (Serializable) carList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * After payment, the cart is emptied in place and the empty list is returned as RESULT_OK
     * before the screen closes.
     */
    public void onEvent(PayResultEvent e) {
        carList.clear();
        Intent intent = new Intent();
        intent.putExtra("carList", (Serializable) carList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Closes the screen without setting a result.
     */
    public void onEvent(EventNotify.ProductTimeoutEvent e) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clearing every queued message stops the carousel Handler from touching the pager after
        // the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** 轮列表图片计时器 */
    private Handler mHandler = new Handler() {
        // Handles only what 1: it moves to the next page with animation, or from the last page
        // back to page 0 without animation. With 3 pages, current 0 goes to 1, and current 2 (>= 3
        // - 1) jumps to 0. It does not re-post itself; the page listener schedules the next
        // advance when the page changes.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int currentItem = vp_img_detail.getCurrentItem();
                    if (currentItem >= adImgCount - 1) {
                        vp_img_detail.setCurrentItem(0, false);
                    } else {
                        vp_img_detail.setCurrentItem(currentItem + 1);
                    }
                    break;
            }
        }
    };
}
