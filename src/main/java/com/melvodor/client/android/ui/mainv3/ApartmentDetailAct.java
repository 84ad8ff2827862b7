/*
 * Shows the details of one apartment room type. initData reads the "id" and "location" extras and
 * POSTs a request keyed by that id. When the response parses to a House, showDetails fills the
 * picture pager and its dots, the device grid, the price and contact texts, and the JSON used for
 * sharing. A Handler message with what 1 moves the pager forward, and the page-change listener in
 * initEvent restarts or cancels that timer as pages change or the user drags. The share,
 * floor-plan and phone handlers read the house field, which is set only once a response succeeds.
 */
package com.melvodor.client.android.ui.mainv3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.ViewPagerAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.House;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.ImageScrollDialog;
import com.melvodor.client.android.widget.ObservableScrollView;
import com.melvodor.client.android.widget.WrapViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 *公寓详情
 */
@SuppressLint("HandlerLeak")
public class ApartmentDetailAct extends BaseAct implements View.OnClickListener {
    /**
     * viewPager 切换间隔（毫秒）
     */
    private static final int PAGER_INTERVAL = 3000;
    @ViewInject(id = R.id.titleBar)
    private ViewGroup titleBar;
    /**
     * 顶部可滑动广告
     */
    @ViewInject(id = R.id.vp_house_detail)
    private WrapViewPager vp_house_detail;
    /**
     * 小圆点
     */
    @ViewInject(id = R.id.dot_layout)
    private ViewGroup dot_layout;
    /**
     * ScrollView本体
     */
    @ViewInject(id = R.id.sv_house_detail)
    private ObservableScrollView sv_house_detail;
    /**
     * 房型名称
     */
    @ViewInject(id = R.id.house_name)
    private TextView house_name;
    /**
     * 联系电话
     */
    @ViewInject(id = R.id.house_phone)
    private TextView house_phone;
    /**
     * 房租
     */
    @ViewInject(id = R.id.house_price)
    private TextView house_price;
    /**
     * 租期
     */
    @ViewInject(id = R.id.house_tenancy)
    private TextView house_tenancy;
    @ViewInject(id = R.id.item_price)
    private TextView item_price;
    @ViewInject(id = R.id.item_unit)
    private TextView item_unit;
    @ViewInject(id = R.id.apartment_remarks)
    private TextView apartment_remarks;
    /**
     * 房型图
     */
    @ViewInject(id = R.id.iv_room_type)
    private ImageView iv_room_type;
    /**
     * 设备列表
     */
    @ViewInject(id = R.id.device_grid)
    private GridView device_grid;
    /**
     * 租房按钮
     */
    @ViewInject(id = R.id.ll_house)
    private ViewGroup ll_house;
    /**
     * Scroll offset in pixels past which the title bar turns opaque; initData sets it to the title
     * bar height.
     */
    private int scroll_y;
    /**
     * 图片广告数目
     */
    private int adImgCount;
    /**
     * Room type id from the launching Intent's "id" extra; it is sent in the detail request, the
     * share JSON and the reservation Intent.
     */
    private String id;
    /**
     * 房型数据
     */
    private House house;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions dio = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.img_default01)
            .showImageOnFail(R.drawable.img_default01)
            .showImageOnLoading(R.drawable.img_default01).build();

    /**
     * Adapter for device_grid backed by deviceList; showDetails refills that same list in place
     * instead of replacing it.
     */
    private DeviceAdapter deviceAdapter;
    private List<House.ProList> deviceList;
    /**
     * JSON string built at the end of showDetails and passed to ShareUtils when the share icon is
     * tapped; it is null until the details have loaded.
     */
    private String shareData;
    private ShareUtils shareUtils;
    /**
     * Taken from the "location" extra; it becomes the share title and is passed on to
     * ReservationAct.
     */
    private String location;


    /**
     * Only message what 1 is handled: it moves the pager one page forward, and from the last
     * picture it jumps back to the first without animation. With 3 pictures the pages go 0, 1, 2,
     * then 0. The handler doesn't post its next message itself; the page-change listener in
     * initEvent does that.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int currentItem = vp_house_detail.getCurrentItem();
                    // Using >= rather than == means a pager with one page, where adImgCount is 0
                    // or 1, just stays on page 0.
                    if (currentItem >= adImgCount - 1) {
                        vp_house_detail.setCurrentItem(0, false);
                    } else {
                        vp_house_detail.setCurrentItem(currentItem + 1);
                    }
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_apartment_detail2);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initData() {
        initLeftIv();
        //点击分享
        initRightOne(R.drawable.ico_share, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A new ShareUtils is built on each tap from the loaded house. The share URL and
                // image are prefixed with the configured base URLs, and the image is the first
                // picture when there is one.
                shareUtils = new ShareUtils(ApartmentDetailAct.this, null);
                shareUtils.setShareTitle(getResources().getString(R.string.makerstar_apartment_share_title));
                shareUtils.setShareText(getResources().getString(R.string.makerstar_apartment_share_text));
                shareUtils.setShareUrl(Config.REQ_URL_REQ + house.share_url);
                shareUtils.setShareData(shareData);

                if (house.pic_list != null && !house.pic_list.isEmpty()) {
                    shareUtils.setShareImage(Config.IMG_URL_PRE + house.pic_list.get(0).img_url);
                }
                shareUtils.showDialog(true);
            }
        });
        // The right-hand icon iv_right_s stays hidden until showDetails makes it visible after a
        // successful load.
        findViewById(R.id.iv_right_s).setVisibility(View.GONE);
        setRequestInit();

        mInflater = LayoutInflater.from(this);
        // Title bar height in pixels, compared with the scroll y in the listener set up in
        // initEvent.
        scroll_y = getResources().getDimensionPixelSize(R.dimen.top_title_height);

        // The list is created once and handed to the adapter; later updates change its contents so
        // the adapter keeps seeing the same object.
        deviceList = new ArrayList<House.ProList>();
        deviceAdapter = new DeviceAdapter(this, R.layout.item_apartment_device, deviceList);
        device_grid.setAdapter(deviceAdapter);
        id = getIntent().getStringExtra("id");
        location = getIntent().getStringExtra("location");
        // The title bar starts transparent over the picture pager, and the scroll listener
        // switches it to top_bg2 once the page scrolls past scroll_y.
        titleBar.setBackgroundResource(R.color.transparent);
        // The first load passes false, so no progress dialog is shown; the retry path passes true.
        requestData(false);
    }

    /**
     * 请求房型信息
     */
    private void requestData(boolean progress) {
        // The id goes into a map that RequestParamsUtil wraps into a single "params" field. The
        // request is then POSTed to GET_HOUSE_TYPE_DETAIL with toasts off.
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onConnectError(Bundle extras) {
                // On a connection error, the failure view's refresh calls this method again with
                // the progress dialog on.
                setRequestFailure(new BaseAct.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        requestData(true);
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // The "data" field is parsed by Gson. showDetails runs only when that parse yields
                // a non-null House, so otherwise the screen is left unchanged.
                house = new Gson().fromJson(resp.optString("data"),
                        House.class);
                if (house != null) {
                    showDetails();
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(progress).showToast(false)
                .sendRequest(Constant.GET_HOUSE_TYPE_DETAIL, params);
    }

    /**
     * 显示房源详情
     */
    protected void showDetails() {
        setRequestSuccess();
        findViewById(R.id.iv_right_s).setVisibility(View.VISIBLE);
        //房屋图片
        final List<House.PicList> picList = house.pic_list;
        List<View> pagerList = new ArrayList<View>();
        // With no pictures, one transparent page is shown, no dots are added and no auto-advance
        // message is posted here.
        if (picList == null || picList.isEmpty()) {
            ImageView pagerView = (ImageView) mInflater.inflate(R.layout.space_ad_item, vp_house_detail, false);
            pagerView.setImageResource(R.drawable.transparent);
            pagerList.add(pagerView);
        } else {
            for (int i = 0; i < picList.size(); i++) {
                final ImageView pagerView = (ImageView) mInflater.inflate(R.layout.space_ad_item, vp_house_detail, false);
                // Glide is skipped once the activity is destroyed, since Glide.with rejects a
                // destroyed activity. The page view is still added, so the page count still
                // matches picList.
                if (!isDestroyed()) {
                    Glide.with(this)
                            .load(Config.IMG_URL_PRE + picList.get(i).img_url)
                            .error(R.drawable.img_default01)
                            .placeholder(R.drawable.img_default01)
                            .crossFade(1000)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    pagerView.setImageDrawable(resource);
                                }
                            });
                }
                pagerList.add(pagerView);

                // One dot is added per picture, with only the first selected; onPageSelected keeps
                // the selected dot matched to the page index after that.
                View dotView = mInflater.inflate(R.layout.dot_view, dot_layout, false);
                dot_layout.addView(dotView);
                dotView.setSelected(i == 0);
            }
            adImgCount = picList.size();
            // The dots and the timer appear only with two or more pictures. The first advance is
            // scheduled PAGER_INTERVAL, or 3000 ms, from now.
            if (picList.size() > 1) {
                dot_layout.setVisibility(View.VISIBLE);
                // 通知handler滚动广告条
                mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
            }
        }
        vp_house_detail.setAdapter(new ViewPagerAdapter(pagerList));
        sv_house_detail.scrollTo(0, 0);

        // 房屋设备
        deviceList.clear();
        List<House.ProList> proList = house.pro_list;
        if (proList != null && !proList.isEmpty()) {
            deviceList.addAll(proList);
            deviceAdapter.notifyDataSetChanged();
            sv_house_detail.scrollTo(0, 0);
        }

        //房屋介绍
        house_name.setText(house.typename);
        house_phone.setText(house.phone);
        // The rent line is the rent label followed directly by price and unit. For example, price
        // "1500" and unit "/month" give the label followed by "1500/month".
        house_price.setText(getResources().getString(R.string.makerstar_apartment_rent)+house.price+house.price_unit);
        house_tenancy.setText(getResources().getString(R.string.makerstar_apartment_rent_type)+"："+house.tenancy);

        item_price.setText(house.price);
        item_unit.setText(house.price_unit);
        apartment_remarks.setText(house.remarks);

        sv_house_detail.scrollTo(0, 0);
        // An unfocusable grid doesn't take focus, so it can't pull the ScrollView away from the
        // top position set by the scrollTo(0, 0) calls.
        device_grid.setFocusable(false);
        device_grid.setFocusableInTouchMode(false);
        //分享数据设置
        JSONObject jo = new JSONObject();
            // The share payload holds type "11", the room type id, the share title as desc and
            // location as title. When there is a picture, it also holds the first picture's
            // img_url without the base prefix.
            JSONUtil.putJsonString(jo, "type", "11");
        JSONUtil.putJsonString(jo, "id", id);
        JSONUtil.putJsonString(jo, "desc", getResources().getString(R.string.makerstar_apartment_share_title));
        JSONUtil.putJsonString(jo, "title", location);
        if (house.pic_list != null && !house.pic_list.isEmpty()) {
            JSONUtil.putJsonString(jo, "imgUrl", house.pic_list.get(0).img_url);
        }
        shareData = jo.toString();
        // The floor-plan view is shown only when house_hold_img is non-empty; tapping it opens the
        // viewer in onClick.
        iv_room_type.setVisibility(StringUtil.isEmpty(house.house_hold_img) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initEvent() {
        // Taps on these three views are handled in onClick below.
        iv_room_type.setOnClickListener(this);
        ll_house.setOnClickListener(this);
        house_phone.setOnClickListener(this);
        // 监听滚动事件，切换标题栏背景
        sv_house_detail.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The bar is opaque only once scrolled more than one title-bar height; at exactly
                // scroll_y it stays transparent.
                if (y > scroll_y) {
                    titleBar.setBackgroundResource(R.color.top_bg2);
                } else {
                    titleBar.setBackgroundResource(R.color.transparent);
                }
            }
        });
        vp_house_detail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int arg0) {
                // Only the dot whose index matches the new page is selected. Any pending advance
                // is then replaced with a new one, so each page gets a full 3000 ms.
                int count = dot_layout.getChildCount();
                for (int i = 0; i < count; i++) {
                    dot_layout.getChildAt(i).setSelected(i == arg0);
                }
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
                // Dragging cancels the pending advance, and it is posted again when the pager
                // settles. The timer therefore pauses while the user's finger is down.
                if (arg0 == ViewPager.SCROLL_STATE_DRAGGING) {
                    mHandler.removeMessages(1);
                } else if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops any queued advance message so the handler no longer moves the pager after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_room_type:
                // Opens the image viewer on a one-element array holding the full floor-plan URL,
                // starting at index 0.
                new ImageScrollDialog(this,
                        new String[]{Config.IMG_URL_PRE + house.house_hold_img},
                        0).show();
                break;

            case R.id.house_phone:
                // Dials house.phone only when AppUtil.isFastClick returns false.
                if (!AppUtil.isFastClick())
                    ViewHelper.toDialView(this, house.phone);
                break;

            case R.id.ll_house:
                if (!AppUtil.isFastClick()) {
                    // Logged-in users go to ReservationAct with this room type's id as
                    // "housetype_id" and the location. Other users are sent to LoginAct instead.
                    if (LoginAction.isLogin(this)) {
                        Intent intent = new Intent(this,
                                ReservationAct.class);
                        intent.putExtra("location", location);
                        intent.putExtra("housetype_id", id);
                        startActivity(intent);
                    } else
                        startActivity(LoginAct.class);
                }
                break;
        }
    }

    /**
     * Binds each ProList item to a grid cell, with its image loaded through Glide using the image
     * base prefix and its disp_name as the label. The image load is skipped once the activity is
     * destroyed, but the label is still set.
     */
    public class DeviceAdapter extends CommonAdapter<House.ProList> {
        public DeviceAdapter(Context context, int layoutId, List<House.ProList> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, House.ProList t) {
            final ImageView device_pic = (ImageView) holder.getView(R.id.device_pic);
            if (!ApartmentDetailAct.this.isDestroyed()) {
                Glide.with(ApartmentDetailAct.this)
                        .load(Config.IMG_URL_PRE + t.img_url)
                        .error(R.drawable.img_default01)
                        .placeholder(R.drawable.img_default01)
                        .crossFade(1000)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                device_pic.setImageDrawable(resource);
                            }
                        });
            }
            holder.setText(R.id.device_name, t.disp_name);

        }
    }
}
