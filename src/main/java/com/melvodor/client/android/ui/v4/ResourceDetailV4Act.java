/*
 * Shows one merchant's page: an image carousel, a collapsing app bar with a coupon strip, three
 * tabs (products, reviews, merchant) and a bottom cart bar with item count and total. onCreate
 * wires the views, reads the merchant id, an optional product id and a source type from the
 * intent, and restores this merchant's saved cart for the current user; after the first layout it
 * asks for the merchant detail, which fills both fragments, the carousel and the coupon strip. The
 * cart is the shared list carList, which product dialogs, the product detail screen's result and
 * incoming events each change or replace. The cart is stored in SharedPreferences under
 * PRE_CART_KEY plus merchant id plus user id, and entries are checked against a fresh product
 * fetch so that specifications no longer offered are dropped. Handler message 1 drives the
 * carousel, re-armed by page changes, and is cleared in onDestroy.
 */
package com.melvodor.client.android.ui.v4;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.ViewPagerAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.AppCompatBaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.AboutWe;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.entity.ProductCategory;
import com.melvodor.client.android.entity.ProductDetail;
import com.melvodor.client.android.entity.ProductDetailEntity;
import com.melvodor.client.android.entity.ProductsAndService;
import com.melvodor.client.android.ui.retailer.OrderConfirmAct;
import com.melvodor.client.android.ui.retailer.ProductDetailActV3;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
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
import com.melvodor.client.android.widget.NoScrollViewPager;
import com.melvodor.client.android.widget.ProductDetailDialog;
import com.melvodor.client.android.widget.ProductTypeDialog;
import com.melvodor.client.android.widget.ResourceCouponDialog;
import com.melvodor.client.android.widget.ResourceMoreDialog;
import com.melvodor.client.android.widget.WrapViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Also listens to the app bar's scroll offset to switch between the expanded header and the
 * collapsed bar, and handles clicks on the header and cart views.
 */
