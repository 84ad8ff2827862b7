/*
 * Shows the detail screen for one location, whose id comes from the "id" intent extra. It sends
 * one request with that id and fills the screen from the response's "data" object: a photo pager
 * with auto-advancing slides and page dots, the name, address and map image, a collapsible
 * description, up to four service tiles, a team list, house-type rows and an activity list.
 * initData wires the team adapter and starts the request, and the success callback hands the JSON
 * to showDetails. showDetails stores the address, coordinates, reserve URL and parsed lists in
 * fields that the click handlers read later. A main-thread Handler drives the slideshow with
 * message 1, and page changes keep it going. Scrolling past the title-bar height switches the bar
 * from transparent to solid, and CommunityTeamAdapter renders team members with call, chat and
 * profile actions.
 */
package com.melvodor.client.android.ui.space;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.chatuidemo.db.UserApiModel;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.ViewPagerAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Compaign;
import com.melvodor.client.android.entity.SpaceHouseType;
import com.melvodor.client.android.entity.SpaceService;
import com.melvodor.client.android.ui.circle.MemberCenterActV2;
import com.melvodor.client.android.ui.event.EventDetailAct;
import com.melvodor.client.android.ui.mainv4.MeetingList2Act;
import com.melvodor.client.android.ui.message.chat.ChatActivity;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.v3.VisitManageAct;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.melvodor.client.android.widget.ListViewForScrollView;
import com.melvodor.client.android.widget.ObservableScrollView;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 空间详情
 */

public class SpaceDetailV3Act extends BaseAct implements OnClickListener {

    /**
     * Its vertical scroll offset, compared against scroll_y in the listener set in initEvent,
     * decides whether the title bar is drawn transparent or solid.
     */
    @ViewInject(id = R.id.sv_space_detail)
    private ObservableScrollView sv_space_detail;

