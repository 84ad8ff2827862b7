/*
 * Drives the services tab. It inflates the tab layout, paints any JSON cached in private
 * preferences at once, then requests fresh service and ad data and repaints from the responses.
 * fillResult is the hub: it parses the service response into the productEntity field, refreshes
 * the recommendation list adapter and sets the search text. It then builds the category strip, the
 * coupon strip and today's hot rows from that same entity. Ad data takes a separate path through
 * fillTopAd into the ad pager. Pull to refresh repeats both requests, and the fragment is
 * registered with the app event bus from onCreate until onDestroy.
 */
package com.melvodor.client.android.ui.v3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.ServiceAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.database.DBManager;
import com.melvodor.client.android.entity.AdEvent;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.ProductEntity;
import com.melvodor.client.android.ui.answer.AnswerListAct;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.cms.CMSDetailAct;
import com.melvodor.client.android.ui.entrepreneurship.EntrepreneurshipMainAct;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.ui.find.MarkersDetailV4Act;
import com.melvodor.client.android.ui.mainv3.ApartmentAct;
import com.melvodor.client.android.ui.mainv4.AllChannelAct;
import com.melvodor.client.android.ui.mainv4.ResourceUtils;
import com.melvodor.client.android.ui.space.SpaceDetailV3Act;
import com.melvodor.client.android.ui.v2.CouponListAct;
import com.melvodor.client.android.ui.v2.DemandListAct;
import com.melvodor.client.android.ui.v2.ResourceListAct;
import com.melvodor.client.android.ui.v4.AllTypeAct;
import com.melvodor.client.android.ui.v4.ProductSearchAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.ui.v4.SaleAct;
import com.melvodor.client.android.util.AdViewHelper;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.TimeUtils;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.MyPageTransform;
import com.melvodor.client.android.widget.MyScrollView;
import com.melvodor.client.android.widget.NoScrollViewPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class ServiceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Backed by mList; fillResult clears and refills that same list and then notifies this
     * adapter, so the list object must not be replaced.
     */
    ServiceAdapter adapter;

    /**
     * Name of the private preferences file that holds the last raw responses; changing it leaves
     * earlier caches unread.
     */
    private static final String PRE_SERVICE_NAME = "service_http_data_V6";
    /**
     * Key for the whole service response string, read back in initData and passed to fillResult.
     */
    private static final String HTTP_DATA = "http_data";
    /**
     * Key for the whole ad response string, read back in initData and passed to fillTopAd.
     */
    private static final String AD_DATA = "ad_data";
    private SharedPreferences mPreferences;
    /**
     * True once service data has been shown, either from the cache or from a successful request;
     * getService's failure handlers only switch to the failure state while it is still false.
     */
    private boolean get_http_data;

    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;

    List<ProductEntity.ServiceData> mList;
    DBManager dbManager;
    @ViewInject(id = R.id.top_view)
    private View top_view;
    @ViewInject(id = R.id.search_layout)
    private ViewGroup search_layout;
    @ViewInject(id = R.id.ad_view_pager)
    private NoScrollViewPager ad_view_pager;
    @ViewInject(id = R.id.product_list)
    ListView product_list;
    private LayoutInflater mInflater;
    @ViewInject(id = R.id.button_view)
    private ViewGroup button_view;

    @ViewInject(id = R.id.grid)
    private LinearLayout grid;
    @ViewInject(id = R.id.coupon_grid)
    private LinearLayout coupon_grid;

    @ViewInject(id = R.id.hot_layer)
    LinearLayout hot_layer;

    @ViewInject(id = R.id.coupon_view)
    View coupon_view;

    @ViewInject(id = R.id.all)
    ImageView all;
    private ProductEntity productEntity;
    @ViewInject(id = R.id.service_home)
    private MyScrollView service_home;

    @ViewInject(id = R.id.search_edit)
    TextView search_edit;

    private AdViewHelper adViewHelper;
    private ResourceUtils resourceUtils;
    /**
     * Resolved from the network response in openAd when the business type is "7".
     */
    private int channelCount;

    /**
     * Expects a link string in the clicked view's tag; an empty tag does nothing, otherwise the
     * link opens in WebViewAct under the "url" extra.
     */
    private View.OnClickListener channelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String link = (String) v.getTag();
            if (StringUtil.isNotEmpty(link)) {
                statisticsChannel("1", link);
                Intent intent = new Intent(getActivity(), WebViewAct.class);
                intent.putExtra("url", link);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy, so every created instance leaves the bus again.
        App.EVENTBUS.register(this);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_service, container, false);
    }

    @Override
    protected void initData() {
        // Order matters here: preferences, the adapter and the pager helper are all set up before
        // the cached JSON is filled in below, because fillResult and fillTopAd use them.
        resourceUtils = new ResourceUtils(getActivity());
        setRequestInit();
        dbManager = new DBManager(getActivity());
        all.setVisibility(View.GONE);
        ViewHelper.setRefreshData(refresh_layout, this);
        mList = new ArrayList<>();
        service_home.setBottomView(button_view);
        mPreferences = getActivity().getSharedPreferences(PRE_SERVICE_NAME, Context.MODE_PRIVATE);
        adViewHelper = new AdViewHelper(getActivity(), ad_view_pager);
        ad_view_pager.setPageTransformer(true, new MyPageTransform());
        ad_view_pager.setPageMargin(12);
        mInflater = LayoutInflater.from(getActivity());
        top_view.setFocusable(true);
        top_view.setFocusableInTouchMode(true);
        // The top view takes the initial focus as soon as the layout is ready.
        top_view.requestFocus();
        adapter = new ServiceAdapter(getActivity(), mList);
        product_list.setAdapter(adapter);

        // Show cached data first, then refresh from the server
        String httpData = mPreferences.getString(HTTP_DATA, null);
        String adData = mPreferences.getString(AD_DATA, null);
        // Cached service data marks get_http_data true, so a later failed request keeps the cached
        // screen instead of the failure view.
        if (StringUtil.isNotEmpty(httpData)) {
            get_http_data = true;
            fillResult(JSONUtil.toJsonObject(httpData));
        }
        if (StringUtil.isNotEmpty(adData)) {
            fillTopAd(JSONUtil.toJsonObject(adData));
        }

        // Both requests run even when the cache was shown; their success handlers overwrite the
        // cache and repaint.
        getService();
        getAd();

    }

    /**
     * Requests ads for location "5" by POST with no toast or dialog; a success is cached under
     * AD_DATA before it is drawn, and failures only run the base handlers, so any cached ads stay
     * on screen.
     */
    private void getAd() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap();
        map.put("ad_location", "5");
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(final JSONObject resp, Bundle extras) {
                // commit writes the preferences synchronously on the calling thread before
                // fillTopAd runs.
                mPreferences.edit()
                        .putString(AD_DATA, resp.toString())
                        .commit();
                fillTopAd(resp);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST)
                .showToast(false)
                .showDialog(false)
                .sendRequest(Constant.START_INDEX_V101, params);
    }

    /**
     * Posts an empty parameter map to the services endpoint; every outcome stops the refresh
     * spinner, which is the only place onRefresh's spinner is cleared.
     */
    void getService() {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap<String, String>()));

        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(final JSONObject resp, Bundle extras) {

                JSONObject js = resp.optJSONObject("data");
                LogUtil.e(TAG, "js=======" + js.optString("service_recommendation_list"));
                ViewHelper.setRefreshing(refresh_layout, false);
                get_http_data = true;
                // The full response, not just its data field, is cached, because fillResult reads
                // "data" from it again when the cache is replayed.
                mPreferences.edit()
                        .putString(HTTP_DATA, resp.toString())
                        .commit();
                fillResult(resp);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                super.onBusinessFail(resp, extras);
                // Errors after data is already on screen are silent; only a first load that failed
                // offers a retry, which resets the request state and calls getService again.
                if (!get_http_data) {
                    setRequestFailure(new RefreshListener() {
                        @Override
                        public void onRefresh() {
                            setRequestInit();
                            getService();
                        }
                    });
                }
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                ViewHelper.setRefreshing(refresh_layout, false);
                if (!get_http_data) {
                    setRequestFailure(new RefreshListener() {
                        @Override
                        public void onRefresh() {
                            setRequestInit();
                            getService();
                        }
                    });
                }
            }
        }).configMethod(CommonHttp.Method.POST)
                .showToast(false)
                .showDialog(false)
                .sendRequest(Constant.GET_APP_SERVICES, params);
    }


    /**
     * Parses the "data" string of the response with Gson, so both a fresh response and the cached
     * string take this same path.
     */
    void fillResult(JSONObject resp) {
        setRequestSuccess();
        mList.clear();
        productEntity = new Gson().fromJson(resp.optString("data"), ProductEntity.class);
        mList.addAll(productEntity.getService_recommendation_list());
        adapter.notifyDataSetChanged();
        // An empty keyword list clears the search text, a non-empty one shows the first keyword's
        // title, and a null list leaves the text as it was.
        if (productEntity.getSearch_box_key_word() != null && productEntity.getSearch_box_key_word().isEmpty()) {
            search_edit.setText("");
        } else if (productEntity.getSearch_box_key_word() != null) {
            search_edit.setText(productEntity.getSearch_box_key_word().get(0).getTitle());
        }

        // The strips are built after productEntity is assigned, because each of them reads that
        // field.
        getCategory();
        fillCoupon();
        fillHotData();
    }


    /**
     * Decodes "data" as a list of AdEvent. With no ads the pager is hidden; with one ad, content
     * type "0" shows it in the pager and any other type hides the pager and passes the content URL
     * to initWebView; two or more ads always show the pager.
     */
    private void fillTopAd(JSONObject resp) {
        Type listType = new TypeToken<List<AdEvent>>() {
        }.getType();
        List<AdEvent> list = new Gson().fromJson(resp.optString("data"), listType);
        if (list == null || list.isEmpty() || list.size() <= 0) {
            ad_view_pager.setVisibility(View.GONE);
        } else {
            if (list.size() == 1) {
                adEvent = list.get(0);
                if (adEvent.getAd_content_type().equals("0")) {
                    adViewHelper.showAdViews(resp);
                } else {
                    ad_view_pager.setVisibility(View.GONE);
                    initWebView(adEvent.getAd_content_url());
                }
            } else {
                ad_view_pager.setVisibility(View.VISIBLE);
                adViewHelper.showAdViews(resp);
            }
        }
    }



    /**
     * Label order must match the case numbers in both switches of getCategory: index 0 is the type
     * list, 1 the resource list, 2 channels, 3 demands, 4 answers.
     */
    private static final String[] Category = {"服务分类", "服务商", "行业频道", "众包", "众答"};




    /**
     * Rebuilds a fixed strip of five tiles; it does nothing while the entity has no functions
     * block, so the old tiles stay.
     */
    void getCategory() {
        if (productEntity.getFunctions() == null)
            return;
        int size = Category.length;
        int w = DensityUtil.dip2px(getActivity(), 90);
        int h = DensityUtil.dip2px(getActivity(), 120);
        int spaceWidht = DensityUtil.dip2px(getActivity(), 8);
        // Example: 5 tiles of 90dp plus (5+8) gaps of 8dp gives 450 + 104 = 554dp of width,
        // converted to pixels piece by piece.
        int widht = size * w + (size + 8) * spaceWidht;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                widht, h);
        params.topMargin = DensityUtil.dip2px(getActivity(), 30);
        grid.setLayoutParams(params);
        // Cleared before adding, so repeated fills from the cache and then the network do not
        // stack tiles.
        grid.removeAllViews();
        for (int i = 0; i < Category.length; i++) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.category_item, null);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(w, h);

            // Only tiles after the first get a left gap.
            if (i != 0) {
                ll.leftMargin = spaceWidht;
            }

            v.setLayoutParams(ll);
            grid.addView(v);
            TextView name = (TextView) v.findViewById(R.id.name);
            ImageView img = (ImageView) v.findViewById(R.id.img);

            switch (i) {
                case 0:
                    name.setText(Category[0]);
                    // Each image load is skipped once the fragment is detached, but the label is
                    // still set.
                    if (getActivity() != null)
                        Glide.with(getActivity()).load(productEntity.getFunctions().getAll_type_img()).into(img);
                    break;
                case 1:
                    if (getActivity() != null)
                        Glide.with(getActivity()).load(productEntity.getFunctions().getEnterprise_img()).into(img);

                    name.setText(Category[1]);
                    break;
                case 2:
                    if (getActivity() != null)
                        Glide.with(getActivity()).load(productEntity.getFunctions().getChannel_img()).into(img);
                    name.setText(Category[2]);
                    break;
                case 3:
                    if (getActivity() != null)
                        Glide.with(getActivity()).load(productEntity.getFunctions().getCrowdsourcereward_img()).into(img);
                    name.setText(Category[3]);
                    break;
                case 4:
                    if (getActivity() != null)
                        Glide.with(getActivity()).load(productEntity.getFunctions().getCrowdsource_img()).into(img);
                    name.setText(Category[4]);
                    break;
            }
            // The index is boxed into the tag and cast back to Integer in the click handler to
            // choose the target screen.
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer data = (Integer) v.getTag();
                    switch (data) {
                        case 0:
                            Intent intent = new Intent(getActivity(), AllTypeAct.class);
                            // The type list receives the current search text, which may be the
                            // keyword title set by fillResult.
                            intent.putExtra("search_word", search_edit.getText().toString().trim());
                            startActivity(intent);
                            break;
                        case 1:
                            startActivity(ResourceListAct.class);
                            break;
                        case 2:
                            startActivity(AllChannelAct.class);
                            break;
                        case 3:
                            startActivity(DemandListAct.class);
                            break;
                        case 4:
                            startActivity(AnswerListAct.class);
                            break;
                    }
                }
            });

        }
    }

    /**
     * A null hot list hides the layer. An empty list returns before removeAllViews, so rows from
     * an earlier fill stay on screen.
     */
    void fillHotData() {
        if (productEntity.getHot_today_pro() == null) {
            hot_layer.setVisibility(View.GONE);
            return;
        } else {
            hot_layer.setVisibility(View.VISIBLE);
        }
        List<ProductEntity.HotData> list = productEntity.getHot_today_pro();
        if (list.isEmpty())
            return;

        // Every row shows the same header: today's date followed by the weekday of that date.
        String dateTime = TimeUtils.getCurrentDate();
        hot_layer.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_hot_pro, null);
            hot_layer.addView(v);

            View item_view = v.findViewById(R.id.item_view);
            TextView today = (TextView) v.findViewById(R.id.today);
            ImageView pingtuan = (ImageView) v.findViewById(R.id.pingtuan);
            TextView title = (TextView) v.findViewById(R.id.title);
            ImageView img = (ImageView) v.findViewById(R.id.img);
            TextView name = (TextView) v.findViewById(R.id.name);
            TextView desc = (TextView) v.findViewById(R.id.desc);

            TextView sale = (TextView) v.findViewById(R.id.sale);
            // The sale label and the whole row both open SaleAct, while item_view, the inner area,
            // opens the product detail through itemClick.
            sale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(SaleAct.class);
                }
            });
            name.setText(list.get(i).getProduct_name());
            desc.setText(list.get(i).getEnterprise_name());
            if (getActivity() != null) {
                Glide.with(getActivity())
                        .load(Config.IMG_URL_PRE + list.get(i).getPic())
                        .error(R.drawable.img_default01)
                        .placeholder(R.drawable.img_default01)
                        .into(img);

            }
            // The marker is shown only when is_fight is exactly "1"; null, empty or any other
            // value hides it.
            if (StringUtil.isNotEmpty(list.get(i).getIs_fight()) && TextUtils.equals("1", list.get(i).getIs_fight())) {
                pingtuan.setVisibility(View.VISIBLE);
            } else {
                pingtuan.setVisibility(View.GONE);
            }


            today.setText(TimeUtils.getCurrentDateChinese() + "    " + ViewHelper.getWeekOfDate(getActivity(), dateTime));
            title.setText(list.get(i).getToday_hot_sell_title());
            // itemClick reads the HotData back from this tag.
            item_view.setTag(list.get(i));
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(SaleAct.class);
                }
            });
            item_view.setOnClickListener(itemClick);

        }
    }

    /**
     * Shared by every hot row; opens the detail screen with the product id and the enterprise id
     * taken from the tagged HotData.
     */
    View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProductEntity.HotData hotData = (ProductEntity.HotData) v.getTag();
            Intent in = new Intent(getActivity(), ResourceDetailV4Act.class);
            in.putExtra("product_id", hotData.getProduct_id());
            in.putExtra("id", hotData.getEnterprise_id());
            startActivity(in);
        }
    };

    /**
     * A null or empty coupon list hides both the strip and the "all" button; otherwise both are
     * shown and the strip is rebuilt.
     */
    void fillCoupon() {
        if (productEntity.getCoupon_list() == null || productEntity.getCoupon_list().isEmpty()) {
            all.setVisibility(View.GONE);
            coupon_view.setVisibility(View.GONE);
            return;
        } else {
            coupon_view.setVisibility(View.VISIBLE);
        }
        all.setVisibility(View.VISIBLE);
        int size = productEntity.getCoupon_list().size();
        int w = DensityUtil.dip2px(getActivity(), 285);
        int h = DensityUtil.dip2px(getActivity(), 90);
        int spaceWidht = DensityUtil.dip2px(getActivity(), 10);
        // Sized from the coupon count. Example: 5 coupons give 5*285 + (5+8)*10 = 1555dp.
        int widht = size * w + (size + 8) * spaceWidht;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                widht, h);
        params.topMargin = DensityUtil.dip2px(getActivity(), 30);
        coupon_grid.setLayoutParams(params);
        coupon_grid.removeAllViews();
        for (int i = 0; i < productEntity.getCoupon_list().size(); i++) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_service_coupon, null);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(w, h);

            // Unlike the category tiles, every coupon, the first included, gets a left gap.
            ll.leftMargin = spaceWidht;

            v.setLayoutParams(ll);
            coupon_grid.addView(v);
            ImageView img = (ImageView) v.findViewById(R.id.img);
            TextView name = (TextView) v.findViewById(R.id.name);
            TextView desc = (TextView) v.findViewById(R.id.desc);
            if (getActivity() != null) {
                Glide.with(getActivity())
                        .load(Config.IMG_URL_PRE + productEntity.getCoupon_list().get(i).getCompany_picture())
                        .placeholder(R.drawable.img_default01)
                        .error(R.drawable.img_default01)
                        .crossFade(1000)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(img);
            }
            // Captured as final for the click handler, so each card opens its own coupon's
            // enterprise.
            final ProductEntity.CouponData couponData = productEntity.getCoupon_list().get(i);
            // Only types "1" and "2" set the name; any other type keeps the text from the item
            // layout.
            if (TextUtils.equals(couponData.getCoupon_type(), "1")) {
                name.setText(couponData.getCoupon_name());
            } else if (TextUtils.equals(couponData.getCoupon_type(), "2")) {
                name.setText(couponData.getCoupon_name());
            }

            // The label text is followed by the raw end time string from the server.
            desc.setText("截止领取时间：" + couponData.getGive_end_time());
            v.setTag(couponData);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(getActivity(), ResourceDetailV4Act.class);
                    in.putExtra("from_type", "coupon");
                    in.putExtra("id", couponData.getEnterprise_id());
                    startActivity(in);
                }
            });

        }
    }



    @Override
    protected void initEvent() {
        // Only these two views are bound to this fragment's onClick here.
        all.setOnClickListener(this);
        search_layout.setOnClickListener(this);

    }

    public void refreshView(Bundle bundle) {

    }

    @Override
    public void onRefresh() {
        // Both requests start together; neither waits for the other.
        getAd();
        getService();
    }

    private AdEvent adEvent;

    private void initWebView(String url) {
    }

    private AdEvent screen;

    /**
     * Starts nothing on a fast repeat click or a null item. Skip type "1" opens the ad URL in
     * WebViewAct with the ad title replacing the business title, "0" chooses a screen by business
     * type, and "2" or any other value does nothing.
     */
    private void openAd(AdEvent item) {
        if (AppUtil.isFastClick())
            return;
        if (item == null)
            return;
        // id and title extras are added up front, so every screen chosen below receives them.
        Intent in = new Intent();
        in.putExtra("id", item.getBusiness_id());
        in.putExtra("title", item.getBusiness_title());
        if (TextUtils.equals(item.getAd_skip_type(), "1")) {
            in.putExtra("url", item.getAd_skip_url());
            in.putExtra("title", item.getAd_title());
            in.setClass(getActivity(), WebViewAct.class);
            getActivity().startActivity(in);
        } else if (TextUtils.equals(item.getAd_skip_type(), "0")) {
            if (item.getBusiness_type().equals("0")) {
                // 创业孵化器
                in.setClass(getActivity(), EntrepreneurshipMainAct.class);
            } else if (item.getBusiness_type().equals("1")) {
                // 活动
                in.setClass(getActivity(), EventDetailAct.class);
            } else if (item.getBusiness_type().equals("2")) {
                in.putExtra("url", "view_V101?contentId=" + screen.getBusiness_id());
                in.setClass(getActivity(), CMSDetailAct.class);
            } else if (item.getBusiness_type().equals("3")) {
                // 空间
                in.setClass(getActivity(), SpaceDetailV3Act.class);
            } else if (item.getBusiness_type().equals("4")) {
                in.setClass(getActivity(), ApartmentAct.class);

            } else if (item.getBusiness_type().equals("5")) {
                in.setClass(getActivity(), MarkersDetailV4Act.class);

            } else if (item.getBusiness_type().equals("6")) {
                in.setClass(getActivity(), ResourceDetailV4Act.class);
            } else if (item.getBusiness_type().equals("7")) {
                // Type "7" sets no class, so the component check below skips starting the intent
                // and only resourceUtils runs.
                resourceUtils.toResource();
            }
            // A business type that matched no branch leaves the component null and nothing is
            // started.
            if (in.getComponent() != null) {
                getActivity().startActivity(in);
            }
        } else if (TextUtils.equals(item.getAd_skip_type(), "2")) {
            // 不跳转
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all:
                startActivity(CouponListAct.class);
                break;
            case R.id.search_layout:
                // Ignores a fast repeat tap, then passes the trimmed current search text to the
                // search screen.
                if (AppUtil.isFastClick())
                    return;
                Intent intent = new Intent(getActivity(), ProductSearchAct.class);
                intent.putExtra("search_word", this.search_edit.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.channel_title:
                startActivity(AllChannelAct.class);
                break;
        }
    }


    public void onEvent(EventNotify.ServiceRefresh serviceRefresh) {


    }


    @Override
    public void onDestroy() {
        // Unregistered before the base teardown, matching the register in onCreate.
        App.EVENTBUS.unregister(this);
        super.onDestroy();
    }
}