public class ResourceDetailV4Act extends AppCompatBaseAct implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
    /**
     * Milliseconds between automatic carousel advances; the countdown also restarts on every page
     * selection and whenever a drag ends.
     */
    private static final int PAGER_INTERVAL = 3000;
    /**
     * Number of carousel pages built from the merchant's image list; the handler wraps back to
     * page 0 once the current index reaches adImgCount - 1, and it stays 0 when there are no
     * images.
     */
    private int adImgCount;
    private WrapViewPager vp_img_detail;
    private LayoutInflater mInflater;
    private AppBarLayout appbar;
    private Toolbar mToolbar;
    private View tab_line1, tab_line2, bg_view;
    private TextView resource_name, tv_amount, coupon_name, coupon_count;
    private ImageView top_info_icon, img_1, img_2, btn_submit;
    private CoordinatorLayout coordinator_layout;
    private ProductFragment productFragment;
    private ViewGroup car_layout, coupon_layout;
    private EnterpriseFragment enterpriseFragment;
    /**
     * Prefix of the cart's preference key; the full key appends merchant id and user id, so each
     * merchant and user pair keeps its own cart.
     */
    public static final String PRE_CART_KEY = "key_local_cart_name";
    /**
     * Merchant id from the "id" extra; sent as enterprise_id in every detail request and used in
     * the cart key.
     */
    public String id;
    /**
     * Cart entries, one per product specification with its select_count; event handlers and
     * activity results replace the list object, so hold no long-lived reference to it.
     */
    public List<ProductsAndService> carList;
    /**
     * Parsed merchant detail; null until requestData succeeds, then read for the name, delivery
     * flag, favorite state, coupons and images.
     */
    public AboutWe aboutWe;
    private SharedPreferences mPreferences;
    private ShareUtils shareUtils;
    /**
     * Share title, image path, text and link, all taken from the detail response.
     */
    String title, intentImage, share_content, share_url;
    /**
     * JSON text with type "2", the merchant id, a description and the image path, handed to the
     * share utility as its data.
     */
    private String shareData;
    /**
     * Optional product id from the intent; when present, that product is fetched and opened once
     * the detail has loaded the first time.
     */
    private String product_id;
    private List<ProductsAndService> cacheList;
    /**
     * When equal to "coupon", the coupon dialog opens after each successful detail load.
     */
    private String from_type;
    /**
     * Total selected quantity from the last cart redraw; the cart icon uses it, not the list size,
     * to decide whether the cart is empty.
     */
    private int totle_count;
    private CartCountTextView car_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_detail_v4);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        productFragment = new ProductFragment();
        enterpriseFragment = new EnterpriseFragment();
        coordinator_layout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        car_layout = (ViewGroup) findViewById(R.id.car_layout);
        car_icon = (CartCountTextView) findViewById(R.id.car_icon);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        btn_submit = (ImageView) findViewById(R.id.btn_submit);
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        mToolbar = (Toolbar) findViewById(R.id.toolBar);
        tab_line1 = findViewById(R.id.tab_line1);
        tab_line2 = findViewById(R.id.tab_line2);
        resource_name = (TextView) findViewById(R.id.resource_name);
        coupon_name = (TextView) findViewById(R.id.coupon_name);
        coupon_count = (TextView) findViewById(R.id.coupon_count);
        vp_img_detail = (WrapViewPager) findViewById(R.id.vp_img_detail);
        mInflater = LayoutInflater.from(this);
        bg_view = findViewById(R.id.bg_view);
        img_1 = (ImageView) findViewById(R.id.img_1);
        img_2 = (ImageView) findViewById(R.id.img_2);
        top_info_icon = (ImageView) findViewById(R.id.top_info_icon);
        coupon_layout = (ViewGroup) findViewById(R.id.coupon_layout);
        // A single space as title keeps any text out of the toolbar; the merchant name is shown in
        // resource_name instead.
        mToolbar.setTitleTextColor(0xffffffff);
        mToolbar.setTitle(" ");
        setSupportActionBar(mToolbar);//设置支持ToolBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示返回按钮
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registers this activity for offset changes so the header swaps between expanded and
        // collapsed looks while the user scrolls.
        appbar.addOnOffsetChangedListener(this);
        NoScrollViewPager mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        // A limit of 3 keeps all three tab pages alive, so switching tabs does not rebuild them
        // and the fragment views survive the detail refresh.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setNoScroll(false);
        // Fragments are added in tab order; productFragment and enterpriseFragment are kept in
        // fields because the detail response is pushed into them.
        MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(productFragment, "商品");
        viewPagerAdapter.addFragment(new CommentFragment(), "评价");
        viewPagerAdapter.addFragment(enterpriseFragment, "商户");
        mViewPager.setAdapter(viewPagerAdapter);
        TabLayout mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mTabLayout.addTab(mTabLayout.newTab().setText("商品"));
        mTabLayout.addTab(mTabLayout.newTab().setText("评价"));
        mTabLayout.addTab(mTabLayout.newTab().setText("商户"));
        // setupWithViewPager rebuilds the tab strip from the pager adapter, so the tabs added just
        // above are replaced by the adapter's pages.
        mTabLayout.setupWithViewPager(mViewPager);
        img_1.setOnClickListener(this);
        img_2.setOnClickListener(this);
        top_info_icon.setOnClickListener(this);
        coupon_layout.setOnClickListener(this);
        car_icon.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        // The three extras below are read before any request because requestData and the cart key
        // both depend on id.
        id = getIntent().getStringExtra("id");
        product_id = getIntent().getStringExtra("product_id");
        from_type = getIntent().getStringExtra("from_type");
        statistics("10", id);
        // Both lists start empty so refresh and the cache merge have a list to work on before
        // anything is loaded.
        carList = new ArrayList<>();
        cacheList = new ArrayList<>();
        setRequestInit();
        // The detail fills the product and merchant tabs, whose views the pager makes at its first
        // layout, so it is asked for once the page has been laid out.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                requestData();//获取服务商详情
            }
        });
        // The saved cart is restored right away, in parallel with the detail request; its entries
        // reach carList only after the product check returns.
        getCacheList();
        initEvent();
    }

    //取本地缓存
    private void getCacheList() {
        // Reads the cart JSON saved by saveCacheCart; null means this merchant and user have no
        // saved cart, and then nothing is requested.
        String str = mPreferences.getString(PRE_CART_KEY + id + App.getInstance().user.getId(), null);//key
        if (str != null) {
            Gson gson = new Gson();
            cacheList = gson.fromJson(str, new TypeToken<List<ProductsAndService>>() {
            }.getType());
            // The saved entries are not shown yet: getCartProductDetail fetches their products and
            // refreshCarList keeps only those whose specification still exists, then appends them
            // to carList.
            getCartProductDetail(cacheList);
        }
    }

    /**
     * Writes the list as JSON under the merchant and user key; nothing is written while logged
     * out, so a guest's cart lives only in memory.
     */
    private void saveCacheCart(List<ProductsAndService> list) {
        if (LoginAction.isLogin(this)) {
            Gson gson = new Gson();
            String strJson = gson.toJson(list);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(PRE_CART_KEY + id + App.getInstance().user.getId(), strJson);
            // commit writes synchronously, so the saved cart is current before the next line runs.
            editor.commit();
        }
    }

    /**
     * Takes the cart list carried by the event as the new cart, saves it and redraws the bar.
     */
    public void onEvent(EventNotify.CarEvent event) {
        carList = event.data;
        saveCacheCart(carList);
        refresh(-1);
    }

    /**
     * Waits one second, then re-checks the current cart against the server; because the list
     * passed is carList itself, stale entries are removed in place and nothing is appended.
     */
    public void onEvent(EventNotify.ProductCountEvent event) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getCartProductDetail(carList);
            }
        }, 1000);
    }

    /**
     * After a payment the cart is emptied and saved empty, which hides the bar, and the detail is
     * reloaded with toNext false so the intent's product is not opened a second time.
     */
    public void onEvent(PayResultEvent event) {
        carList.clear();
        saveCacheCart(carList);
        refresh(-1);
        requestData(false);
    }

    public void onEvent(EventNotify.PayResult str) {
        finish();
    }

    /**
     * Same order launch as the submit button: an empty or null cart gives a toast, otherwise the
     * merchant name, id, delivery flag and the cart list go to the order confirmation screen.
     */
    public void onEvent(EventNotify.CarBuyEvent event) {
        if (carList == null || carList.isEmpty()) {
            ToastUtil.show(ResourceDetailV4Act.this, "购物车为空");
        } else {
            Intent intent = new Intent(ResourceDetailV4Act.this, OrderConfirmAct.class);
            intent.putExtra("enterprise_name", aboutWe.getName());
            intent.putExtra("enterprise_id", id);
            intent.putExtra("product_list", (Serializable) carList);
            intent.putExtra("new_is_delivery", aboutWe.getNew_is_delivery());
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is used when the full product detail screen is opened with the current
        // cart; it returns the updated cart under "carList", which replaces carList and is saved.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        carList = (List<ProductsAndService>) data.getSerializableExtra("carList");
                        saveCacheCart(carList);
                        refresh(-1);
                    }
                    break;
            }
        }
    }

    //刷新购物车
    public void refresh(int pos) {
        int count = 0;
        double amount = 0.0;
        for (int i = 0; i < carList.size(); i++) {
            if (carList.get(i).getSelect_count() > 0) {
                count += carList.get(i).getSelect_count();
                if (carList.get(i).getSpecification().getSpecification_price() > 0.0) {
                    amount += carList.get(i).getSelect_count() * carList.get(i).getSpecification().getSpecification_price();
                }
            }
        }
        // A count of 0 hides the whole bar; the amount label uses INVISIBLE rather than GONE so
        // the layout keeps its space.
        if (count == 0) {
            car_layout.setVisibility(View.GONE);
        } else {
            car_layout.setVisibility(View.VISIBLE);
        }
        car_icon.setMessageCount(count);
        tv_amount.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
        tv_amount.setText(ViewHelper.getShowPrice(amount) + getResources().getString(R.string.unit));
        totle_count = count;
    }

    /**
     * Adds addCount to the entry whose specification id matches, capped first by inventory and
     * then by 99. Example: count 5, add 3, inventory 7 gives a stock toast and keeps 5; count 98,
     * add 3, inventory 200 gives 99. A specification not yet in the cart is not added here.
     */
    private void refreshCart(ProductDetailEntity.Specification specification, int addCount, String product_id) {
        boolean has_cart = false;
        if (carList != null && !carList.isEmpty()) {
            for (int i = 0; i < carList.size(); i++) {
                if (TextUtils.equals(carList.get(i).getSpecification().getId(), specification.getId())) {
                    has_cart = true;
                    if (carList.get(i).getSelect_count() + addCount > carList.get(i).getSpecification().getSpecification_inventory()) {
                        ToastUtil.show(this, "库存不足");
                        carList.get(i).setSelect_count(carList.get(i).getSelect_count());
                    } else {
                        if (carList.get(i).getSelect_count() + addCount > 99) {
                            carList.get(i).setSelect_count(99);
                        } else {
                            carList.get(i).setSelect_count(carList.get(i).getSelect_count() + addCount);
                        }
                    }
                    break;
                }
            }
        }
        refreshCartView();
    }

    private void refreshProduct() {

    }

    //刷新购物车
    public void refreshCartView() {
        saveCacheCart(carList);
        int count = 0;
        double amount = 0.0;
        for (int i = 0; i < carList.size(); i++) {
            if (carList.get(i).getSelect_count() > 0) {
                count += carList.get(i).getSelect_count();
                if (carList.get(i).getSpecification().getSpecification_price() > 0.0) {
                    amount += carList.get(i).getSelect_count() * carList.get(i).getSpecification().getSpecification_price();
                }
            }
        }
        if (count == 0) {
            car_layout.setVisibility(View.GONE);
        } else {
            car_layout.setVisibility(View.VISIBLE);
        }
        car_icon.setMessageCount(count);
        tv_amount.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
        tv_amount.setText(ViewHelper.getShowPrice(amount) + getResources().getString(R.string.unit));
        totle_count = count;
    }

    /**
     * Rebuilds carList from the saved cart, keeping only entries whose product id appears in list
     * and whose specification id is still among that product's specifications. While logged out
     * carList is left empty and the bar is not redrawn.
     */
    private void getCacheCart(List<ProductsAndService> list) {
        carList = new ArrayList<>();
        if (LoginAction.isLogin(this)) {
            if (list != null && !list.isEmpty()) {
                Gson gson = new Gson();
                String str = mPreferences.getString(PRE_CART_KEY + id + App.getInstance().user.getId(), null);//key
                if (str != null) {
                    List<ProductsAndService> cacheList = gson.fromJson(str, new TypeToken<List<ProductsAndService>>() {
                    }.getType());
                    // Walks the saved list backwards so removing index j does not shift the
                    // entries still to be visited.
                    for (int j = cacheList.size() - 1; j >= 0; j--) {
                        boolean has_product = false;
                        for (int i = 0; i < list.size(); i++) {
                            if (TextUtils.equals(list.get(i).getId(), cacheList.get(j).getId())) {
                                List<ProductDetailEntity.Specification> SpecificationList = list.get(i).getSpecification_list();
                                for (int k = 0; k < SpecificationList.size(); k++) {
                                    if (TextUtils.equals(SpecificationList.get(k).getId(), cacheList.get(j).getSpecification().getId())) {
                                        has_product = true;
                                    }
                                }
                            }
                        }
                        if (!has_product) {
                            cacheList.remove(j);
                        }
                    }
                    carList.addAll(cacheList);
                    refresh(-1);
                }
            } else {
                refresh(-1);
            }
        }
    }

    private void initEvent() {
        // Carousel timing: message 1 advances a page, and any page change cancels the pending
        // message and posts a fresh one, so every page shows for the full interval.
        vp_img_detail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // setCurrentItem from the handler also lands here, which is what keeps automatic
                // rotation going; the handler itself never re-posts.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Dragging pauses rotation while the finger is down. Idle restarts the 3 s countdown.
                if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
                    mHandler.removeMessages(1);
                } else if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
                }
            }
        });
    }

    /**
     * The initial load and the retry button both use toNext true, so the intent's product is
     * opened after these loads.
     */
    private void requestData() {
        requestData(true);
    }

    /**
     * Posts enterprise_id with the last known lat and lng from App. On success the parsed detail
     * goes to both fragments, the share fields and share JSON are built, and the header, coupon
     * strip and carousel are filled; toNext decides whether the intent's product is then opened.
     */
    private void requestData(final boolean toNext) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("enterprise_id", id);
        map.put("lat", App.lat + "");
        map.put("lng", App.lng + "");
        params.put("params", RequestParamsUtil.getHttpParams(map, false));
        new CommonHttp(ResourceDetailV4Act.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                // The whole "data" object becomes AboutWe; the share fields below read the same
                // object again as raw JSON.
                aboutWe = new Gson().fromJson(resp.optString("data"), AboutWe.class);
                productFragment.refreshView(aboutWe);
                enterpriseFragment.refreshView(aboutWe);
                share_url = resp.optJSONObject("data").optString("enterprise_share_url");
                share_content = resp.optJSONObject("data").optString("enterprise_share_content");
                title = resp.optJSONObject("data").optString("name");
                intentImage = resp.optJSONObject("data").optString("url");
                JSONObject jo = new JSONObject();
                JSONUtil.putJsonString(jo, "type", "2");
                JSONUtil.putJsonString(jo, "id", id);
                JSONUtil.putJsonString(jo, "desc", "[推荐服务商]" + title);
                JSONUtil.putJsonString(jo, "imgUrl", intentImage);
                shareData = jo.toString();
                // Header, coupon and carousel are filled only when the detail parsed to a non-null
                // object.
                if (aboutWe != null) {
                    resource_name.setText(aboutWe.getName());
                    fillCoupon();
                    fillBanner();
                }
                if (TextUtils.equals(from_type, "coupon")) {
                    ResourceCouponDialog rcDialog = new ResourceCouponDialog(ResourceDetailV4Act.this, id);//优惠券
                    rcDialog.show();
                    rcDialog.setTitle(getResources().getString(R.string.makerstar_resource_store_coupon));
                }
                // Opens the product from the intent only when an id was given and this load allows
                // it.
                if (StringUtil.isNotEmpty(product_id) && toNext) {
                    getCartProductDetail(product_id);
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                // On a business failure the page shows its failure state with a retry that resets
                // the loading state and reloads with toNext true.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                // A connection error gives the same retry as a business failure.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.PROVIDER_PAGE_DETAIL, params);
    }

    /**
     * Sets the app bar height from the coupon data: 400 dp without a best coupon, 470 dp with one,
     * since the strip takes extra room. It then adds a listener whose collapse point is h - 58 dp,
     * that is 342 dp or 412 dp.
     */
    private void fillCoupon() {
        int h;
        if (aboutWe.getCoupon_max() == null) {
            coupon_layout.setVisibility(View.GONE);
            h = 400;
        } else {
            coupon_name.setText(aboutWe.getCoupon_max().getCoupon_name());
            // The label is the count returned by the server followed by a fixed suffix, such as
            // "3个优惠".
            coupon_count.setText(aboutWe.getCoupon_count() + "个优惠");
            coupon_layout.setVisibility(View.VISIBLE);
            h = 470;
        }
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
        lp.height = AppUtil.dip2px(this, h);
        appbar.setLayoutParams(lp);
        // Each successful detail load adds another listener. The activity's own listener, with a
        // fixed 412 dp point, also keeps running on every offset change.
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and grows negative as the bar collapses.
                // With h = 470 on a 2x screen the point is 824 px, so an offset of -830 switches
                // to the collapsed look.
                if (verticalOffset < AppUtil.dip2px(ResourceDetailV4Act.this, h - 58) * -1) {
                    mToolbar.setNavigationIcon(null);
                    mToolbar.setBackgroundResource(R.drawable.space_details_pic_bgcover);
                    mToolbar.setVisibility(View.GONE);
                    top_info_icon.setVisibility(View.INVISIBLE);
                    img_1.setVisibility(View.VISIBLE);
                    img_2.setVisibility(View.VISIBLE);
                    tab_line1.setVisibility(View.GONE);
                    tab_line2.setVisibility(View.VISIBLE);
                } else {
                    mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ico_back2));
                    mToolbar.setBackgroundResource(R.drawable.space_details_pic_bgcover);
                    mToolbar.setVisibility(View.VISIBLE);
                    top_info_icon.setVisibility(View.VISIBLE);
                    img_1.setVisibility(View.GONE);
                    img_2.setVisibility(View.GONE);
                    tab_line1.setVisibility(View.VISIBLE);
                    tab_line2.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds one carousel page per comma-separated image path in the merchant detail. For
     * "a.jpg,b.jpg" there are two pages and rotation starts; a single image gets no rotation; no
     * images at all gives one default page and adImgCount is left as it was.
     */
    private void fillBanner() {
        List<View> pagerList = new ArrayList<>();
        if (StringUtil.isNotEmpty(aboutWe.getImgs())) {
            // String.split drops trailing empty parts, but an empty part between two commas still
            // becomes a page that shows the placeholder.
            final String[] mImgs = aboutWe.getImgs().split(",");
            for (int i = 0; i < mImgs.length; i++) {
                ImageView pagerView = (ImageView) mInflater.inflate(R.layout.space_ad_item, vp_img_detail, false);
                // Glide refuses to start a load for a destroyed activity, and the response can
                // arrive after the page is gone, so the load is skipped then.
                if (!isDestroyed()) {
                    Glide.with(ResourceDetailV4Act.this).load(Config.IMG_URL_PRE + mImgs[i]).crossFade(1000).placeholder(R.drawable.img_default01).error(R.drawable.img_default01).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pagerView);
                }
                pagerList.add(pagerView);
            }
            adImgCount = pagerList.size();
            // Only more than one image posts the first advance; later advances come from the page
            // listener.
            if (pagerList.size() > 1) {//多张图自动轮播
                mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
            }
        } else {
            ImageView pagerView = (ImageView) mInflater.inflate(R.layout.space_ad_item, vp_img_detail, false);
            pagerView.setImageResource(R.drawable.img_default01);
            pagerList.add(pagerView);
        }
        vp_img_detail.setAdapter(new ViewPagerAdapter(pagerList));
    }

    /**
     * Created while the activity is built, so it runs on the main thread and may touch views.
     * Message 1 moves to the next page, and from the last page jumps to 0 without animation: with
     * 3 images, index 2 goes to 0 and index 1 goes to 2.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int currentItem = vp_img_detail.getCurrentItem();//获取当前位置
                    if (currentItem >= adImgCount - 1) {
                        vp_img_detail.setCurrentItem(0, false);
                    } else {
                        vp_img_detail.setCurrentItem(currentItem + 1);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // AppBarLayout skips a listener it already holds, so these repeated adds in onStart,
        // onResume and onPause leave a single registration.
        appbar.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        appbar.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appbar.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending carousel advances and the delayed cart check so none of them runs against
        // the views of a destroyed page.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Fixed collapse point of 412 dp, the same as fillCoupon's point when a coupon strip is shown.
     * Past it, the toolbar is hidden and the inline back (img_1) and more (img_2) buttons and the
     * second tab underline take its place; before it, the toolbar with its back icon and the info
     * icon are shown.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset < AppUtil.dip2px(this, 412) * -1) {
            mToolbar.setNavigationIcon(null);
            mToolbar.setBackgroundResource(R.drawable.space_details_pic_bgcover);
            mToolbar.setVisibility(View.GONE);
            top_info_icon.setVisibility(View.INVISIBLE);
            img_1.setVisibility(View.VISIBLE);
            img_2.setVisibility(View.VISIBLE);
            tab_line1.setVisibility(View.GONE);
            tab_line2.setVisibility(View.VISIBLE);
        } else {
            mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ico_back2));
            mToolbar.setBackgroundResource(R.drawable.space_details_pic_bgcover);
            mToolbar.setVisibility(View.VISIBLE);
            top_info_icon.setVisibility(View.VISIBLE);
            img_1.setVisibility(View.GONE);
            img_2.setVisibility(View.GONE);
            tab_line1.setVisibility(View.VISIBLE);
            tab_line2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The submit button needs a login; a logged-out user is sent to the login screen with
            // type "1", and a logged-in user gets the same order launch as the cart-buy event.
            case R.id.btn_submit:
                if (!LoginAction.isLogin(this)) {
                    Intent intent = new Intent(this, LoginAct.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                } else {
                    if (carList == null || carList.isEmpty()) {
                        ToastUtil.show(ResourceDetailV4Act.this, "购物车为空");
                    } else {
                        Intent intent = new Intent(this, OrderConfirmAct.class);
                        intent.putExtra("enterprise_name", aboutWe.getName());
                        intent.putExtra("new_is_delivery", aboutWe.getNew_is_delivery());
                        intent.putExtra("enterprise_id", id);
                        intent.putExtra("product_list", (Serializable) carList);
                        startActivity(intent);
                    }
                }
                break;
            // The fast-click guard stops double taps from opening two dialogs. The empty check
            // uses totle_count, so a cart whose entries all have a quantity of 0 counts as empty.
            case R.id.car_icon:
                if (!AppUtil.isFastClick()) {
                    if (!LoginAction.isLogin(this)) {
                        Intent intent = new Intent(this, LoginAct.class);
                        intent.putExtra("type", "1");
                        startActivity(intent);
                    } else {
                        if (totle_count == 0) {
                            ToastUtil.show(ResourceDetailV4Act.this, "购物车为空");
                        } else {
                            CarDialog cdialog = new CarDialog(this, carList);
                            cdialog.show();
                        }
                    }
                }
                break;
            // The info icon in the expanded header and img_2 in the collapsed bar open the same
            // menu of favorite and share.
            case R.id.top_info_icon:
            case R.id.img_2:
                ResourceMoreDialog dialog = new ResourceMoreDialog(this, new ResourceMoreDialog.OnClickEvent() {
                    @Override
                    public void onCollection() {
                        if (!AppUtil.isFastClick()) {
                            // Favoriting needs a login. A favorite state of "0" sends a favorite
                            // request; any other value cancels the favorite. Nothing happens
                            // before the detail has loaded.
                            if (!LoginAction.isLogin(ResourceDetailV4Act.this)) {
                                Intent intent = new Intent(ResourceDetailV4Act.this, LoginAct.class);
                                intent.putExtra("type", "1");
                                startActivity(intent);
                            } else {
                                if (aboutWe != null) {
                                    if (TextUtils.equals("0", aboutWe.getIs_favorite())) {
                                        requestCollect();
                                    } else {
                                        cancelCollect();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onShare() {
                        if (!AppUtil.isFastClick()) {
                            // Builds the share from the fields set by the detail request; before
                            // it loads they are null and the links are only the fixed prefixes.
                            statisticsItem("1", "30", "0");//统计分享数
                            shareUtils = new ShareUtils(ResourceDetailV4Act.this, null);
                            shareUtils.setShareTitle(getResources().getString(R.string.makerstar_resource_recommend_service_provider) + title);
                            shareUtils.setShareText(share_content);
                            shareUtils.setShareUrl(Config.REQ_URL_REQ + share_url);
                            shareUtils.setShareData(shareData);
                            shareUtils.setShareImage(Config.IMG_URL_PRE + intentImage);
                            shareUtils.showDialog(true);
                        }
                    }
                }, aboutWe == null ? false : TextUtils.equals(aboutWe.getIs_favorite(), "1") ? true : false);
                dialog.show();
                break;
            // Coupons need a login; otherwise the same coupon dialog opens as in the "coupon"
            // entry path.
            case R.id.coupon_layout:
                if (!AppUtil.isFastClick()) {
                    if (!LoginAction.isLogin(this)) {
                        Intent intent = new Intent(this, LoginAct.class);
                        intent.putExtra("type", "1");
                        startActivity(intent);
                    } else {
                        ResourceCouponDialog rcDialog = new ResourceCouponDialog(ResourceDetailV4Act.this, id);//优惠券
                        rcDialog.show();
                        rcDialog.setTitle(getResources().getString(R.string.makerstar_resource_store_coupon));
                    }
                }
                break;
            case R.id.img_1:
                finish();
                break;

        }
    }

    /**
     * Posts the merchant id with type "enterprise" to the remove-favorite endpoint; on success the
     * local state becomes "0" and the user's favorite count drops by one. Failures are left to
     * CommonHttp's default handling.
     */
    private void cancelCollect() {
        AjaxParams params = HttpParamsBuilder.begin().addToken().add("fType", "enterprise").add("fId", id).end();
        new CommonHttp(ResourceDetailV4Act.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                aboutWe.setIs_favorite("0");
                ToastUtil.show(ResourceDetailV4Act.this, getResources().getString(R.string.cancle_collect));
                LoginAction.setCollectCount(-1);
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.FAVORITEPOST, params);
    }

    /**
     * Same parameters as the cancel request but to the add-favorite endpoint; on success the state
     * becomes "1" and the favorite count rises by one.
     */
    private void requestCollect() {//收藏
        AjaxParams params = HttpParamsBuilder.begin().addToken().add("fType", "enterprise").add("fId", id).end();
        new CommonHttp(ResourceDetailV4Act.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                aboutWe.setIs_favorite("1");
                ToastUtil.show(ResourceDetailV4Act.this, getResources().getString(R.string.collect_success));
                LoginAction.setCollectCount(1);
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.FAVORITE, params);
    }

    /**
     * Collapses the app bar and shows the dimming view while the category dialog is open; a picked
     * category goes to the product tab, and dismissing the dialog hides the dimming view again.
     */
    public void showTypeDialog(List<ProductCategory> list) {
        appbar.setExpanded(false);
        bg_view.setVisibility(View.VISIBLE);
        ProductTypeDialog dialog = new ProductTypeDialog(this, new ProductTypeDialog.OnTypeClickListener() {
            @Override
            public void onTypeClick(List<ProductCategory> list, int type) {
                productFragment.onTypeClick(list, type);
            }
        });
        dialog.show();
        // The list is handed over after show, once the dialog has created its views.
        dialog.setList(list);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                bg_view.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onEvent(String str) {

    }

    /**
     * Opens the product given in the intent from the fetched list: group-buy items ("is_fight" =
     * "1") get their own screen, items with a full page ("is_detail" = "1") get the detail screen
     * with the cart for result 100, and any other item gets a quick dialog. A product id missing
     * from the list shows a "no longer on sale" toast.
     */
    protected void showProductDialog(List<ProductsAndService> list) {
        // Appends a timestamped marker to the app-wide string buffer each time this runs.
        App.stringBuffer.append("ResourceDialog|" + ViewHelper.getCurrentTime() + ",");
        if (StringUtil.isNotEmpty(product_id)) {
            boolean has = false;
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    if (TextUtils.equals(list.get(i).getId(), product_id)) {
                        has = true;
                        int index = i;
                        if (TextUtils.equals(list.get(index).getIs_fight(), "1")) {
                            Intent intent = new Intent(ResourceDetailV4Act.this, GroupBuyProductDetailAct.class);
                            intent.putExtra("new_is_delivery", aboutWe.getNew_is_delivery());
                            intent.putExtra("product_id", list.get(index).getId());
                            startActivity(intent);
                        } else if (TextUtils.equals(list.get(index).getIs_detail(), "1")) {
                            Intent intent = new Intent(ResourceDetailV4Act.this, ProductDetailActV3.class);
                            intent.putExtra("new_is_delivery", aboutWe.getNew_is_delivery());
                            intent.putExtra("product_id", list.get(index).getId());
                            intent.putExtra("carList", (Serializable) carList);
                            startActivityForResult(intent, 100);
                        } else {
                            // The quick dialog reports a count change; each report adds one unit
                            // of the product's first specification.
                            ProductDetailDialog dialog = new ProductDetailDialog(ResourceDetailV4Act.this, list.get(i), new ProductDetailDialog.OnCountChangeEvent() {
                                @Override
                                public void OnCountChange(ProductDetail product) {
                                    boolean has_cart = false;
                                    if (product.getSpecification_list() != null && !product.getSpecification_list().isEmpty()) {
                                        // Only the first specification is used; a product with
                                        // none leaves the cart unchanged and does not redraw the
                                        // bar.
                                        ProductDetailEntity.Specification specification = product.getSpecification_list().get(0);
                                        if (carList != null && !carList.isEmpty()) {
                                            ProductsAndService pass;
                                            for (int i = 0; i < carList.size(); i++) {
                                                if (TextUtils.equals(carList.get(i).getSpecification().getId(), specification.getId())) {
                                                    has_cart = true;
                                                    // The same caps as refreshCart with a step of 1:
                                                    // inventory first, then 99. Example: count 99 with
                                                    // inventory 150 stays 99; count 4 with inventory 4
                                                    // shows the stock toast.
                                                    if (carList.get(i).getSelect_count() + 1 > carList.get(i).getSpecification().getSpecification_inventory()) {
                                                        ToastUtil.show(ResourceDetailV4Act.this, "库存不足");
                                                        carList.get(i).setSelect_count(carList.get(i).getSelect_count());
                                                    } else {
                                                        if (carList.get(i).getSelect_count() + 1 > 99) {
                                                            carList.get(i).setSelect_count(99);
                                                        } else {
                                                            carList.get(i).setSelect_count(carList.get(i).getSelect_count() + 1);
                                                        }
                                                    }
                                                    break;
                                                }
                                            }
                                            // No matching specification means a new entry with
                                            // quantity 1, built from the product's id, picture and
                                            // name.
                                            if (!has_cart) {
                                                pass = new ProductsAndService();
                                                pass.setId(product.getProduct_id());
                                                pass.setPic(product.getPic());
                                                pass.setName(product.getProduct_name());
                                                pass.setSelect_count(1);
                                                pass.setSpecification(specification);
                                                carList.add(pass);
                                            }
                                        } else {
                                            ProductsAndService pass = new ProductsAndService();
                                            pass.setId(product.getProduct_id());
                                            pass.setPic(product.getPic());
                                            pass.setName(product.getProduct_name());
                                            pass.setSelect_count(1);
                                            pass.setSpecification(specification);
                                            carList.add(pass);
                                        }
                                        // Saves the cart and redraws the bar with the new totals.
                                        refreshCartView();
                                    }
                                }
                            });
                            // The response may arrive after the user has left, so the dialog is
                            // shown only while the activity is not finishing.
                            if (!isFinishing()) {
                                dialog.show();
                            }
                        }
                    }
                }
            }
            if (!has) {
                ToastUtil.show(this, "该商品已下架");
            }
        }
    }

    /**
     * Fetches a single product by id and passes the parsed list to showProductDialog. Errors only
     * get CommonHttp's default handling, with toast and progress dialog turned off.
     */
    private void getCartProductDetail(String id) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("product_ids", id);
        params.put("params", RequestParamsUtil.getHttpParams(map, false));
        new CommonHttp(ResourceDetailV4Act.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                List<ProductsAndService> list = new Gson().fromJson(resp.optString("data"), new TypeToken<List<ProductsAndService>>() {
                }.getType());
                showProductDialog(list);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.CART_PRODUCT_DETAIL, params);
    }

    /**
     * Fetches every product in list in one request, using comma-joined ids, and passes the
     * original list and the fresh products to refreshCarList to drop stale entries.
     */
    private void getCartProductDetail(final List<ProductsAndService> list) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("product_ids", getIds(list));
        params.put("params", RequestParamsUtil.getHttpParams(map, false));
        new CommonHttp(ResourceDetailV4Act.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                List<ProductsAndService> list2 = new Gson().fromJson(resp.optString("data"), new TypeToken<List<ProductsAndService>>() {
                }.getType());
                refreshCarList(list, list2);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.CART_PRODUCT_DETAIL, params);
    }

    /**
     * Keeps an entry of list only if some fresh product has its id and still offers a
     * specification with the entry's specification id; an empty or null list2 removes every entry.
     * The walk runs backwards so removals do not skip entries.
     */
    private void refreshCarList(List<ProductsAndService> list, List<ProductsAndService> list2) {
        for (int j = list.size() - 1; j >= 0; j--) {
            boolean has_product = false;
            if (list2 != null && !list2.isEmpty()) {
                for (int i = 0; i < list2.size(); i++) {
                    if (TextUtils.equals(list2.get(i).getId(), list.get(j).getId())) {
                        List<ProductDetailEntity.Specification> SpecificationList = list2.get(i).getSpecification_list();
                        for (int k = 0; k < SpecificationList.size(); k++) {
                            if (TextUtils.equals(SpecificationList.get(k).getId(), list.get(j).getSpecification().getId())) {
                                has_product = true;
                            }
                        }
                    }
                }
            }
            if (!has_product) {
                list.remove(j);
            }
        }
        // When list is carList itself the removals have already updated the cart; otherwise the
        // survivors are appended to whatever carList holds when the response arrives.
        if (list != carList) {
            carList.addAll(list);
        }
        // Redraws without saving, so the saved cart keeps the pruned entries until the next save.
        refresh(-1);
    }

    /**
     * Joins product ids with commas and cuts the trailing one: ids 7 and 9 give "7,9", and a null
     * or empty list gives "".
     */
    private String getIds(List<ProductsAndService> list) {
        String str = "";
        if (list != null && !list.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                builder.append(list.get(i).getId());
                builder.append(",");
            }
            str = builder.substring(0, builder.length() - 1);
        }
        return str;
    }

    /**
     * Opens a tapped product with the same routing as showProductDialog: the group-buy screen, the
     * full detail screen with the cart for result 100, or the quick dialog whose count changes add
     * one unit of the first specification to the cart.
     */
    public void productClick(ProductsAndService pas) {
        if (TextUtils.equals(pas.getIs_fight(), "1")) {
            Intent intent = new Intent(ResourceDetailV4Act.this, GroupBuyProductDetailAct.class);
            intent.putExtra("new_is_delivery", aboutWe.getNew_is_delivery());
            intent.putExtra("product_id", pas.getId());
            startActivity(intent);
        } else if (TextUtils.equals(pas.getIs_detail(), "1")) {
            Intent intent = new Intent(ResourceDetailV4Act.this, ProductDetailActV3.class);
            intent.putExtra("new_is_delivery", aboutWe.getNew_is_delivery());
            intent.putExtra("product_id", pas.getId());
            intent.putExtra("carList", (Serializable) carList);
            startActivityForResult(intent, 100);
        } else {
            ProductDetailDialog dialog = new ProductDetailDialog(ResourceDetailV4Act.this, pas, new ProductDetailDialog.OnCountChangeEvent() {
                @Override
                public void OnCountChange(ProductDetail product) {
                    boolean has_cart = false;
                    // Without specifications the change is ignored. Otherwise the matching entry
                    // gains one unit within the inventory and 99 limits, or a new entry with
                    // quantity 1 is added, and the cart is then saved and redrawn.
                    if (product.getSpecification_list() != null && !product.getSpecification_list().isEmpty()) {
                        ProductDetailEntity.Specification specification = product.getSpecification_list().get(0);
                        if (carList != null && !carList.isEmpty()) {
                            ProductsAndService pass;
                            for (int i = 0; i < carList.size(); i++) {
                                if (TextUtils.equals(carList.get(i).getSpecification().getId(), specification.getId())) {
                                    has_cart = true;
                                    if (carList.get(i).getSelect_count() + 1 > carList.get(i).getSpecification().getSpecification_inventory()) {
                                        ToastUtil.show(ResourceDetailV4Act.this, "库存不足");
                                        carList.get(i).setSelect_count(carList.get(i).getSelect_count());
                                    } else {
                                        if (carList.get(i).getSelect_count() + 1 > 99) {
                                            carList.get(i).setSelect_count(99);
                                        } else {
                                            carList.get(i).setSelect_count(carList.get(i).getSelect_count() + 1);
                                        }
                                    }
                                    break;
                                }
                            }
                            if (!has_cart) {
                                pass = new ProductsAndService();
                                pass.setId(product.getProduct_id());
                                pass.setPic(product.getPic());
                                pass.setName(product.getProduct_name());
                                pass.setSelect_count(1);
                                pass.setSpecification(specification);
                                carList.add(pass);
                            }
                        } else {
                            ProductsAndService pass = new ProductsAndService();
                            pass.setId(product.getProduct_id());
                            pass.setPic(product.getPic());
                            pass.setName(product.getProduct_name());
                            pass.setSelect_count(1);
                            pass.setSpecification(specification);
                            carList.add(pass);
                        }
                        refreshCartView();
                    }
                }
            });
            dialog.show();
        }
    }
}
