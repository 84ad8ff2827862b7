/*
 * Shows the user's current air-conditioner reservation orders and remote-controls the air units of
 * the selected order. initData fetches the orders, parseResult fills defaults, restores settings
 * saved from an earlier session and builds one tab per order, and refreshView builds one pager
 * page per air with power, temperature and mode controls. Each control edits the shared Air
 * object, stores the whole order list through refreshData and queues a command through
 * airRemoteControl. mHandler carries three kinds of message: once-a-second progress ticks, pager
 * page switches and one-second-delayed remote commands. is_control_all decides whether one air's
 * edit is copied onto every air of its order.
 */
package com.melvodor.client.android.ui.air;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.adapter.ViewPagerAdapter;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.AirOrderControl;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.CommonHttp.Method;
import com.melvodor.client.android.util.DensityUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.AirScrollView;
import com.melvodor.client.android.widget.ColorArcProgressBar;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.DepthPageTransformer;
import com.melvodor.client.android.widget.NoScrollViewPager;
import com.melvodor.client.android.widget.RangeSliderView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class AirControlAct extends BaseAct implements OnClickListener {

    /**
     * Key in otherPreferences holding the date of the last power-on, or "0" when none has been
     * stored; it decides whether the startup-wait toast is shown.
     */
    private static final String LAST_TIME = "last_time";
    /**
     * Used both as the SharedPreferences file name and as the key under which refreshData stores
     * the whole order list as JSON.
     */
    private static final String PRE_AIR_NAME = "air_status_data_v1";
    private static final String PRE_AIR_OTHER = "air_other_data_v1";
    @ViewInject(id = R.id.item_reserve_air_names)
    private TextView item_reserve_air_names;
    @ViewInject(id = R.id.item_real_name)
    private TextView item_real_name;
    @ViewInject(id = R.id.item_reserve_hours)
    private TextView item_reserve_hours;
    @ViewInject(id = R.id.item_begin_time2)
    private TextView item_begin_time2;
    @ViewInject(id = R.id.item_location_name)
    private TextView item_location_name;
    @ViewInject(id = R.id.item_total_amount)
    private TextView item_total_amount;
    @ViewInject(id = R.id.item_pay_time)
    private TextView item_pay_time;
    @ViewInject(id = R.id.order_root)
    private ViewGroup order_root;
    @ViewInject(id = R.id.air_control_viewpager)
    private NoScrollViewPager air_control_viewpager;
    /**
     * Width in dp: each tab after the first gets a negative left margin of this size so it
     * overlaps its neighbour, and the last tab also gets a right margin.
     */
    private int maginLeft = 12;
    private LayoutInflater mInflater;
    /**
     * Orders from the server; a tab's tag is its index in this list, and mListener uses that index
     * to pick the order.
     */
    private List<AirOrderControl> mList;

    @ViewInject(id = R.id.up_down)
    private ImageView up_down;
    @ViewInject(id = R.id.air_scroll_view)
    private AirScrollView air_scroll_view;
    /**
     * Orders last stored by refreshData; parseResult copies each one's air_list onto the server
     * order with the same order_no.
     */
    private List<AirOrderControl> memoryList; // 离线记忆
    private SharedPreferences mPreferences; //预先存储
    private SharedPreferences otherPreferences;
    @ViewInject(id = R.id.btn_all)
    private ImageView btn_all;
    @ViewInject(id = R.id.all_layout)
    private ViewGroup all_layout;
    /**
     * Copied from the displayed order in refreshView and flipped by btn_all; sendAirRemoteControl
     * sends it as "1" or "0" and refreshData copies settings across airs only while it is true.
     */
    private boolean is_control_all = true; //默认是全部控制
    /**
     * Pager page that was current when btn_all was tapped; leaving control-all mode returns to it.
     */
    private int index;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_air_control);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.air_control_home_title));
        // The right title button opens a new reservation and closes this screen, so a return from
        // there does not come back here.
        initRightTwo2(getResources().getString(R.string.air_reserve_again), R.color.main_btn_nor, 0, new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AirControlAct.this, AirReserveAct.class);
                intent.putExtra("is_exist", "1");
                startActivity(intent);
                finish();
            }
        });
        // The lists must exist before the request is sent, because the response callbacks fill
        // mList and parseResult fills memoryList.
        mList = new ArrayList<AirOrderControl>();
        memoryList = new ArrayList<AirOrderControl>();
        mPreferences = getSharedPreferences(PRE_AIR_NAME, MODE_PRIVATE);
        otherPreferences = getSharedPreferences(PRE_AIR_OTHER, MODE_PRIVATE);
        // setRequestInit runs before each request; the retry listeners on failure call it again
        // and then repeat the request.
        setRequestInit();
        getCurrentAirOrderList();
        // parseResult and refreshView inflate views with mInflater, so it must be assigned before
        // the response callback runs.
        mInflater = LayoutInflater.from(this);

    }


    /***
     * 获取订单列表
     */

    private void getCurrentAirOrderList() {
        AjaxParams params = new AjaxParams();
        // No fields of its own; only what RequestParamsUtil adds to an empty map is sent.
        Map<String, String> map = new HashMap<String, String>();
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                // A response without a "data" object leaves mList and the screen untouched.
                JSONObject obj = resp.optJSONObject("data");
                if (null != obj) {
                    Type listType = new TypeToken<List<AirOrderControl>>() {
                    }.getType();
                    // order_list is read as a JSON string and parsed with Gson; a null or empty
                    // result leaves mList empty, and parseResult still runs and stores that empty
                    // list.
                    List<AirOrderControl> list = new Gson().fromJson(obj.optString("order_list"), listType);
                    mList.clear();
                    if (null != list && !list.isEmpty()) {
                        mList.addAll(list);
                    }
                    parseResult();
                }
            }

            @Override
            public void onConnectError(Bundle extras) {
                // Swaps in a retry action that repeats the whole fetch; the inherited handling
                // runs afterwards.
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getCurrentAirOrderList();
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        getCurrentAirOrderList();
                    }
                });
                super.onBusinessFail(resp, extras);
            }
        }).configMethod(Method.POST).showToast(false).showDialog(false).sendRequest(Constant.GET_CURRENT_AIR_ORDER_LIST, params);
    }

    /***
     * 刷新订单列表
     */

    private void refreshOrder() {
        // Remembers which tab was selected before the rebuild; with no selected tab this stays 0,
        // and with several the last one wins.
        int selected = 0;
        for (int k = 0; k < order_root.getChildCount(); k++) {
            if (order_root.getChildAt(k).isSelected()) {
                selected = k;
            }
        }
        // Tabs are rebuilt from mList so that highlight colours follow the current time.
        order_root.removeAllViews();
        for (int i = 0; i < mList.size(); i++) {
            View view = mInflater.inflate(R.layout.item_air_info, order_root, false);
            TextView item_order_no = (TextView) view.findViewById(R.id.item_order_no);
            TextView item_begin_time = (TextView) view.findViewById(R.id.item_begin_time);
            item_order_no.setText("订单编号：" + mList.get(i).order_no);
            item_begin_time.setText("开始时间：" + mList.get(i).begin_time);
            // compareDate returns true when the first time is at or after the second, so an order
            // is highlighted while begin <= now < end; for begin 10:00 and end 12:00, now 11:00:00
            // gives true && !false.
            if (compareDate(ViewHelper.getCurrentTime(), mList.get(i).begin_time) && !compareDate(ViewHelper.getCurrentTime(), mList.get(i).end_time)) {
                mList.get(i).highLight = true;
                item_order_no.setTextColor(getResources().getColor(R.color.main_btn_nor));
                item_begin_time.setTextColor(getResources().getColor(R.color.main_btn_nor));
            } else {
                mList.get(i).highLight = false;
                item_order_no.setTextColor(getResources().getColor(R.color.text_999));
                item_begin_time.setTextColor(getResources().getColor(R.color.text_999));
            }
            // The cast needs order_root to hand out LinearLayout.LayoutParams, because inflating
            // with a parent and attach false gives the view that parent's layout params.
            LayoutParams layoutParam = (LayoutParams) view.getLayoutParams();
            if (i == 0) {
                layoutParam.setMargins(0, 0, 0, 0);
            } else if (i == (mList.size() - 1)) {
                // Here the last tab's right margin is maginLeft (12 dp); parseResult gives it
                // maginLeft + 10 (22 dp).
                layoutParam.setMargins(DensityUtil.dip2px(this, -maginLeft), 0, DensityUtil.dip2px(this, maginLeft), 0);
            } else {
                layoutParam.setMargins(DensityUtil.dip2px(this, -maginLeft), 0, 0, 0);
            }
            view.setLayoutParams(layoutParam);
            // Restores the remembered selection; if the list shrank below that index, no tab ends
            // up selected.
            view.setSelected((i == selected));
            order_root.addView(view);
            view.setTag(i);
            view.setOnClickListener(mListener);
        }

    }

    /**
     * Runs once per successful fetch: it restores stored settings, fills defaults, builds the tabs
     * with the first one selected, shows the first order and stores the list again.
     */
    protected void parseResult() {

        // 获取空调当前信息
        String localData = mPreferences.getString(PRE_AIR_NAME, null);
        // The stored JSON is the list written by refreshData; when nothing is stored, memoryList
        // keeps whatever it already held.
        if (StringUtil.isNotEmpty(localData)) {
            final Type listType = new TypeToken<List<AirOrderControl>>() {
            }.getType();
            List<AirOrderControl> list = new Gson().fromJson(localData, listType);
            memoryList.clear();
            memoryList.addAll(list);
        }
        for (int i = 0; i < mList.size(); i++) {
            /*** 给订单添加全部控制的状态***/
            mList.get(i).is_control_all = true;
            // air_list must not be null here, since its size is read without a check.
            for (int j = 0; j < mList.get(i).air_list.size(); j++) {
                if (StringUtil.isEmpty(mList.get(i).air_list.get(j).set_fun)) {
                    mList.get(i).air_list.get(j).set_fun = "03"; //默认空调
                }
                if (StringUtil.isEmpty(mList.get(i).air_list.get(j).set_power)) {
                    mList.get(i).air_list.get(j).set_power = "00"; //默认空调关闭
                }
                if (mList.get(i).air_list.get(j).set_tep == 0) {
                    mList.get(i).air_list.get(j).set_tep = 26; //默认26度
                }
            }

            // A stored order with the same order_no replaces the whole air_list, including the
            // defaults just filled in; with duplicate order numbers the last match wins.
            if (null != memoryList && !memoryList.isEmpty()) {
                for (int n = 0; n < memoryList.size(); n++) {
                    if (TextUtils.equals(mList.get(i).order_no, memoryList.get(n).order_no)) {
                        mList.get(i).air_list = memoryList.get(n).air_list;
                    }
                }
            }

            // Tabs are built the same way as in refreshOrder, except that the first tab is always
            // the selected one.
            View view = mInflater.inflate(R.layout.item_air_info, order_root, false);
            TextView item_order_no = (TextView) view.findViewById(R.id.item_order_no);
            TextView item_begin_time = (TextView) view.findViewById(R.id.item_begin_time);
            item_order_no.setText("订单编号：" + mList.get(i).order_no);
            item_begin_time.setText("开始时间：" + mList.get(i).begin_time);
            if (compareDate(ViewHelper.getCurrentTime(), mList.get(i).begin_time) && !compareDate(ViewHelper.getCurrentTime(), mList.get(i).end_time)) {
                mList.get(i).highLight = true;
                item_order_no.setTextColor(getResources().getColor(R.color.main_btn_nor));
                item_begin_time.setTextColor(getResources().getColor(R.color.main_btn_nor));
            } else {
                mList.get(i).highLight = false;
                item_order_no.setTextColor(getResources().getColor(R.color.text_999));
                item_begin_time.setTextColor(getResources().getColor(R.color.text_999));
            }

            LayoutParams layoutParam = (LayoutParams) view.getLayoutParams();
            if (i == 0) {
                layoutParam.setMargins(0, 0, 0, 0);
            } else if (i == (mList.size() - 1)) {
                // Last tab: -12 dp on the left and 22 dp on the right.
                layoutParam.setMargins(DensityUtil.dip2px(this, -maginLeft), 0, DensityUtil.dip2px(this, maginLeft + 10), 0);
            } else {
                layoutParam.setMargins(DensityUtil.dip2px(this, -maginLeft), 0, 0, 0);
            }
            view.setLayoutParams(layoutParam);
            view.setSelected((i == 0));
            order_root.addView(view);
            view.setTag(i);
            view.setOnClickListener(mListener);
        }
        // With no orders nothing is rendered in the detail area, but the empty list is still
        // stored below.
        if (mList.size() > 0) {
            refreshView(mList.get(0)); //默认刷新第一个
        }
        // With a null source, in control-all mode each order's first air is copied onto its other
        // airs before the list is stored.
        refreshData();
    }

    /**
     * Fills the order summary and builds one pager page per air of aoc; every page's listeners
     * edit those same Air objects and send commands for aoc.order_id.
     */
    protected void refreshView(final AirOrderControl aoc) {
        // Commas in the names are shown as the ideographic comma.
        item_reserve_air_names.setText(StringUtil.isNotEmpty(aoc.reserve_air_names) ? aoc.reserve_air_names.replace(",", "、") : "");
        item_location_name.setText(aoc.location_name + aoc.fname);
        item_real_name.setText(aoc.real_name);
        item_reserve_hours.setText(aoc.reserve_hours + "小时");
        item_begin_time2.setText(aoc.begin_time);
        item_total_amount.setText(aoc.total_amount + "元");
        item_pay_time.setText(aoc.pay_time);

        final List<View> list = new ArrayList<View>();
        final List<AirOrderControl.Air> air_list = aoc.air_list;
        // The control-all switch only appears when the order has more than one air.
        all_layout.setVisibility(air_list.size() > 1 ? View.VISIBLE : View.GONE); //大于1才显示

        is_control_all = aoc.is_control_all;  // true 默认是全部控制
        // Stops the progress ticks scheduled for the previously shown order before this one
        // schedules its own; mHandler is null after onDestroy.
        if (mHandler != null) {
            mHandler.removeMessages(1);
        }

        for (int j = 0; j < air_list.size(); j++) {
            final View subView = mInflater.inflate(R.layout.item_air_control, air_control_viewpager, false);
            TextView item_air_name = (TextView) subView.findViewById(R.id.item_air_name);
            // In control-all mode with several airs every page is titled 控制全部; otherwise type "0"
            // shows the air's name and type "1" the room number, and any other type keeps the
            // layout's text.
            if (is_control_all && air_list.size() > 1) {
                item_air_name.setText("控制全部");
            } else {
                if (TextUtils.equals("0", air_list.get(j).type)) {
                    item_air_name.setText("空调：" + air_list.get(j).air_conditioner_name);
                } else if (TextUtils.equals("1", air_list.get(j).type)) {
                    item_air_name.setText("房间：" + air_list.get(j).houseno);
                }
            }
            final ImageView id_1 = (ImageView) subView.findViewById(R.id.id_1);
            final ImageView btn_open = (ImageView) subView.findViewById(R.id.btn_open);
            final ImageView btn_plus = (ImageView) subView.findViewById(R.id.btn_plus);
            final ImageView btn_add = (ImageView) subView.findViewById(R.id.btn_add);
            final TextView tv_temperature = (TextView) subView.findViewById(R.id.tv_temperature);
            final TextView tv_unit = (TextView) subView.findViewById(R.id.tv_unit);
            final ImageView btn_close = (ImageView) subView.findViewById(R.id.btn_close);
            final ImageView air_img = (ImageView) subView.findViewById(R.id.air_img);
            final AirOrderControl.Air air = air_list.get(j);

            //空调模式转档
            final RangeSliderView item_rsv_small = (RangeSliderView) subView.findViewById(R.id.item_rsv_small);
            // Mode codes map to slider positions "01"→0, "02"→1 and anything else→2; onSlide maps
            // them back.
            if (TextUtils.equals(air.set_fun, "01")) {
                item_rsv_small.setInitialIndex(0);
            } else if (TextUtils.equals(air.set_fun, "02")) {
                item_rsv_small.setInitialIndex(1);
            } else { //默认空调
                item_rsv_small.setInitialIndex(2);
            }

            ColorArcProgressBar id_progressbar = (ColorArcProgressBar) subView.findViewById(R.id.id_progressbar);
            int progress;
            //刷新进度条
            if (compareDate(ViewHelper.getCurrentTime(), aoc.begin_time) && !compareDate(ViewHelper.getCurrentTime(), aoc.end_time)) {
                //订单进行中
                progress = getProgress(ViewHelper.getCurrentTime(), aoc.begin_time, aoc.end_time);
            } else if (compareDate(ViewHelper.getCurrentTime(), aoc.end_time)) {
                progress = 100;
            } else {
                //订单未开始
                progress = 0;
            }
            // Every page schedules its own tick carrying the order and that page's progress bar;
            // the bar gets its first value only when that tick runs one second later.
            if (progress < 100) {
                Message m = new Message();
                m.what = 1;
                Bundle b = new Bundle();
                b.putSerializable("aoc", aoc);
                m.obj = id_progressbar;
                m.setData(b);
                mHandler.sendMessageDelayed(m, 1000);
            } else {
                //订单已结束，全部关闭
                for (int k = 0; k < aoc.air_list.size(); k++) {
                    // When the order has ended, every air is marked off locally without sending a
                    // command.
                    aoc.air_list.get(k).set_power = "00";
                }
            }

            // Keeps the temperature in 22..30 and shows the edge icon on the button at a limit;
            // btn_plus lowers the temperature and btn_add raises it, so a stored 20 becomes 22.
            if (air.set_tep <= 22) {
                air.set_tep = 22;
                btn_plus.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_plus));
            } else {
                btn_plus.setImageDrawable(getResources().getDrawable(R.drawable.me_meeting_ico_plus));
            }
            if (air.set_tep >= 30) {
                air.set_tep = 30;
                btn_add.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_add));
            } else {
                btn_add.setImageDrawable(getResources().getDrawable(R.drawable.me_meeting_ico_add));
            }


            // A slide records the new mode, queues a handle-type "03" command and stores the list,
            // copying the mode to the order's other airs in control-all mode.
            item_rsv_small.setOnSlideListener(new RangeSliderView.OnSlideListener() {
                @Override
                public void onSlide(int index) {
                    if (index == 0) {
                        air.set_fun = "01";
                    } else if (index == 1) {
                        air.set_fun = "02";
                    } else if (index == 2) {
                        air.set_fun = "03"; //默认空调
                    }
                    airRemoteControl(aoc.order_id, "03", air);
                    refreshData(air);
                }
            });


            // Power "01" shows the running state with the temperature and an enabled slider;
            // anything else shows the off state, whose switch icon depends on whether the order is
            // in progress.
            if (TextUtils.equals(air_list.get(j).set_power, "01")) {
                //开启状态
                btn_open.setVisibility(View.GONE);
                btn_plus.setImageDrawable(air.set_tep == 22 ? getResources().getDrawable(R.drawable.air_conditioner_remote_control_plus)
                        : getResources().getDrawable(R.drawable.me_meeting_ico_plus));
                btn_add.setImageDrawable(air.set_tep == 30 ? getResources().getDrawable(R.drawable.air_conditioner_remote_control_add)
                        : getResources().getDrawable(R.drawable.me_meeting_ico_add));
                tv_temperature.setVisibility(View.VISIBLE);
                tv_unit.setVisibility(View.VISIBLE);
                tv_temperature.setText("" + air_list.get(j).set_tep);
                btn_close.setVisibility(View.VISIBLE);
                item_rsv_small.setIs_Enable(true); //允许滑动
                air_img.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_start_img_wind_regulator));
            } else {
                btn_open.setVisibility(View.VISIBLE);
                if (compareDate(ViewHelper.getCurrentTime(), aoc.begin_time) && !compareDate(ViewHelper.getCurrentTime(), aoc.end_time)) {
                    //订单进行中
                    btn_open.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_start_ico_switch)); //订单开始状态
                } else {
                    btn_open.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_forbidden_switch_ico)); //未开始 或 订单结束状态
                }
                btn_plus.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_plus));
                btn_add.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_add));
                tv_temperature.setVisibility(View.GONE);
                tv_unit.setVisibility(View.GONE);
                tv_temperature.setText("" + air_list.get(j).set_tep);
                btn_close.setVisibility(View.GONE);
                item_rsv_small.setIs_Enable(false); //不允许滑动
                air_img.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_forbidden_wind_regulator_img));
            }


            final int index = j;
            list.add(subView);

            // The tag is the same Air object the listener captures as air, so the power check and
            // the edit act on one object.
            btn_add.setTag(air_list.get(index));
            btn_add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开状态
                    if (TextUtils.equals(air.set_power, "01")) {
                        btn_plus.setImageDrawable(getResources().getDrawable(R.drawable.me_meeting_ico_plus));
                        AirOrderControl.Air air = (AirOrderControl.Air) v.getTag();
                        // A tap at 29 gives 30 and the add button switches to its edge icon; a tap
                        // at 30 gives 31, which is clamped back to 30, and a command is still
                        // queued.
                        int tem = air.set_tep;
                        tem++;
                        if (tem >= 30) {
                            tem = 30;
                            btn_add.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_add));
                        } else {
                            btn_add.setImageDrawable(getResources().getDrawable(R.drawable.me_meeting_ico_add));
                        }
                        air.set_tep = tem;

                        tv_temperature.setText("" + air.set_tep);
                        // Stores before sending; in control-all mode this copies the new
                        // temperature to every air of this order.
                        refreshData(air);
                        airRemoteControl(aoc.order_id, "2", air); //2是调整温度
                    }
                }
            });

            btn_plus.setTag(air_list.get(j));
            btn_plus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开状态
                    if (TextUtils.equals(air.set_power, "01")) {
                        btn_add.setImageDrawable(getResources().getDrawable(R.drawable.me_meeting_ico_add));
                        AirOrderControl.Air air = (AirOrderControl.Air) v.getTag();
                        int tem = air.set_tep;
                        tem--;
                        // A tap at 23 gives 22 and switches the plus button to its edge icon; at
                        // 22 the value stays 22.
                        if (tem <= 22) {
                            tem = 22;
                            btn_plus.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_plus));
                        } else {
                            btn_plus.setImageDrawable(getResources().getDrawable(R.drawable.me_meeting_ico_plus));
                        }
                        air.set_tep = tem;

                        tv_temperature.setText("" + air.set_tep);
                        refreshData(air);
                        airRemoteControl(aoc.order_id, "2", air); //2是调整温度
                    }
                }
            });

            id_1.setTag(air_list.get(j));
            // id_1 toggles power: on→off always succeeds, while off→on is allowed only while the
            // order is in progress.
            id_1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AirOrderControl.Air air = (AirOrderControl.Air) v.getTag();
                    if (TextUtils.equals(air.set_power, "01")) {
                        // Turning off changes the local state first, then queues handle type "1"
                        // with power "00".
                        air.set_power = "00";
                        btn_open.setVisibility(View.VISIBLE);
                        if (compareDate(ViewHelper.getCurrentTime(), aoc.begin_time) && !compareDate(ViewHelper.getCurrentTime(), aoc.end_time)) {
                            //订单进行中
                            btn_open.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_start_ico_switch)); //订单开始状态
                        } else {
                            btn_open.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_forbidden_switch_ico)); //未开始 或 订单结束状态
                        }
                        btn_add.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_add));
                        btn_plus.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_plus));
                        tv_temperature.setVisibility(View.GONE);
                        tv_unit.setVisibility(View.GONE);
                        tv_temperature.setText("" + air.set_tep);
                        btn_close.setVisibility(View.GONE);
                        item_rsv_small.setIs_Enable(false); //不允许滑动
                        air_img.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_forbidden_wind_regulator_img));
                        //遥控器
                        airRemoteControl(aoc.order_id, "1", air);
                    } else {
                        int now_progress;
                        //刷新进度条
                        if (compareDate(ViewHelper.getCurrentTime(), aoc.begin_time) && !compareDate(ViewHelper.getCurrentTime(), aoc.end_time)) {
                            //订单进行中
                            now_progress = getProgress(ViewHelper.getCurrentTime(), aoc.begin_time, aoc.end_time);
                        } else if (compareDate(ViewHelper.getCurrentTime(), aoc.end_time)) {
                            //订单已结束
                            now_progress = 100;
                        } else {
                            now_progress = 0;
                        }

                        // Read before the checks; "0" means no power-on date has been stored yet.
                        String str = otherPreferences.getString(LAST_TIME, "0");
                        // Before the start or after the end the tap only shows a toast, and the
                        // early return skips refreshData, so nothing is stored or sent.
                        if (now_progress <= 0) {
                            ToastUtil.show(AirControlAct.this, "订单未到开启时间，请耐心等待");
                            return;
                        } else if (now_progress >= 100) {
                            ToastUtil.show(AirControlAct.this, "订单已结束");
                            return;
                        } else {
                            // The wait toast appears on the first power-on ever, or when
                            // ViewHelper.compareDate of the stored date and today's date returns
                            // true; the date is then overwritten with today.
                            if (TextUtils.equals(str, "0")) {
                                ToastUtil.show(AirControlAct.this, "空调已开启，空调硬件启动需要时间，请耐心等待");
                            } else if (ViewHelper.compareDate(str, ViewHelper.getCurrentDate())) {
                                ToastUtil.show(AirControlAct.this, "空调已开启，空调硬件启动需要时间，请耐心等待");
                            }
                            otherPreferences.edit().putString(LAST_TIME, ViewHelper.getCurrentDate()).commit();
                            air.set_power = "01";
                            btn_open.setVisibility(View.GONE);
                            btn_plus.setImageDrawable(air.set_tep == 22 ? getResources().getDrawable(R.drawable.air_conditioner_remote_control_plus)
                                    : getResources().getDrawable(R.drawable.me_meeting_ico_plus));
                            btn_add.setImageDrawable(air.set_tep == 30 ? getResources().getDrawable(R.drawable.air_conditioner_remote_control_add)
                                    : getResources().getDrawable(R.drawable.me_meeting_ico_add));
                            tv_temperature.setVisibility(View.VISIBLE);
                            tv_unit.setVisibility(View.VISIBLE);
                            tv_temperature.setText("" + air.set_tep);
                            btn_close.setVisibility(View.VISIBLE);
                            item_rsv_small.setIs_Enable(true); //允许滑动
                            air_img.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_start_img_wind_regulator));

                            airRemoteControl(aoc.order_id, "1", air);
                        }

                    }
                    // Runs after both the power-off path and a successful power-on, but not after
                    // the early returns.
                    refreshData(air);
                }
            });

        }


        // A fresh adapter replaces the previous order's pages.
        air_control_viewpager.setAdapter(new ViewPagerAdapter(list));
        // Setting the limit to the number of airs keeps every page alive; the loop in btn_all's
        // listener pairs pager child i with air_list entry i.
        air_control_viewpager.setOffscreenPageLimit(air_list.size());

        // Control-all mode uses transformer type 2 and allows swiping; separate mode uses type 1
        // with a 30 px page margin and blocks swiping.
        if (is_control_all) {
            initPager(2);
            air_control_viewpager.setNoScroll(false);
        } else {
            initPager(1);
            air_control_viewpager.setPageMargin(30);
            air_control_viewpager.setNoScroll(true);
        }

        // The tag hands the displayed air list to the listener, which reads it when refreshing the
        // pages in place.
        btn_all.setTag(air_list);
        btn_all.setSelected(is_control_all);
        btn_all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<AirOrderControl.Air> air_list = (List<AirOrderControl.Air>) v.getTag();
                index = air_control_viewpager.getCurrentItem();
                // On page 0 the listener first moves to page 1 without animation and posts a
                // message 2 for page 1, or index - 1 when page 0 is the last page. Messages run
                // after the listener returns and in order, so the message posted below decides the
                // final page, and the pager animates to it with the transformer set there.
                if (index == 0) {
                    initPager(3); //动态切换动画
                    Message m = new Message();
                    m.what = 2;
                    m.obj = index == (air_list.size() - 1) ? (index - 1) : index + 1;
                    mHandler.sendMessage(m);
                    air_control_viewpager.setCurrentItem(1, false);
                }

                // Leaving control-all mode goes back to the stored page, and entering it goes to
                // page 0; every order's flag is set so the mode holds when another tab is opened.
                if (is_control_all) {
                    initPager(1);
                    air_control_viewpager.setPageMargin(30);
                    Message m = new Message();
                    m.what = 2;
                    m.obj = index;
                    mHandler.sendMessage(m);
                    is_control_all = false;
                    air_control_viewpager.setNoScroll(true);
                    btn_all.setSelected(is_control_all);
                    for (int i = 0; i < mList.size(); i++) {
                        mList.get(i).is_control_all = false;
                    }

                } else {
                    initPager(2);
                    Message m = new Message();
                    m.what = 2;
                    m.obj = 0;
                    mHandler.sendMessage(m);
                    is_control_all = true;
                    air_control_viewpager.setNoScroll(false);
                    btn_all.setSelected(is_control_all);
                    for (int i = 0; i < mList.size(); i++) {
                        mList.get(i).is_control_all = true;
                    }
                }
                // On entering control-all mode this copies each order's first air onto its other
                // airs before storing.
                refreshData();

                // Existing pages are updated in place rather than rebuilt: title, temperature,
                // slider listener and power state.
                for (int i = 0; i < air_control_viewpager.getChildCount(); i++) {
                    View view = air_control_viewpager.getChildAt(i);
                    TextView item_air_name = (TextView) view.findViewById(R.id.item_air_name);
                    ImageView view1 = (ImageView) view.findViewById(R.id.id_1);
                    final ImageView btn_open = (ImageView) view.findViewById(R.id.btn_open);
                    final ImageView btn_plus = (ImageView) view.findViewById(R.id.btn_plus);
                    final ImageView btn_add = (ImageView) view.findViewById(R.id.btn_add);
                    final TextView tv_temperature = (TextView) view.findViewById(R.id.tv_temperature);
                    final TextView tv_unit = (TextView) view.findViewById(R.id.tv_unit);
                    final ImageView btn_close = (ImageView) view.findViewById(R.id.btn_close);

                    // The title check counts pager children rather than airs; with the offscreen
                    // limit above both are the same.
                    if (is_control_all && (air_control_viewpager.getChildCount() > 1)) {
                        item_air_name.setText("控制全部");
                    } else {
                        if (TextUtils.equals("0", air_list.get(i).type)) {
                            item_air_name.setText("空调：" + air_list.get(i).air_conditioner_name);
                        } else if (TextUtils.equals("1", air_list.get(i).type)) {
                            item_air_name.setText("房间：" + air_list.get(i).houseno);
                        }
                    }

                    tv_temperature.setText(air_list.get(i).set_tep + "");
                    //空调模式转档
                    final AirOrderControl.Air air = air_list.get(i);

                    final RangeSliderView item_rsv_small = (RangeSliderView) view.findViewById(R.id.item_rsv_small);
                    if (TextUtils.equals(air.set_fun, "01")) {
                        item_rsv_small.setInitialIndex(0);
                    } else if (TextUtils.equals(air.set_fun, "02")) {
                        item_rsv_small.setInitialIndex(1);
                    } else { //默认空调
                        item_rsv_small.setInitialIndex(2);
                    }

                    item_rsv_small.setOnSlideListener(new RangeSliderView.OnSlideListener() {
                        @Override
                        public void onSlide(int index) {
                            if (index == 0) {
                                air.set_fun = "01";
                            } else if (index == 1) {
                                air.set_fun = "02";
                            } else if (index == 2) {
                                air.set_fun = "03"; //默认空调
                            }
                            // Mode changes made from the refreshed pages queue handle type "3".
                            airRemoteControl(aoc.order_id, "3", air);
                            refreshData(air);
                        }
                    });


                    if (TextUtils.equals(air.set_power, "01")) {
                        //开启状态
                        btn_open.setVisibility(View.GONE);
                        btn_plus.setImageDrawable(air.set_tep == 22 ? getResources().getDrawable(R.drawable.air_conditioner_remote_control_plus)
                                : getResources().getDrawable(R.drawable.me_meeting_ico_plus));
                        btn_add.setImageDrawable(air.set_tep == 30 ? getResources().getDrawable(R.drawable.air_conditioner_remote_control_add)
                                : getResources().getDrawable(R.drawable.me_meeting_ico_add));
                        tv_temperature.setVisibility(View.VISIBLE);
                        tv_unit.setVisibility(View.VISIBLE);
                        tv_temperature.setText("" + air.set_tep);
                        btn_close.setVisibility(View.VISIBLE);
                        item_rsv_small.setIs_Enable(true); //允许滑动
                    } else {
                        btn_open.setVisibility(View.VISIBLE);
                        if (compareDate(ViewHelper.getCurrentTime(), aoc.begin_time) && !compareDate(ViewHelper.getCurrentTime(), aoc.end_time)) {
                            //订单进行中
                            btn_open.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_start_ico_switch)); //订单开始状态
                        } else {
                            btn_open.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_forbidden_switch_ico)); //未开始 或 订单结束状态
                        }
                        btn_plus.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_plus));
                        btn_add.setImageDrawable(getResources().getDrawable(R.drawable.air_conditioner_remote_control_add));
                        tv_temperature.setVisibility(View.GONE);
                        tv_unit.setVisibility(View.GONE);
                        tv_temperature.setText("" + air.set_tep);
                        btn_close.setVisibility(View.GONE);
                        item_rsv_small.setIs_Enable(false); //不允许滑动
                    }

                }

            }
        });
    }

    /**
     * Installs a DepthPageTransformer of the given view type, with child drawing order reversed.
     */
    private void initPager(@Constant.ViewType int mViewType) {
        air_control_viewpager.setPageTransformer(true, DepthPageTransformer.getBuild().setViewType(mViewType).create());
    }

    @Override
    protected void initEvent() {
        up_down.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up_down:
                // The arrow button toggles the expandable order area.
                air_scroll_view.toggle();
                break;

            default:
                break;
        }
    }

    /**
     * Returns elapsed percent as (now - begin) * 100 / (end - begin); now has seconds, begin and
     * end have minutes. For begin 10:00, end 12:00 and now 10:30:00 it gives 30 * 100 / 120 = 25.
     * Callers use it only when begin <= now < end, so the divisor is positive and the result is
     * 0..99; a parse failure returns 0.
     */
    private int getProgress(String str1, String str2, String str3) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        int i = 0;
        try {
            Date d1 = sdf1.parse(str1);
            Date d2 = sdf2.parse(str2);
            Date d3 = sdf2.parse(str3);
            i = (int) ((d1.getTime() - d2.getTime()) * 100 / (d3.getTime() - d2.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * True when str1 (yyyy-MM-dd HH:mm:ss) is at or after str2 (yyyy-MM-dd HH:mm): "… 10:00:00"
     * against "… 10:00" is equal and gives true. Either string failing to parse gives false.
     */
    private boolean compareDate(String str1, String str2) {
        boolean z = false;
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date d1 = sdf1.parse(str1);
            Date d2 = sdf2.parse(str2);
            if (d1.getTime() >= d2.getTime()) {
                z = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return z;

    }


    private boolean is_up;
    private boolean is_open;


    /**
     * A tab click shows that order, closes the expandable area and marks only the clicked tab as
     * selected.
     */
    private OnClickListener mListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            AirOrderControl aoc = mList.get(index);
            refreshView(aoc);
            air_scroll_view.close();
            for (int k = 0; k < order_root.getChildCount(); k++) {
                View view = order_root.getChildAt(k);
                view.setSelected(k == index);
            }
        }
    };

    /**
     * In control-all mode this copies the edited air's mode, temperature and power onto every air
     * of its order, and each other order's first air onto that order's airs. An empty air_list is skipped. The
     * whole order list is then stored as JSON, and parseResult reads it back on the next load.
     */
    private void refreshData() {
        refreshData(null);
    }

    /**
     * Shared by every edit: in control-all mode it copies settings inside each order, and in both
     * modes it then stores the list.
     */
    private void refreshData(AirOrderControl.Air source) {
        if (is_control_all) {
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).is_control_all = is_control_all;
                for (int j = 0; j < mList.get(i).air_list.size(); j++) {
                    // For each order the template is source when that order's air_list contains
                    // it, otherwise the order's first air; with a null source the first air is
                    // always used. For airs A and B with source B at 24°, both end at 24°.
                    AirOrderControl.Air first = mList.get(i).air_list.contains(source) ? source : mList.get(i).air_list.get(0);
                    mList.get(i).air_list.get(j).set_fun = first.set_fun;
                    mList.get(i).air_list.get(j).set_tep = first.set_tep;
                    mList.get(i).air_list.get(j).set_power = first.set_power;
                }
            }
        }
        // The whole list is stored on each call, so parseResult restores the latest power, mode
        // and temperature after a restart.
        mPreferences.edit().putString(PRE_AIR_NAME, new Gson().toJson(mList)).commit();

    }

    /**
     * Created with the activity, so it runs on the main thread: 1 is a progress tick, 2 a page
     * switch and 3 a delayed remote command.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //刷新进度条
                    AirOrderControl aoc = (AirOrderControl) msg.getData().getSerializable("aoc");
                    int progress = 0;
                    if (compareDate(ViewHelper.getCurrentTime(), aoc.begin_time) && !compareDate(ViewHelper.getCurrentTime(), aoc.end_time)) {
                        //订单进行中
                        progress = getProgress(ViewHelper.getCurrentTime(), aoc.begin_time, aoc.end_time);

                    } else if (compareDate(ViewHelper.getCurrentTime(), aoc.end_time)) {
                        //订单结束
                        progress = 100;

                    } else {
                        //订单未开始
                        progress = 0;
                        aoc.highLight = false;
                    }
                    ColorArcProgressBar id_progressbar = (ColorArcProgressBar) msg.obj;
                    id_progressbar.setCurrentValues(progress);
                    // Ticks keep repeating while the order has not started (progress 0) or is
                    // running, and stop once progress reaches 100.
                    if (progress >= 0 && progress < 100) {
                        aoc.highLight = true;
                        Message m = obtainMessage(1);
                        m.obj = msg.obj;
                        m.setData(msg.getData());
                        mHandler.sendMessageDelayed(m, 1000);
                    } else if (progress >= 100) {
                        aoc.highLight = false;
                        // Also removes the pending ticks of the other pages of this order, so only
                        // the first tick that sees the end shows the dialog.
                        removeMessages(1);
                        //提示订单结束并刷新
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ConfirmDialog dialog = new ConfirmDialog(AirControlAct.this, new ConfirmDialog.OnConfirmEvent() {

                                    @Override
                                    public void onConfirm() {
                                        // Confirming turns off every air locally, then re-renders
                                        // the order and rebuilds the tabs; refreshView now sees
                                        // progress 100 and schedules no more ticks.
                                        for (int i = 0; i < aoc.air_list.size(); i++) {
                                            aoc.air_list.get(i).set_power = "00";
                                        }
                                        refreshView(aoc);
                                        refreshOrder();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                });
                                dialog.show();
                                // The dialog has no cancel button and cannot be dismissed by back
                                // or by an outside touch, so only the OK button closes it.
                                dialog.setCancelVisible(View.GONE);
                                dialog.setContentText("当前订单已结束，感谢您的使用。");
                                dialog.setOkText("我知道了");
                                dialog.setCancelable(false);
                                dialog.setCanceledOnTouchOutside(false);
                            }
                        });
                    }

                    break;

                case 2:
                    // Animated switch to the page posted by btn_all's listener.
                    int index = (int) msg.obj;
                    air_control_viewpager.setCurrentItem(index);
                    break;
                case 3:
                    Bundle bundle = msg.getData();
                    String order_id = bundle.getString("order_id");
                    String handle_type = bundle.getString("handle_type");
                    AirOrderControl.Air air = (AirOrderControl.Air) bundle.getSerializable("air");
                    // Runs once the one-second wait set by airRemoteControl has passed with no
                    // newer command.
                    sendAirRemoteControl(order_id, handle_type, air);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Waits one second before sending: each call drops any unsent command and queues its own, so
     * taps at 26→27→28 within a second send a single request carrying the last call's arguments.
     */
    private void airRemoteControl(String order_id, String handle_type, AirOrderControl.Air air) {
        if (mHandler != null) {
            mHandler.removeMessages(3);
        }
        Message m = new Message();
        m.what = 3;
        Bundle b = new Bundle();
        b.putString("order_id", order_id);
        b.putString("handle_type", handle_type);
        b.putSerializable("air", air);
        m.setData(b);
        mHandler.sendMessageDelayed(m, 1000);
    }

    /***
     * 空调遥控器
     */

    private void sendAirRemoteControl(String order_id, String handle_type, AirOrderControl.Air air) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("is_control_all", is_control_all ? "1" : "0");
        map.put("order_id", order_id);
        map.put("handle_type", handle_type);
        map.put("set_power", air.set_power); //00：关闭 01：开启
        map.put("set_fun", air.set_fun);
        map.put("set_tep", air.set_tep + ""); //温度
        map.put("type", air.type); //0：空调；1：房间
        map.put("air_conditioner_no", air.air_conditioner_no);
        map.put("house_id", air.house_id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        System.out.println("---------------" + air.set_fun);

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
            }
        }).configMethod(Method.POST).showToast(false).showDialog(false).sendRequest(Constant.AIR_REMOTE_CONTROL, params);
    }


    /**
     * Clearing all messages stops the ticks and drops any command still waiting out its one-second
     * delay; mHandler is then null, which the null checks elsewhere test for.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