    @ViewInject(id = R.id.titleBar)
    private ViewGroup titleBar;
    @ViewInject(id = R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(id = R.id.btn_visit)
    private ImageView btn_visit;
    @ViewInject(id = R.id.tv_top_title)
    private TextView tv_top_title;
    /**
     * Cached in initData and used for colors and the title-bar height.
     */
    private Resources res;
    /**
     * Scroll threshold in pixels, read from the top_title_height dimension; scrolling deeper than
     * this turns the title bar solid.
     */
    private int scroll_y;

    @ViewInject(id = R.id.vp_space_detail)
    private ViewPager vp_space_detail;
    @ViewInject(id = R.id.dot_layout)
    private ViewGroup dot_layout;
    @ViewInject(id = R.id.tv_space_name)
    private TextView tv_space_name;
    @ViewInject(id = R.id.tv_space_address)
    private TextView tv_space_address;
    @ViewInject(id = R.id.tv_space_brief_introduction)
    private TextView tv_space_brief_introduction;
    @ViewInject(id = R.id.tv_sup_count)
    private TextView tv_sup_count;
    @ViewInject(id = R.id.btn_team_more)
    private ImageView btn_team_more;
    @ViewInject(id = R.id.btn_house_more)
    private ImageView btn_house_more;
    @ViewInject(id = R.id.btn_event_more)
    private ImageView btn_event_more;
    @ViewInject(id = R.id.iv_space_more)
    private ImageView iv_space_more;
    @ViewInject(id = R.id.iv_space_map)
    private ImageView iv_space_map;
    /**
     * Number of pages in the photo pager. It stays 0 unless showDetails finds a non-empty
     * locationPic array. The slideshow handler wraps to page 0 once the current page reaches
     * adImgCount - 1.
     */
    private int adImgCount;
    @ViewInject(id = R.id.view_pager_layout)
    private ViewGroup view_pager_layout;
    /**
     * Delay in milliseconds between automatic page advances, so each slide stays for 3 seconds
     * unless the user swipes.
     */
    private static final int PAGER_INTERVAL = 3000;
    @ViewInject(id = R.id.space_sup_root)
    private ViewGroup space_sup_root;
    /**
     * Holds the team members through teamAdapter; the list is nested inside the scroll view.
     */
    @ViewInject(id = R.id.space_station_root)
    private ListViewForScrollView space_station_root;
    @ViewInject(id = R.id.space_house_type_root)
    private ViewGroup space_house_type_root;
    @ViewInject(id = R.id.space_event_root)
    private ViewGroup space_event_root;
    @ViewInject(id = R.id.space_sup_layout_1)
    private ViewGroup space_sup_layout_1;
    @ViewInject(id = R.id.space_sup_img_1)
    private ImageView space_sup_img_1;
    @ViewInject(id = R.id.space_sup_name_1)
    private TextView space_sup_name_1;
    @ViewInject(id = R.id.space_sup_layout_2)
    private ViewGroup space_sup_layout_2;
    @ViewInject(id = R.id.space_sup_img_2)
    private ImageView space_sup_img_2;
    @ViewInject(id = R.id.space_sup_name_2)
    private TextView space_sup_name_2;
    @ViewInject(id = R.id.space_sup_layout_3)
    private ViewGroup space_sup_layout_3;
    @ViewInject(id = R.id.space_sup_img_3)
    private ImageView space_sup_img_3;
    @ViewInject(id = R.id.space_sup_name_3)
    private TextView space_sup_name_3;
    @ViewInject(id = R.id.space_sup_layout_4)
    private ViewGroup space_sup_layout_4;
    @ViewInject(id = R.id.space_sup_img_4)
    private ImageView space_sup_img_4;
    @ViewInject(id = R.id.space_sup_name_4)
    private TextView space_sup_name_4;
    @ViewInject(id = R.id.house_type_layout)
    private ViewGroup house_type_layout;
    @ViewInject(id = R.id.event_layout)
    private ViewGroup event_layout;
    /**
     * Id read from the "id" extra. It is sent in the detail request and forwarded to the team,
     * house-type, event, meeting and reservation screens; it stays null if the extra is absent.
     */
    private String location_id;
    /**
     * These four lists are created once in initData and refilled in place by showDetails with
     * clear and addAll, so teamAdapter keeps pointing at the same teamList object.
     */
    private List<CommunityTeam> teamList;
    private List<SpaceHouseType> houseList;
    private List<Compaign> eventList;
    /**
     * Service entries parsed from "locationSup". Every entry is sent to SupportListAct, even
     * though only the first four are drawn as tiles.
     */
    private List<SpaceService> supList;
    private LayoutInflater mInflater;
    private CommunityTeamAdapter teamAdapter;
    /**
     * spaceAddr, lat and lng come from optString, so a missing key leaves an empty string rather
     * than null once a response has been shown; they stay null before that.
     */
    private String spaceAddr;
    private String desName;
    private String lat;
    private String lng;
    /**
     * The description is clamped to this many lines when its measured length is greater.
     */
    private final static int DESC_LINE_COUNT = 3;
    private String spaceName;
    /**
     * Path segment from the response, used to build the reservation URL and forwarded to
     * SpaceHouseTypeAct. It is null if the user taps before a successful response arrives.
     */
    private String fromOrderReserveUrl;
    /**
     * Full line count of the description, measured after layout by handleMoreWidget and restored
     * when the more button is tapped.
     */
    private int descViewLineCount;
    @Override
    protected void initView() {

        // Sets the layout whose ids the @ViewInject fields refer to.
        setContentView(R.layout.activity_space_detail_v3);
    }

    @Override
    protected void initData() {
        initLeftIv();
        // Read before the request is built, since getDetails sends this value.
        location_id = getIntent().getStringExtra("id");
        mInflater = LayoutInflater.from(this);
        res=getResources();
        // Converts the title height to pixels so it can be compared directly with the scroll y the
        // listener receives.
        scroll_y=res.getDimensionPixelSize(R.dimen.top_title_height);
        // These four calls set the same look that the scroll listener's not-scrolled branch
        // applies: hidden title, transparent bar and ico_back2. The screen therefore starts
        // consistent with a scroll offset of 0.
        tv_top_title.setVisibility(View.GONE);
        tv_top_title.setTextColor(res.getColor(R.color.text_333));
        titleBar.setBackgroundResource(R.color.transparent);
        iv_back.setImageResource(R.drawable.ico_back2);
       final  View button_view=findViewById(R.id.button_view);

        sv_space_detail.setBottomView(button_view);
        view_pager_layout.setFocusable(true);
        view_pager_layout.setFocusableInTouchMode(true);
        teamList=new ArrayList<>();
        houseList=new ArrayList<>();
        eventList=new ArrayList<>();
        supList=new ArrayList<>();
        // The adapter is bound to teamList itself, which is why showDetails refills that list and
        // calls notifyDataSetChanged instead of creating a new list.
        teamAdapter=new CommunityTeamAdapter(this,R.layout.item_station_team,teamList);
        space_station_root.setAdapter(teamAdapter);

        // setRequestInit runs before every getDetails call, including the retry listeners, so each
        // request starts from the same base state.
        setRequestInit();
        getDetails();
    }

    @Override
    protected void initEvent() {
        btn_visit.setOnClickListener(this);
        iv_space_more.setOnClickListener(this);
        tv_sup_count.setOnClickListener(this);
        btn_team_more.setOnClickListener(this);
        btn_house_more.setOnClickListener(this);
        btn_event_more.setOnClickListener(this);
        iv_space_map.setOnClickListener(this);
        // Runs on every scroll change. Example: with scroll_y of 150 px, y = 151 gives the top_bg2
        // background, the ico_back icon and a visible title, while y = 150 or less goes back to
        // transparent with ico_back2 and no title.
        sv_space_detail.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                if(y > scroll_y){
                    titleBar.setBackgroundResource(R.color.top_bg2);
                    iv_back.setImageResource(R.drawable.ico_back);
                    tv_top_title.setVisibility(View.VISIBLE);
                }else {
                    titleBar.setBackgroundResource(R.color.transparent);
                    iv_back.setImageResource(R.drawable.ico_back2);
                    tv_top_title.setVisibility(View.GONE);
                }
            }
        });
        vp_space_detail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Marks only the dot whose index equals the new page as selected. When no dots
                // were added (a single photo or the "pic" fallback), the loop does nothing.
                int count = dot_layout.getChildCount();
                for (int i = 0; i < count; i++) {
                    dot_layout.getChildAt(i).setSelected(i == arg0);
                }
                // Removing before sending keeps at most one pending advance, and restarts the
                // 3-second timer after every page change, whether it was automatic or a swipe.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // A drag cancels the pending advance so the pager does not jump while the user is
                // touching it. Returning to idle schedules a fresh one.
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
     * Message 1 moves the pager one page forward, or back to page 0 without animation from the
     * last page. The handler never reschedules itself: setCurrentItem fires onPageSelected, which
     * queues the next message. Example with adImgCount 3: pages go 0, 1, 2, then 0, every 3
     * seconds. With 0 or 1 pages, setCurrentItem(0) does not change the page, so no onPageSelected
     * follows and the loop stops.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int currentItem = vp_space_detail.getCurrentItem();
                    if (currentItem >= adImgCount - 1) {
                        vp_space_detail.setCurrentItem(0, false);
                    } else {
                        vp_space_detail.setCurrentItem(currentItem + 1);
                    }
                    break;
                default:
                    break;
            }
        }


    };

    @Override
    protected void onDestroy() {
        // Clears every pending slideshow message so no advance runs against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_space_more:
                // Expands the description to the line count measured by handleMoreWidget and hides
                // the button. Tapped before that measurement, descViewLineCount is still 0.
                iv_space_more.setVisibility(View.GONE);
                tv_space_brief_introduction.setLines(descViewLineCount);
                break;
            case R.id.btn_visit:
                startActivity(VisitManageAct.class);
                break;
            case R.id.iv_space_map:
                // Hands the stored address, latitude, longitude and App.address to
                // StringUtil.openAimap.
                StringUtil.openAimap(SpaceDetailV3Act.this,spaceAddr,lat,lng,App.address);
                break;
            case R.id.tv_sup_count:
                Intent intent=new Intent(this, SupportListAct.class);
                // supList is the ArrayList created in initData, so the cast to Serializable holds.
                intent.putExtra("supList", (Serializable) supList);
                startActivity(intent);
                break;
            case R.id.btn_team_more:
                Intent in_team=new Intent(this,SpaceTeamAct.class);
                in_team.putExtra("location_id",location_id);
                startActivity(in_team);
                break;
            case R.id.btn_house_more:
                Intent in_house=new Intent(this,SpaceHouseTypeAct.class);
                in_house.putExtra("location_id",location_id);
                // Carries the reserve URL segment, which is null if showDetails has not run yet.
                in_house.putExtra("fromOrderReserveUrl",fromOrderReserveUrl);
                startActivity(in_house);
                break;
            case R.id.btn_event_more:
                Intent in_event=new Intent(this,SpaceEventAct.class);
                in_event.putExtra("location_id",location_id);
                startActivity(in_event);
                break;
        }
    }

    /**
     * Wraps location_id with RequestParamsUtil.getHttpParamsV2 into a single "params" field and
     * POSTs it to SPACES_DETAIL with no dialog or toast. On success it calls setRequestSuccess,
     * then showDetails. On a business failure or a connection error it calls setRequestFailure
     * with a listener that resets the state and calls getDetails again.
     */
    private void getDetails() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("location_id",location_id);
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl(){
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                showDetails(resp);

            }
            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {

                // The retry listener repeats the same setRequestInit and getDetails pair used in
                // initData.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getDetails();
                    }});

                // The base handler still runs after the failure state is set.
                super.onBusinessFail(resp, extras);
            }
            @Override
            public void onConnectError(Bundle extras) {

                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getDetails();
                    }});
                super.onConnectError(extras);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false).sendRequest(Constant.SPACES_DETAIL, params);
    }

    private void showDetails(JSONObject resp) {

        // Without a "data" object nothing is filled in, and the views keep whatever the layout
        // defines.
        JSONObject jo = resp.optJSONObject("data");
        if (jo == null) {
            return;
        }
        //图片
        JSONArray picJa = jo.optJSONArray("locationPic");
        List<View> pagerList=new ArrayList<>();
        // Builds one pager page per picture. A missing or empty locationPic array falls through to
        // the single-image branch that uses "pic".
        if (picJa!=null && picJa.length() > 0) {
            // Full URLs of all pictures, passed to ImageScrollDialog so that tapping page j opens
            // the gallery at index j.
            final String[] newlist=new String[picJa.length()];
            for (int i = 0; i < picJa.length(); i++) {
                // Copy of the loop index, needed because the anonymous click listener can only
                // capture an effectively final local.
                final int j=i;
                final ImageView pagerView = (ImageView) mInflater.inflate(R.layout.product_ad_item, vp_space_detail, false);
                // The response can arrive after the activity is destroyed, and Glide refuses to
                // start a load for a destroyed activity, so every load in this method is guarded
                // this way.
                if(!isDestroyed()) {
                    Glide.with(this)
                            .load(Config.IMG_URL_PRE + picJa.optJSONObject(i).optString("img_url")).error(R.drawable.img_default01).placeholder(R.drawable.img_default01).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade(1000).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            pagerView.setImageDrawable(resource);
                        }
                    });
                }
                pagerList.add(pagerView);
                // One dot per picture, with only the first marked selected to match the initial
                // page 0.
                View dotView = mInflater.inflate(R.layout.dot_view, dot_layout, false);
                dot_layout.addView(dotView);
                dotView.setSelected(i == 0);
                newlist[i]=Config.IMG_URL_PRE + picJa.optJSONObject(i).optString("img_url");
                pagerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ImageScrollDialog(SpaceDetailV3Act.this,newlist,j).show();
                    }
                });
            }
            // adImgCount is set only here, so the handler's wrap-around uses the real page count.
            adImgCount=picJa.length();
            // The dots are shown and autoplay starts only when there are at least two pictures; a
            // single picture stays static.
            if(picJa.length()>1){
                dot_layout.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
            }
        }else{
            // Fallback to a single page built from "pic" with the space_ad_item layout. No dots
            // are added and adImgCount is left unchanged.
            final ImageView pagerView = (ImageView) mInflater.inflate(R.layout.space_ad_item, vp_space_detail, false);
            if(!isDestroyed()) {
                Glide.with(this)
                        .load(Config.IMG_URL_PRE + jo.optString("pic")).error(R.drawable.img_default01).placeholder(R.drawable.img_default01).crossFade(1000).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        pagerView.setImageDrawable(resource);
                    }
                });
            }
            pagerList.add(pagerView);
            pagerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the gallery with just this one URL at index 0.
                    new ImageScrollDialog(SpaceDetailV3Act.this,new String[]{Config.IMG_URL_PRE + jo.optString("pic")},0).show();
                }
            });
        }
        // The adapter is set once, after every page view has been collected.
        vp_space_detail.setAdapter(new ViewPagerAdapter(pagerList));
        //名称
        spaceName = jo.optString("name");
        tv_top_title.setText(spaceName);
        tv_space_name.setText(spaceName);
        //地址
        spaceAddr = jo.optString("address");
        // Coordinates are kept as the raw strings from the response and passed to the map helper
        // unchanged.
        lat=jo.optString("latitude");
        lng=jo.optString("longitude");
        tv_space_address.setText(spaceAddr);
        //地图
        if(!isDestroyed()) {
            Glide.with(this)
                    .load(Config.IMG_URL_PRE + jo.optString("map_img")).error(R.drawable.img_default01).placeholder(R.drawable.img_default01).crossFade(1000).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    iv_space_map.setImageDrawable(resource);
                }
            });
        }
        desName = jo.optString("brief_introduction");
        tv_space_brief_introduction.setText(desName);
        //控制显示更多控件
        tv_space_brief_introduction.post(new Runnable() {
            @Override
            public void run() {
                handleMoreWidget();
            }
        });

        //预约
        fromOrderReserveUrl=jo.optString("fromOrderReserveUrl");
        //支持
        Type listType = new TypeToken<List<SpaceService>>() {}.getType();
        List<SpaceService> list = new Gson().fromJson(jo.optString("locationSup"), listType);
        supList.clear();
        if(list != null&&!list.isEmpty()){
            supList.addAll(list);
        }
        // supList is never null here, so this branch depends only on whether any entries were
        // parsed.
        if(supList!=null&&!supList.isEmpty()){
            space_sup_root.setVisibility(View.VISIBLE);

            // All four tiles are hidden first and then only the used ones are shown. With two
            // entries, tiles 3 and 4 stay INVISIBLE and keep their space.
            space_sup_layout_1.setVisibility(View.INVISIBLE);
            space_sup_layout_2.setVisibility(View.INVISIBLE);
            space_sup_layout_3.setVisibility(View.INVISIBLE);
            space_sup_layout_4.setVisibility(View.INVISIBLE);

            // Fills tile i + 1 for indices 0 to 3 and breaks at index 4, so later entries get no
            // tile. Example: with 6 entries, tiles 1 to 4 are filled, the loop stops at i = 4, and
            // tv_sup_count shows "+2".
            for(int i=0;i<supList.size();i++){
               if(i==0) {
                   space_sup_layout_1.setVisibility(View.VISIBLE);
                   space_sup_name_1.setText(supList.get(i).getDisp_name());
                   if(!isDestroyed()) {
                       Glide.with(this)
                               .load(Config.IMG_URL_PRE + supList.get(i).getImg_url())
                               .crossFade(1000)
                               .error(R.drawable.img_default01)
                               .placeholder(R.drawable.img_default01)
                               .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                               .into(new SimpleTarget<GlideDrawable>() {
                                   @Override
                                   public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                       space_sup_img_1.setImageDrawable(resource);
                                   }
                               });
                   }
               }
               if(i==1){
                   space_sup_layout_2.setVisibility(View.VISIBLE);
                   space_sup_name_2.setText(supList.get(i).getDisp_name());
                   if(!isDestroyed()) {
                       Glide.with(this)
                               .load(Config.IMG_URL_PRE + supList.get(i).getImg_url())
                               .crossFade(1000)
                               .error(R.drawable.img_default01)
                               .placeholder(R.drawable.img_default01)
                               .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                               .into(new SimpleTarget<GlideDrawable>() {
                                   @Override
                                   public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                       space_sup_img_2.setImageDrawable(resource);
                                   }
                               });
                   }
               }
               if(i==2){
                   space_sup_layout_3.setVisibility(View.VISIBLE);
                   space_sup_name_3.setText(supList.get(i).getDisp_name());
                   if(!isDestroyed()) {
                       Glide.with(this)
                               .load(Config.IMG_URL_PRE + supList.get(i).getImg_url())
                               .crossFade(1000)
                               .error(R.drawable.img_default01)
                               .placeholder(R.drawable.img_default01)
                               .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                               .into(new SimpleTarget<GlideDrawable>() {
                                   @Override
                                   public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                       space_sup_img_3.setImageDrawable(resource);
                                   }
                               });
                   }
               }
               if(i==3){
                   space_sup_layout_4.setVisibility(View.VISIBLE);
                   space_sup_name_4.setText(supList.get(i).getDisp_name());
                   if(!isDestroyed()) {
                       Glide.with(this)
                               .load(Config.IMG_URL_PRE + supList.get(i).getImg_url())
                               .crossFade(1000)
                               .error(R.drawable.img_default01)
                               .placeholder(R.drawable.img_default01)
                               .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                               .into(new SimpleTarget<GlideDrawable>() {
                                   @Override
                                   public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                       space_sup_img_4.setImageDrawable(resource);
                                   }
                               });
                   }
               }
                if(i==4){
                    break;
                }

            }
            // The counter shows how many entries did not get a tile; it is set INVISIBLE rather
            // than GONE, so the row keeps its shape when there are four or fewer.
            if(supList.size()>4){
                tv_sup_count.setText("+"+(supList.size()-4));
                tv_sup_count.setVisibility(View.VISIBLE);
            }else{
                tv_sup_count.setVisibility(View.INVISIBLE);
            }
        }else{
            space_sup_root.setVisibility(View.GONE);
        }

        //社区团队
        Type listType2 = new TypeToken<List<CommunityTeam>>() {}.getType();
        // Parsed the same way as locationSup, then copied into the adapter's own list before
        // notifying it.
        List<CommunityTeam>  list2 = new Gson().fromJson(jo.optString("community_team"), listType2);
        teamList.clear();
        if(list2 != null){
            teamList.addAll(list2);
        }
        teamAdapter.notifyDataSetChanged();

        //取房型
        Type listType3 = new TypeToken<List<SpaceHouseType>>() {}.getType();
        List<SpaceHouseType> list3= new Gson().fromJson(jo.optString("houseTypeList"), listType3);
        houseList.clear();
        if(list3 != null){
            houseList.addAll(list3);
        }
        // The old rows are removed before rebuilding so a repeated call does not duplicate them.
        space_house_type_root.removeAllViews();
        if(houseList!=null && !houseList.isEmpty()){
            house_type_layout.setVisibility(View.VISIBLE);
            for (int i=0;i<houseList.size();i++){
                View view = mInflater.inflate(R.layout.item_house_type, space_house_type_root, false);
                ImageView house_image=(ImageView)view.findViewById(R.id.house_image);
                TextView house_name=(TextView)view.findViewById(R.id.house_name);
                TextView house_count=(TextView)view.findViewById(R.id.house_count);
                TextView house_price=(TextView)view.findViewById(R.id.house_price);
                ImageView btn_go=(ImageView)view.findViewById(R.id.btn_go);
                house_name.setText(houseList.get(i).getTypename());
                // Type "0" to "3" picks the icon; any other type keeps the layout's default image.
                if(TextUtils.equals(houseList.get(i).getType(),"0")){
                    house_image.setImageDrawable(getResources().getDrawable(R.drawable.space_house_type0));
                }else if(TextUtils.equals(houseList.get(i).getType(),"1")){
                    house_image.setImageDrawable(getResources().getDrawable(R.drawable.space_house_type1));
                }else if(TextUtils.equals(houseList.get(i).getType(),"2")){
                    house_image.setImageDrawable(getResources().getDrawable(R.drawable.space_house_type2));
                }else if(TextUtils.equals(houseList.get(i).getType(),"3")){
                    house_image.setImageDrawable(getResources().getDrawable(R.drawable.space_house_type3));
                }
                // Only the first price entry is shown. Type "3" shows no remaining count and
                // appends 起 after price and unit. Type "0" shows "剩余N个" and the same 起 price.
                // Other types show the count with price and unit only. Example: price 50, unit U,
                // type "0" gives "50U起".
                if(TextUtils.equals(houseList.get(i).getType(),"3")){
                    house_count.setText("");
                    if(houseList.get(i).getPrices()!=null&&!houseList.get(i).getPrices().isEmpty()){
                        house_price.setText(houseList.get(i).getPrices().get(0).getPrice()+houseList.get(i).getPrices().get(0).getUnit()+"起");
                    }
                }else if(TextUtils.equals(houseList.get(i).getType(),"0")){
                    house_count.setText("剩余"+houseList.get(i).getTotalUsable()+"个");
                    if(houseList.get(i).getPrices()!=null&&!houseList.get(i).getPrices().isEmpty()){
                        house_price.setText(houseList.get(i).getPrices().get(0).getPrice()+houseList.get(i).getPrices().get(0).getUnit()+"起");
                    }
                }else{
                    house_count.setText("剩余"+houseList.get(i).getTotalUsable()+"个");
                    if(houseList.get(i).getPrices()!=null&&!houseList.get(i).getPrices().isEmpty()){
                        house_price.setText(houseList.get(i).getPrices().get(0).getPrice()+""+houseList.get(i).getPrices().get(0).getUnit());
                    }
                }


                // The click handler reads houseList at index j when it is clicked, so it sees the
                // list as it stands at that moment.
                final int j=i;
                btn_go.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guests are sent to login. Type "3" opens the meeting list for this
                        // location. Every other type opens StationReserveAct with a URL built from
                        // fromOrderReserveUrl. Example: segment x and id 7 give REQ_URL_REQ +
                        // "/x?is_app=1&location_id=7&rent_type=1".
                        if(!LoginAction.isLogin(SpaceDetailV3Act.this)){
                            startActivity(LoginAct.class);
                        }else{
                            //会议室
                            if(TextUtils.equals(houseList.get(j).getType(),"3")){
                                Intent intent=new Intent(SpaceDetailV3Act.this,MeetingList2Act.class);
                                intent.putExtra("location_id",location_id);
                                startActivity(intent);
                            }else{
                                Intent in =new Intent(SpaceDetailV3Act.this,StationReserveAct.class);
                                in.putExtra("url",Config.REQ_URL_REQ+"/"+fromOrderReserveUrl+"?is_app=1"+"&"+"location_id="+location_id+"&rent_type=1");
                                in.putExtra("id",location_id);
                                // The station name is taken from the title bar, which showDetails
                                // filled with the space name.
                                in.putExtra("stationname",tv_top_title.getText().toString());
                                in.putExtra("fromOrderReserveUrl",fromOrderReserveUrl);
                                startActivity(in);
                            }
                        }

                    }
                });
                space_house_type_root.addView(view);
            }
        }else{
            house_type_layout.setVisibility(View.GONE);
        }

        //取活动
        Type listType4 = new TypeToken<List<Compaign>>() {}.getType();
        // Parsed and copied into eventList the same way as the other lists, then the rows are
        // rebuilt from scratch.
        List<Compaign> list4 = new Gson().fromJson(jo.optString("activityList"), listType4);
        eventList.clear();
        if(list4 != null){
            eventList.addAll(list4);
        }
        space_event_root.removeAllViews();
        if(eventList!=null && !eventList.isEmpty()){
            event_layout.setVisibility(View.VISIBLE);
            for (int i=0;i<eventList.size();i++){
                View view = mInflater.inflate(R.layout.item_space_event, space_event_root, false);
                // Final so the row's click listener opens this exact activity.
                final Compaign compaign=eventList.get(i);
                final ImageView event_image=(ImageView)view.findViewById(R.id.event_image);
                TextView event_title=(TextView)view.findViewById(R.id.event_title);
                TextView event_date=(TextView)view.findViewById(R.id.event_date);
                event_title.setText(compaign.getTitle());
                event_date.setText(ViewHelper.getDisplayTime3(compaign.getStartDate()));
                if(!isDestroyed()) {
                    // Each activity image gets rounded corners with radius 4 and margin 0 through
                    // the transformation library.
                    Glide.with(this).load(Config.IMG_URL_PRE+compaign.getUrl()).diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.drawable.img_default01).placeholder(R.drawable.img_default01).bitmapTransform(new RoundedCornersTransformation(this, 4, 0)).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            event_image.setImageDrawable(resource);
                        }
                    });
                }
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the activity's id, title and campaign type to EventDetailAct.
                        Intent intent=new Intent(SpaceDetailV3Act.this, EventDetailAct.class);
                        intent.putExtra("id", compaign.getId());
                        intent.putExtra("title", compaign.getTitle());
                        intent.putExtra("type",compaign.getCampaignType());
                        startActivity(intent);
                    }
                });
                space_event_root.addView(view);
            }
        }else{
            event_layout.setVisibility(View.GONE);
        }

    }

    /**
     * Runs after layout to compare the measured line count with DESC_LINE_COUNT. Example: with 5
     * lines, descViewLineCount becomes 5, the more button appears and the text is cut to 3 lines;
     * tapping the button restores 5. With 3 or fewer lines the text and the button stay as they
     * are.
     */
    private void handleMoreWidget() {
       boolean showMoreView=false;
       descViewLineCount = tv_space_brief_introduction.getLineCount();
       showMoreView=descViewLineCount> DESC_LINE_COUNT;

        if(showMoreView){
            iv_space_more.setVisibility(View.VISIBLE);
            if (descViewLineCount > DESC_LINE_COUNT) {
                tv_space_brief_introduction.setLines(DESC_LINE_COUNT);
            } else {
                tv_space_brief_introduction.setLines(descViewLineCount);
            }
        }

    }

    /**
     * Binds each CommunityTeam to an item_station_team row through CommonAdapter. Listeners are
     * set again on every convert call, so a recycled row always acts on the member it currently
     * shows.
     */
    public class CommunityTeamAdapter extends CommonAdapter<CommunityTeam>{

        /**
         * The activity context passed in initData; it is used for Glide, the dialer, toasts and
         * starting screens.
         */
        private Context mContext;
        public CommunityTeamAdapter(Context context, int layoutId, List<CommunityTeam> datas) {
            super(context, layoutId, datas);
            mContext=context;
        }

        @Override
        public void convert(ViewHolder holder, final CommunityTeam communityTeam) {
            ImageView manager_img=holder.getView(R.id.manager_img);
            TextView manager_name=holder.getView(R.id.manager_name);
            TextView manager_post=holder.getView(R.id.manager_post);
            TextView manager_signs=holder.getView(R.id.manager_signs);
            ImageView btn_call=holder.getView(R.id.btn_call);
            ImageView btn_message=holder.getView(R.id.btn_message);

            manager_name.setText(communityTeam.getMember_name());
            manager_post.setText(communityTeam.getPost_name());
            manager_signs.setText(communityTeam.getSigns());

            if(mContext!=null){
                // Avatars are cropped to a circle, with default_avatar both while loading and on
                // error.
                Glide.with(mContext).load(Config.IMG_URL_PRE+communityTeam.getPhoto()).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).diskCacheStrategy(DiskCacheStrategy.SOURCE).bitmapTransform(new CropCircleTransformation(mContext)).crossFade(1000).into(manager_img);
            }

            btn_call.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The member's login_name is the value passed to the dial helper.
                    ViewHelper.toDialView(mContext, communityTeam.getLogin_name());
                }
            });
            btn_message.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chat needs a logged-in user. Writing to oneself, detected by matching
                    // hx_username with the current user's, only shows a toast.
                    if(LoginAction.isLogin(mContext)){
                        if(TextUtils.equals(communityTeam.getHx_username(), App.getInstance().user.getHxUsername())){
                            ToastUtil.show(mContext,"您不能给自己发私信");
                        }else{
                            // Stores the member's name, avatar and chat id locally before the chat
                            // screen opens.
                            setUserInfo(communityTeam);
                            Intent in=new Intent(mContext, ChatActivity.class);
                            in.putExtra("userId",communityTeam.getHx_username());
                            in.putExtra("nick", communityTeam.getMember_name());
                            in.putExtra("avater", communityTeam.getPhoto());
                            in.putExtra("userId", communityTeam.getHx_username());
                            mContext.startActivity(in);
                        }
                    }else{
                        mContext.startActivity(new Intent(mContext,LoginAct.class));
                    }
                }
            });
            manager_img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(LoginAction.isLogin(mContext)){
                        // The profile opens only when member_id is non-empty; otherwise the tap
                        // does nothing for a logged-in user.
                        if (StringUtil.isNotEmpty(communityTeam.getMember_id())){
                            Intent in = new Intent(mContext, MemberCenterActV2.class);
                            in.putExtra("id", communityTeam.getMember_id());
                            startActivity(in);
                        }
                    }else{
                        mContext.startActivity(new Intent(mContext,LoginAct.class));
                    }
                }
            });
        }

        /**
         * Copies photo, member_id, name and hx_username into a UserApiModel with an empty password
         * and writes it with DemoDBManager.createOrUpdate. A null member is ignored.
         */
        void setUserInfo(CommunityTeam t) {
            if (t != null) {
                UserApiModel apiModel = new UserApiModel();
                apiModel.setAvatar(t.getPhoto());
                apiModel.setMemberid(t.getMember_id());
                apiModel.setNick(t.getMember_name());
                apiModel.setEaseMobPassword("");
                apiModel.setEaseMobUserName(t.getHx_username());
                DemoDBManager.getInstance().createOrUpdate(apiModel);
            }
        }
    }
    /**
     * Gson target for each "community_team" entry. With no naming annotations, each field is
     * filled from the JSON key of the same name, so renaming a field breaks parsing of that value.
     */
    public class CommunityTeam {
        private String member_id;
        private String hx_username;
        private String login_name;
        private String signs;
        private String post_name;
        private String photo;
        private String member_name;

        public String getMember_id() {
            return member_id;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public String getHx_username() {
            return hx_username;
        }

        public void setHx_username(String hx_username) {
            this.hx_username = hx_username;
        }



        public String getLogin_name() {
            return login_name;
        }

        public void setLogin_name(String login_name) {
            this.login_name = login_name;
        }




        public String getSigns() {
            return signs;
        }

        public void setSigns(String signs) {
            this.signs = signs;
        }

        public String getPost_name() {
            return post_name;
        }

        public void setPost_name(String post_name) {
            this.post_name = post_name;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getMember_name() {
            return member_name;
        }

        public void setMember_name(String member_name) {
            this.member_name = member_name;
        }



    }

}
