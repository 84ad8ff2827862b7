/*
 * Builds the home dashboard tab: a looping top banner, a shortcut grid, a bottom ad, a community
 * manager card and a run of content sections (products, services, feeds, locations, events,
 * channels, teams, crowdsource demand, paid question). initData first renders the cached home and
 * banner JSON from SharedPreferences, then sends the requests whose success handlers rewrite those
 * caches and call parseResult or fillTopAd. Pull-to-refresh, the login/logout broadcast and the
 * failure retry all resend the same request set. parseResult hands each JSON section to a fill
 * method that hides its container when the section is missing or empty, or rebuilds its child
 * views otherwise. mHandler and the page listener drive the banner autoplay, and shortcut taps
 * pass statusList, login and residency checks before toNext opens a screen.
 */
package com.melvodor.client.android.ui.v3;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.chatuidemo.db.UserApiModel;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.FeedMainRecyclerAdapter;
import com.melvodor.client.android.adapter.ViewPagerAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.AdEvent;
import com.melvodor.client.android.entity.Feed;
import com.melvodor.client.android.entity.MenuEntity;
import com.melvodor.client.android.ui.main.MainActivity;
import com.melvodor.client.android.ui.air.AirControlV2Act;
import com.melvodor.client.android.ui.air.AirReserveV2Act;
import com.melvodor.client.android.ui.answer.AnswerDetailAct;
import com.melvodor.client.android.ui.answer.AnswerListAct;
import com.melvodor.client.android.ui.app.FeedBackAct;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
import com.melvodor.client.android.ui.cms.CMSDetailAct;
import com.melvodor.client.android.ui.crowdsourcing.CrowdsourceAct;
import com.melvodor.client.android.ui.entrepreneurship.EntrepreneurshipMainAct;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.ui.find.MarkersDetailV4Act;
import com.melvodor.client.android.ui.mainv3.ApartmentAct;
import com.melvodor.client.android.ui.mainv4.AllChannelAct;
import com.melvodor.client.android.ui.mainv4.AllFunctionAct;
import com.melvodor.client.android.ui.mainv4.CommunityManagerAct;
import com.melvodor.client.android.ui.mainv4.FastMenuUtils;
import com.melvodor.client.android.ui.mainv4.MeetingList2Act;
import com.melvodor.client.android.ui.mainv4.ResourceUtils;
import com.melvodor.client.android.ui.message.chat.ChatActivity;
import com.melvodor.client.android.ui.property.RepairSelectTypeAct;
import com.melvodor.client.android.ui.space.SpaceDetailV3Act;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.v2.CouponListAct;
import com.melvodor.client.android.ui.v2.DemandListAct;
import com.melvodor.client.android.ui.v4.AllTypeAct;
import com.melvodor.client.android.ui.v4.EnterpriseAddressBookAct;
import com.melvodor.client.android.ui.v4.ProductSearchResultAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CMSUtils;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.TimeUtils;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.CustWebView;
import com.melvodor.client.android.widget.ListViewForScrollView;
import com.melvodor.client.android.widget.MyScrollView;
import com.melvodor.client.android.widget.RefreshRecyclerView;
import com.sxd.utils.sharedpfrs.SharedPfrsUtil;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the section "more" arrows and the bottom image ad, and as the
 * refresh listener for the swipe layout. Fields annotated with ViewInject are bound by id to views
 * of the inflated fragment_tab1_desk layout.
 */
