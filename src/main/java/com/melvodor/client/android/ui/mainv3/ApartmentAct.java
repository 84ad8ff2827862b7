/*
 * Shows the detail page for one lodging whose id and title arrive as intent extras. initData
 * builds the two grid adapters over lists the activity owns and starts an asynchronous POST; on
 * success the response is parsed into apartment and showDetails fills the picture pager, dots,
 * address, intro, deposit, phone and both grids. initEvent wires the clicks, and mHandler with the
 * page listener drives a timed picture rotation. The order icon, address and booking button all
 * need a logged-in user, otherwise they open LoginAct.
 */
package com.melvodor.client.android.ui.mainv3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.ViewPagerAdapter;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.Apartment;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonAdapter;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHolder;
import com.melvodor.client.android.widget.GridViewForScrollView;
import com.melvodor.client.android.widget.WrapViewPager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Acts as its own click listener, so onClick dispatches on view id for the three views registered
 * in initEvent.
 */
public class ApartmentAct extends BaseAct implements View.OnClickListener {
    /**
     * Opens the order list for a logged-in user, or the login screen otherwise.
     */
    @ViewInject(id = R.id.iv_apartment_order)
    private ImageView iv_apartment_order;

    @ViewInject(id = R.id.vp_apartment_detail)
    private WrapViewPager vp_apartment_detail;//轮播图

    @ViewInject(id = R.id.apartment_address)
    private TextView apartment_address; //地址
    @ViewInject(id = R.id.apartment_detail)
    private TextView apartment_detail; //简介

    @ViewInject(id = R.id.pay_amount)
    private TextView pay_amount;// 支付定金
    @ViewInject(id = R.id.submit)
    private Button submit; //预约
    @ViewInject(id = R.id.pay_phone)
    private TextView pay_phone;

    /**
     * Holds one dot per picture, added in pager order, so child index i matches pager position i
     * in onPageSelected.
     */
    @ViewInject(id = R.id.dot_layout)
    private ViewGroup dot_layout;  //点点
    @ViewInject(id = R.id.view_pager_layout)
    private ViewGroup view_pager_layout;//轮播图布局

    @ViewInject(id = R.id.sv_apartment_detail)
    private ScrollView sv_apartment_detail;

    @ViewInject(id = R.id.room_grid)
    private GridViewForScrollView room_grid;
    /**
     * roomList is the adapter's backing list; showDetails clears and refills this same instance,
     * so replacing it would leave the grid showing stale data.
     */
    private RoomAdapter roomAdapter;
    private List<Apartment.HouseType> roomList;

    @ViewInject(id = R.id.device_grid)
    private GridViewForScrollView device_grid;
    /**
     * Like roomList, deviceList is shared with deviceAdapter and only ever mutated in place.
     */
    private DeviceAdapter deviceAdapter;
    private List<Apartment.ProList> deviceList;
    private LayoutInflater mInflater;
    /**
     * Delay in milliseconds between automatic page advances, used by every sendEmptyMessageDelayed
     * call.
     */
    private static final int PAGER_INTERVAL = 3000;
    /**
     * Null until a successful response is parsed; the address and submit click branches check it,
     * so taps before loading do nothing.
     */
    private Apartment apartment; //数据

