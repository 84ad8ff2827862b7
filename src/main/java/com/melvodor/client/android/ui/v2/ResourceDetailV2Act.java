/*
 * Shows a provider's detail page. One POST loads the provider record, and that record fills the
 * image carousel, the service tags, the coupon and special-service rows, the folding description
 * and the product list, then starts the paged comment query. A local cart (carList) grows as
 * products are added through the spec and detail dialogs. The cart is saved per logged-in user in
 * the default SharedPreferences, checked against the current product list on reload, and summed
 * into the count and amount of the bottom bar. Event-bus handlers, a login broadcast and an
 * activity result send changed carts, finished payments and stock changes back through these same
 * refresh and request paths, while a main-thread Handler turns the carousel and is cleared in
 * onDestroy.
 */
package com.melvodor.client.android.ui.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedImageGridAdapter;
import com.melvodor.client.android.adapter.ViewPagerAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.base.CommonWebViewAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.AboutWe;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.entity.ProductDetail;
import com.melvodor.client.android.entity.ProductDetailEntity;
import com.melvodor.client.android.entity.ProductsAndService;
import com.melvodor.client.android.entity.RangeEntity;
import com.melvodor.client.android.entity.Recharge;
import com.melvodor.client.android.ui.retailer.OrderConfirmAct;
import com.melvodor.client.android.ui.retailer.ProductDetailActV3;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.CarDialog;
import com.melvodor.client.android.widget.CartCountTextView;
import com.melvodor.client.android.widget.FlowLayout;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.melvodor.client.android.widget.JustifyTextView;
import com.melvodor.client.android.widget.ListViewMoreForScrollView;
import com.melvodor.client.android.widget.ObservableScrollView;
import com.melvodor.client.android.widget.ProductDetailDialog;
import com.melvodor.client.android.widget.ProductSpecDialog;
import com.melvodor.client.android.widget.ResourceCouponDialog;
import com.melvodor.client.android.widget.ResourceServiceDialog;
import com.melvodor.client.android.widget.WidgetUtil;
import com.melvodor.client.android.widget.WrapViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

// 资源详情v2
public class ResourceDetailV2Act extends BaseAct implements View.OnClickListener {

    /**
     * The title bar starts with a cover-image background. The scroll listener in initEvent then
     * switches it between an opaque colour and transparent as the scroll position crosses
     * scroll_y.
     */
    @ViewInject(id = R.id.titleBar)
    private ViewGroup titleBar;
    @ViewInject(id = R.id.iv_back)
    private ImageView iv_back;
    /**
     * The panorama button is visible only when the detail response carries a non-empty url3D. Its
     * tag holds that URL, and onClick reads the tag to open the web view.
     */
    @ViewInject(id = R.id.panorama)
    ImageView panorama;
    /**
     * Parsed detail record. It is null until the first successful detail response, and stays null
     * if parsing yields null, so several click handlers check it before use.
     */
    private AboutWe aboutWe;//资源详情

    /**
     * The special-service row, the coupon row and these separators are hidden in combinations
     * chosen in requestData, depending on which of special_service and coupon the response
     * contains.
     */
    @ViewInject(id = R.id.ydbg_layout_line)
    private View ydbg_layout_line;//包房优惠分割线
    @ViewInject(id = R.id.ydbg_line)
    private ViewGroup ydbg_line;//会员折扣直线
    @ViewInject(id = R.id.ydbg_layout)
    private ViewGroup ydbg_layout;//包房优惠
    @ViewInject(id = R.id.service_name)
    private TextView service_name;//包房优惠名称
    @ViewInject(id = R.id.vip_icon)
    private ImageView vip_icon;

    /**
     * The tab header and its two lines are shown only when the product list is non-empty or the
     * provider's comment_count is non-zero.
     */
    @ViewInject(id = R.id.resource_tab_line1)
    private View resource_tab_line1;
    @ViewInject(id = R.id.resource_tab_line2)
    private View resource_tab_line2;
    @ViewInject(id = R.id.resource_tab_layout)
    private ViewGroup resource_tab_layout;
    /**
     * The second tab's label is the makerstar_resource_tab2 format string filled with total_count.
     * Each comment response rewrites it.
     */
    @ViewInject(id = R.id.rb_tab_1)
    private RadioButton rb_tab_1;
    @ViewInject(id = R.id.rb_tab_2)
    private RadioButton rb_tab_2;
    @ViewInject(id = R.id.rg_resource_tab)
    private RadioGroup rg_resource_tab;


    /**
     * This view becomes the product list's empty view only after refreshProduct sees a non-zero
     * comment count.
     */
    @ViewInject(id = R.id.product_list_empty)
    private TextView product_list_empty;
    @ViewInject(id = R.id.product_list)
    private ListView product_list;

    @ViewInject(id = R.id.product_layout)
    private ViewGroup product_layout;//商品层
    @ViewInject(id = R.id.product_service_layout)
    private ViewGroup product_service_layout;//商品与基础服务层
    @ViewInject(id = R.id.comment_layout)
    private ViewGroup comment_layout;//评论层

    @ViewInject(id = R.id.ratingBar_layout)
    private ViewGroup ratingBar_layout;//评分层
    @ViewInject(id = R.id.product_ratingBar)
    private RatingBar product_ratingBar;
    @ViewInject(id = R.id.product_ratingtext)
    private TextView product_ratingtext;

    /**
     * The footer of the comment list switches between the loading-more state and hidden, depending
     * on whether all totalCount comments are loaded.
     */
    @ViewInject(id = R.id.comment_listview)
    private ListViewMoreForScrollView comment_listview;//评论
    @ViewInject(id = R.id.list_empty)
    private TextView list_empty;//暂无评论

    /**
     * The coupon row is shown only when the detail record has a coupon. Tapping it opens the store
     * coupon dialog, or the login screen when logged out.
     */
    @ViewInject(id = R.id.ll_coupon)
    private ViewGroup ll_coupon;
    @ViewInject(id = R.id.coupon_info)
    private TextView coupon_info;


    /**
     * Favourite toggle icon. Its drawable depends on is_favorite and on whether the page is
     * scrolled past the title threshold.
     */
    @ViewInject(id = R.id.iv_right_s)
    private ImageView iv_right_s;
    /**
     * Bound to iv_right_2, which onClick handles as the share action. It is hidden until the first
     * detail response makes it visible.
     */
    @ViewInject(id = R.id.iv_right_2)
    private ImageView tv_collect;
    /**
     * Carousel pager. Its adapter is replaced with fresh page views on every successful detail
     * response.
     */
    @ViewInject(id = R.id.vp_img_detail)
    private WrapViewPager vp_img_detail;
    @ViewInject(id = R.id.dot_layout)
    private ViewGroup dot_layout;
    /**
     * Delay in milliseconds before the carousel advances. Every page selection and every settle
     * after a drag restarts the full delay.
     */
    private static final int PAGER_INTERVAL = 3000;

    @ViewInject(id = R.id.resource_info_layout)
    private ViewGroup resource_info_layout;
    @ViewInject(id = R.id.resource_info_line)
    private View resource_info_line;
    /**
     * The expand and collapse buttons for the description. handleMoreWidget shows the expand
     * button only when the text runs past DESC_LINE_COUNT lines.
     */
    @ViewInject(id = R.id.btn_down)
    private TextView btn_down;
    @ViewInject(id = R.id.btn_up)
    private TextView btn_up;

    @ViewInject(id = R.id.resource_description)
    private TextView resource_description;
    @ViewInject(id = R.id.resource_name)
    private TextView resource_name;

    @ViewInject(id = R.id.btn_discount)
    private TextView btn_discount;
    @ViewInject(id = R.id.btn_yuyue)
    private TextView btn_yuyue;

    @ViewInject(id = R.id.resource_address)
    private TextView resource_address;
    @ViewInject(id = R.id.icon_address)
    private ImageView icon_address;
    @ViewInject(id = R.id.resource_tel)
    private ImageView resource_tel;
    /**
     * Bottom cart bar. refresh and refreshCartView show it only while the summed selected quantity
     * is above zero.
     */
    @ViewInject(id = R.id.car_layout)
    private ViewGroup car_layout;
    @ViewInject(id = R.id.car_icon)
    private CartCountTextView car_icon;
    @ViewInject(id = R.id.tv_amount)
    private TextView tv_amount;
    @ViewInject(id = R.id.btn_submit)
    private ImageView btn_submit;

    /**
     * The scroll view reports scroll offsets for the title-bar colour change and reports reaching
     * the bottom for comment paging.
     */
    @ViewInject(id = R.id.sv_resource_detail)
    private ObservableScrollView sv_resource_detail;
    /**
     * Pixel threshold for the title-bar switch. initData sets it from the top_title_height
     * dimension, and it is 0 before that.
     */
    private int scroll_y;//滑动的Y轴位置
    /**
     * Set by the scroll listener once the offset passes scroll_y. requestData and cancelCollect
     * read it to pick a dark or light favourite icon.
     */
    private boolean scroll_down;//is scroll down