public class Tab1DeskFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onAttach and used as the context for every request, inflater, Glide load and
     * startActivity call. The fill methods and refresh paths check it for null before touching
     * views.
     */
    private Activity mActivity;

    /**
     * mPreferences caches the last home-list response under PRE_DATA_KEY, so initData can render
     * before the network answers. word_preferences holds the sensitive-word list together with the
     * version number it was downloaded for.
     */
    private SharedPreferences mPreferences, word_preferences;
    /**
     * year_Preferences supplies the new-year theme flag, which is read only in initData.
     * door_Preferences receives the value that saveDoorData stores under "scan_door_value".
     */
    private SharedPreferences year_Preferences, door_Preferences;
    /**
     * Preference file and key of the cached MAIN_LIST_V105 response. Changing either orphans the
     * existing cache, so the first start after such a change shows nothing until getData succeeds.
     */
    private static final String PRE_FILE_NAME = "home_http_data_v4";
    private static final String PRE_DATA_KEY = "http_data_v5";

    /**
     * File and key passed to SharedPfrsUtil for the cached top-banner response. getAd writes it,
     * and initData reads it back so the banner appears before the request returns.
     */
    private static final String AD_DATA = "AD_DATA";
    private static final String AD_CHILD_DATA = "AD_CHILD_DATA";

    /**
     * Fills main_container with the regular shortcut menu. toolItemClickListener later reads the
     * menu list from main_container's tag, whichever grid was tapped.
     */
    private FastMenuUtils fastMenuUtils;

    /**
     * Web view of the bottom ad. getAddList shows it when the first location-4 ad is not an image
     * ad, and its single-click listener in initEvent opens the ad kept in screen.
     */
    @ViewInject(id = R.id.webView)
    private CustWebView webView;

    @ViewInject(id = R.id.webView_layout)
    private ViewGroup webView_layout;

    /**
     * Becomes true once any home data has been rendered, from the cache or from a successful
     * getData. While it is false, a failed getData replaces the page with the retry view; once
     * true, failures keep what is already shown.
     */
    private boolean is_hasData = false;

    private LayoutInflater mInflater;


    @ViewInject(id = R.id.view_pager_layout)
    private ViewGroup view_pager_layout;

    @ViewInject(id = R.id.dot_layout)
    private ViewGroup dot_layout;

    //广告轮播控件
    @ViewInject(id = R.id.ad_view_pager)
    private ViewPager ad_view_pager;

    //广告条数
    private int ad_count;
    /**
     * Number of real banners n. When n > 1 the pager holds n + 2 pages, because fillTopAd puts a
     * copy of the last banner in front and a copy of the first at the end; ad_count keeps that
     * page count. Example: three banners give real_ad_count 3 and ad_count 5, with pages [c, a, b,
     * c, a].
     */
    private int real_ad_count;

    //当前页
    private int pageIndex;
    //广告轮播
    private AdEvent adEvent;

    /**
     * Container of the bottom ad. getAddList hides it when there is no location-4 ad or when the
     * request fails.
     */
    @ViewInject(id = R.id.buttom_ad_layout)
    private ViewGroup buttom_ad_layout;

    //图片资源
    @ViewInject(id = R.id.resource_img)
    private ImageView resource_img;

    //图片ad资源
    private AdEvent screen;
    //刷新
    @ViewInject(id = R.id.refresh_layout)
    private SwipeRefreshLayout refresh_layout;
    /**
     * Message button on the manager card. This class sets its listener only in fillManage, and
     * only when manager_list has at least one entry.
     */
    @ViewInject(id = R.id.btn_message)
    private TextView btn_message;

    /**
     * Used only by openAd, for ads whose business type is "7".
     */
    private ResourceUtils resourceUtils;

    /**
     * The four manager-card views (photo, name, post, praise) are filled from the first
     * manager_list entry by fillManage.
     */
    @ViewInject(id = R.id.item_photo)
    private ImageView item_photo;

    @ViewInject(id = R.id.item_member_name)
    private TextView item_member_name;

    @ViewInject(id = R.id.item_post_name)
    private TextView item_post_name;

    @ViewInject(id = R.id.item_member_praise)
    private TextView item_member_praise;

    @ViewInject(id = R.id.tab1_desk_home)
    private MyScrollView tab1_desk_home;

    @ViewInject(id = R.id.button_view)
    private ViewGroup button_view;

    /**
     * Only one of the two grids is visible at a time, chosen by is_new_year in initData.
     * main_container is filled by FastMenuUtils, and main_container_new_year by a SimpleAdapter
     * over the local icons and names.
     */
    @ViewInject(id = R.id.main_container)
    private GridView main_container;

    @ViewInject(id = R.id.main_container_new_year)
    private GridView main_container_new_year;

    /**
     * Read once in initData, so a changed "new_year_theme" value only takes effect when initData
     * runs again.
     */
    private boolean is_new_year;

    /**
     * Keeps the host activity for the lifetime of the fragment; the Activity overload is the one
     * this class overrides.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * The key cleared is the one the support library uses for saved child fragments. The layout is
     * inflated with attachToRoot false and returned, so the caller attaches it to the container.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // drop the saved nested fragment state
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        return inflater.inflate(R.layout.fragment_tab1_desk, container, false);
    }

    @ViewInject(id = R.id.service_root)
    private ViewGroup service_root;

    @ViewInject(id = R.id.product_root)
    private ViewGroup product_root;

    @ViewInject(id = R.id.product_more)
    private ImageView product_more;

    @ViewInject(id = R.id.service_more)
    private ImageView service_more;

    @ViewInject(id = R.id.product_layout)
    private ViewGroup product_layout;

    //GridView
    private int[] icons = {
            R.drawable.new_year_meeting, R.drawable.new_year_office, R.drawable.new_year_manager,
            R.drawable.new_year_visit, R.drawable.new_year_repairs, R.drawable.new_year_air,
            R.drawable.new_year_feedback, R.drawable.new_year_print
    };


    /**
     * Labels paired with icons by index. The new-year loop runs icons.length times and reads
     * names[i], so both arrays must keep the same length (eight each); a shorter names array makes
     * the loop throw ArrayIndexOutOfBoundsException.
     */
    private String[] names = {"会议室", "租工位", "社区团队", "来访管理", "报事报修", "空调", "意见反馈", "企业通讯录"};

    /**
     * The order inside this method matters. Preferences and adapter lists must exist before the
     * cached data is parsed, and the cached page is drawn before the network requests are sent, so
     * a cold start shows the last known content at once.
     */
    @Override
    protected void initData() {
        // Puts the base fragment into its initial request state. parseResult later calls
        // setRequestSuccess, and getData failures call setRequestFailure when nothing has been
        // rendered yet.
        setRequestInit();

        year_Preferences = mActivity.getSharedPreferences("new_year_data", Context.MODE_PRIVATE);
        door_Preferences = mActivity.getSharedPreferences("scan_door_data", Context.MODE_PRIVATE);
        is_new_year = year_Preferences.getBoolean("new_year_theme", false);

        // The login and logout broadcasts share mReceiver. The single unregisterReceiver call in
        // onDestroy removes both registrations, because unregistering a receiver drops every
        // filter registered for it.
        IntentFilter mFilter = new IntentFilter("com.melvodor.client.android.login");
        IntentFilter filter = new IntentFilter("com.melvodor.client.android.logout");

        mActivity.registerReceiver(mReceiver, mFilter);
        mActivity.registerReceiver(mReceiver, filter);

        tab1_desk_home.setBottomView(button_view);
        // Passes this fragment as the refresh callback, so a pull calls onRefresh, which resends
        // the request set; the spinner is stopped only in getData's callbacks.
        ViewHelper.setRefreshData(refresh_layout, this);

        mInflater = LayoutInflater.from(mActivity);

        resourceUtils = new ResourceUtils(mActivity);

        // The regular grid is built even when the new-year theme hides it. Its menu list, read
        // from main_container's tag, is what toolItemClickListener indexes in both themes, so a
        // tap at position p on the new-year grid looks up entry p of that list.
        fastMenuUtils = new FastMenuUtils(mActivity, main_container);
        fastMenuUtils.initGridMenuViewV3();

        // In the new-year theme each map carries an "icon" drawable id and a "name" label.
        // SimpleAdapter binds them to item_icon and item_name of layout_member_tool_christmas in
        // that order.
        if (is_new_year) {
            main_container.setVisibility(View.GONE);
            main_container_new_year.setVisibility(View.VISIBLE);

            List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < icons.length; i++) {
                Map<String, Object> listem = new HashMap<String, Object>();
                listem.put("icon", icons[i]);
                listem.put("name", names[i]);
                listems.add(listem);
            }

            final SimpleAdapter simplead = new SimpleAdapter(mActivity, listems,
                    R.layout.layout_member_tool_christmas, new String[]{"icon", "name"},
                    new int[]{
                            R.id.item_icon, R.id.item_name
                    });
            main_container_new_year.setAdapter(simplead);
        } else {
            main_container.setVisibility(View.VISIBLE);
            main_container_new_year.setVisibility(View.GONE);
        }

        // Starts empty, so no shortcut is blocked as "not yet online" until
        // getAppShortcutsInitiateMode succeeds.
        statusList = new ArrayList<>();

        ad_view_pager.setFocusable(true);
        ad_view_pager.setFocusableInTouchMode(true);
        ad_view_pager.requestFocus();

        // The feed list sits inside the outer MyScrollView. Nested scrolling is turned off so the
        // list does not take part in scrolling itself and grows with the page instead.
        feed_listview.setHasFixedSize(true);
        feed_listview.setNestedScrollingEnabled(false);
        feed_listview.setLayoutManager(new LinearLayoutManager(mActivity));
        // The feed and channel lists are created here, before the cached JSON is parsed below.
        // fillFeed and fillChannel clear and refill these exact list objects, so parsing the cache
        // any earlier would reach null lists.
        feedList = new ArrayList<>();
        feedAdapter = new FeedMainRecyclerAdapter(mActivity, feedList);
        feed_listview.setAdapter(feedAdapter);

        channelList = new ArrayList<>();
        channelAdapter = new ChannelAdapter(mActivity, R.layout.channel_item, channelList);
        channel_listview.setAdapter(channelAdapter);

        // Must be assigned before getData runs, because getData's success handler writes the new
        // response into this file.
        mPreferences = mActivity.getSharedPreferences(PRE_FILE_NAME, Context.MODE_PRIVATE);
        word_preferences = mActivity.getSharedPreferences("sensitiveword", Context.MODE_PRIVATE);
        // The cached response is rendered immediately, and is_hasData is set first so that a later
        // network failure keeps this cached page instead of switching to the retry view.
        String localData = mPreferences.getString(PRE_DATA_KEY, null);
        if (StringUtil.isNotEmpty(localData)) {
            is_hasData = true;
            parseResult(JSONUtil.toJsonObject(localData));
        }

        // The banner cache written by getAd is replayed through the same fillTopAd path as a live
        // response.
        String ad_home_data = SharedPfrsUtil.getString(mActivity, AD_DATA, AD_CHILD_DATA);
        if (StringUtil.isNotEmpty(ad_home_data)) {
            fillTopAd(JSONUtil.toJsonObject(ad_home_data));
        }

        //request Http
        if (mActivity != null) {
            // saveDoorData is sent only from here. The other five requests form the set that
            // onRefresh, mReceiver and the getData failure retry send again.
            saveDoorData();
            getAd();
            getData();
            getCurrentVersion();
            getAppShortcutsInitiateMode();
            getAddList();
        }
    }

    /**
     * The more arrows and the bottom image ad all route to onClick, which dispatches on the view
     * id.
     */
    @Override
    protected void initEvent() {
        resource_img.setOnClickListener(this);
        product_more.setOnClickListener(this);
        coupon_more.setOnClickListener(this);
        service_more.setOnClickListener(this);
        feed_more.setOnClickListener(this);
        location_more.setOnClickListener(this);
        event_more.setOnClickListener(this);
        channel_more.setOnClickListener(this);
        team_more.setOnClickListener(this);
        zb_more.setOnClickListener(this);
        zd_more.setOnClickListener(this);

        // A channel row opens its link in WebViewAct; unlike most taps on this page, there is no
        // login or fast-click check here.
        channel_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, WebViewAct.class);
                intent.putExtra("url", channelList.get(position).getLink());
                startActivity(intent);
            }
        });

        webView.setOnSingleClickListener(new CustWebView.onSingleClickListener() {
            @Override
            public void onSingleClick() {
                // screen is the ad behind the bottom web view, set by getAddList. Until then it is
                // null and openAd ignores the click.
                AdEvent item = screen;
                openAd(item);
            }
        });

        //FastMenuUtils
        main_container.setOnItemClickListener(toolItemClickListener);
        // Both grids share one listener, which always reads the regular grid's menu list, so
        // positions map to the same entries in either theme.
        main_container_new_year.setOnItemClickListener(toolItemClickListener);

        ad_view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // The two copy pages are mapped back to their real pages. With three banners on
                // pages 0..4, landing on page 0 (copy of the last) sets pageIndex 3, and landing
                // on page 4 (copy of the first) sets pageIndex 1; the jump itself happens when
                // scrolling stops.
                pageIndex = position;
                if (position == 0) {
                    pageIndex = real_ad_count;
                } else if (position == (real_ad_count + 1)) {
                    pageIndex = 1;
                }

                // Each selection restarts the three-second autoplay countdown. The pending message
                // is removed first, so only one tick is queued at a time.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 3000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Autoplay pauses while the user holds the pager and restarts when it is idle.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mHandler.removeMessages(1);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // At rest the pager jumps without animation to pageIndex. For a copy page this
                    // swaps it for the real page with the same image; for a real page it is the
                    // page already shown.
                    ad_view_pager.setCurrentItem(pageIndex, false);
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 3000);
                }
            }
        });
    }

    @ViewInject(id = R.id.coupon_layout)
    private ViewGroup coupon_layout;

    @ViewInject(id = R.id.service_layout)
    private ViewGroup service_layout;

    @ViewInject(id = R.id.feed_layout)
    private ViewGroup feed_layout;

    @ViewInject(id = R.id.location_layout)
    private ViewGroup location_layout;

    @ViewInject(id = R.id.event_layout)
    private ViewGroup event_layout;

    @ViewInject(id = R.id.channel_layout)
    private ViewGroup channel_layout;

    @ViewInject(id = R.id.team_layout)
    private ViewGroup team_layout;

    @ViewInject(id = R.id.zb_layout)
    private ViewGroup zb_layout;

    @ViewInject(id = R.id.zd_layout)
    private ViewGroup zd_layout;

    @ViewInject(id = R.id.coupon_more)
    private ImageView coupon_more;

    @ViewInject(id = R.id.feed_more)
    private ImageView feed_more;

    @ViewInject(id = R.id.location_more)
    private ImageView location_more;

    @ViewInject(id = R.id.event_more)
    private ImageView event_more;

    @ViewInject(id = R.id.channel_more)
    private ImageView channel_more;

    @ViewInject(id = R.id.team_more)
    private ImageView team_more;

    @ViewInject(id = R.id.zb_more)
    private ImageView zb_more;

    @ViewInject(id = R.id.zd_more)
    private ImageView zd_more;

    @ViewInject(id = R.id.coupon_root)
    private ViewGroup coupon_root;

    @ViewInject(id = R.id.feed_listview)
    private RefreshRecyclerView feed_listview;
    private FeedMainRecyclerAdapter feedAdapter;
    private List<Feed> feedList;

    @ViewInject(id = R.id.location_root)
    private ViewGroup location_root;

    @ViewInject(id = R.id.event_root)
    private ViewGroup event_root;

    @ViewInject(id = R.id.channel_listview)
    private ListViewForScrollView channel_listview;
    private ChannelAdapter channelAdapter;
    private List<Channel> channelList;

    @ViewInject(id = R.id.team_root)
    private ViewGroup team_root;

    @ViewInject(id = R.id.zb_root)
    private ViewGroup zb_root;


    @ViewInject(id = R.id.zb_icon)
    private ImageView zb_icon;

    @ViewInject(id = R.id.zb_pub_name)
    private TextView zb_pub_name;

    @ViewInject(id = R.id.zb_item_name)
    private TextView zb_item_name;

    @ViewInject(id = R.id.zb_time)
    private TextView zb_time;

    @ViewInject(id = R.id.zb_price)
    private TextView zb_price;

    @ViewInject(id = R.id.zb_status)
    private TextView zb_status;

    @ViewInject(id = R.id.zb_content)
    private TextView zb_content;

    @ViewInject(id = R.id.zb_need_time)
    private TextView zb_need_time;

    @ViewInject(id = R.id.zd_root)
    private ViewGroup zd_root;

    @ViewInject(id = R.id.zd_icon)
    private ImageView zd_icon;

    @ViewInject(id = R.id.zd_nick_name)
    private TextView zd_nick_name;

    @ViewInject(id = R.id.zd_info_count)
    private TextView zd_info_count;

    @ViewInject(id = R.id.zd_time)
    private TextView zd_time;

    @ViewInject(id = R.id.zd_content)
    private TextView zd_content;

    @ViewInject(id = R.id.zd_reward_money)
    private TextView zd_reward_money;

    /**
     * Rebuilds the product strip with one card per list entry. Cards are (screen − 40 dp) / 2 wide
     * and their square images (screen − 41 dp) / 2. Example: 1080 px at 3 px per dp gives cards of
     * (1080 − 120) / 2 = 480 px and images of (1080 − 123) / 2 = 478 px.
     */
    private void fillProduct(JSONObject resp) {
        if (mActivity != null) {
            int screenWidth = App.getInstance().appData.getWidth();
            int space = screenWidth - DensityUtil.dip2px(mActivity, 40);
            int w = space / 2;

            int space1 = screenWidth - DensityUtil.dip2px(mActivity, 41);
            int w1 = space1 / 2;
            if (resp == null) {
                product_layout.setVisibility(View.GONE);
            } else {
                boolean is_data = resp.optBoolean("is_data", false);
                if (is_data) {
                    final JSONArray jsonArray = resp.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        product_layout.setVisibility(View.VISIBLE);
                        final int size = jsonArray.length();
                        // Old cards are removed first, so a second render (the cached data
                        // followed by the live data) replaces the strip instead of appending to
                        // it.
                        product_root.removeAllViews();
                        for (int i = 0; i < size; i++) {
                            View view = LayoutInflater.from(mActivity).inflate(R.layout.main_product_item, product_root, false);
                            View product_line = view.findViewById(R.id.product_line);
                            ViewGroup product_view = (ViewGroup) view.findViewById(R.id.product_view);
                            ImageView product_icon = (ImageView) view.findViewById(R.id.product_icon);
                            ImageView btn_pintuan = (ImageView) view.findViewById(R.id.btn_pintuan);
                            TextView product_name = (TextView) view.findViewById(R.id.product_name);
                            TextView product_price = (TextView) view.findViewById(R.id.product_price);

                            LinearLayout.LayoutParams ps1 = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                            product_view.setLayoutParams(ps1);

                            ViewGroup.LayoutParams ps2 = product_icon.getLayoutParams();
                            ps2.width = w1;
                            ps2.height = w1;
                            product_icon.setLayoutParams(ps2);

                            // The group-buy badge shows only when is_fight is exactly "1"; a
                            // missing field gives an empty string and hides it.
                            String is_fight = jsonArray.optJSONObject(i).optString("is_fight");
                            if (StringUtil.isNotEmpty(is_fight) && TextUtils.equals(is_fight, "1")) {
                                btn_pintuan.setVisibility(View.VISIBLE);
                            } else {
                                btn_pintuan.setVisibility(View.GONE);
                            }


                            // Only the last card shows its divider line; all others hide it.
                            if (i == size - 1) {
                                product_line.setVisibility(View.VISIBLE);
                            } else {
                                product_line.setVisibility(View.GONE);
                            }

                            // Image loading is skipped once the host activity is destroyed,
                            // because Glide.with refuses a destroyed activity. The same guard
                            // appears before every Glide call in this class.
                            if (!mActivity.isDestroyed()) {
                                Glide.with(mActivity).load(Config.IMG_URL_PRE + jsonArray.optJSONObject(i).optString("pic")).error(R.drawable.img_default01)
                                        .placeholder(R.drawable.img_default01).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().crossFade(1000).into(product_icon);
                            }
                            product_name.setText(jsonArray.optJSONObject(i).optString("product_name"));
                            String price = jsonArray.optJSONObject(i).optString("price");
                            // On Android, optString returns the text "null" for a JSON null, so a
                            // product without a price is shown as "￥--".
                            if (TextUtils.equals(price, "null")) {
                                price = "--";
                            }
                            product_price.setText("￥" + price);
                            product_root.addView(view);

                            // Ids are captured per card as finals for the click listener. A
                            // product tap needs no login and opens the enterprise detail screen
                            // with both the enterprise id and the product id.
                            final String obj_id = jsonArray.optJSONObject(i).optString("obj_id");
                            final String enterprise_id = jsonArray.optJSONObject(i).optString("enterprise_id");
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!AppUtil.isFastClick()) {
                                        Intent intent = new Intent(mActivity, ResourceDetailV4Act.class);
                                        intent.putExtra("id", enterprise_id);
                                        intent.putExtra("product_id", obj_id);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }

                    } else {
                        product_layout.setVisibility(View.GONE);
                    }
                } else {
                    product_layout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Rebuilds the coupon list with full-width cards of screen − 30 dp, for example 1080 − 90 =
     * 990 px. Opening a coupon requires login; otherwise the tap goes to LoginAct.
     */
    private void fillCoupon(JSONObject resp) {
        if (mActivity != null) {
            int screenWidth = App.getInstance().appData.getWidth();
            int space = screenWidth - DensityUtil.dip2px(getContext(), 30);
            int w = space;
            if (resp == null) {
                coupon_layout.setVisibility(View.GONE);
            } else {
                boolean is_data = resp.optBoolean("is_data", false);
                if (is_data) {
                    final JSONArray jsonArray = resp.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        coupon_layout.setVisibility(View.VISIBLE);
                        final int size = jsonArray.length();
                        coupon_root.removeAllViews();
                        for (int i = 0; i < size; i++) {
                            View view = LayoutInflater.from(mActivity).inflate(R.layout.main_coupon_item, coupon_root, false);
                            View coupon_line = view.findViewById(R.id.coupon_line);
                            ViewGroup coupon_view = (ViewGroup) view.findViewById(R.id.coupon_view);
                            ImageView coupon_img = (ImageView) view.findViewById(R.id.coupon_img);
                            TextView coupon_name = (TextView) view.findViewById(R.id.coupon_name);
                            TextView coupon_end_time = (TextView) view.findViewById(R.id.coupon_end_time);

                            LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                            coupon_view.setLayoutParams(ps);

                            if (i == size - 1) {
                                coupon_line.setVisibility(View.VISIBLE);
                            } else {
                                coupon_line.setVisibility(View.GONE);
                            }

                            if (!mActivity.isDestroyed()) {
                                Glide.with(mActivity).load(Config.IMG_URL_PRE + jsonArray.optJSONObject(i).optString("company_picture")).error(R.drawable.img_default01)
                                        .placeholder(R.drawable.img_default01).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().crossFade(1000).into(coupon_img);
                            }
                            coupon_name.setText(jsonArray.optJSONObject(i).optString("coupon_name"));

                            // The claim deadline is shown exactly as the server sends
                            // give_end_time, after a fixed label.
                            coupon_end_time.setText("领取截止时间 " + jsonArray.optJSONObject(i).optString("give_end_time"));

                            final String enterprise_id = jsonArray.optJSONObject(i).optString("enterprise_id");
                            coupon_root.addView(view);

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!AppUtil.isFastClick()) {
                                        if (LoginAction.isLogin(mActivity)) {
                                            Intent intent = new Intent(mActivity, ResourceDetailV4Act.class);
                                            intent.putExtra("id", enterprise_id);
                                            // from_type "coupon" is added so the same
                                            // ResourceDetailV4Act used for products is started for
                                            // the coupon case.
                                            intent.putExtra("from_type", "coupon");
                                            startActivity(intent);
                                        } else {
                                            startActivity(LoginAct.class);
                                        }
                                    }
                                }
                            });
                        }

                    } else {
                        coupon_layout.setVisibility(View.GONE);
                    }
                } else {
                    coupon_layout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Rebuilds the service grid as square cells of (screen − 50 dp) / 3, for example (1080 − 150)
     * / 3 = 310 px on a side.
     */
    private void fillService(JSONObject resp) {
        if (mActivity != null) {
            int screenWidth = App.getInstance().appData.getWidth();
            int space = screenWidth - DensityUtil.dip2px(mActivity, 50);
            int w = space / 3;

            if (resp == null) {
                service_layout.setVisibility(View.GONE);
            } else {
                boolean is_data = resp.optBoolean("is_data", false);
                if (is_data) {
                    final JSONArray jsonArray = resp.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        service_layout.setVisibility(View.VISIBLE);
                        final int size = jsonArray.length();
                        service_root.removeAllViews();
                        if (!mActivity.isDestroyed()) {

                        }
                        for (int i = 0; i < size; i++) {
                            View view = LayoutInflater.from(mActivity).inflate(R.layout.main_service_item, service_root, false);
                            View service_line = view.findViewById(R.id.service_line);
                            ViewGroup service_view = (ViewGroup) view.findViewById(R.id.service_view);
                            ImageView service_icon = (ImageView) view.findViewById(R.id.service_icon);
                            TextView service_name = (TextView) view.findViewById(R.id.service_name);

                            LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(w, w);
                            service_view.setLayoutParams(ps);

                            if (i == size - 1) {
                                service_line.setVisibility(View.VISIBLE);
                            } else {
                                service_line.setVisibility(View.GONE);
                            }
                            if (!mActivity.isDestroyed()) {
                                Glide.with(mActivity).load(Config.IMG_URL_PRE + jsonArray.optJSONObject(i).optString("obj_img")).error(R.drawable.img_default01)
                                        .placeholder(R.drawable.img_default01).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().crossFade(1000).into(service_icon);
                            }
                            service_name.setText(jsonArray.optJSONObject(i).optString("obj_name"));
                            // The service name is stored as the view tag, and the click listener
                            // reads it back as the search keyword for ProductSearchResultAct with
                            // search_type "0".
                            view.setTag(jsonArray.optJSONObject(i).optString("obj_name"));
                            service_root.addView(view);

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!AppUtil.isFastClick()) {
                                        String keyword = (String) v.getTag();
                                        Intent intent = new Intent(mActivity, ProductSearchResultAct.class);
                                        intent.putExtra("search_type", "0");
                                        intent.putExtra("keyWord", keyword);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }

                    } else {
                        service_layout.setVisibility(View.GONE);
                    }
                } else {
                    service_layout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Parses the hot feed list with Gson straight into feedList, which is the list held by
     * feedAdapter. The list is cleared before the empty check, so an empty result leaves it empty
     * and hides the section.
     */
    private void fillFeed(JSONObject resp) {
        if (mActivity != null) {
            if (resp == null) {
                feed_layout.setVisibility(View.GONE);
            } else {
                boolean is_data = resp.optBoolean("is_data", false);
                if (is_data) {
                    Type listType = new TypeToken<List<Feed>>() {
                    }.getType();
                    List<Feed> list = new Gson().fromJson(resp.optString("list"), listType);
                    feedList.clear();
                    if (list != null && !list.isEmpty()) {
                        feed_layout.setVisibility(View.VISIBLE);
                        feedList.addAll(list);
                        feed_listview.notifyData();
                    } else {
                        feed_layout.setVisibility(View.GONE);
                    }
                } else {
                    feed_layout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Rebuilds the location list with cards of screen − 30 dp and images at a 3:2 ratio. Example:
     * 990 px wide gives a height of 990 × 2 / 3 = 660 px.
     */
    private void fillLocation(JSONObject resp) {
        if (mActivity != null) {
            int screenWidth = App.getInstance().appData.getWidth();
            int space = screenWidth - DensityUtil.dip2px(mActivity, 30);
            int w = space;

            if (resp == null) {
                location_layout.setVisibility(View.GONE);
            } else {
                boolean is_data = resp.optBoolean("is_data", false);
                if (is_data) {
                    final JSONArray jsonArray = resp.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        location_layout.setVisibility(View.VISIBLE);
                        final int size = jsonArray.length();
                        location_root.removeAllViews();
                        for (int i = 0; i < size; i++) {
                            View view = LayoutInflater.from(mActivity).inflate(R.layout.main_location_item, location_root, false);
                            View location_line = view.findViewById(R.id.location_line);
                            ViewGroup location_view = (ViewGroup) view.findViewById(R.id.location_view);
                            ImageView location_img = (ImageView) view.findViewById(R.id.location_img);
                            TextView location_score = (TextView) view.findViewById(R.id.location_score);
                            TextView location_name = (TextView) view.findViewById(R.id.location_name);
                            TextView location_address = (TextView) view.findViewById(R.id.location_address);

                            if (i == size - 1) {
                                location_line.setVisibility(View.VISIBLE);
                            } else {
                                location_line.setVisibility(View.GONE);
                            }
                            LinearLayout.LayoutParams ps1 = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                            location_view.setLayoutParams(ps1);

                            ViewGroup.LayoutParams ps2 = location_img.getLayoutParams();
                            ps2.width = w;
                            ps2.height = w * 2 / 3;
                            location_img.setLayoutParams(ps2);

                            if (!mActivity.isDestroyed()) {
                                Glide.with(mActivity).load(Config.IMG_URL_PRE + jsonArray.optJSONObject(i).optString("pic")).placeholder(R.drawable.img_default01).error(R.drawable.img_default01).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().crossFade(1000).into(location_img);
                            }

                            // The score line concatenates the environment, service and transport
                            // scores as strings, separated by four spaces; a missing score shows
                            // as an empty string after its label.
                            String score = "环境:";
                            score += jsonArray.optJSONObject(i).optString("environment_score") + "";
                            score += "    服务:";
                            score += jsonArray.optJSONObject(i).optString("service_score") + "";
                            score += "    交通:";
                            score += jsonArray.optJSONObject(i).optString("transportation_score") + "";
                            location_score.setText(score);

                            location_name.setText(jsonArray.optJSONObject(i).optString("location_name"));

                            location_address.setText(jsonArray.optJSONObject(i).optString("address"));

                            location_root.addView(view);

                            final String obj_id = jsonArray.optJSONObject(i).optString("obj_id");
                            final String office_space_type = jsonArray.optJSONObject(i).optString("office_space_type");
                            // A card becomes clickable only with a non-empty obj_id. After the
                            // login check, office_space_type "0" opens the space detail, "1" opens
                            // the apartment screen, and any other value opens nothing.
                            if (StringUtil.isNotEmpty(obj_id)) {
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!AppUtil.isFastClick()) {
                                            if (LoginAction.isLogin(mActivity)) {
                                                if (TextUtils.equals("0", office_space_type)) {
                                                    Intent intent = new Intent(mActivity, SpaceDetailV3Act.class);
                                                    intent.putExtra("id", obj_id);
                                                    startActivity(intent);
                                                } else if (TextUtils.equals("1", office_space_type)) {
                                                    Intent intent = new Intent(mActivity, ApartmentAct.class);
                                                    intent.putExtra("id", obj_id);
                                                    startActivity(intent);
                                                }
                                            } else {
                                                startActivity(LoginAct.class);
                                            }
                                        }
                                    }
                                });
                            }
                        }

                    } else {
                        location_layout.setVisibility(View.GONE);
                    }
                } else {
                    location_layout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Rebuilds the event list with cards of screen − 30 dp and images at a 5:3 ratio. Example: 990
     * px wide gives a height of 990 × 3 / 5 = 594 px.
     */
    private void fillEvent(JSONObject resp) {
        if (mActivity != null) {
            int screenWidth = App.getInstance().appData.getWidth();
            int space = screenWidth - DensityUtil.dip2px(getContext(), 30);
            int w = space;
            if (resp == null) {
                event_layout.setVisibility(View.GONE);
            } else {
                boolean is_data = resp.optBoolean("is_data", false);
                if (is_data) {
                    final JSONArray jsonArray = resp.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        event_layout.setVisibility(View.VISIBLE);
                        final int size = jsonArray.length();
                        event_root.removeAllViews();
                        for (int i = 0; i < size; i++) {
                            View view = LayoutInflater.from(mActivity).inflate(R.layout.main_vent_item, event_root, false);
                            View event_line = view.findViewById(R.id.event_line);
                            ViewGroup event_view = (ViewGroup) view.findViewById(R.id.event_view);
                            ImageView event_img = (ImageView) view.findViewById(R.id.event_img);
                            ImageView event_status = (ImageView) view.findViewById(R.id.event_status);
                            TextView location_name = (TextView) view.findViewById(R.id.location_name);
                            TextView event_address = (TextView) view.findViewById(R.id.event_address);
                            TextView event_time = (TextView) view.findViewById(R.id.event_time);

                            LinearLayout.LayoutParams ps1 = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                            event_view.setLayoutParams(ps1);

                            ViewGroup.LayoutParams ps2 = event_img.getLayoutParams();
                            ps2.width = w;
                            ps2.height = w * 3 / 5;
                            event_img.setLayoutParams(ps2);

                            if (i == size - 1) {
                                event_line.setVisibility(View.VISIBLE);
                            } else {
                                event_line.setVisibility(View.GONE);
                            }

                            if (!mActivity.isDestroyed()) {
                                Glide.with(mActivity).load(Config.IMG_URL_PRE + jsonArray.optJSONObject(i).optString("image")).error(R.drawable.img_default01)
                                        .placeholder(R.drawable.img_default01).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().crossFade(1000).into(event_img);
                            }
                            location_name.setText(jsonArray.optJSONObject(i).optString("title"));

                            event_address.setText(jsonArray.optJSONObject(i).optString("address"));

                            // The start date string is passed to ViewHelper.getDisplayTime3 for
                            // display; this method does not parse it.
                            event_time.setText(ViewHelper.getDisplayTime3(jsonArray.optJSONObject(i).optString("start_date")));

                            // active_status "0" and "1" pick the ongoing and ended badges; any
                            // other value leaves the image set in the item layout.
                            String status = jsonArray.optJSONObject(i).optString("active_status");
                            if (TextUtils.equals(status, "0")) {
                                event_status.setImageResource(R.drawable.main_event_ongoing);
                            } else if (TextUtils.equals(status, "1")) {
                                event_status.setImageResource(R.drawable.main_event_end);
                            }
                            event_root.addView(view);

                            final String obj_id = jsonArray.optJSONObject(i).optString("obj_id");
                            if (StringUtil.isNotEmpty(obj_id)) {
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!AppUtil.isFastClick()) {
                                            if (LoginAction.isLogin(mActivity)) {
                                                Intent intent = new Intent(mActivity, EventDetailAct.class);
                                                intent.putExtra("id", obj_id);
                                                startActivity(intent);
                                            } else {
                                                startActivity(LoginAct.class);
                                            }
                                        }
                                    }
                                });
                            }
                        }

                    } else {
                        event_layout.setVisibility(View.GONE);
                    }
                } else {
                    event_layout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Parses the channels with Gson into the Channel objects that ChannelAdapter renders.
     * channelList is shared with the adapter, so it is cleared and refilled in place before
     * notifyDataSetChanged.
     */
    private void fillChannel(JSONObject resp) {
        if (mActivity != null) {
            if (resp == null) {
                channel_layout.setVisibility(View.GONE);
            } else {
                boolean is_data = resp.optBoolean("is_data", false);
                if (is_data) {
                    Type listType = new TypeToken<List<Channel>>() {
                    }.getType();
                    List<Channel> list = new Gson().fromJson(resp.optString("list"), listType);
                    channelList.clear();
                    if (list != null && !list.isEmpty()) {
                        channel_layout.setVisibility(View.VISIBLE);
                        channelList.addAll(list);
                        channelAdapter.notifyDataSetChanged();
                    } else {
                        channel_layout.setVisibility(View.GONE);
                    }
                } else {
                    channel_layout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Rebuilds the team strip with cards of (screen − 75 dp) / 2. Example: (1080 − 225) / 2 = 427
     * px after integer division.
     */
    private void fillTeam(JSONObject resp) {
        if (mActivity != null) {
            int screenWidth = App.getInstance().appData.getWidth();
            int space = screenWidth - DensityUtil.dip2px(getContext(), 75);
            int w = space / 2;
            if (resp == null) {
                team_layout.setVisibility(View.GONE);
            } else {
                boolean is_data = resp.optBoolean("is_data", false);
                if (is_data) {
                    final JSONArray jsonArray = resp.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        team_layout.setVisibility(View.VISIBLE);
                        final int size = jsonArray.length();
                        team_root.removeAllViews();
                        for (int i = 0; i < size; i++) {
                            View view = LayoutInflater.from(mActivity).inflate(R.layout.main_team_item2, team_root, false);
                            View team_line = view.findViewById(R.id.team_line);
                            ViewGroup team_view = (ViewGroup) view.findViewById(R.id.team_view);
                            ImageView item_icon = (ImageView) view.findViewById(R.id.item_icon);
                            TextView item_name = (TextView) view.findViewById(R.id.item_name);
                            TextView item_content = (TextView) view.findViewById(R.id.item_content);
                            ImageView item_like = (ImageView) view.findViewById(R.id.item_like);

                            LinearLayout.LayoutParams ps1 = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                            team_view.setLayoutParams(ps1);

                            // is_attention "0" and "1" select the two follow icons; other values
                            // keep the layout's image.
                            String is_attention = jsonArray.optJSONObject(i).optString("is_attention");
                            if (TextUtils.equals(is_attention, "0")) {
                                item_like.setImageResource(R.drawable.main_team_focus_open);
                            } else if (TextUtils.equals(is_attention, "1")) {
                                item_like.setImageResource(R.drawable.main_team_focus_off);
                            }

                            if (i == size - 1) {
                                team_line.setVisibility(View.VISIBLE);
                            } else {
                                team_line.setVisibility(View.GONE);
                            }
                            if (!mActivity.isDestroyed()) {
                                Glide.with(mActivity).load(Config.IMG_URL_PRE + jsonArray.optJSONObject(i).optString("company_picture")).error(R.drawable.img_default01)
                                        .placeholder(R.drawable.img_default01).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().crossFade(1000).into(item_icon);
                            }
                            item_name.setText(jsonArray.optJSONObject(i).optString("name"));
                            item_content.setText(jsonArray.optJSONObject(i).optString("company_overview"));

                            team_root.addView(view);

                            final String obj_id = jsonArray.optJSONObject(i).optString("obj_id");
                            if (StringUtil.isNotEmpty(obj_id)) {
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!AppUtil.isFastClick()) {
                                            if (LoginAction.isLogin(mActivity)) {
                                                Intent intent = new Intent(mActivity, MarkersDetailV4Act.class);
                                                intent.putExtra("id", obj_id);
                                                startActivity(intent);
                                            } else {
                                                startActivity(LoginAct.class);
                                            }
                                        }
                                    }
                                });
                            }
                        }

                    } else {
                        team_layout.setVisibility(View.GONE);
                    }
                } else {
                    team_layout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Shows only the first demand from the list in the fixed zb_* views; further entries are
     * ignored.
     */
    private void fillZb(JSONObject resp) {
        if (mActivity != null) {
            if (resp == null) {
                zb_layout.setVisibility(View.GONE);
            } else {
                boolean is_data = resp.optBoolean("is_data", false);
                if (is_data) {
                    final JSONArray jsonArray = resp.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        zb_layout.setVisibility(View.VISIBLE);
                        JSONObject jsonObject = jsonArray.optJSONObject(0);
                        if (!mActivity.isDestroyed()) {
                            Glide.with(mActivity).load(Config.IMG_URL_PRE + jsonObject.optString("pub_photo")).placeholder(R.drawable.group_member_index_img_avator)
                                    .error(R.drawable.group_member_index_img_avator).diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new CropCircleTransformation(mActivity)).crossFade(1000).into(zb_icon);
                        }
                        zb_pub_name.setText(jsonObject.optString("pub_name"));
                        zb_item_name.setText(jsonObject.optString("item_name"));
                        zb_need_time.setText("工期" + jsonObject.optString("need_time") + "天");
                        zb_content.setText(jsonObject.optString("content"));
                        zb_price.setText("￥" + ViewHelper.getShowPrice(jsonObject.optString("price")));

                        // pub_time must match "yyyy-MM-dd HH:mm:ss". On a ParseException,
                        // including the empty string optString returns for a missing field, the
                        // stack trace is printed and zb_time keeps its previous text.
                        String end = jsonObject.optString("pub_time");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = null;
                        try {
                            date = format.parse(end);
                            String endtime = TimeUtils.formatTime(mActivity, System.currentTimeMillis(), date.getTime());
                            zb_time.setText(endtime + "发布了一条需求");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Status codes "0" to "4" map to five fixed labels; any other code leaves
                        // the previous label in place.
                        String status = jsonObject.optString("status");
                        if (TextUtils.equals(status, "0")) {
                            zb_status.setText("报名中");
                        } else if (TextUtils.equals(status, "1")) {
                            zb_status.setText("进行中");
                        } else if (TextUtils.equals(status, "2")) {
                            zb_status.setText("已完成");
                        } else if (TextUtils.equals(status, "3")) {
                            zb_status.setText("已评价");
                        } else if (TextUtils.equals(status, "4")) {
                            zb_status.setText("已关闭");
                        }

                        // The listener is set only when obj_id is non-empty, so in the other case
                        // zb_root keeps whatever listener an earlier render attached.
                        final String obj_id = jsonObject.optString("obj_id");
                        if (StringUtil.isNotEmpty(obj_id)) {
                            zb_root.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!AppUtil.isFastClick()) {
                                        Intent intent = new Intent(mActivity, CrowdsourceAct.class);
                                        intent.putExtra("id", obj_id);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }

                    } else {
                        zb_layout.setVisibility(View.GONE);
                    }
                } else {
                    zb_layout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Shows only the first question, in the fixed zd_* views. Time handling and the missing-id
     * case match fillZb.
     */
    private void fillZd(JSONObject resp) {
        if (mActivity != null) {
            if (resp == null) {
                zd_layout.setVisibility(View.GONE);
            } else {
                boolean is_data = resp.optBoolean("is_data", false);
                if (is_data) {
                    final JSONArray jsonArray = resp.optJSONArray("list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        zd_layout.setVisibility(View.VISIBLE);
                        JSONObject jsonObject = jsonArray.optJSONObject(0);
                        // When is_cryptonym is 1, both the avatar and the nickname come from the
                        // anonymous fields (cryptonym_photo, cryptonym_nick_name); otherwise photo
                        // and nick_name are used.
                        int is_cryptonym = jsonObject.optInt("is_cryptonym");
                        String end = jsonObject.optString("create_time");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = null;
                        try {
                            date = format.parse(end);
                            String endtime = TimeUtils.formatTime(mActivity, System.currentTimeMillis(), date.getTime());
                            zd_time.setText(endtime + "提出一个问题");
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (!mActivity.isDestroyed()) {
                            Glide.with(mActivity).load(Config.IMG_URL_PRE + ((is_cryptonym == 1) ? jsonObject.optString("cryptonym_photo") : jsonObject.optString("photo"))).placeholder(R.drawable.group_member_index_img_avator)
                                    .error(R.drawable.group_member_index_img_avator).diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new CropCircleTransformation(mActivity)).crossFade(1000).into(zd_icon);
                        }
                        zd_nick_name.setText(jsonObject.optString((is_cryptonym == 1) ? "cryptonym_nick_name" : "nick_name"));
                        zd_content.setText(jsonObject.optString("content"));
                        // The reward goes through ViewHelper.getShowPrice with a ￥ prefix, and the
                        // answer count is shown as the raw info_count string followed by a label.
                        zd_reward_money.setText("￥" + ViewHelper.getShowPrice(jsonObject.optString("reward_money")));
                        zd_info_count.setText(jsonObject.optString("info_count") + "个回答");
                        final String obj_id = jsonObject.optString("obj_id");
                        if (StringUtil.isNotEmpty(obj_id)) {
                            zd_root.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!AppUtil.isFastClick()) {
                                        Intent intent = new Intent(mActivity, AnswerDetailAct.class);
                                        intent.putExtra("id", obj_id);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }

                    } else {
                        zd_layout.setVisibility(View.GONE);
                    }
                } else {
                    zd_layout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Gson fills these fields by JSON key (icon, link, remark, name, obj_id). ChannelAdapter reads
     * the name, remark and icon, and the row click in initEvent reads the link.
     */
    public class Channel {
        private String icon;

        private String link;

        private String remark;

        private String name;

        private String obj_id;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getObj_id() {
            return obj_id;
        }

        public void setObj_id(String obj_id) {
            this.obj_id = obj_id;
        }
    }

    /**
     * Binds each channel_item row to one Channel from channelList; CommonAdapter calls convert
     * once per row with that row's holder.
     */
    public class ChannelAdapter extends CommonAdapter<Channel> {
        public ChannelAdapter(Context context, int layoutId, List<Channel> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, Channel channel) {
            holder.setText(R.id.item_name, channel.getName());
            holder.setText(R.id.item_remark, channel.getRemark());

            ImageView item_img = (ImageView) holder.getView(R.id.item_img);
            if (!mActivity.isDestroyed()) {
                Glide.with(mActivity).load(Config.IMG_URL_PRE + channel.getIcon()).placeholder(R.drawable.img_default01).error(R.drawable.img_default01).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().crossFade(1000).into(item_img);
            }
        }
    }

    /**
     * Plain holder whose public fields are read directly. SupportAdapter displays only the name.
     */
    public class Support {
        public String channel_id;

        public String link;

        public String name;
    }

    class CouponEntity {
        private String coupon_id;
        private String coupon_name;

        public String getCoupon_id() {
            return coupon_id;
        }

        public void setCoupon_id(String coupon_id) {
            this.coupon_id = coupon_id;
        }

        public String getCoupon_name() {
            return coupon_name;
        }

        public void setCoupon_name(String coupon_name) {
            this.coupon_name = coupon_name;
        }
    }

    /**
     * Adapter over Support items whose rows show only the name in item_name.
     */
    public class SupportAdapter extends CommonAdapter<Support> {
        public SupportAdapter(Context context, int layoutId, List<Support> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, Support t) {
            holder.setText(R.id.item_name, t.name);
        }
    }

    /**
     * Builds the banner pages from the "data" array. For n > 1 ads the pages are [last, a0 …
     * a(n−1), first]; for one ad there is a single page; for an empty or unparsable list nothing
     * changes and the previous pages stay. Every page carries its AdEvent as a tag and opens it
     * through openAd.
     */
    private void fillTopAd(JSONObject resp) {
        if (mActivity != null) {
            Type listType = new TypeToken<List<AdEvent>>() {
            }.getType();
            List<AdEvent> list = new Gson().fromJson(resp.optString("data"), listType);

            List<View> adList = new ArrayList<>();
            View subView;
            if (list != null && !list.isEmpty()) {
                // Set before the pages are built, because the page listener and mHandler compare
                // page positions with it to find the copy pages.
                real_ad_count = list.size();
                subView = LayoutInflater.from(mActivity).inflate(R.layout.item_main_banner, ad_view_pager, false);
                ImageView ad_img_first = (ImageView) subView.findViewById(R.id.ad_img);
                if (!mActivity.isDestroyed()) {
                    // The first page shows the last ad. With a single ad, the last ad is also the
                    // only one, so this page alone makes up the banner.
                    Glide.with(mActivity).load(Config.IMG_URL_PRE + list.get(list.size() - 1).getAd_content_img()).centerCrop().placeholder(R.drawable.img_default01).error(R.drawable.img_default01).
                            diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ad_img_first);
                }

                subView.setTag(R.id.main_banner_img, list.get(list.size() - 1));
                subView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdEvent adEvent = (AdEvent) v.getTag(R.id.main_banner_img);
                        openAd(adEvent);
                    }
                });

                adList.add(subView);

                // The copy pages are only needed for looping, so they and the real pages are added
                // only when there are at least two ads.
                if (list.size() > 1) {
                    for (int i = 0; i < list.size(); i++) {
                        subView = LayoutInflater.from(mActivity).inflate(R.layout.item_main_banner, ad_view_pager, false);
                        ImageView ad_img = (ImageView) subView.findViewById(R.id.ad_img);
                        if (!mActivity.isDestroyed()) {
                            Glide.with(mActivity).load(Config.IMG_URL_PRE + list.get(i).getAd_content_img()).centerCrop().placeholder(R.drawable.img_default01).error(R.drawable.img_default01).
                                    diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ad_img);
                        }

                        subView.setTag(R.id.main_banner_img, list.get(i));
                        subView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AdEvent adEvent = (AdEvent) v.getTag(R.id.main_banner_img);
                                openAd(adEvent);
                            }
                        });

                        adList.add(subView);
                    }

                    // The trailing copy of the first ad is the page mHandler and the page listener
                    // send back to page 1 without animation.
                    subView = LayoutInflater.from(mActivity).inflate(R.layout.item_main_banner, ad_view_pager, false);
                    ImageView ad_img_end = (ImageView) subView.findViewById(R.id.ad_img);

                    if (!mActivity.isDestroyed()) {
                        Glide.with(mActivity).load(Config.IMG_URL_PRE + list.get(0).getAd_content_img()).centerCrop().placeholder(R.drawable.img_default01).error(R.drawable.img_default01).
                                diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ad_img_end);
                    }
                    subView.setTag(R.id.main_banner_img, list.get(0));
                    subView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AdEvent adEvent = (AdEvent) v.getTag(R.id.main_banner_img);
                            openAd(adEvent);
                        }
                    });

                    adList.add(subView);
                }
                // The offscreen limit equals the page count, so every banner page stays built and
                // no image reloads while the banner cycles.
                ad_view_pager.setAdapter(new ViewPagerAdapter(adList));
                ad_view_pager.setOffscreenPageLimit(adList.size());
                ad_count = adList.size();
                // Autoplay starts on page 1, the first real ad, and only when there is more than
                // one page.
                if (ad_count > 1) {
                    ad_view_pager.setCurrentItem(1);
                    mHandler.sendEmptyMessageDelayed(1, 3000);
                }
            }
        }
    }

    /**
     * Inflates another web view into webView_layout for the given URL; each call appends one more
     * view. A single tap, counted only while the layout is visible, stores the AdEvent tagged on
     * webView_layout in screen and opens it.
     */
    private void initWebView(final String url) {

        View view = mInflater.inflate(R.layout.webview_layout, webView_layout, false);
        CustWebView wv = (CustWebView) view.findViewById(R.id.webView);
        CMSUtils.setWebViewProp(wv, url);

        wv.setOnSingleClickListener(new CustWebView.onSingleClickListener() {

            @Override
            public void onSingleClick() {
                if (webView_layout.getVisibility() == View.VISIBLE) {
                    AdEvent ad = (AdEvent) webView_layout.getTag();
                    screen = ad;
                    openAd(ad);
                }
            }
        });
        webView_layout.addView(view);
    }

    //AD turn
    private Handler mHandler = new Handler() {
        // Message 1 is the banner tick. Example with three ads on pages 0..4: from page 3 it
        // animates to page 4, the copy of the first ad; if a tick finds page 4, it jumps to page 1
        // without animation.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int item = ad_view_pager.getCurrentItem();

                    // A position above real_ad_count can only be the trailing copy page, so the
                    // jump lands on the real first ad.
                    if (item > real_ad_count) {
                        ad_view_pager.setCurrentItem(1, false);
                    } else {
                        ad_view_pager.setCurrentItem(item + 1);
                    }
                    break;
            }
        }
    };

    /**
     * 登录或退出登录后重新加载首页数据
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        // Reloads the page after a login or logout so user-dependent sections, statuses and ads
        // match the new session. It sends the same requests as onRefresh, but not saveDoorData.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mActivity != null) {
                getAd();
                getData();
                getCurrentVersion();
                getAppShortcutsInitiateMode();
                getAddList();
            }
        }
    };

    /**
     * Records a channel statistic with the id, then opens that same id as the URL in WebViewAct.
     */
    private void toChannel(String id) {
        statisticsChannel("1", id);
        Intent in = new Intent(mActivity, WebViewAct.class);
        in.putExtra("url", id);
        startActivity(in);
    }

    /**
     * Opens the screen for a shortcut category id; ids not listed here open nothing. "17" switches
     * MainActivity to tab 1 instead of starting an activity, and does so only when MainActivity is the host.
     */
    protected void toNext(String id) {
        if (id.equals("2")) {
            startActivity(MeetingList2Act.class);
        } else if (id.equals("17")) {
            if (mActivity instanceof MainActivity) {
                ((MainActivity) mActivity).setMainTab(1);
            }
        } else if (id.equals("6")) {
            startActivity(CommunityManagerAct.class);
        } else if (id.equals("20")) {
            startActivity(VisitManageAct.class);
        } else if (id.equals("4")) {
            startActivity(RepairSelectTypeAct.class);
        } else if (id.equals("16")) {
            // "16" needs a server answer first: checkHasOrder decides in its callbacks between the
            // control screen and the reservation screen.
            checkHasOrder();
        } else if (id.equals("19")) {
            startActivity(FeedBackAct.class);
        } else if (id.equals("18")) {
            // nothing to open
        } else if (id.equals("21")) {
            startActivity(EnterpriseAddressBookAct.class);

        } else if (TextUtils.equals("22", id)) {
            // "22" opens the configured home URL in WebViewAct with the is_apartment flag set.
            Intent intent = new Intent(mActivity, WebViewAct.class);
            intent.putExtra("url", Config.HOME_URL_PRE);
            intent.putExtra("is_apartment", true);
            startActivity(intent);
        } else if (TextUtils.equals("3", id)) {
            startActivity(LocationVisitorAct.class);
        } else if (TextUtils.equals("5", id)) {
            startActivity(LocationAppointmentAct.class);

        }

    }

    /**
     * Handles taps on both shortcut grids. Repeated fast taps are ignored. A tap is blocked when
     * its feature is disabled, when login or residency is required and missing; otherwise the tap
     * is counted and toNext opens the target.
     */
    private AdapterView.OnItemClickListener toolItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!AppUtil.isFastClick()) {
                // The menu list comes from main_container's tag as an unchecked cast, so the tag
                // must hold a List of MenuEntity whose order matches the grid positions.
                List<MenuEntity> fastList = (List<MenuEntity>) main_container.getTag();
                MenuEntity menu = fastList.get(position);
                menu.getPageJump();
                String name = menu.getCategoryId();

                // A feature is blocked when any status entry has the type getRealType returns for
                // this id and enable other than 1. Example: a matching entry with enable 0 shows
                // the not-yet-online toast, and nothing opens or is counted.
                if (statusList != null && !statusList.isEmpty()) {
                    for (int i = 0; i < statusList.size(); i++) {
                        if (TextUtils.equals(ViewHelper.getRealType(name), statusList.get(i).type)) {
                            if (statusList.get(i).enable != 1) {
                                ToastUtil.show(mActivity, "该功能暂未上线，敬请期待");
                                return;
                            }
                        }
                    }
                }
                // Ids "2", "20", "4", "16", "5", "18", "21", "3" and "19" need a login. Other ids
                // such as "6", "17" and "22" open without one.
                if (TextUtils.equals("2", name) || TextUtils.equals("20", name) || TextUtils.equals("4", name) || TextUtils.equals("16", name) || TextUtils.equals("5", name) || TextUtils.equals("18", name) || TextUtils.equals("21", name) || TextUtils.equals("3", name) || TextUtils.equals("19", name)) {
                    if (!LoginAction.isLogin(mActivity)) {
                        startActivity(LoginAct.class);
                        return;
                    }
                }
                // Ids "3" and "16" also require a settled resident, checked with
                // LoginAction.isStay, and each shows its own toast when that check fails.
                if (TextUtils.equals("3", name)) {
                    if (!LoginAction.isStay(mActivity)) {
                        ToastUtil.show(mActivity, "仅入驻用户可邀请访客，请联系社区运营官办理入驻");
                        return;
                    }
                }
                if (TextUtils.equals("16", name)) {
                    if (!LoginAction.isStay(mActivity)) {
                        ToastUtil.show(mActivity, mActivity.getResources().getString(R.string.no_settled));
                        return;
                    }
                }
                // The statistic is sent only after every check has passed, just before navigating.
                recordShortcutClick(name);
                toNext(name);
            }
        }
    };

    /**
     * Sends one fixed statistics code per shortcut id with the same first and last arguments.
     * Example: "4" sends statisticsItem("1", "65", "0"). "14" and ids without a case, including
     * "16" to "22", send nothing.
     */
    void recordShortcutClick(String position) {
        switch (position) {
            case "1":
                statisticsItem("1", "66", "0");
                break;
            case "2":
                statisticsItem("1", "69", "0");
                break;
            case "3":
                statisticsItem("1", "70", "0");
                break;
            case "4":
                statisticsItem("1", "65", "0");
                break;
            case "5":
                statisticsItem("1", "71", "0");
                break;
            case "6":
                statisticsItem("1", "67", "0");
                break;
            case "7":
                statisticsItem("1", "64", "0");
                break;
            case "8":
                statisticsItem("1", "68", "0");
                break;
            case "9":
                statisticsItem("1", "73", "0");
                break;
            case "10":
                statisticsItem("1", "74", "0");
                break;
            case "11":
                statisticsItem("1", "75", "0");
                break;
            case "12":
                statisticsItem("1", "76", "0");
                break;
            case "13":
                statisticsItem("1", "77", "0");
                break;
            case "15":
                statisticsItem("1", "72", "0");
                break;
            case "14":
                break;
        }
    }

    /**
     * Dispatches the section arrows and the image ad by view id. Except for resource_img, each
     * case ignores fast repeats; the coupon, channel, demand and question lists also need a login.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.service_more:
                if (!AppUtil.isFastClick()) {
                    startActivity(AllTypeAct.class);
                }
                break;
            case R.id.team_more:
                if (!AppUtil.isFastClick()) {
                    // setTab and setMainTab are separate MainActivity methods, so an index here
                    // only has meaning together with the method it is passed to. They are called
                    // only when the host is a MainActivity.
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).setMainTab(3);
                    }
                }
                break;
            // The statistic is recorded on every click, including fast repeats, because only
            // openAd checks isFastClick. If getAddList has not set the tag yet, openAd
            // receives null and does nothing.
            case R.id.resource_img:
                statisticsItem("1", "26", "0");
                openAd((AdEvent) v.getTag(R.id.resource_img));
                break;
            case R.id.product_more:
                if (!AppUtil.isFastClick()) {
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).setTab(1);
                    }
                }
                break;
            case R.id.coupon_more:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(mActivity)) {
                        startActivity(CouponListAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.feed_more:
                if (!AppUtil.isFastClick()) {
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).setTab(2);
                    }
                }
                break;
            case R.id.location_more:
                if (!AppUtil.isFastClick()) {
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).setMainTab(1);
                    }
                }
                break;
            case R.id.event_more:
                if (!AppUtil.isFastClick()) {
                    if (mActivity instanceof MainActivity) {
                        ((MainActivity) mActivity).setMainTab(2);
                    }
                }
                break;
            case R.id.channel_more:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(mActivity)) {
                        startActivity(AllChannelAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.zb_more:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(mActivity)) {
                        startActivity(DemandListAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.zd_more:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(mActivity)) {
                        // The question-list statistic is recorded only for logged-in users, before
                        // the list opens.
                        statisticsItem("1", "28", "0");
                        startActivity(AnswerListAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pending banner ticks are removed so the handler no longer moves the pager after destruction,
     * and the receiver registered in initData is released before the activity outlives the
     * fragment.
     */
    @Override
    public void onDestroy() {
        App.EVENTBUS.unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        mActivity.unregisterReceiver(mReceiver);
        super.onDestroy();
    }


    // Request data
    private void getData() {

        // The request has no fields of its own; RequestParamsUtil wraps the empty map into the
        // "params" value.
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(mActivity, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                is_hasData = true;
                // The raw response is written with commit, which is synchronous, before rendering,
                // so the cache always holds the last successful response for the next cold start.
                mPreferences.edit().putString(PRE_DATA_KEY, resp.toString()).commit();

                parseResult(resp);
            }


            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                super.onBusinessFail(resp, extras);
                // The retry view appears only when nothing has been rendered yet. Its retry resets
                // the request state and sends the five refresh requests again, without
                // saveDoorData.
                if (!is_hasData)
                    setRequestFailure(new RefreshListener() {
                        @Override
                        public void onRefresh() {
                            if (mActivity != null) {
                                setRequestInit();
                                getAd();
                                getData();
                                getCurrentVersion();
                                getAppShortcutsInitiateMode();
                                getAddList();
                            }
                        }
                    });
            }

            @Override
            public void onConnectError(Bundle extras) {
                ViewHelper.setRefreshing(refresh_layout, false);
                super.onConnectError(extras);
                if (!is_hasData)
                    setRequestFailure(new RefreshListener() {
                        @Override
                        public void onRefresh() {
                            if (mActivity != null) {
                                setRequestInit();
                                getAd();
                                getData();
                                getCurrentVersion();
                                getAppShortcutsInitiateMode();
                                getAddList();
                            }
                        }
                    });
            }

        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false)
                .sendRequest(Constant.MAIN_LIST_V105, params);
    }

    /**
     * Expects data.manager_list and data.data_list with one object per section key. Without
     * "data", only setRequestSuccess runs and every section keeps its current content; without
     * "data_list", the listed section containers are hidden.
     */
    private void parseResult(JSONObject resp) {
        setRequestSuccess();
        //填充manage
        JSONObject json = resp.optJSONObject("data");
        if (json != null) {
            fillManage(json.optJSONArray("manager_list"));

            JSONObject jsonObject = json.optJSONObject("data_list");
            if (jsonObject != null) {
                //填充产品
                fillProduct(jsonObject.optJSONObject("preferred_product"));
                //填充服务
                fillService(jsonObject.optJSONObject("choiceness_service"));

                //填充动态
                fillFeed(jsonObject.optJSONObject("hot_circlefeed"));

                fillLocation(jsonObject.optJSONObject("locations"));

                fillEvent(jsonObject.optJSONObject("activities"));

                fillChannel(jsonObject.optJSONObject("channels"));

                fillTeam(jsonObject.optJSONObject("star_teams"));

                fillZb(jsonObject.optJSONObject("crowdsource"));

                fillZd(jsonObject.optJSONObject("crowdsourcereward"));

            } else {
                product_layout.setVisibility(View.GONE);
                coupon_layout.setVisibility(View.GONE);
                feed_layout.setVisibility(View.GONE);
                location_layout.setVisibility(View.GONE);
                event_layout.setVisibility(View.GONE);
                channel_layout.setVisibility(View.GONE);
                team_layout.setVisibility(View.GONE);
                zb_layout.setVisibility(View.GONE);
                zd_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gson fills these public fields by JSON key from manager_list. hx_username serves as the chat
     * id and member_id as the profile id.
     */
    public class Manage {
        public String member_id;

        public String member_name;

        public String photo;

        public String signs;

        public String login_name;

        public String post_name;

        public String praise_rate;

        public String hx_username;
    }

    /**
     * Only the first manager is shown. A null or empty array leaves the card and its listeners
     * unchanged.
     */
    private void fillManage(JSONArray resp) {
        if (mActivity != null && resp != null) {
            Type listType = new TypeToken<List<Manage>>() {
            }.getType();
            List<Manage> list = new Gson().fromJson(resp.toString(), listType);
            if (list != null && !list.isEmpty()) {
                final Manage manage = list.get(0);
                item_member_name.setText(manage.member_name);
                item_post_name.setText(manage.post_name);
                // The praise line is blank when the rate is empty or exactly "0". Otherwise it is
                // shown after a label; for example "95" becomes "服务好评率：95".
                if (StringUtil.isNotEmpty(manage.praise_rate) && !TextUtils.equals("0", manage.praise_rate)) {
                    item_member_praise.setText("服务好评率：" + manage.praise_rate);
                } else {
                    item_member_praise.setText("");
                }
                if (!mActivity.isDestroyed()) {
                    Glide.with(mActivity).load(Config.IMG_URL_PRE + manage.photo).error(R.drawable.cm_avator).placeholder(R.drawable.cm_avator)
                            .bitmapTransform(new CropCircleTransformation(mActivity)).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade(1000).into(item_photo);
                }
                // The photo opens the manager's member center for logged-in users and LoginAct
                // otherwise.
                item_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AppUtil.isFastClick()) {
                            if (!LoginAction.isLogin(mActivity)) {
                                startActivity(LoginAct.class);
                            } else {
                                Intent intent = new Intent(mActivity, MemberCenterActV2.class);
                                intent.putExtra("id", manage.member_id);
                                startActivity(intent);
                            }
                        }
                    }
                });

                // Messaging needs a login and a non-empty hx_username, and it refuses when that
                // name equals the current user's own chat name.
                btn_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AppUtil.isFastClick()) {
                            if (!LoginAction.isLogin(mActivity)) {
                                startActivity(LoginAct.class);
                            } else {
                                if (StringUtil.isNotEmpty(manage.hx_username)) {
                                    if (TextUtils.equals(manage.hx_username, App.getInstance().user.getHxUsername())) {
                                        ToastUtil.show(mActivity, "您不能给自己发私信");
                                    } else {
                                        UserApiModel apiModel = new UserApiModel();
                                        apiModel.setAvatar(manage.photo);
                                        apiModel.setMemberid(manage.member_id);
                                        apiModel.setNick(manage.member_name);
                                        apiModel.setEaseMobPassword("");
                                        apiModel.setEaseMobUserName(manage.hx_username);

                                        // The manager's profile is written to DemoDBManager with a
                                        // blank password before ChatActivity starts with the same
                                        // id, nick and avatar extras.
                                        DemoDBManager.getInstance().createOrUpdate(apiModel);
                                        Intent in = new Intent(mActivity, ChatActivity.class);
                                        in.putExtra("userId", manage.hx_username);
                                        in.putExtra("nick", manage.member_name);
                                        in.putExtra("avater", manage.photo);
                                        startActivity(in);
                                    }
                                } else {
                                    ToastUtil.show(mActivity, "对方版本过低，不支持聊天功能");
                                }
                            }
                        }
                    }
                });

            }
        }
    }


    // Request AD
    private void getAd() {
        // Requests the top banners with ad_location "0". getAddList uses the same endpoint and
        // differs only in the ad_location value.
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("ad_location", "0");
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(mActivity, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // The response is cached before rendering, so initData can replay it on the next
                // start. Failures change nothing, and the current banner stays.
                if (mActivity != null)
                    SharedPfrsUtil.applyValue(mActivity, AD_DATA, AD_CHILD_DATA, resp.toString());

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

        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false)
                .sendRequest(Constant.START_INDEX_V101, params);

    }


    /**
     * Requests the bottom ad with ad_location "4" and shows only the first ad, either as an image
     * in resource_img or as a page in webView. An empty list or any failure hides the ad container
     * and both views.
     */
    private void getAddList() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("ad_location", "4");
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(mActivity, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Both ad views get the first value of DensityUtil.parserInfo as their width and
                // that value times 0 as their height, which is 0 px.
                LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(DensityUtil.parserInfo(mActivity)[0], DensityUtil.parserInfo(mActivity)[0] * 0);
                webView.setLayoutParams(rl);
                LinearLayout.LayoutParams rl1 = new LinearLayout.LayoutParams(DensityUtil.parserInfo(mActivity)[0], DensityUtil.parserInfo(mActivity)[0] * 0);
                resource_img.setLayoutParams(rl1);
                Type listType = new TypeToken<List<AdEvent>>() {
                }.getType();
                List<AdEvent> list = new Gson().fromJson(resp.optString("data"), listType);
                if (list != null && !list.isEmpty()) {
                    AdEvent item = list.get(0);
                    if (item != null) {
                        // Content type "0" selects the image view and any other value selects the
                        // web view; only one of the two stays visible.
                        if (item.getAd_content_type().equals("0")) {
                            buttom_ad_layout.setVisibility(View.VISIBLE);
                            resource_img.setVisibility(View.VISIBLE);
                            webView.setVisibility(View.GONE);
                            String url = Config.IMG_URL_PRE + item.getAd_content_img();
                            if (!mActivity.isDestroyed()) {
                                Glide.with(mActivity).load(url).crossFade(1000)
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.img_default01)
                                        .placeholder(R.drawable.img_default01).into(resource_img);
                            }
                            // The tag is what onClick passes to openAd for resource_img, so the
                            // image opens the ad loaded here.
                            resource_img.setTag(R.id.resource_img, item);
                        } else {
                            buttom_ad_layout.setVisibility(View.VISIBLE);
                            resource_img.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                            CMSUtils.setWebViewProp(webView, item.getAd_content_url());
                            // Setting screen lets the web view's single-click listener from
                            // initEvent open this same ad.
                            screen = item;
                            webView.setTag(item);
                        }
                    }

                } else {
                    buttom_ad_layout.setVisibility(View.GONE);
                    resource_img.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                }
            }


            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                buttom_ad_layout.setVisibility(View.GONE);
                resource_img.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                buttom_ad_layout.setVisibility(View.GONE);
                resource_img.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                super.onConnectError(extras);
            }

        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false)
                .sendRequest(Constant.START_INDEX_V101, params);

    }

    /**
     * Turns an AdEvent into a screen. Skip type "1" opens the ad's URL in WebViewAct. Skip type
     * "0" picks a detail screen by business type and passes the business id and title. Fast
     * repeats, a null item and other skip types open nothing.
     */
    private void openAd(AdEvent item) {
        if (!AppUtil.isFastClick()) {
            if (item != null) {
                Intent in = new Intent();
                in.putExtra("id", item.getBusiness_id());
                in.putExtra("title", item.getBusiness_title());
                if (TextUtils.equals(item.getAd_skip_type(), "1")) {
                    in.putExtra("url", item.getAd_skip_url());
                    // For web ads the title extra is overwritten with the ad's own title instead
                    // of the business title.
                    in.putExtra("title", item.getAd_title());
                    in.setClass(mActivity, WebViewAct.class);
                    mActivity.startActivity(in);
                } else if (TextUtils.equals(item.getAd_skip_type(), "0")) {
                    if (item.getBusiness_type().equals("0")) {
                        in.setClass(mActivity, EntrepreneurshipMainAct.class);
                    } else if (item.getBusiness_type().equals("1")) {
                        //活动
                        in.setClass(mActivity, EventDetailAct.class);
                    } else if (item.getBusiness_type().equals("2")) {
                        //资讯
                        in.putExtra("url", "view_V101?contentId=" + item.getBusiness_id());
                        in.setClass(mActivity, CMSDetailAct.class);
                    } else if (item.getBusiness_type().equals("3")) {
                        //工位
                        in.setClass(mActivity, SpaceDetailV3Act.class);
                    } else if (item.getBusiness_type().equals("4")) {
                        //公寓
                        in.setClass(mActivity, ApartmentAct.class);
                    } else if (item.getBusiness_type().equals("5")) {
                        //地图中的点位
                        in.setClass(mActivity, MarkersDetailV4Act.class);
                    } else if (item.getBusiness_type().equals("6")) {
                        //资源中的某个公司
                        in.setClass(mActivity, ResourceDetailV4Act.class);
                    } else if (item.getBusiness_type().equals("7")) {
                        // Type "7" is handled by ResourceUtils and sets no class on the intent, so
                        // the check below skips startActivity; unknown business types also leave
                        // no component and open nothing.
                        resourceUtils.toResource();
                    }
                    if (in.getComponent() != null) {
                        mActivity.startActivity(in);
                    }

                } else if (TextUtils.equals(item.getAd_skip_type(), "2")) {
                }
            }
        }
    }

    /**
     * Filled by getAppShortcutsInitiateMode and read by toolItemClickListener to block disabled
     * shortcuts; it is replaced as a whole on each successful response.
     */
    private List<AllFunctionAct.TypeStatus> statusList;

    /**
     * Server word-list version waiting to be stored. getCurrentVersion sets it, and
     * getSensitivewordList saves it only together with the downloaded list, so a failed download
     * leaves the old version and the next check tries again.
     */
    private int pending_word_version;


    /**
     * 获取快捷菜单各功能的启用状态
     */
    private void getAppShortcutsInitiateMode() {
        // Fetches the enabled state of each shortcut type. Failures keep the previous statuses.
        AjaxParams params = new AjaxParams();

        Map<String, String> map = new HashMap<>();
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(mActivity, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject jo = resp.optJSONObject("data");

                Type listType = new TypeToken<List<AllFunctionAct.TypeStatus>>() {
                }.getType();
                List<AllFunctionAct.TypeStatus> list = new Gson().fromJson(jo.optString("list"), listType);
                // The list is cleared before the new entries are added, so a success with an empty
                // list unblocks every shortcut.
                statusList.clear();
                if (list != null && !list.isEmpty()) {
                    statusList.addAll(list);
                }
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false)
                .sendRequest(Constant.GET_APP_SHORTCUTS_INITIATE_MODE, params);
    }


    /**
     * 检查是否有可以使用的预约
     */
    private void checkHasOrder() {
        // Chooses the air-conditioning screen: an existing reservation ("is_exist" equal to "1")
        // opens the control screen, anything else opens the reservation screen. This is the only
        // request here sent with showDialog(true).
        AjaxParams params = new AjaxParams();

        Map<String, String> map = new HashMap<>();
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(mActivity, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject json = resp.optJSONObject("data");
                if (json != null) {
                    String is_exist = json.optString("is_exist");
                    if (TextUtils.equals(is_exist, "1")) {
                        Intent intent = new Intent(mActivity, AirControlV2Act.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mActivity, AirReserveV2Act.class);
                        // The success path passes the server's is_exist string, while the two
                        // failure paths below pass a boolean false under the same key.
                        intent.putExtra("is_exist", is_exist);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                Intent intent = new Intent(mActivity, AirReserveV2Act.class);
                intent.putExtra("is_exist", false);
                startActivity(intent);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                Intent intent = new Intent(mActivity, AirReserveV2Act.class);
                intent.putExtra("is_exist", false);
                startActivity(intent);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(true)
                .sendRequest(Constant.AIR_CHECK_HAS_ORDER, params);
    }

    /**
     * 获取敏感词库版本
     */
    private void getCurrentVersion() {
        // Compares the stored sensitive-word version (0 when none is stored) with the server's
        // version. Example: stored 3 and server 5 start a download, after which 5 is stored;
        // stored 5 and server 5 do nothing.
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));

        new CommonHttp(mActivity, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {


                int sensitiveword_version = word_preferences.getInt("sensitiveword_version", 0);
                JSONObject json = resp.optJSONObject("data");
                if (json != null) {
                    int version = json.optInt("version");
                    if (sensitiveword_version < version) {
                        pending_word_version = version;
                        getSensitivewordList();
                    }
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false)
                .sendRequest(Constant.GET_CURRENT_VERSION, params);
    }

    /**
     * 获取敏感词语
     */
    private void getSensitivewordList() {
        // Downloads the sensitive-word array and stores its JSON text and pending_word_version in
        // one commit, so the saved list and its version always change together.
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));

        new CommonHttp(mActivity, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject json = resp.optJSONObject("data");
                if (json != null) {
                    JSONArray ja = json.optJSONArray("sensitivewordList");
                    word_preferences.edit().putString("sensitiveword_data", ja.toString()).putInt("sensitiveword_version", pending_word_version).commit();
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false)
                .sendRequest(Constant.GET_SENSITIVEWORD_LIST, params);
    }


    /**
     * Sends the same five requests as the login broadcast. The spinner is stopped only by
     * getData's callbacks, so it stays visible until the home list request finishes.
     */
    @Override
    public void onRefresh() {
        if (mActivity != null) {
            getAd();
            getData();
            getCurrentVersion();
            getAppShortcutsInitiateMode();
            getAddList();
        }

    }

    /**
     * The home list is requested again on every resume, so the sections re-render from the server
     * whenever the fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("---------onResume");
        getData();

    }

    //扫二维码开门

    public void saveDoorData() {
        // Fetches the door data and stores the response's "data" string under "scan_door_value".
        // It runs only from initData and uses getActivity() as the request context.
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap<String, String>()));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                SharedPreferences.Editor editor = door_Preferences.edit();
                editor.putString("scan_door_value", resp.optString("data"));
                editor.commit();

            }

        }).configMethod(CommonHttp.Method.POST)
                .showToast(false).showDialog(false).sendRequest(Constant.SCAN_OPEN_DOOR,
                params);
    }
}