    /**
     * Set only when pictures exist; the handler uses it to detect the last page.
     */
    private int adImgCount; //轮播图数量
    /**
     * Lodging id from the intent; sent as the request id, as location_id in the booking URL and as
     * the "location" extra for room details.
     */
    private String id;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_apartment);
    }

    @Override
    protected void initData() {
        setRequestInit();
        initLeftIv();
        initTextTitle(getIntent().getStringExtra("title"));
        setRequestInit();
        mInflater = LayoutInflater.from(this);
        id = getIntent().getStringExtra("id");
        statistics("8", id);
        requestData();

        roomList = new ArrayList<Apartment.HouseType>();
        roomAdapter = new RoomAdapter(this, R.layout.item_apartment2, roomList);
        room_grid.setAdapter(roomAdapter);

        deviceList = new ArrayList<Apartment.ProList>();
        deviceAdapter = new DeviceAdapter(this, R.layout.item_apartment_device, deviceList);
        device_grid.setAdapter(deviceAdapter);
    }

    /**
     * The id is put in a map and wrapped by RequestParamsUtil into a single "params" field, then
     * POSTed with no dialog or toast. Both failure paths show the failure state with a refresh
     * action that resets to the initial state and requests again, then defer to the default
     * handling.
     */
    private void requestData() {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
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
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                // A missing "data" key gives optString an empty string, for which Gson returns
                // null, so showDetails is skipped and only the success state shows.
                apartment = new Gson().fromJson(resp.optString("data"), Apartment.class);
                if (apartment != null) {
                    showDetails();
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(false).showToast(false).sendRequest(Constant.GET_LODGING_DETAIL, params);
    }

    private void showDetails() {
        final List<Apartment.PicList> list = apartment.pic_list;
        List<View> pagerList = new ArrayList<View>();
        // With no pictures, one transparent page keeps the pager non-empty; no dots are added and
        // rotation is never scheduled.
        if (list == null || list.isEmpty()) {
            final ImageView pagerView = (ImageView) mInflater.inflate(R.layout.space_ad_item, vp_apartment_detail, false);
            pagerView.setImageResource(R.drawable.transparent);
            pagerList.add(pagerView);
        } else {
            for (int i = 0; i < list.size(); i++) {
                final ImageView pagerView = (ImageView) mInflater.inflate(R.layout.space_ad_item, vp_apartment_detail, false);
                // Glide.with rejects a destroyed activity, so loading is skipped if the response
                // arrives after destruction; the page view is still added.
                if (!isDestroyed()) {
                    // Each URL is IMG_URL_PRE plus the picture's img_url; the drawable is set onto
                    // this page's view when ready, with transparent placeholder and error images.
                    Glide.with(this).load(Config.IMG_URL_PRE + list.get(i).img_url).diskCacheStrategy(DiskCacheStrategy.SOURCE).
                            error(R.drawable.transparent)
                            .crossFade(1000).placeholder(R.drawable.transparent).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            pagerView.setImageDrawable(resource); //设置图片
                        }
                    });
                }
                pagerList.add(pagerView);
                // The first dot starts selected because the pager opens on position 0.
                final View dotView = mInflater.inflate(R.layout.dot_view, dot_layout, false);
                dot_layout.addView(dotView);
                if (i == 0) {
                    dotView.setSelected(true);
                } else {
                    dotView.setSelected(false);
                }
            }
            adImgCount = list.size();
            // Rotation starts only with two or more pictures; for example 3 pictures give 3 dots
            // and the first advance after 3000 ms.
            if (list.size() > 1) {
                dot_layout.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
            }
        }
        vp_apartment_detail.setAdapter(new ViewPagerAdapter(pagerList));

        // The booking URL is stashed on the button and read back in onClick; with id "15" it ends
        // in "?is_app=1&location_id=15&rent_type=2".
        submit.setTag(Config.REQ_URL_REQ + "/" + apartment.fromOrderReserveUrl + "?is_app=1&location_id=" + id + "&rent_type=2");
        apartment_address.setText(apartment.address);
        apartment_detail.setText(apartment.brief_intro);

        // "#.00" always prints two decimals and drops a zero integer part: 1500 becomes "1500.00",
        // 0.5 becomes ".50". A null or non-numeric deposit makes Double.parseDouble throw.
        DecimalFormat df = new DecimalFormat("#.00");
        String s = "定金：" + df.format(Double.parseDouble(apartment.lodging_reserve_deposit)) + "元";
        // The span runs from index 3, just past the 3-character prefix, to before the trailing
        // unit, so in "定金：1500.00元" only "1500.00" is colored.
        SpannableStringBuilder span = StringUtil.setSpan(this, s, 3, s.length() - 1, R.color.color_ff6633);
        pay_amount.setText(span);
        pay_phone.setText("支付前请致电 " + apartment.phone);

        // Adapters are notified only when new items exist; the scrolls keep the page at the top
        // after the grids grow.
        roomList.clear();
        List<Apartment.HouseType> list1 = apartment.house_type;
        if (list1 != null && !list1.isEmpty()) {
            roomList.addAll(list1);
            roomAdapter.notifyDataSetChanged();
            sv_apartment_detail.scrollTo(0, 0);
        }

        deviceList.clear();
        List<Apartment.ProList> list2 = apartment.pro_list;
        if (list2 != null && !list2.isEmpty()) {
            deviceList.addAll(list2);
            deviceAdapter.notifyDataSetChanged();
            sv_apartment_detail.scrollTo(0, 0);
        }

        // Runs even when both lists are empty, so the page always ends scrolled to the top.
        sv_apartment_detail.scrollTo(0, 0);
    }

    @Override
    protected void initEvent() {
        iv_apartment_order.setOnClickListener(this);
        submit.setOnClickListener(this);
        apartment_address.setOnClickListener(this);

        // Uses ApartmentAct.this.id because the callback's id parameter shadows the field; the
        // tapped house type's own id goes as "id".
        room_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!AppUtil.isFastClick()) {
                    Apartment.HouseType houseType = roomList.get(position);
                    Intent intent = new Intent(ApartmentAct.this, ApartmentDetailAct.class);
                    intent.putExtra("location", ApartmentAct.this.id);
                    intent.putExtra("id", houseType.id);
                    startActivity(intent);
                }
            }
        });
        vp_apartment_detail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int count = dot_layout.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = dot_layout.getChildAt(i);
                    if (i == position) {
                        view.setSelected(true);
                    } else {
                        view.setSelected(false);
                    }
                }
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mHandler.removeMessages(1);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, PAGER_INTERVAL);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_apartment_order:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(this)) {
                        startActivity(ApartmentOrderListAct.class);
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;
            case R.id.apartment_address:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(this)) {
                        if (apartment != null) {
                            StringUtil.openAimap(this, apartment.address, String.valueOf(apartment.latitude),
                                    String.valueOf(apartment.longitude), App.address);
                        }
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;

            case R.id.submit:
                if (!AppUtil.isFastClick()) {
                    if (LoginAction.isLogin(this)) {
                        if (apartment != null) {
                            Intent in = new Intent(this, WebViewAct.class);
                            // The tag is non-null here because apartment is only set alongside the
                            // showDetails call that writes it.
                            in.putExtra("url", (String) v.getTag());
                            in.putExtra("id", id);
                            in.putExtra("is_apartment", true);
                            startActivity(in);
                        }
                    } else {
                        startActivity(LoginAct.class);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending advances so no message fires after destruction; handleMessage also checks
        // isDestroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // 轮播图自动切换到下一张，最后一张后回到第一张
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Guards against a message already dispatched while the activity is being destroyed.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // The handler never reschedules itself; setCurrentItem triggers
                    // onPageSelected, which posts the next message. With 3 pictures, index 1 moves
                    // to 2 with animation, and index 2 jumps to 0 without animation.
                    int index = vp_apartment_detail.getCurrentItem();
                    if (index >= adImgCount - 1) {
                        vp_apartment_detail.setCurrentItem(0, false);
                    } else {
                        vp_apartment_detail.setCurrentItem(index + 1);
                    }
                    break;
            }
        }
    };

    /**
     * Inner class so it can reach isDestroyed and pass ApartmentAct.this to Glide.
     */
    public class DeviceAdapter extends CommonAdapter<Apartment.ProList> {

        public DeviceAdapter(Context context, int layoutId, List<Apartment.ProList> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, Apartment.ProList t) {
            // The view is captured final so the async callback sets the drawable on this row's
            // view.
            final ImageView device_pic = holder.getView(R.id.device_pic);
            if (!isDestroyed()) {
                // Uses the default image for both loading and failure, unlike the pager's
                // transparent image.
                Glide.with(ApartmentAct.this).load(Config.IMG_URL_PRE + t.img_url).error(R.drawable.img_default01).placeholder(R.drawable.img_default01)
                        .crossFade(1000).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        device_pic.setImageDrawable(resource); //设置图片
                    }
                });
            }
            // Shows the device's disp_name under its picture.
            holder.setText(R.id.device_name, t.disp_name);
        }
    }

    /**
     * Renders each house type's picture, price, unit and name in the room grid.
     */
    public class RoomAdapter extends CommonAdapter<Apartment.HouseType> {
        public RoomAdapter(Context context, int layoutId, List<Apartment.HouseType> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, Apartment.HouseType t) {
            final ImageView item_pic = holder.getView(R.id.item_pic);
            if (!isDestroyed()) {
                Glide.with(ApartmentAct.this).load(Config.IMG_URL_PRE + t.pic).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade(1000).error(R.drawable.img_default01).placeholder(R.drawable.img_default01).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        item_pic.setImageDrawable(resource); //设置图片
                    }
                });
            }

            // Concatenation turns the price into text; the unit gets a leading space, so 2000 with
            // unit "X" shows "2000" and " X".
            holder.setText(R.id.item_price, "" + t.price);
            holder.setText(R.id.item_unit, " " + t.price_unit);
            holder.setText(R.id.item_name, t.typename);
        }
    }

}