    @ViewInject(id = R.id.service_line)
    private View service_line;//服务基础信息分割线
    @ViewInject(id = R.id.service_layout)
    private ViewGroup service_layout;
    @ViewInject(id = R.id.service_grid)
    private FlowLayout service_grid;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions dio = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.img_default01)
            .showImageOnFail(R.drawable.img_default01)
            .showImageOnLoading(R.drawable.img_default01).build();

    /**
     * Provider id from the launching intent. It is sent as enterprise_id in the detail and comment
     * queries and as fId in the favourite requests.
     */
    private String id;
    /**
     * Optional product id from the intent. When it is set, the first detail response opens that
     * product directly, and leaving with Back posts a ServiceRefresh event.
     */
    private String product_id;
    String share_url;
    String share_content;
    String title;
    String intentImage;

    /**
     * checkHasVIP fills these three. btn_yuyue treats "0" as no membership and opens the card
     * purchase, treats any other non-empty value as a member and opens the allotment screen, and
     * does nothing while the value is still empty.
     */
    private String is_has_deposit;
    private String member_card_deposit;
    private String card_desc;

    /**
     * JSON built in requestData with type "2", the provider id, a prefixed description and the
     * cover image. It is passed unchanged to ShareUtils.
     */
    private String shareData;
    private ShareUtils shareUtils;

    /**
     * Number of carousel pages. The Handler wraps back to page 0 once the current page reaches
     * adImgCount - 1.
     */
    private int adImgCount;

    /**
     * Comment rows shown by commentAdapter. A response for page 0 replaces them, and later pages
     * append.
     */
    private List<Comment> commentList;
    private CommentAdapter commentAdapter;

    /**
     * Cart lines, one per specification. getCacheCart, the CarEvent handler and onActivityResult
     * replace this list outright, and the dialogs and refreshCart mutate it in place.
     */
    public List<ProductsAndService> carList;

    /**
     * Entry source from the intent. The value "coupon" makes each successful detail response open
     * the store coupon dialog.
     */
    private String from_type;//从哪里进入

    /**
     * Prefix of the per-user cart key. For a user id of 42, the cart JSON is stored under
     * "key_local_cart_name42".
     */
    public static final String PRE_CART_KEY = "key_local_cart_name";
    private SharedPreferences mPreferences;

    /**
     * When this is "1", Back opens ResourceListAct and finishes, instead of doing the default back
     * navigation.
     */
    private String isMain;

    /**
     * totalCount from the latest comment response. Paging stops once the number of loaded rows
     * reaches it.
     */
    private int total_count;
    /**
     * Zero-based comment page sent as pageNo. Each detail success and each OrderStatusEvent resets
     * it to 0, and it is incremented just before a next-page request.
     */
    private int index = 0;

    private LayoutInflater mInflater;
    /**
     * Products from the latest detail response. ProductAdapter was built around this same list
     * object, so it is refilled in place and never reassigned.
     */
    private List<ProductsAndService> mList;
    private ProductAdapter mAdapter;

    /**
     * Set by the ProductCountEvent handler. The next successful detail response then checks the
     * cart against fresh inventory, shows the cart dialog and clears the flag.
     */
    private boolean needRefreshCar;

    /**
     * Created on the main thread as a field initializer, so messages run there. Message 1 turns
     * the carousel but does not post itself again; the follow-up tick comes from onPageSelected
     * when the page changes.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int currentItem = vp_img_detail.getCurrentItem();
                    // Example with adImgCount = 3: page 2 jumps to 0 without animation, and page 0
                    // moves to 1 with animation.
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

    /**
     * Listens for the login broadcast registered in initData. After a login it re-reads the
     * membership deposit state that btn_yuyue depends on.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            checkHasVIP();
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_resource_detail_v3);
    }

    /**
     * carList, mList and the product adapter are created before requestData, because the response
     * handler and refresh(-1) iterate and notify them. The receiver registered here is
     * unregistered in onDestroy.
     */
    @Override
    protected void initData() {
        initLeftIv();
        View button_view = findViewById(R.id.button_view);
        sv_resource_detail.setBottomView(button_view);
        // This action must match the broadcast sent after a login, or checkHasVIP will not re-run
        // for a user who logs in from this page.
        IntentFilter intentFilter = new IntentFilter("com.melvodor.client.android.login");
        registerReceiver(mReceiver, intentFilter);
        iv_back.setImageResource(R.drawable.ico_back2);
        tv_collect.setVisibility(View.GONE);
        tv_collect.setImageResource(R.drawable.share_white);

        // All four extras may be absent. id then stays null and is sent as a null enterprise_id.
        id = getIntent().getStringExtra("id");
        product_id = getIntent().getStringExtra("product_id");
        from_type = getIntent().getStringExtra("from_type");
        isMain = getIntent().getStringExtra("isMain");
        statistics("10", id);

        mInflater = LayoutInflater.from(this);
        // Read here, not at field initialisation, because resources are available only once the
        // activity exists.
        scroll_y = getResources().getDimensionPixelSize(R.dimen.top_title_height);
        mList = new ArrayList<>();
        carList = new ArrayList<>();

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The adapter holds mList itself, so later clear/addAll calls on mList show up after
        // notifyDataSetChanged.
        mAdapter = new ProductAdapter(this, R.layout.item_resource_product, mList);
        product_list.setAdapter(mAdapter);

        tv_collect.setVisibility(View.GONE);
        titleBar.setBackgroundResource(R.drawable.space_details_pic_bgcover);
        // Passing false lets the first response open the deep-linked product from product_id.
        requestData(false);

        // Logged-out users skip the deposit check here. The login broadcast triggers it after they
        // sign in.
        if (LoginAction.isLogin(this)) {
            checkHasVIP();
        }

        commentList = new ArrayList<>();
        commentAdapter = new CommentAdapter(this, R.layout.item_product_comment, commentList);
        comment_listview.addFooterView();
        comment_listview.setAdapter(commentAdapter);
        // Starts on the product tab, with the comment layer hidden.
        rb_tab_1.setChecked(true);
    }

    /**
     * Requests one page of 10 comments for page index. It updates the rating summary, the tab
     * label and the footer state. For example, with totalCount 23 the pages return 10, 10 and 3
     * rows; after the second page 20 < 23 keeps the footer loading, and after the third 23 rows
     * hide it. hint controls the progress dialog.
     */
    private void queryPageComment(boolean hint) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("enterprise_id", id);
        map.put("pageNo", "" + index);
        map.put("pageSize", "10");
        params.put("params", RequestParamsUtil.getHttpParams(map, false));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @SuppressWarnings("serial")
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject obj = resp.optJSONObject("data");
                double avg_score = obj.optDouble("avg_score");
                // The star bar is truncated to a whole number while the text keeps the decimal. An
                // average of 4.7 shows 4 stars next to "4.7分".
                product_ratingBar.setRating((int) avg_score);
                product_ratingtext.setText(avg_score + "分");
                Type listType = new TypeToken<List<Comment>>() {
                }.getType();
                List<Comment> list = new Gson().fromJson(obj.optJSONObject("page").optString("data"), listType);
                total_count = obj.optJSONObject("page").optInt("totalCount");
                String s = getResources().getString(R.string.makerstar_resource_tab2);
                String result = String.format(s, total_count);
                rb_tab_2.setText(result);
                // Page 0 replaces the rows so that a reload after an order or a fresh detail
                // response starts clean. Any other page appends.
                if (index == 0) {
                    commentList.clear();
                }
                commentList.addAll(list);
                commentAdapter.notifyDataSetChanged();
                if (commentList.size() < total_count) {
                    comment_listview.onLoadingMore();
                } else {
                    comment_listview.hideFooterView2();
                }
                // With no rows, the empty text replaces the rating summary.
                if (commentList.size() <= 0) {
                    list_empty.setVisibility(View.VISIBLE);
                    ratingBar_layout.setVisibility(View.GONE);
                } else {
                    list_empty.setVisibility(View.GONE);
                    ratingBar_layout.setVisibility(View.VISIBLE);
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(hint).sendRequest(Constant.QUERY_PAGE_COMMENT, params);
    }

    /**
     * Loads the provider record with the device's App.lat/App.lng. On success it rebuilds the page
     * and restarts comment paging. On a business or connection failure it shows the base retry
     * state, whose refresh action re-inits and calls requestData(false) again. hint is true only
     * for the reload after payment, which suppresses the deep-link product dialog.
     */
    private void requestData(boolean hint) {
        setRequestInit();
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("enterprise_id", id);
        map.put("lat", "" + App.lat);
        map.put("lng", "" + App.lng);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @SuppressWarnings({"serial", "SetJavaScriptEnabled"})
            @SuppressLint("JavascriptInterface")
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                // Restarts comment paging from page 0 on every successful load, so reloads do not
                // append duplicate pages.
                index = 0;
                queryPageComment(false);
                tv_collect.setVisibility(View.VISIBLE);
                aboutWe = new Gson().fromJson(resp.optString("data"), AboutWe.class);

                // total_count here still holds the previous comment response (0 on the first
                // load), because the comment query just started is asynchronous. Its own response
                // overwrites this label.
                String s1 = getResources().getString(R.string.makerstar_resource_tab2);
                String result = String.format(s1, total_count);
                rb_tab_2.setText(result);

                // The share fields are read straight from the raw JSON, so they are set even when
                // the Gson parse gives null.
                share_url = resp.optJSONObject("data").optString("enterprise_share_url");
                share_content = resp.optJSONObject("data").optString("enterprise_share_content");
                String url_3D = resp.optJSONObject("data").optString("url3D");
                if (StringUtil.isEmpty(url_3D)) {
                    panorama.setVisibility(View.GONE);
                } else {
                    panorama.setVisibility(View.VISIBLE);
                }
                // The tag is set even when the URL is empty, and onClick reads it from the tag.
                panorama.setTag(url_3D);

                title = resp.optJSONObject("data").optString("name");
                intentImage = resp.optJSONObject("data").optString("url");
                // The share payload is rebuilt on every load from the provider id, name and cover
                // image.
                JSONObject jo = new JSONObject();
                JSONUtil.putJsonString(jo, "type", "2");
                JSONUtil.putJsonString(jo, "id", id);
                JSONUtil.putJsonString(jo, "desc", "[推荐服务商]" + title);
                JSONUtil.putJsonString(jo, "imgUrl", intentImage);
                shareData = jo.toString();

                // Everything below needs a parsed record. When the data field is missing,
                // optString gives an empty string, Gson returns null for that, and the whole
                // section is skipped.
                if (aboutWe != null) {
                    //基础设置
                    resource_name.setText(aboutWe.getName());
                    // The address also goes into the tag, because the copy dialog and the map
                    // launcher read the tag, not the displayed text.
                    resource_address.setText(aboutWe.getCompany_address());
                    resource_address.setTag(aboutWe.getCompany_address());
                    //商品列表
                    Type listType = new TypeToken<List<ProductsAndService>>() {
                    }.getType();
                    List<ProductsAndService> list = new Gson().fromJson(
                            resp.optJSONObject("data").optString("product_list"), listType);

                    if (list == null || list.isEmpty()) {
                        product_list.setVisibility(View.GONE);
                    } else {
                        product_list.setVisibility(View.VISIBLE);
                        // Refilled in place because the adapter holds this exact list.
                        mList.clear();
                        mList.addAll(list);
                        // refreshProduct reloads the saved cart filtered against the new product
                        // list, then redraws the rows.
                        refreshProduct();
                        // Only loads started with hint false open the deep-linked product. After
                        // payment, requestData(true) keeps it closed.
                        if (hint == false) {
                            showProductDialog();
                        }
                        sv_resource_detail.scrollTo(0, 0);
                    }

                    // Checks the cart against fresh stock after a ProductCountEvent. A line whose
                    // product still exists but whose count exceeds pro_inventory is clamped and
                    // flagged; count 5 with inventory 3 becomes 3. A line whose product id is gone
                    // is set to 0 with inventory 0. The flagged cart is then shown in a CarDialog.
                    if (needRefreshCar) {
                        for (int i = 0; i < carList.size(); i++) {
                            boolean b = false;
                            for (int j = 0; j < mList.size(); j++) {
                                if (TextUtils.equals(carList.get(i).getId(), mList.get(j).getId())) {
                                    b = true;
                                    // The matching product row gets the clamped count too, so the
                                    // list and the cart agree.
                                    if (carList.get(i).getSelect_count() > mList.get(j).getPro_inventory()) {
                                        carList.get(i).setSelect_count(mList.get(j).getPro_inventory());
                                        carList.get(i).setPro_inventory(mList.get(j).getPro_inventory());
                                        carList.get(i).setChange_inventory(true);
                                        mList.get(j).setSelect_count(mList.get(j).getPro_inventory());
                                    }
                                }
                            }
                            if (!b) {
                                carList.get(i).setSelect_count(0);
                                carList.get(i).setPro_inventory(0);
                                carList.get(i).setChange_inventory(true);
                            }
                        }
                        // Cleared before the dialog opens, so a later plain reload does not show
                        // the cart again.
                        needRefreshCar = false;
                        CarDialog dialog = new CarDialog(ResourceDetailV2Act.this, carList, true);
                        dialog.show();
                    }

                    // Recomputes the bottom bar from the current cart and, since the index is -1,
                    // redraws the product rows.
                    refresh(-1);

                    // && binds tighter than ||, so the tabs show when the product list is
                    // non-empty or when comment_count is non-zero.
                    if (mList != null && !mList.isEmpty() || aboutWe.getComment_count() != 0) {
                        resource_tab_layout.setVisibility(View.VISIBLE);
                        resource_tab_line1.setVisibility(View.VISIBLE);
                        resource_tab_line2.setVisibility(View.VISIBLE);
                    } else {
                        resource_tab_layout.setVisibility(View.GONE);
                        resource_tab_line1.setVisibility(View.GONE);
                        resource_tab_line2.setVisibility(View.GONE);
                    }

                    AboutWe.Special special_service = aboutWe.getSpecial_service();
                    if (special_service != null) {
                        // The special-service row keeps its layout visibility and only gets its
                        // name. The VIP badge shows only when is_ydbg is "1".
                        service_name.setText(special_service.getProduct_name());
                        //是否是VIP
                        vip_icon.setVisibility(TextUtils.equals("1", special_service.getIs_ydbg()) ? View.VISIBLE : View.GONE);
                    } else {
                        ydbg_layout.setVisibility(View.GONE);
                        ydbg_line.setVisibility(View.GONE);
                        // The separator above the coupon area is hidden here only when both the
                        // special service and the coupon are missing. The coupon branch below sets
                        // it again either way.
                        if (aboutWe.getCoupon() == null) {
                            ydbg_layout_line.setVisibility(View.GONE);
                        }
                    }
                    //优惠劵
                    if (aboutWe.getCoupon() == null) {
                        ll_coupon.setVisibility(View.GONE);
                        ydbg_line.setVisibility(View.GONE);
                        ydbg_layout_line.setVisibility(View.GONE);
                    } else {
                        // With a coupon, its name is shown and the separator is forced visible
                        // again, even if the special-service branch hid it.
                        ll_coupon.setVisibility(View.VISIBLE);
                        coupon_info.setText(aboutWe.getCoupon().getCoupon_name());
                        ydbg_layout_line.setVisibility(View.VISIBLE);
                    }
                    //基础服务
                    String s = aboutWe.getItem_list();
                    // item_list is a "/"-separated string. "WiFi/Parking/Printer" produces three
                    // tag views.
                    if (StringUtil.isEmpty(s)) {
                        service_layout.setVisibility(View.GONE);
                        service_line.setVisibility(View.GONE);
                    } else {
                        service_layout.setVisibility(View.VISIBLE);
                        service_line.setVisibility(View.VISIBLE);
                        String[] ss = aboutWe.getItem_list().split("/");
                        // A local list that shadows the mList field, so the product list is not
                        // touched here.
                        List<RangeEntity> mList = new ArrayList<>();
                        // The old tags are removed first so that reloads after payment or a stock
                        // change do not stack duplicate tags.
                        service_grid.removeAllViews();
                        for (int i = 0; i < ss.length; i++) {
                            RangeEntity entity = new RangeEntity();
                            entity.setName(ss[i]);
                            mList.add(entity);
                            View tagTV = LayoutInflater.from(ResourceDetailV2Act.this).inflate(R.layout.item_service,
                                    service_grid, false);
                            final TextView name = (TextView) tagTV.findViewById(R.id.name);
                            name.setText(ss[i]);
                            service_grid.addView(tagTV);
                            sv_resource_detail.scrollTo(0, 0);
                        }
                        sv_resource_detail.scrollTo(0, 0);
                    }
                    //轮播图
                    List<View> pagerList = new ArrayList<View>();
                    // Image paths are comma-separated and each one is prefixed with
                    // Config.IMG_URL_PRE. One dot is added per image, with only the first
                    // selected.
                    if (StringUtil.isNotEmpty(aboutWe.getImgs())) {
                        String[] mImgs = aboutWe.getImgs().split(",");
                        dot_layout.removeAllViews();
                        for (int i = 0; i < mImgs.length; i++) {
                            ImageView pagerView = (ImageView) mInflater.inflate(R.layout.space_ad_item, vp_img_detail, false);
                            // The response can arrive after the activity is destroyed, and Glide
                            // rejects a destroyed activity, so the image load is skipped then.
                            if (!isDestroyed()) {
                                Glide.with(ResourceDetailV2Act.this).load(Config.IMG_URL_PRE + mImgs[i]).crossFade(1000)
                                        .placeholder(R.drawable.img_default01).error(R.drawable.img_default01)
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(pagerView);
                            }
                            pagerList.add(pagerView);
                            View dotView = mInflater.inflate(R.layout.dot_view, dot_layout, false);
                            dot_layout.addView(dotView);
                            dotView.setSelected(i == 0);
                        }
                        adImgCount = pagerList.size();
                        // A single image gets no dots and no auto-advance, because the wrap logic
                        // would just keep resetting it to page 0.
                        if (pagerList.size() > 1) {
                            dot_layout.setVisibility(View.VISIBLE);
                            // Removing any pending tick first keeps a reload from leaving two
                            // advance messages queued.
                            mHandler.removeMessages(1);
                            mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
                        }
                    } else {
                        // With no images, a single placeholder page is shown and dot_layout keeps
                        // whatever visibility it had.
                        ImageView pagerView = (ImageView) mInflater.inflate(R.layout.space_ad_item, vp_img_detail, false);
                        pagerView.setImageResource(R.drawable.img_default01);
                        pagerList.add(pagerView);
                    }
                    //介绍信息
                    resource_info_layout.setVisibility(StringUtil.isEmpty(aboutWe.getCompany_detail()) ? View.GONE : View.VISIBLE);
                    // The layout and the separator are both hidden when company_detail is empty.
                    resource_info_line.setVisibility(StringUtil.isEmpty(aboutWe.getCompany_detail()) ? View.GONE : View.VISIBLE);
                    resource_description.setText(aboutWe.getCompany_detail());
                    // The tag holds the full text for the long-press copy, which is independent of
                    // how many lines are shown.
                    resource_description.setTag(aboutWe.getCompany_detail());
                    // Posted, not called directly, because getLineCount is only meaningful after
                    // the TextView has been laid out with the new text.
                    resource_description.post(new Runnable() {
                        @Override
                        public void run() {
                            handleMoreWidget();
                        }
                    });

                    // Starts from the white icon, then picks the black one if the page is scrolled
                    // past the threshold and not favourited, or the selected one when is_favorite
                    // is "1".
                    iv_right_s.setImageResource(R.drawable.collect_white);
                    iv_right_s.setVisibility(View.VISIBLE);
                    if (TextUtils.equals("0", aboutWe.getIs_favorite())) {
                        iv_right_s.setImageResource(scroll_down ? R.drawable.collect_black : R.drawable.collect_white);
                    } else if (TextUtils.equals("1", aboutWe.getIs_favorite())) {
                        iv_right_s.setImageResource(R.drawable.collect_pre);
                    }
                    // The carousel adapter is installed only after all page views and dots are
                    // built.
                    vp_img_detail.setAdapter(new ViewPagerAdapter(pagerList));
                    sv_resource_detail.scrollTo(0, 0);
                }
                // Runs even when aboutWe is null, because it needs only the provider id.
                if (TextUtils.equals(from_type, "coupon")) {
                    ResourceCouponDialog rcDialog = new ResourceCouponDialog(ResourceDetailV2Act.this, id);
                    rcDialog.show();
                    rcDialog.setTitle(getResources().getString(R.string.makerstar_resource_store_coupon));
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                LogUtil.e(TAG, "===========onBusinessFail========");
                // The retry listener re-runs the whole load with hint false, so a retry can also
                // open the deep-linked product.
                ResourceDetailV2Act.this.setRequestFailure(new BaseAct.RefreshListener() {

                    @Override
                    public void onRefresh() {
                        ResourceDetailV2Act.this.setRequestInit();
                        requestData(false);
                    }
                });
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                LogUtil.e(TAG, "===========onConnectError========");
                ResourceDetailV2Act.this.setRequestFailure(new BaseAct.RefreshListener() {

                    @Override
                    public void onRefresh() {
                        ResourceDetailV2Act.this.setRequestInit();
                        requestData(false);
                    }
                });
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false)
                .sendRequest(Constant.ENTERPRISE_DETAIL_V106, params);
    }

    /**
     * Finds the deep-linked product_id in mList. An is_detail of "1" opens ProductDetailActV3 for
     * result 100 with the current cart. Anything else opens a ProductDetailDialog whose count
     * change adds one unit of the first specification. If no row matches, a removed-product toast
     * is shown. Every call also appends a timestamped trace entry to App.stringBuffer.
     */
    protected void showProductDialog() {
        App.stringBuffer.append("ResourceDialog" + "|" + ViewHelper.getCurrentTime() + ",");
        if (StringUtil.isNotEmpty(product_id)) {
            boolean has = false;
            for (int i = 0; i < mList.size(); i++) {
                if (TextUtils.equals(mList.get(i).getId(), product_id)) {
                    has = true;
                    // This local shadows the comment page field; here it is only the row position.
                    final int index = i;
                    if (TextUtils.equals(mList.get(index).getIs_detail(), "1")) {
                        Intent intent = new Intent(this, ProductDetailActV3.class);
                        // The cart goes along as a Serializable extra, and onActivityResult takes
                        // back the edited list under request code 100.
                        intent.putExtra("new_is_delivery", aboutWe.getNew_is_delivery());
                        intent.putExtra("product_id", mList.get(index).getId());
                        intent.putExtra("carList", (Serializable) carList);
                        startActivityForResult(intent, 100);
                    } else {
                        // Each count change adds exactly one unit of the first specification. A
                        // product with no specifications changes nothing.
                        ProductDetailDialog dialog = new ProductDetailDialog(this, mList.get(i), new ProductDetailDialog.OnCountChangeEvent() {
                            @Override
                            public void OnCountChange(ProductDetail product) {
                                boolean has_cart = false;
                                if (product.getSpecification_list() != null && !product.getSpecification_list().isEmpty()) {
                                    ProductDetailEntity.Specification specification = product.getSpecification_list().get(0);
                                    if (carList == null || carList.isEmpty()) {
                                        ProductsAndService pass = new ProductsAndService();
                                        pass.setId(product.getProduct_id());
                                        pass.setPic(product.getPic());
                                        pass.setName(product.getProduct_name());
                                        pass.setSelect_count(1);
                                        pass.setSpecification(specification);
                                        carList.add(pass);
                                    } else {
                                        // Cart lines are matched by specification id, so two
                                        // specifications of the same product stay separate lines.
                                        // The loop stops at the first match.
                                        for (int i = 0; i < carList.size(); i++) {
                                            if (TextUtils.equals(carList.get(i).getSpecification().getId(), specification.getId())) {
                                                has_cart = true;
                                                // Example: with 2 in the cart and inventory 2, the
                                                // next unit would make 3 > 2, so a stock-shortage
                                                // toast shows and the count stays 2. With inventory
                                                // 200 and a count of 99, the count stays at 99.
                                                if (carList.get(i).getSelect_count() + 1 > carList.get(i).getSpecification().getSpecification_inventory()) {
                                                    ToastUtil.show(ResourceDetailV2Act.this, "库存不足");
                                                    carList.get(i).setSelect_count(carList.get(i).getSelect_count());
                                                } else if (carList.get(i).getSelect_count() + 1 > 99) {
                                                    carList.get(i).setSelect_count(99);
                                                } else {
                                                    carList.get(i).setSelect_count(carList.get(i).getSelect_count() + 1);
                                                }
                                                break;
                                            }
                                        }
                                        if (!has_cart) {
                                            ProductsAndService pass = new ProductsAndService();
                                            pass.setId(product.getProduct_id());
                                            pass.setPic(product.getPic());
                                            pass.setName(product.getProduct_name());
                                            pass.setSelect_count(1);
                                            pass.setSpecification(specification);
                                            carList.add(pass);
                                        }
                                    }
                                    // Saves the cart and recomputes the bottom bar.
                                    refreshCartView();
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            }
            if (!has) {
                ToastUtil.show(this, "该商品已下架");
            }
        }
    }

    /**
     * Sends an empty parameter map and, on success, stores the three deposit fields. It then calls
     * refreshProduct, which reloads the saved cart and redraws the product rows. A response
     * without data leaves the previous values.
     */
    private void checkHasVIP() {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap<String, String>()));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @SuppressWarnings("serial")
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject obj = resp.optJSONObject("data");
                if (obj != null) {
                    is_has_deposit = obj.optString("is_has_deposit");
                    card_desc = obj.optString("card_desc");
                    member_card_deposit = obj.optString("member_card_deposit");
                    refreshProduct();
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.CHECK_HAS_DEPOSIT, params);
    }

    /**
     * Line count of the description, measured after layout. btn_down restores it and btn_up
     * compares against it.
     */
    private int descViewLineCount;
    private static final int DESC_LINE_COUNT = 3;

    /**
     * Folds long descriptions. A 5-line text gets the expand button and is cut to 3 lines. A
     * 2-line text is left as is with no button.
     */
    private void handleMoreWidget() {
        descViewLineCount = resource_description.getLineCount();
        boolean showMoreView = descViewLineCount > DESC_LINE_COUNT;
        if (showMoreView) {
            btn_down.setVisibility(View.VISIBLE);
            if (descViewLineCount > DESC_LINE_COUNT) {
                resource_description.setLines(DESC_LINE_COUNT);
            } else {
                resource_description.setLines(descViewLineCount);
            }
        }
    }

    /**
     * Attaches the click, scroll, pager, tab and paging listeners. The id iv_right_2 reaches
     * onClick through tv_collect.
     */
    @Override
    protected void initEvent() {
        iv_right_s.setOnClickListener(this);
        btn_down.setOnClickListener(this);
        btn_up.setOnClickListener(this);
        btn_discount.setOnClickListener(this);
        btn_yuyue.setOnClickListener(this);
        ll_coupon.setOnClickListener(this);
        resource_tel.setOnClickListener(this);
        panorama.setOnClickListener(this);
        icon_address.setOnClickListener(this);
        resource_address.setOnClickListener(this);
        car_icon.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        service_name.setOnClickListener(this);
        vip_icon.setOnClickListener(this);
        tv_collect.setOnClickListener(this);
        // Both long presses copy the view's tag, which requestData fills with the description or
        // the address.
        resource_description.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copy(resource_description);
                return true;
            }
        });
        resource_address.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copy(resource_address);
                return true;
            }
        });
        // Same flow as showProductDialog but for the tapped row. isFastClick drops rapid repeat
        // taps so the screen or dialog is not opened twice.
        product_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!AppUtil.isFastClick()) {
                    App.stringBuffer.append("ResourceDialog" + "|" + ViewHelper.getCurrentTime() + ",");
                    if (TextUtils.equals(mList.get(position).getIs_detail(), "1")) {
                        Intent intent = new Intent(ResourceDetailV2Act.this, ProductDetailActV3.class);
                        intent.putExtra("new_is_delivery", aboutWe.getNew_is_delivery());
                        intent.putExtra("product_id", mList.get(position).getId());
                        intent.putExtra("carList", (Serializable) carList);
                        startActivityForResult(intent, 100);
                    } else {
                        ProductDetailDialog dialog = new ProductDetailDialog(ResourceDetailV2Act.this, mList.get(position), new ProductDetailDialog.OnCountChangeEvent() {
                            @Override
                            public void OnCountChange(ProductDetail product) {
                                boolean has_cart = false;
                                if (product.getSpecification_list() != null && !product.getSpecification_list().isEmpty()) {
                                    ProductDetailEntity.Specification specification = product.getSpecification_list().get(0);
                                    if (carList == null || carList.isEmpty()) {
                                        ProductsAndService pass = new ProductsAndService();
                                        pass.setId(product.getProduct_id());
                                        pass.setPic(product.getPic());
                                        pass.setName(product.getProduct_name());
                                        pass.setSelect_count(1);
                                        pass.setSpecification(specification);
                                        carList.add(pass);
                                    } else {
                                        for (int i = 0; i < carList.size(); i++) {
                                            if (TextUtils.equals(carList.get(i).getSpecification().getId(), specification.getId())) {
                                                has_cart = true;
                                                if (carList.get(i).getSelect_count() + 1 > carList.get(i).getSpecification().getSpecification_inventory()) {
                                                    ToastUtil.show(ResourceDetailV2Act.this, "库存不足");
                                                    carList.get(i).setSelect_count(carList.get(i).getSelect_count());
                                                } else if (carList.get(i).getSelect_count() + 1 > 99) {
                                                    carList.get(i).setSelect_count(99);
                                                } else {
                                                    carList.get(i).setSelect_count(carList.get(i).getSelect_count() + 1);
                                                }
                                                break;
                                            }
                                        }
                                        if (!has_cart) {
                                            ProductsAndService pass = new ProductsAndService();
                                            pass.setId(product.getProduct_id());
                                            pass.setPic(product.getPic());
                                            pass.setName(product.getProduct_name());
                                            pass.setSelect_count(1);
                                            pass.setSpecification(specification);
                                            carList.add(pass);
                                        }
                                    }
                                    refreshCartView();
                                }
                            }
                        });
                        dialog.show();
                    }
                }

            }
        });
        sv_resource_detail.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @SuppressWarnings("static-access")
            @SuppressLint("NewApi")
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Crossing scroll_y switches the title bar and its icons between the
                // dark-on-colour and light-on-transparent sets. When is_favorite is "1", the
                // selected favourite icon stays in both states.
                if (y > scroll_y) {
                    scroll_down = true;
                    titleBar.setBackgroundResource(R.color.top_bg2);
                    iv_back.setImageResource(R.drawable.ico_back);
                    tv_collect.setImageResource(R.drawable.share_black);
                    if (aboutWe != null) {
                        if (TextUtils.equals("0", aboutWe.getIs_favorite())) {
                            iv_right_s.setImageResource(R.drawable.collect_black);
                        } else if (TextUtils.equals("1", aboutWe.getIs_favorite())) {
                            iv_right_s.setImageResource(R.drawable.collect_pre);
                        }
                    }
                } else {
                    scroll_down = false;
                    titleBar.setBackgroundResource(R.color.transparent);
                    iv_back.setImageResource(R.drawable.ico_back2);
                    tv_collect.setImageResource(R.drawable.share_white);
                    if (aboutWe != null) {
                        if (TextUtils.equals("0", aboutWe.getIs_favorite())) {
                            iv_right_s.setImageResource(R.drawable.collect_white);
                        } else if (TextUtils.equals("1", aboutWe.getIs_favorite())) {
                            iv_right_s.setImageResource(R.drawable.collect_pre);
                        }
                    }
                }
            }
        });

        sv_resource_detail.setScanScrollChangedListener(new ObservableScrollView.ISmartScrollChangedListener() {

            @Override
            public void onScrolledToTop() {
                LogUtil.e(TAG, "onScrolledToTop=========");
            }

            @Override
            public void onScrolledToBottom() {
                // Reaching the bottom loads the next comment page only while the comment tab is
                // visible and more rows remain. isLongFastClick throttles repeated bottom hits.
                if (!AppUtil.isLongFastClick()) {
                    if (comment_layout.getVisibility() == View.VISIBLE) {
                        int size = commentAdapter.getCount();
                        if (size >= total_count) {
                            LogUtil.i(TAG, "no more data...");
                        } else {
                            // The page number is incremented before the request, so the query asks
                            // for the next page.
                            index++;
                            queryPageComment(false);
                        }
                    }
                }
            }
        });

        vp_img_detail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Marks only the selected page's dot. This assumes one dot per page, as
                // requestData builds them.
                int count = dot_layout.getChildCount();
                for (int i = 0; i < count; i++) {
                    dot_layout.getChildAt(i).setSelected(i == position);
                }
                // Re-arming here is what keeps the carousel turning, since the Handler itself does
                // not post again.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The timer pauses while the finger is down and restarts a full interval after the
                // pager settles.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // No tick can fire while the user holds the pager.
                    mHandler.removeMessages(1);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
                }
            }
        });

        // Switching to comments fetches page 0 with a progress dialog only while the list is
        // empty, so going back and forth does not reload.
        rg_resource_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_tab_1) {
                    product_layout.setVisibility(View.VISIBLE);
                    product_service_layout.setVisibility(View.VISIBLE);
                    comment_layout.setVisibility(View.GONE);
                } else {
                    product_layout.setVisibility(View.GONE);
                    product_service_layout.setVisibility(View.GONE);
                    comment_layout.setVisibility(View.VISIBLE);
                    if (commentList == null || commentList.isEmpty()) {
                        queryPageComment(true);
                    }
                }
            }
        });

        // The list's own load-more uses the same rule as the scroll-bottom path: increment index
        // and query only while the loaded rows are fewer than total_count.
        comment_listview.setLoadListener(new ListViewMoreForScrollView.onLoadListener() {
            @Override
            public void loadNextPage() {
                LogUtil.e(TAG, "======loadNextPage====");
                int size = commentAdapter.getCount();

                if (size >= total_count) {
                    LogUtil.i(TAG, "no more data...");
                } else {
                    index++;
                    queryPageComment(false);
                }
            }

            @Override
            public void loadCurrentPage() {

            }
        });
    }

    /**
     * Highlights the pressed view and shows a copy/cancel dialog. Copy puts the view's String tag
     * on the clipboard. Every way of closing the dialog, including a tap outside, restores the
     * transparent background through the dismiss listener.
     */
    void copy(final View view) {
        view.setBackgroundColor(getResources().getColor(R.color.main_line));
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // The content view is set after show(), because AlertDialog installs its own layout when
        // first shown and would replace one set earlier.
        dialog.show();
        dialog.setContentView(R.layout.alert_dialog);
        dialog.setCanceledOnTouchOutside(true);//点击外部可取消
        //复制
        TextView tv = (TextView) dialog.findViewById(R.id.copy);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 得到剪贴板管理器
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The tag must be a String, or this cast fails. requestData sets string tags on
                // both copyable views.
                cmb.setText((String) view.getTag());
                view.setBackgroundColor(getResources().getColor(R.color.transparent));
                dialog.dismiss();
            }
        });
        //取消
        TextView cancle = (TextView) dialog.findViewById(R.id.cancel);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                view.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });
    }

    /**
     * Most actions are guarded by isFastClick. Cart, purchase, coupon, discount, booking and
     * favourite actions send logged-out users to LoginAct with type "1".
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_submit:
                //判断如果没有登录需要跳入登录
                if (!LoginAction.isLogin(this)) {
                    // A login is required before checkout. The cart then goes to OrderConfirmAct
                    // as a Serializable list along with the provider id and name.
                    Intent intent1 = new Intent(this, LoginAct.class);
                    intent1.putExtra("type", "1");
                    startActivity(intent1);
                } else {
                    if (carList == null || carList.isEmpty()) {
                        ToastUtil.show(this, "购物车为空");
                    } else {
                        intent = new Intent(this, OrderConfirmAct.class);
                        intent.putExtra("enterprise_name", aboutWe.getName());
                        intent.putExtra("new_is_delivery", aboutWe.getNew_is_delivery());
                        intent.putExtra("enterprise_id", id);
                        intent.putExtra("product_list", (Serializable) carList);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.car_icon:
                if (!AppUtil.isFastClick()) {
                    if (!LoginAction.isLogin(this)) {
                        Intent intent1 = new Intent(this, LoginAct.class);
                        intent1.putExtra("type", "1");
                        startActivity(intent1);
                    } else {
                        // Emptiness here is judged by totle_count, the quantity summed at the last
                        // refresh, not by the size of the list.
                        if (totle_count == 0) {
                            ToastUtil.show(this, "购物车为空");
                        } else {
                            CarDialog dialog = new CarDialog(this, carList);
                            dialog.show();
                        }
                    }
                }
                break;
            case R.id.btn_down:
                // Expands to the measured line count.
                resource_description.setLines(descViewLineCount);
                btn_down.setVisibility(View.GONE);
                btn_up.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_up:
                // Collapses back to DESC_LINE_COUNT, or to the measured count when that is
                // smaller.
                if (descViewLineCount > DESC_LINE_COUNT) {
                    resource_description.setLines(DESC_LINE_COUNT);
                } else {
                    resource_description.setLines(descViewLineCount);
                }
                btn_down.setVisibility(View.VISIBLE);
                btn_up.setVisibility(View.GONE);
                break;
            case R.id.resource_address:
            case R.id.icon_address:
                if (!AppUtil.isFastClick() && (aboutWe != null)) {
                    // The map is opened with the address from the tag, the record's coordinates
                    // and App.address.
                    StringUtil.openAimap(this, (String) resource_address.getTag(), String.valueOf(aboutWe.getLat()), String.valueOf(aboutWe.getLng()), App.address);
                }
                break;
            case R.id.resource_tel:
                if (!AppUtil.isFastClick() && (aboutWe != null)) {
                    ViewHelper.toDialView(this, aboutWe.getLinkmans());
                }
                break;
            case R.id.panorama://全景
                if (!AppUtil.isFastClick()) {
                    // Opens the url3D value that requestData stored in the tag.
                    String url = (String) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    startActivity(CommonWebViewAct.class, bundle);
                }
                break;
            case R.id.btn_discount:
                if (!AppUtil.isFastClick()) {
                    if (!LoginAction.isLogin(this)) {
                        Intent intent1 = new Intent(this, LoginAct.class);
                        intent1.putExtra("type", "1");
                        startActivity(intent1);
                    } else {
                        if (aboutWe != null) {
                            intent = new Intent(this, DiscountPayAct.class);
                            intent.putExtra("enterprise_id", aboutWe.getId());
                            intent.putExtra("enterprise_name", aboutWe.getName());
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.service_name://服务说明
                if (!AppUtil.isFastClick()) {
                    ResourceServiceDialog dialog = new ResourceServiceDialog(this);
                    dialog.show();
                    // Reads the special service's remarks.
                    dialog.setContent(aboutWe.getSpecial_service().getRemarks());
                    dialog.setTitle(getResources().getString(R.string.makerstar_resource_service_instructions));
                }
                break;
            case R.id.btn_yuyue:
                //判断如果没有登录需要跳入登录
                if (!AppUtil.isFastClick()) {
                    // Booking requires a login, and is_has_deposit must already be filled by
                    // checkHasVIP.
                    if (!LoginAction.isLogin(this)) {
                        Intent intent1 = new Intent(this, LoginAct.class);
                        intent1.putExtra("type", "1");
                        startActivity(intent1);
                    } else {
                        if (StringUtil.isNotEmpty(is_has_deposit)) {
                            LogUtil.e(TAG, "is_has_deposit============" + is_has_deposit);
                            // "0" means no member card yet, so checkHasDeposit opens the card
                            // purchase. Any other value goes straight to ProductAllottAct for the
                            // special service.
                            if (TextUtils.equals("0", is_has_deposit)) {
                                //没有会员 去开卡
                                checkHasDeposit(2);
                            } else {
                                intent = new Intent(this, ProductAllottAct.class);
                                intent.putExtra("reserve_id", aboutWe.getSpecial_service().getService_id());
                                intent.putExtra("reserve_name", aboutWe.getSpecial_service().getProduct_name());
                                intent.putExtra("enterprise_id", aboutWe.getId());
                                startActivity(intent);
                            }
                        }
                    }

                }
                break;
            case R.id.ll_coupon://我的优惠劵
                if (!AppUtil.isFastClick()) {
                    //判断如果没有登录需要跳入登录
                    if (!LoginAction.isLogin(this)) {
                        Intent intent1 = new Intent(this, LoginAct.class);
                        intent1.putExtra("type", "1");
                        startActivity(intent1);
                    } else {
                        ResourceCouponDialog rcDialog = new ResourceCouponDialog(this, id);
                        rcDialog.show();
                        rcDialog.setTitle(getResources().getString(R.string.makerstar_resource_store_coupon));
                    }
                }
                break;
            case R.id.iv_right_2:
                if (!AppUtil.isFastClick()) {// 分享
                    // Logs the share, then configures ShareUtils with the title prefix, content,
                    // URL and payload from the last detail response.
                    statisticsItem("1", "30", "0");
                    shareUtils = new ShareUtils(this, null);
                    shareUtils.setShareTitle(getResources().getString(
                            R.string.makerstar_resource_recommend_service_provider)
                            + title);
                    shareUtils.setShareText(share_content);
                    // share_url is a path joined to Config.REQ_URL_REQ, and the image is a path
                    // joined to Config.IMG_URL_PRE.
                    shareUtils.setShareUrl(Config.REQ_URL_REQ + share_url);
                    shareUtils.setShareData(shareData);
                    shareUtils.setShareImage(Config.IMG_URL_PRE + intentImage);
                    shareUtils.showDialog(true);
                }
                break;
            case R.id.iv_right_s:// 收藏
                if (!AppUtil.isFastClick()) {// 收藏
                    if (!LoginAction.isLogin(this)) {
                        intent = new Intent(this, LoginAct.class);
                        intent.putExtra("type", "1");
                        startActivity(intent);
                        // Returns early so a logged-out tap only opens the login screen.
                        return;
                    }
                    if (aboutWe != null) {
                        // "0" adds a favourite. Any other value, including "1", removes it.
                        if (TextUtils.equals("0", aboutWe.getIs_favorite()))
                            requestCollect();
                        else
                            cancelCollect();
                    }
                }
                break;
        }
    }

    /**
     * Called from ProductSpecDialog through ProductAdapter. It adds addCount units of one
     * specification. For example, with 4 in the cart and addCount 3: inventory 10 gives 7;
     * inventory 6 gives a shortage toast and keeps 4; 98 with inventory 200 caps at 99. A new line
     * copies id, pic and name from the matching mList row, and if product_id matches no row,
     * nothing is added.
     */
    private void refreshCart(ProductDetailEntity.Specification specification, int addCount, String product_id) {
        boolean has_cart = false;
        if (carList == null || carList.isEmpty()) {
            for (int i = 0; i < mList.size(); i++) {
                if (TextUtils.equals(mList.get(i).getId(), product_id)) {
                    ProductsAndService pass = new ProductsAndService();
                    pass.setId(mList.get(i).getId());
                    pass.setPic(mList.get(i).getPic());
                    pass.setName(mList.get(i).getName());
                    pass.setSelect_count(addCount);
                    pass.setSpecification(specification);
                    carList.add(pass);
                    break;
                }
            }
        } else {
            for (int i = 0; i < carList.size(); i++) {
                if (TextUtils.equals(carList.get(i).getSpecification().getId(), specification.getId())) {
                    has_cart = true;
                    if (carList.get(i).getSelect_count() + addCount > carList.get(i).getSpecification().getSpecification_inventory()) {
                        ToastUtil.show(this, "库存不足");
                        carList.get(i).setSelect_count(carList.get(i).getSelect_count());
                    } else if (carList.get(i).getSelect_count() + addCount > 99) {
                        carList.get(i).setSelect_count(99);
                    } else {
                        carList.get(i).setSelect_count(carList.get(i).getSelect_count() + addCount);
                    }
                    break;
                }
            }
            if (!has_cart) {
                for (int i = 0; i < mList.size(); i++) {
                    if (TextUtils.equals(mList.get(i).getId(), product_id)) {
                        ProductsAndService pass = new ProductsAndService();
                        pass.setId(mList.get(i).getId());
                        pass.setPic(mList.get(i).getPic());
                        pass.setName(mList.get(i).getName());
                        pass.setSelect_count(addCount);
                        pass.setSpecification(specification);
                        carList.add(pass);
                        break;
                    }
                }
            }
        }
        // Saves the cart and updates the bar even when nothing changed.
        refreshCartView();
    }

    /**
     * Gson model for one comment row. The field names match the keys in page.data. comment_level
     * is text that the adapter parses as an int for the star bar.
     */
    public class Comment {
        private String photo;//头像
        private String nick_name;//昵称
        private String comment_level;//评分
        private String imgs;//图片
        private String content;//内容
        private String enterprise_reply;
        private String create_time;
        /**
         * Products named in the comment. The adapter shows up to three of them as tags.
         */
        private List<Product> product_list;

        public String getEnterprise_reply() {
            return enterprise_reply;
        }

        public void setEnterprise_reply(String enterprise_reply) {
            this.enterprise_reply = enterprise_reply;
        }

        public List<Product> getProduct_list() {
            return product_list;
        }

        public void setProduct_list(List<Product> product_list) {
            this.product_list = product_list;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getComment_level() {
            return comment_level;
        }

        public void setComment_level(String comment_level) {
            this.comment_level = comment_level;
        }

        public String getImgs() {
            return imgs;
        }

        public void setImgs(String imgs) {
            this.imgs = imgs;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public class Product {
            private String product_id;
            private String product_name;

            public String getProduct_id() {
                return product_id;
            }

            public void setProduct_id(String product_id) {
                this.product_id = product_id;
            }

            public String getProduct_name() {
                return product_name;
            }

            public void setProduct_name(String product_name) {
                this.product_name = product_name;
            }
        }
    }

    /**
     * Binds comment rows: product tags, merchant reply, round avatar, an image grid that opens a
     * full-screen viewer, and the star rating.
     */
    public class CommentAdapter extends CommonAdapter<Comment> {
        private DisplayImageOptions dio;
        private Context mContext;

        public CommentAdapter(Context context, int layoutId, List<Comment> datas) {
            super(context, layoutId, datas);
            mContext = context;
            // The avatar corner radius comes from the meeting_name_h dimension.
            int r = mContext.getResources().getDimensionPixelSize(R.dimen.meeting_name_h);
            dio = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(r)).cacheInMemory(true)
                    .cacheOnDisk(true).showImageOnFail(R.drawable.group_member_index_img_avator)
                    .showImageForEmptyUri(R.drawable.group_member_index_img_avator)
                    .showImageOnLoading(R.drawable.group_member_index_img_avator).build();
        }

        /**
         * One listener is shared by all rows. It finds the row's Comment through the GridView tag
         * set in convert, rebuilds the full URLs and opens the viewer at the tapped position.
         */
        private AdapterView.OnItemClickListener imgItemClick = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!AppUtil.isFastClick()) {
                    Comment comment = (Comment) parent.getTag();
                    String[] mImgs = comment.getImgs().split(",");
                    List<String> mList = new ArrayList<String>();
                    for (int i = 0; i < mImgs.length; i++) {
                        mList.add(Config.IMG_URL_PRE + mImgs[i]);
                    }
                    String[] newlist = new String[mList.size()];
                    for (int i = 0; i < mList.size(); i++) {
                        newlist[i] = mList.get(i);
                    }
                    new ImageScrollDialog(mContext, newlist, position).show();
                }
            }
        };

        @Override
        public void convert(ViewHolder holder, Comment t) {
            ImageView item_icon = holder.getView(R.id.item_icon);
            RatingBar product_ratingBar = holder.getView(R.id.product_ratingBar);
            GridView product_imgs = holder.getView(R.id.product_imgs);
            FlowLayout product_grid = holder.getView(R.id.product_grid);
            JustifyTextView reply_content = holder.getView(R.id.reply_content);
            List<Comment.Product> productList = t.getProduct_list();
            if (productList != null && !productList.isEmpty()) {
                product_grid.setVisibility(View.VISIBLE);
                int count;
                // A comment naming 5 products gets tags for the first 3.
                if (productList.size() > 3) {
                    count = 3;
                } else {
                    count = productList.size();
                }
                // Rows are recycled, so old tags are removed before new ones are added.
                product_grid.removeAllViews();
                // 最多创建3个标签，并填充上内容
                for (int i = 0; i < count; i++) {
                    View tagTV = LayoutInflater.from(ResourceDetailV2Act.this).inflate(R.layout.item_service,
                            service_grid, false);
                    final TextView name = (TextView) tagTV.findViewById(R.id.name);
                    name.setText(productList.get(i).getProduct_name());
                    product_grid.addView(tagTV);
                }
            } else {
                product_grid.setVisibility(View.GONE);
            }
            String enterprise_reply = t.getEnterprise_reply();
            if (StringUtil.isEmpty(enterprise_reply)) {
                reply_content.setVisibility(View.GONE);
            } else {
                reply_content.setVisibility(View.VISIBLE);
                // The reply is shown after a localized prefix, and hidden when empty.
                reply_content.setText(getResources().getString(R.string.makerstar_resource_enterprise_reply) + enterprise_reply);
            }
            // Glide rejects a destroyed activity, so the avatar load is skipped after destruction.
            if (!isDestroyed()) {
                Glide.with(ResourceDetailV2Act.this).load(Config.IMG_URL_PRE + t.getPhoto())
                        .bitmapTransform(new CropCircleTransformation(ResourceDetailV2Act.this))
                        .placeholder(R.drawable.group_member_index_img_avator)
                        .error(R.drawable.group_member_index_img_avator)
                        .crossFade(1000)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(item_icon);
            }

            if (StringUtil.isNotEmpty(t.getImgs())) {
                String[] mImgs = t.getImgs().split(",");
                if (mImgs.length > 0) {
                    product_imgs.setVisibility(View.VISIBLE);
                    List<String> mList = new ArrayList<String>();
                    for (int i = 0; i < mImgs.length; i++) {
                        mList.add(Config.IMG_URL_PRE + mImgs[i]);
                    }
                    FeedImageGridAdapter adapter = new FeedImageGridAdapter(mContext, R.layout.image_grid_item, mList,
                            true, 3);
                    product_imgs.setAdapter(adapter);
                    // The tag is what imgItemClick reads to find this row's comment.
                    product_imgs.setTag(t);
                    product_imgs.setOnItemClickListener(imgItemClick);
                } else {
                    product_imgs.setVisibility(View.GONE);
                }
            } else {
                product_imgs.setVisibility(View.GONE);
            }
            holder.setText(R.id.item_nick_name, ViewHelper.getShowName(t.getNick_name()));
            holder.setText(R.id.item_create_time, t.getCreate_time());
            holder.setText(R.id.item_content, t.getContent());
            // comment_level must be an integer string, such as "4", for parseInt.
            product_ratingBar.setRating(Integer.parseInt(t.getComment_level()));
        }
    }

    /**
     * Binds product rows: stock label, price by pay type, rounded image, the add button that opens
     * the spec dialog, and the sold-out state.
     */
    public class ProductAdapter extends CommonAdapter<ProductsAndService> {
        private Context mContext;
        private ImageLoader mImageLoader = ImageLoader.getInstance();
        private DisplayImageOptions dio1;

        public ProductAdapter(Context context, int layoutId, List<ProductsAndService> datas) {
            super(context, layoutId, datas);
            mContext = context;
            int r = context.getResources().getDimensionPixelSize(R.dimen.resource_bg_range);
            dio1 = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(r)).cacheInMemory(true)
                    .showImageForEmptyUri(R.drawable.img_default02).showImageOnFail(R.drawable.img_default02)
                    .showImageOnLoading(R.drawable.img_default02).cacheOnDisk(true).build();
        }

        @Override
        public void convert(ViewHolder holder, final ProductsAndService t) {
            holder.setText(R.id.item_title, t.getName());
            TextView item_des = holder.getView(R.id.item_des);
            WidgetUtil.handleTextView(item_des, t.getDescription());

            TextView item_price1 = holder.getView(R.id.item_price1);
            TextView item_price2 = holder.getView(R.id.item_price2);
            TextView item_price3 = holder.getView(R.id.item_price3);
            TextView sold = holder.getView(R.id.sold);
            final ImageView btn_add = holder.getView(R.id.btn_add);
            final TextView item_inventory = holder.getView(R.id.item_inventory);
            // Over 99 shows the "more" text, 0 shows the out-of-stock text, and otherwise the
            // number fills the format, so 12 shows as the little-stock text with "12".
            if (t.getPro_inventory() > 99) {
                item_inventory.setText(getResources().getString(R.string.makerstar_product_inventory_more));
            } else if (t.getPro_inventory() == 0) {
                item_inventory.setText(getResources().getString(R.string.makerstar_product_inventory_zore));
            } else {
                item_inventory.setText(String.format(getResources().getString(R.string.makerstar_product_inventory_little), "" + t.getPro_inventory()));
            }

            // pay_type "1" shows points, "3" and "5" show the formatted price with a unit, and "4"
            // is always free. A points or price value of "0" also shows free, and other pay types
            // set nothing.
            if (TextUtils.equals("1", t.getPay_type())) {
                if (TextUtils.equals(t.getPoint(), "0")) {
                    item_price1.setText(getResources().getString(R.string.makerstar_meeting_free));
                } else {
                    item_price1.setText(t.getPoint() + getResources().getString(R.string.integral));
                }
            } else if (TextUtils.equals("3", t.getPay_type())) {
                if (TextUtils.equals(t.getPrice(), "0")) {
                    item_price1.setText(getResources().getString(R.string.makerstar_meeting_free));
                } else {
                    item_price1.setText(ViewHelper.getShowPrice(t.getPrice()) + getResources().getString(R.string.unit));
                }
            } else if (TextUtils.equals("4", t.getPay_type())) {
                item_price1.setText(getResources().getString(R.string.makerstar_meeting_free));
            } else if (TextUtils.equals("5", t.getPay_type())) {
                if (TextUtils.equals(t.getPrice(), "0")) {
                    item_price1.setText(getResources().getString(R.string.makerstar_meeting_free));
                } else {
                    item_price1.setText(ViewHelper.getShowPrice(t.getPrice()) + getResources().getString(R.string.unit));
                }
            }

            ImageView image = holder.getView(R.id.item_image);
            if (!isDestroyed()) {
                Glide.with(ResourceDetailV2Act.this).load(Config.IMG_URL_PRE + t.getPic())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.img_default02).error(R.drawable.img_default02)
                        .crossFade(1000)
                        .bitmapTransform(new RoundedCornersTransformation(ResourceDetailV2Act.this, 5, 0))
                        .into(image);
            }
            // The spec dialog opens with a starting count of 1. onAddCart forwards to refreshCart
            // only when a specification was chosen and the adapter's context is this activity.
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductSpecDialog dialog = new ProductSpecDialog(mContext, t.getSpecification_list(),
                            t.getPic(), t.getId(), 1, new ProductSpecDialog.OnClickEvent() {
                        @Override
                        public void onAddCart(ProductDetailEntity.Specification mSpecification, int count, String product_id) {
                            if (mSpecification != null && mContext instanceof ResourceDetailV2Act) {
                                ((ResourceDetailV2Act) mContext).refreshCart(mSpecification, count, product_id);
                            }
                        }

                        @Override
                        public void onChangeSpec(ProductDetailEntity.Specification specification, int totalPrice) {
                        }
                    });
                    dialog.show();
                }
            });
            View line = holder.getView(R.id.line);
            TextView sold_sum = holder.getView(R.id.sold_sum);
            String so = getResources().getString(R.string.makerstar_sold_sum);
            String so1 = String.format(so, t.getTotal_buy_num() + "");
            sold_sum.setText(so1);
            // is_allow_buy "0" forces the out-of-stock text and hides the add button whatever the
            // stock is. "1" shows the add button only while pro_inventory > 0.
            if (TextUtils.equals("0", t.getIs_allow_buy())) {
                item_inventory.setText(getResources().getString(R.string.makerstar_product_inventory_zore));
                sold.setVisibility(View.VISIBLE);
                btn_add.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            } else if (TextUtils.equals("1", t.getIs_allow_buy())) {
                if (t.getPro_inventory() > 0) {
                    sold.setVisibility(View.GONE);
                    btn_add.setVisibility(View.VISIBLE);
                    line.setVisibility(View.GONE);
                } else {
                    sold.setVisibility(View.VISIBLE);
                    btn_add.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                }
            }

        }

        /**
         * Mode 0 decrements the selection. Mode 1, for a logged-in user, increments it but never
         * above pro_inventory: with inventory 3 and count 3, the new 4 is clamped back to 3. A
         * logged-out user is sent to login instead. Both modes then recompute the bar through the
         * activity's refresh.
         */
        protected void refresh(int i, ProductsAndService t, int index) {
            int count = t.getSelect_count();
            switch (i) {
                case 0:
                    count--;
                    t.setSelect_count(count);
                    break;
                case 1:
                    if (LoginAction.isLogin(mContext)) {
                        count++;
                        if (count >= t.getPro_inventory()) {
                            count = t.getPro_inventory();
                        }
                        t.setSelect_count(count);
                    } else {
                        Intent intent = new Intent(ResourceDetailV2Act.this, LoginAct.class);
                        intent.putExtra("type", "1");
                        startActivity(intent);
                    }
                    break;
            }
            if (mContext instanceof ResourceDetailV2Act) {
                ((ResourceDetailV2Act) mContext).refresh(index);
            }
        }
    }

    /**
     * Replaces carList with a new list and fills it from the saved cart of the logged-in user.
     * Only lines whose product id and specification id both exist in the given product list are
     * kept. A saved [A/s1, B/s2] against a list where A has specs s1 and s3 and B is absent keeps
     * only A/s1. When logged out, or when nothing is saved, the cart stays empty.
     */
    private void getCacheCart(List<ProductsAndService> list) {
        carList = new ArrayList<ProductsAndService>();
        if (LoginAction.isLogin(this)) {
            if (list == null || list.isEmpty()) {
                refresh(-1);
            } else {
                Gson gson = new Gson();
                // The key is per user, so carts from different accounts on one device do not mix.
                String str = mPreferences.getString(PRE_CART_KEY + App.getInstance().user.getId(), null);
                if (str != null) {
                    List<ProductsAndService> cacheList = gson.fromJson(str,
                            new TypeToken<List<ProductsAndService>>() {
                            }.getType());
                    // The loop walks backward so that remove(j) does not shift entries still
                    // waiting to be checked.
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
            }
        }
    }

    /**
     * Only a logged-in user's cart is written. commit writes synchronously, so the next read sees
     * it.
     */
    private void saveCacheCart(List<ProductsAndService> list) {
        if (LoginAction.isLogin(this)) {
            Gson gson = new Gson();
            String strJson = gson.toJson(list);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(PRE_CART_KEY + App.getInstance().user.getId(), strJson);
            editor.commit();
        }
    }

    /**
     * Rebuilds the cart from storage against mList, then redraws the rows. The empty view is
     * attached only when the comment count is non-zero.
     */
    private void refreshProduct() {
        getCacheCart(mList);
        mAdapter.notifyDataSetChanged();
        if (aboutWe != null && aboutWe.getComment_count() != 0) {
            product_list.setEmptyView(product_list_empty);
        }
    }

    /**
     * Saves the cart, then sums the lines with a positive count. For example, 2 × 15.0 and 1 × 8.5
     * give count 3 and amount 38.5. A line with a non-positive price adds to the count but not to
     * the amount.
     */
    public void refreshCartView() {
        saveCacheCart(carList);
        int count = 0;
        double amount = 0;
        for (int i = 0; i < carList.size(); i++) {
            if (carList.get(i).getSelect_count() > 0) {
                count = count + carList.get(i).getSelect_count();
                if (carList.get(i).getSpecification().getSpecification_price() > 0) {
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
        // INVISIBLE rather than GONE, so the amount keeps its space in the bar.
        tv_amount.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
        tv_amount.setText(ViewHelper.getShowPrice(amount) + getResources().getString(R.string.unit));
        // The car_icon click checks this sum to decide whether the cart is empty.
        totle_count = count;

        if (index == -1) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private int totle_count;

    /**
     * Same sums as refreshCartView, but without saving. It also sets the scroll view's bottom
     * margin to 0. An index of -1 redraws every product row.
     */
    public void refresh(int index) {
        int count = 0;
        double amount = 0;
        for (int i = 0; i < carList.size(); i++) {
            if (carList.get(i).getSelect_count() > 0) {
                count = count + carList.get(i).getSelect_count();
                if (carList.get(i).getSpecification().getSpecification_price() > 0) {
                    amount += carList.get(i).getSelect_count() * carList.get(i).getSpecification().getSpecification_price();
                }
            }
        }

        if (count == 0) {
            car_layout.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sv_resource_detail.getLayoutParams();
            lp.bottomMargin = 0;
            sv_resource_detail.setLayoutParams(lp);
        } else {
            car_layout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sv_resource_detail.getLayoutParams();
            lp.bottomMargin = 0;
            sv_resource_detail.setLayoutParams(lp);
        }
        car_icon.setMessageCount(count);
        tv_amount.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
        tv_amount.setText(ViewHelper.getShowPrice(amount) + getResources().getString(R.string.unit));
        totle_count = count;

        if (index == -1) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On success it marks the record not favourite and sets the icon for the current scroll state.
     * It also lowers the stored favourite count by one through LoginAction.
     */
    private void cancelCollect() {
        AjaxParams params = HttpParamsBuilder.begin().addToken().add("fType", "enterprise").add("fId", id).end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @SuppressWarnings("serial")
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                aboutWe.setIs_favorite("0");
                ToastUtil.show(ResourceDetailV2Act.this, getResources().getString(R.string.cancle_collect));
                iv_right_s.setImageResource(scroll_down ? R.drawable.topbar_ico_collect : R.drawable.topbar_ico_collect2);
                LoginAction.setCollectCount(-1);
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.FAVORITEPOST, params);
    }

    /**
     * On success it marks the record favourite, shows the selected icon and raises the favourite
     * count by one.
     */
    private void requestCollect() {
        AjaxParams params = HttpParamsBuilder.begin().addToken().add("fType", "enterprise").add("fId", id).end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @SuppressWarnings("serial")
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                aboutWe.setIs_favorite("1");
                ToastUtil.show(ResourceDetailV2Act.this, getResources().getString(R.string.collect_success));
                iv_right_s.setImageResource(R.drawable.collect_pre);
                LoginAction.setCollectCount(1);
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.FAVORITE, params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending carousel ticks and any delayed reload from ProductCountEvent, so neither
        // runs against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        // Matches the registerReceiver call in initData.
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onBackPressed() {
        if (StringUtil.isNotEmpty(product_id)) {
            // When opened for a specific product, leaving with Back tells listeners to refresh the
            // service.
            App.EVENTBUS.post(new EventNotify.ServiceRefresh());
        }
        if (!TextUtils.isEmpty(isMain) && isMain.equals("1")) {
            startActivity(ResourceListAct.class);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Takes the cart edited in another screen as the new list, saves it and updates the bar and
     * rows.
     */
    public void onEvent(EventNotify.CarEvent e) {
        carList = e.data;
        saveCacheCart(carList);
        refresh(-1);
    }

    public void onEvent(EventNotify.PayResult s) {
        finish();
    }

    /**
     * Same checkout as btn_submit, but without the login check and triggered from outside the
     * page.
     */
    public void onEvent(EventNotify.CarBuyEvent e) {
        if (carList == null || carList.isEmpty()) {
            ToastUtil.show(this, "购物车为空");
        } else {
            Intent intent = new Intent(this, OrderConfirmAct.class);
            intent.putExtra("enterprise_name", aboutWe.getName());
            intent.putExtra("enterprise_id", id);
            intent.putExtra("product_list", (Serializable) carList);
            intent.putExtra("new_is_delivery", aboutWe.getNew_is_delivery());
            startActivity(intent);
        }
    }

    /**
     * After a payment it empties and saves the cart, zeroes every row's selection, and reloads
     * with hint true so the deep-linked product is not opened again.
     */
    public void onEvent(PayResultEvent e) {
        carList.clear();
        saveCacheCart(carList);
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setSelect_count(0);
        }
        refresh(-1);
        requestData(true);
    }

    /**
     * Opens the member card purchase with the deposit amount from checkHasVIP, the special service
     * ids, the provider id and the agreement URL.
     */
    private void checkHasDeposit(int type) {
        Intent in = new Intent(this, OpenMemberAct.class);
        in.putExtra("money", member_card_deposit);
        in.putExtra("reserve_id", aboutWe.getSpecial_service().getService_id());
        in.putExtra("reserve_name", aboutWe.getSpecial_service().getProduct_name());
        in.putExtra("enterprise_id", aboutWe.getId());
        in.putExtra("url", aboutWe.getService_agreement_url());
        startActivity(in);
    }

    /**
     * An order status change restarts the comments from page 0.
     */
    public void onEvent(EventNotify.OrderStatusEvent e) {
        index = 0;
        queryPageComment(false);
    }

    /**
     * A recharge can change the deposit state, so it is read again.
     */
    public void onEvent(Recharge e) {
        checkHasVIP();
    }

    public void onEvent(EventNotify.ProductCountEvent e) {
        // Waits 1000 ms, then reloads the detail with needRefreshCar set so the cart is checked
        // against new stock. The runnable goes through mHandler, so onDestroy cancels it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                needRefreshCar = true;
                requestData(false);
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 100 is ProductDetailActV3, which returns the edited cart under
                // "carList". The cart is replaced and saved only when data is present and the
                // result is OK.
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
}
