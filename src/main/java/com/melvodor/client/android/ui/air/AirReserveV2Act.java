/*
 * Runs the air-conditioner booking screen: it loads booking data from the server, fills default
 * choices, lets the user change each one, and then checks and hands the booking on to payment.
 * Choices cascade in a fixed order: station/floor, then rooms and unit price, then start date,
 * then the start-time window, then the list of durations, then the total amount. Each step stores
 * its result in fields that the next step reads, so the refresh methods must run in that order. On
 * submit, a warning appears if the booking runs past the day's limit, a validation request is
 * posted, and on success the payment screen opens with the chosen values. The screen closes itself
 * when an order-payment event arrives.
 */
package com.melvodor.client.android.ui.air;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.calendar.CalendarDialog;
import com.melvodor.client.android.calendar.CalendarDialogNew;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CommonSelector;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.LocationAirInfo;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.TimeDialog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 空调V2.0版本：预定
 */
public class AirReserveV2Act extends BaseAct implements View.OnClickListener {

    /**
     * Views bound by id through ViewInject. The row groups take clicks in initEvent, and the text
     * views show the current choice for each row.
     */
    @ViewInject(id = R.id.location_layout)
    private ViewGroup location_layout;

    @ViewInject(id = R.id.air_name_layout)
    private ViewGroup air_name_layout;

    @ViewInject(id = R.id.date_layout)
    private ViewGroup date_layout;

    @ViewInject(id = R.id.time_layout)
    private ViewGroup time_layout;

    @ViewInject(id = R.id.hour_layout)
    private ViewGroup hour_layout;

    @ViewInject(id = R.id.price_layout)
    private ViewGroup price_layout;

    @ViewInject(id = R.id.total_amount_layout)
    private ViewGroup total_amount_layout;

    @ViewInject(id = R.id.btn_submit)
    private TextView btn_submit;

    @ViewInject(id = R.id.tv_location)
    private TextView tv_location;

    @ViewInject(id = R.id.tv_air_name)
    private TextView tv_air_name;

    @ViewInject(id = R.id.tv_date)
    private TextView tv_date;

    @ViewInject(id = R.id.tv_time)
    private TextView tv_time;

    @ViewInject(id = R.id.tv_hour)
    private TextView tv_hour;

    @ViewInject(id = R.id.tv_price)
    private TextView tv_price;

    @ViewInject(id = R.id.tv_total_amount)
    private TextView tv_total_amount;

    @ViewInject(id = R.id.tv_desc1)
    private TextView tv_desc1;

    @ViewInject(id = R.id.tv_desc2)
    private TextView tv_desc2;

    @ViewInject(id = R.id.tv_desc3)
    private TextView tv_desc3;

    @ViewInject(id = R.id.iv_room)
    private ImageView iv_room;

    @ViewInject(id = R.id.iv_location)
    private ImageView iv_location;

    /**
     * Intent extra; only the value "1" adds the remote-control button to the title bar.
     */
    private String is_exist;
    /**
     * Stays null until requestData succeeds, so every handler that reads it checks for null first.
     */
    private LocationAirInfo mAirInfo;
    /**
     * One selector per station, each carrying its floors in map. It is rebuilt only in initHouse
     * and feeds the station dialog (TimeDialog mode 2).
     */
    private ArrayList<CommonSelector> mList = new ArrayList<>();
    /**
     * Duration options rebuilt by refreshHourList. Each id is the hour count as text, which the
     * duration dialog parses back into reserve_hours.
     */
    private ArrayList<CommonSelector> csList = new ArrayList<>();

    /**
     * All rooms of the current floor, each with its own select flag.
     */
    private List<LocationAirInfo.HouseAir> house_air_list;
    /**
     * The selected subset of house_air_list. This is what gets validated and passed on to payment,
     * and submit requires it to be non-empty.
     */
    private List<LocationAirInfo.HouseAir> reserve_air_list;

    /**
     * Default start date from getDefaultDate. It is also the earliest date CalendarDialogNew
     * allows.
     */
    private String begin_data;
    /**
     * Chosen date as "yyyy-MM-dd". refreshSelectData and canSubmit parse it in that format.
     */
    private String select_data;

    private String begin_time;
    /**
     * Chosen start time as "HH:mm". refreshHourList splits it on ":" and canSubmit joins it to
     * select_data.
     */
    private String select_time;

    private String location_id;//位置id
    private String floor_id;//楼层id
    private String total_amount;//总金额
    private String total_unit_price;//单价
    private int reserve_hours;//时长

    /**
     * Start and end of the allowed time window for the chosen date. The time dialog receives all
     * four, and refreshHourList reads the end values to count the possible hours.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private String stationName;

    /**
     * Weekend rule of the chosen station. 0 allows weekdays only, 1 adds Saturday, 2 adds Sunday
     * in CalendarDialogNew. It also decides how many description lines show and is passed to
     * ViewHelper.getStartTime.
     */
    public int select_type;

    /**
     * Delays finish() when no station is open, so the toast can be seen first.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_air_reserve_v2);
    }

    @Override
    protected void initData() {
        initLeftIv();
        // Both lists are created here because initHouse and resetHouse only clear and refill them.
        house_air_list = new ArrayList<>();
        reserve_air_list = new ArrayList<>();

        is_exist = getIntent().getStringExtra("is_exist");
        if (TextUtils.equals(is_exist, "1")) {
            // The remote-control button opens AirControlV2Act and closes this screen in its place.
            initRightOne(R.drawable.icon_air_yaokong, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(AirControlV2Act.class);
                    finish();
                }
            });
        }

        // Puts the screen into its loading state before the first request; the retry listeners in
        // requestData repeat the same pair of calls.
        setRequestInit();
        requestData();
    }

    @Override
    protected void initEvent() {
        // Only these rows respond to taps; the price and total rows are display-only.
        air_name_layout.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        location_layout.setOnClickListener(this);
        date_layout.setOnClickListener(this);
        time_layout.setOnClickListener(this);
        hour_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Each branch is guarded by AppUtil.isFastClick so a quick repeat tap opens no
                // second dialog or request.
                if (!AppUtil.isFastClick()) {
                    toNext();
                }
                break;
            case R.id.location_layout://选择站点
                if (!AppUtil.isFastClick()) {
                    if (mList != null && !mList.isEmpty()) {
                        // With one station that has one floor there is nothing to choose, so no
                        // dialog opens; initHouse hides the arrow icon for the same case.
                        if (mList.size() == 1 && mList.get(0).map.size() == 1) {
                            return;
                        } else {
                            TimeDialog timeDialog = new TimeDialog(this, 2, mList, new TimeDialog.ChooseListener() {
                                @Override
                                public void setData(String value, String key) {
                                    // The dialog returns the station and floor names joined by a
                                    // comma. The label drops the comma, and stationName keeps the
                                    // part before it.
                                    tv_location.setText(value.replace(",", ""));
                                    stationName = value.split(",")[0];
                                    // The key holds the station id and the floor id separated by a
                                    // comma, for example "12,3". Only a key with exactly two parts
                                    // changes the selection and rebuilds the rooms through
                                    // resetHouse.
                                    if (key.split(",").length == 2) {
                                        location_id = key.split(",")[0];
                                        floor_id = key.split(",")[1];
                                        resetHouse();
                                    }
                                }
                            });
                            timeDialog.show();
                        }
                    }
                }
                break;
            case R.id.air_name_layout://选择房间/空调
                if (!AppUtil.isFastClick()) {
                    if (house_air_list != null && !house_air_list.isEmpty()) {
                        // The choice screen opens only when there are two or more rooms, since a
                        // single room is already selected automatically. Its answer comes back in
                        // onActivityResult under request code 1.
                        if (house_air_list.size() > 1) {
                            Intent intent = new Intent(this, AirChoiceV2Act.class);
                            intent.putExtra("list", (Serializable) house_air_list);
                            startActivityForResult(intent, 1);
                        }
                    }
                }
                break;
            case R.id.date_layout://选择日期
                if (!AppUtil.isFastClick()) {
                    if (mAirInfo != null) {
                        // Users with is_super 0 get the restricted calendar: up to 2 selectable
                        // days starting at begin_data, today allowed, and weekends allowed by
                        // select_type. Other users get CalendarDialog with no such limits set.
                        // Either callback stores the date and then recomputes the time window.
                        if (mAirInfo.is_super == 0) {
                            CalendarDialogNew dialog = new CalendarDialogNew(this,
                                    new CalendarDialogNew.OnDateSelectedListener() {
                                        @Override
                                        public void onDateSelected(String date) {
                                            select_data = date;
                                            tv_date.setText(select_data);
                                            refreshSelectData();
                                        }
                                    }
                            );
                            dialog.show();
                            // These limits are set after show(), so they apply to the dialog that
                            // is already displayed.
                            dialog.setSelectDayCount(2);
                            dialog.setCanSelectToday(true);
                            if (select_type == 0) {
                                dialog.setCanSelectSaturday(false);
                                dialog.setCanSelectSunday(false);
                            } else if (select_type == 1) {
                                dialog.setCanSelectSaturday(true);
                                dialog.setCanSelectSunday(false);
                            } else if (select_type == 2) {
                                dialog.setCanSelectSaturday(true);
                                dialog.setCanSelectSunday(true);
                            }
                            dialog.setLastSelectDate(select_data);
                            dialog.setBeginCanSelectDate(begin_data);
                        } else {
                            CalendarDialog calendarDialog = new CalendarDialog(this, 3, new CalendarDialog.OnDateSelectedListener() {
                                @Override
                                public void onDateSelected(String date) {
                                    select_data = date;
                                    tv_date.setText(select_data);
                                    refreshSelectData();
                                }
                            });
                            calendarDialog.show();
                        }
                    }
                }
                break;
            case R.id.time_layout://选择时间
                if (!AppUtil.isFastClick()) {
                    // Mode 3 is the time picker. The callback passes the hour as value and the
                    // minute as key, and they are joined into "HH:mm". The window is passed in
                    // through setTime after show().
                    TimeDialog timeDialog = new TimeDialog(this, 3, null, new TimeDialog.ChooseListener() {
                        @Override
                        public void setData(String value, String key) {
                            LogUtil.e(TAG, value + "====" + key + "====" + startMinute + "=====" + endMinute);
                            begin_time = value + ":" + key;
                            select_time = begin_time;
                            tv_time.setText(begin_time);
                            // A new start time changes how many hours remain before the end limit,
                            // so the duration list is rebuilt. This also resets the duration to 1
                            // hour.
                            refreshHourList();
                        }
                    });
                    timeDialog.show();
                    timeDialog.setTime(startHour, endHour, startMinute, endMinute);
                }
                break;
            case R.id.hour_layout://选择时长
                if (!AppUtil.isFastClick()) {
                    if (csList != null && !csList.isEmpty()) {
                        TimeDialog timeDialog = new TimeDialog(this, 1, csList, new TimeDialog.ChooseListener() {
                            @Override
                            public void setData(String value, String key) {
                                tv_hour.setText(value);
                                // The key is the option id from refreshHourList, that is, the hour
                                // count as digits.
                                reserve_hours = Integer.parseInt(key);
                                //求出总金额
                                refreshTotalPrice();
                            }
                        });
                        timeDialog.show();
                    }
                }
                break;
        }
    }

    /**
     * 设置界面信息
     */
    private void parseResult() {
        // Runs once the booking data has been parsed. If no stations are returned, a toast is
        // shown and the screen finishes 1.5 seconds later. Otherwise the defaults are set up.
        if (mAirInfo != null) {
            List<LocationAirInfo.Location> list = mAirInfo.location_data;//站点list
            if (list == null || list.isEmpty()) {
                ToastUtil.show(this, "您所入驻的站点暂未开放空调预定");
                //延迟关闭页面
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1500);
            } else {
                initHouse();
            }
        }
    }

    /**
     * Builds the station selector and selects the first station and its first floor by default, so
     * the first station must have at least one floor. It then loads that floor's rooms and ends by
     * resetting the date and time. With exactly one room, that room is selected and its price
     * becomes the unit price. With more than one, the unit price is left empty until the user
     * picks, which keeps the total hidden.
     */
    private void initHouse() {
        reserve_air_list.clear();
        house_air_list.clear();
        List<LocationAirInfo.Location> list = mAirInfo.location_data;//站点list
        if (list != null && !list.isEmpty()) {
            if (list.size() == 1 && list.get(0).floor_list.size() == 1) {
                iv_location.setVisibility(View.INVISIBLE);
            } else {
                iv_location.setVisibility(View.VISIBLE);
            }

            mList.clear();
            for (int i = 0; i < list.size(); i++) {
                CommonSelector cs = new CommonSelector();
                cs.name = list.get(i).location_name;
                cs.id = list.get(i).location_id;
                ArrayList<CommonSelector> floorSelectors = new ArrayList<>();
                for (int j = 0; j < list.get(i).floor_list.size(); j++) {
                    CommonSelector floorSelector = new CommonSelector();
                    floorSelector.name = list.get(i).floor_list.get(j).fname;
                    floorSelector.id = list.get(i).floor_list.get(j).floor_id;
                    floorSelectors.add(floorSelector);
                }
                cs.map = floorSelectors;
                mList.add(cs);
            }
            //默认设置第一个
            tv_location.setText(list.get(0).location_name + list.get(0).floor_list.get(0).fname);
            location_id = list.get(0).location_id;
            stationName = list.get(0).location_name;
            floor_id = list.get(0).floor_list.get(0).floor_id;
            house_air_list.addAll(list.get(0).floor_list.get(0).house_air_conditioner_list);
            // The weekend rule comes from the station, so it must be set before getDefaultDate,
            // which uses it to pick the start time.
            select_type = list.get(0).weekend_reserve_type;
            setDescVisibility();

            if (house_air_list != null && !house_air_list.isEmpty()) {
                if (house_air_list.size() == 1) {//如果只有一个默认选中
                    house_air_list.get(0).select = true;

                    LocationAirInfo.HouseAir houseAir = house_air_list.get(0);
                    reserve_air_list.add(houseAir);
                    tv_air_name.setText(houseAir.name);
                    tv_price.setText(houseAir.price + "元/小时");
                    total_unit_price = houseAir.price;
                    iv_room.setVisibility(View.INVISIBLE);
                } else {
                    tv_air_name.setText("");
                    tv_price.setText("");
                    total_unit_price = "";
                    iv_room.setVisibility(View.VISIBLE);
                }
            }
        }
        //设置默认开始日期和开始时间
        getDefaultDate();
    }

    /**
     * The lines show in steps: type 0 shows the first line, 1 shows two lines, 2 shows all three,
     * and a negative value hides them all.
     */
    private void setDescVisibility() {
        tv_desc1.setVisibility(select_type >= 0 ? View.VISIBLE : View.GONE);
        tv_desc2.setVisibility(select_type >= 1 ? View.VISIBLE : View.GONE);
        tv_desc3.setVisibility(select_type >= 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * Non-super users start from ViewHelper.getStartTime(select_type), while super users start
     * from the current moment. The chosen moment is written back into mAirInfo.server_time as
     * "yyyy-MM-dd HH:mm:ss", and the display date and time are taken from that string. Both the
     * begin and select values are reset, so any earlier date or time choice is lost.
     */
    private void getDefaultDate() {
        if (mAirInfo != null) {
            Calendar calendar;
            if (mAirInfo.is_super == 0) {
                calendar = ViewHelper.getStartTime(select_type);
            } else {
                calendar = Calendar.getInstance();
                calendar.setTime(new Date());
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateStr;
            dateStr = sdf.format(calendar.getTime());
            mAirInfo.server_time = dateStr;

            begin_data = ViewHelper.getDisplayDate(mAirInfo.server_time);
            begin_time = ViewHelper.getDisplayTime5(mAirInfo.server_time);
            select_data = begin_data;
            select_time = begin_time;
            tv_date.setText(begin_data);
            tv_time.setText(begin_time);
            getDefaultTimeRule(calendar);
        }
    }

    /**
     * 获取时间规则
     */
    private void getDefaultTimeRule(Calendar calendar) {
        // The start of the window is the hour and minute of the given moment. The end for
        // non-super users is 18:59 on Saturday or Sunday and 22:29 on other days; for super users
        // it is 23:59.
        if (mAirInfo != null) {
            startHour = calendar.get(Calendar.HOUR_OF_DAY);
            startMinute = calendar.get(Calendar.MINUTE);
            if (mAirInfo.is_super == 0) {
                if (calendar.get(Calendar.DAY_OF_WEEK) == 7 || calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                    endHour = 18;
                    endMinute = 59;
                } else {
                    endHour = 22;
                    endMinute = 29;
                }
            } else {
                endHour = 23;
                endMinute = 59;
            }
            refreshHourList();
        }
    }

    /**
     * 选择完日期后刷新
     */
    private void refreshSelectData() {
        // If the date cannot be parsed, the calendar keeps the current moment and the weekday
        // tests below use today.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = sdf.parse(select_data);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (mAirInfo != null) {
            if (mAirInfo.is_super == 0) {
                // When ViewHelper.compareDate(today, chosen) is true, the window opens at a fixed
                // time: 09:00 on weekends, 19:00 on weekdays. Otherwise it opens at the later of
                // that fixed time and the current time.
                if (ViewHelper.compareDate(ViewHelper.getCurrentDate(), select_data)) {
                    //直接判断所选日期是否是周六日
                    if (calendar.get(Calendar.DAY_OF_WEEK) == 7 || calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                        startHour = 9;
                        startMinute = 0;
                        endHour = 18;
                        endMinute = 59;
                        tv_time.setText("09:00");
                        select_time = "09:00";
                    } else {
                        startHour = 19;
                        startMinute = 0;
                        endHour = 22;
                        endMinute = 29;
                        tv_time.setText("19:00");
                        select_time = "19:00";
                    }
                    refreshHourList();
                } else {
                    // For example, a weekday with the current time at 20:15 gives a start of 20:15
                    // and an end of 22:29, while the current time at 10:00 gives a start of 19:00.
                    Calendar calendar_now = Calendar.getInstance();
                    calendar_now.setTime(new Date());
                    if (calendar.get(Calendar.DAY_OF_WEEK) == 7 || calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                        if (calendar_now.get(Calendar.HOUR_OF_DAY) < 9) {
                            startHour = 9;
                            startMinute = 0;
                        } else {
                            startHour = calendar_now.get(Calendar.HOUR_OF_DAY);
                            startMinute = calendar_now.get(Calendar.MINUTE);
                        }
                        endHour = 18;
                        endMinute = 59;
                    } else {
                        endHour = 22;
                        endMinute = 29;
                        if (calendar_now.get(Calendar.HOUR_OF_DAY) < 19) {
                            startHour = 19;
                            startMinute = 0;
                        } else {
                            startHour = calendar_now.get(Calendar.HOUR_OF_DAY);
                            startMinute = calendar_now.get(Calendar.MINUTE);
                        }
                    }
                    setTime(startHour, startMinute);
                }
            } else {
                // Super users keep the end set by getDefaultTimeRule (23:59). Only the start
                // moves, either to midnight or to the current time.
                if (ViewHelper.compareDate(ViewHelper.getCurrentDate(), select_data)) {
                    startHour = 0;
                    startMinute = 0;
                } else {
                    Calendar calendar_now = Calendar.getInstance();
                    calendar_now.setTime(new Date());
                    startHour = calendar_now.get(Calendar.HOUR_OF_DAY);
                    startMinute = calendar_now.get(Calendar.MINUTE);
                }
                setTime(startHour, startMinute);
            }
        }
    }

    /**
     * Zero-pads both parts into "HH:mm", for example 9 and 5 become "09:05". It stores the result
     * as the chosen time and then rebuilds the durations.
     */
    private void setTime(int hour, int minute) {
        String hourStr = "" + hour;
        String minuteStr = "" + minute;
        if (hour < 10) {
            hourStr = "0" + hourStr;
        }
        if (minute < 10) {
            minuteStr = "0" + minuteStr;
        }
        tv_time.setText(hourStr + ":" + minuteStr);
        select_time = hourStr + ":" + minuteStr;
        refreshHourList();
    }

    /**
     * 刷新预定时长
     */
    private ArrayList<CommonSelector> refreshHourList() {
        // The number of options is the whole hours from the chosen start to endHour, plus one when
        // endMinute is later than the start minute. For example, 19:00 with end 22:29 gives 3 plus
        // 1, so options of 1 to 4 hours; 20:15 with end 22:29 gives 2 plus 1, so 3 options; 21:40
        // gives just 1.
        String[] times = select_time.split(":");
        // A time without exactly one ":" leaves the earlier options in place.
        if (times.length == 2) {
            int count = endHour - Integer.parseInt(times[0]);
            if (endMinute - Integer.parseInt(times[1]) > 0) {
                count += 1;
            }
            csList.clear();
            for (int i = 0; i < count; i++) {
                CommonSelector cs = new CommonSelector();
                cs.name = (i + 1) + "小时";
                cs.id = (i + 1) + "";
                csList.add(cs);
            }
        }
        // Every rebuild resets the duration to 1 hour. When no whole hour fits, for example a
        // start of 22:29 against an end of 22:29, a single 1-hour option is still offered, and
        // canSubmit then asks for confirmation on submit.
        if (csList != null && !csList.isEmpty()) {
            tv_hour.setText(csList.get(0).name);
            reserve_hours = 1;
        } else {
            CommonSelector cs = new CommonSelector();
            cs.name = "1小时";
            cs.id = "1";
            csList.add(cs);
            tv_hour.setText("1小时");
            reserve_hours = 1;
        }
        //求出总金额
        refreshTotalPrice();
        // Every caller in this class ignores the returned list and uses the csList field instead.
        return csList;
    }

    /**
     * Fetches the booking data with an empty parameter map, without a toast or progress dialog.
     * The "data" object of the response is parsed into mAirInfo before the screen is filled. On a
     * business failure or connection error, the failure state offers a retry that resets the
     * loading state and sends the same request again.
     */
    private void requestData() {
        AjaxParams params = new AjaxParams();
        //组装数据
        Map<String, String> map = new HashMap<>();
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject response, Bundle bundle) {
                setRequestSuccess();
                mAirInfo = new Gson().fromJson(response.optString("data"), LocationAirInfo.class);
                parseResult();
            }

            @Override
            public void onBusinessFail(JSONObject response, Bundle bundle) {
                super.onBusinessFail(response, bundle);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
            }

            @Override
            public void onConnectError(Bundle bundle) {
                super.onConnectError(bundle);
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.GET_BOOKING_DATA_V102, params);
    }

    /**
     * Called after a new station/floor is chosen. It finds the matching floor by both ids and
     * reloads its rooms and the station's weekend rule, applying the same one-room rule as
     * initHouse. If nothing matches, the room and price labels are cleared. It then always resets
     * the date and time for the new rule.
     */
    private void resetHouse() {
        reserve_air_list.clear();
        house_air_list.clear();
        List<LocationAirInfo.Location> list = mAirInfo.location_data;//站点list
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.equals(list.get(i).location_id, location_id)) {
                    for (int j = 0; j < list.get(i).floor_list.size(); j++) {
                        if (TextUtils.equals(list.get(i).floor_list.get(j).floor_id, floor_id)) {
                            house_air_list.addAll(list.get(i).floor_list.get(j).house_air_conditioner_list);
                            select_type = list.get(i).weekend_reserve_type;
                            setDescVisibility();
                        }
                    }
                }
            }
            if (house_air_list != null && !house_air_list.isEmpty()) {
                if (house_air_list.size() == 1) {//如果只有一个默认选中
                    house_air_list.get(0).select = true;
                    LocationAirInfo.HouseAir houseAir = house_air_list.get(0);
                    reserve_air_list.add(houseAir);
                    tv_air_name.setText(houseAir.name);
                    tv_price.setText(houseAir.price + "元/小时");
                    total_unit_price = houseAir.price;
                    iv_room.setVisibility(View.INVISIBLE);
                } else {
                    tv_air_name.setText("");
                    tv_price.setText("");
                    total_unit_price = "";
                    iv_room.setVisibility(View.VISIBLE);
                }
            } else {
                tv_air_name.setText("");
                tv_price.setText("");
                total_unit_price = "";
            }
        }
        //设置默认开始日期和开始时间
        getDefaultDate();
    }

    /**
     * 去支付
     */
    private void toNext() {
        // Checks run in order: station and floor first, then at least one room, then the time
        // limit. A booking that runs past the limit is only sent after the user confirms;
        // answering no does nothing.
        if (StringUtil.isEmpty(location_id) || StringUtil.isEmpty(floor_id)) {
            ToastUtil.show(this, "请选择站点");
        } else if (reserve_air_list.size() <= 0) {
            ToastUtil.show(this, "请选择预订房间/空调");
        } else {
            if (!canSubmit()) {
                ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
                    @Override
                    public void onConfirm() {
                        validIfReserve();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
                dialog.setContentText("可供预订的时间不够，不够1个小时的费用将按1个小时计价。是否继续？");
                dialog.setCancelText("否");
                dialog.setOkText("是");
            } else {
                validIfReserve();
            }
        }
    }

    /**
     * Builds the start from select_data and select_time, then adds the duration. If parsing fails,
     * the result stays true and submission goes ahead without a warning.
     */
    private boolean canSubmit() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String begin_time = select_data + " " + select_time;
        boolean result = true;
        try {
            Date date = sdf.parse(begin_time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            Calendar end_calendar = Calendar.getInstance();
            // From here on, calendar holds the end of the booking. The weekend test below
            // therefore looks at the day the booking ends, not the day it starts.
            calendar.add(Calendar.HOUR_OF_DAY, reserve_hours);
            // DAY_OF_WEEK values 7 and 1 are Calendar.SATURDAY and Calendar.SUNDAY. Weekend
            // bookings must end by 19:00 and weekday ones by 22:30, and ending exactly at the
            // limit passes. For example, a weekday start of 21:00 plus 2 hours ends at 23:00, past
            // 22:30, so the result is false.
            // Super users may book until midnight at the end of the start day.
            if (mAirInfo != null && mAirInfo.is_super != 0) {
                end_calendar.setTime(date);
                end_calendar.set(Calendar.HOUR_OF_DAY, 0);
                end_calendar.set(Calendar.MINUTE, 0);
                end_calendar.add(Calendar.DAY_OF_MONTH, 1);
                // Ending exactly at midnight still passes, for example a start of 23:00 plus 1
                // hour.
                result = calendar.compareTo(end_calendar) <= 0;
            } else if (calendar.get(Calendar.DAY_OF_WEEK) == 7 || calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                end_calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 19, 0);
                result = calendar.compareTo(end_calendar) <= 0;
            } else {
                end_calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 22, 30);
                result = calendar.compareTo(end_calendar) <= 0;
            }
        } catch (ParseException e) {
        }
        return result;
    }

    /**
     * Posts the full booking for validation, with the rooms sent as a JSON array and the start as
     * "yyyy-MM-dd HH:mm". On success, payment opens with the same values. When is_super is 1, the
     * amount passed on becomes "0.01" instead of the computed total. This screen stays open until
     * onEvent closes it.
     */
    private void validIfReserve() {
        AjaxParams params = new AjaxParams();
        //组装数据
        Map<String, Object> map = new HashMap<>();
        map.put("location_id", location_id);
        map.put("floor_id", floor_id);
        map.put("total_unit_price", total_unit_price);
        map.put("total_amount", total_amount);
        map.put("begin_time", select_data + " " + select_time);
        map.put("reserve_hours", reserve_hours);
        map.put("house_air_conditioner_list", new Gson().toJson(reserve_air_list));
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject response, Bundle bundle) {
                if (mAirInfo != null) {
                    if (mAirInfo.is_super == 1) {
                        total_amount = "0.01";
                    }
                    Intent intent = new Intent(AirReserveV2Act.this, AirPayAct.class);
                    intent.putExtra("location_id", location_id);
                    intent.putExtra("floor_id", floor_id);
                    intent.putExtra("reserve_hours", reserve_hours);
                    intent.putExtra("total_unit_price", total_unit_price);
                    intent.putExtra("total_amount", total_amount);
                    intent.putExtra("stationName", stationName);
                    intent.putExtra("begin_time", select_data + " " + select_time);
                    intent.putExtra("house_air_conditioner_list", (Serializable) reserve_air_list);
                    startActivity(intent);
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.VALID_IF_RESERVE, params);
    }

    /**
     * Closes this screen when an EventNotify.AirOrderPay event is delivered to it.
     */
    public void onEvent(EventNotify.AirOrderPay e) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        // The answer from the room choice screen: total_price becomes the unit
                        // price and total_list replaces all rooms. The rooms flagged select become
                        // the booking set.
                        total_unit_price = data.getStringExtra("total_price");
                        List<LocationAirInfo.HouseAir> total_list = (List<LocationAirInfo.HouseAir>) data.getSerializableExtra("total_list");
                        house_air_list.clear();
                        reserve_air_list.clear();
                        house_air_list.addAll(total_list);

                        StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < house_air_list.size(); i++) {
                            if (house_air_list.get(i).select) {
                                reserve_air_list.add(house_air_list.get(i));
                            }
                        }

                        // The label shows the first selected name, and when there are two or more
                        // it adds the count, for example "A…共3个" for three rooms. The loop stops
                        // at the second entry.
                        for (int i = 0; i < reserve_air_list.size(); i++) {
                            if (i < 1) {
                                sb.append(reserve_air_list.get(i).name);
                            } else if (i == 1) {
                                sb.append("…共" + reserve_air_list.size() + "个");
                                break;
                            }
                        }

                        tv_air_name.setText(sb.substring(0, sb.length()));
                        tv_price.setText(total_unit_price + "元/小时");
                        //求出总金额
                        refreshTotalPrice();
                    }
                    break;
            }
        }
    }

    /**
     * The total is the hour count times the unit price, formatted by ViewHelper.getShowPrice; for
     * example 3 hours at "2.5" passes 7.5. The row is hidden while no unit price is set or the
     * duration is 0. A unit price that is not a number makes parseDouble throw.
     */
    private void refreshTotalPrice() {
        if (!StringUtil.isEmpty(total_unit_price) && reserve_hours > 0) {
            total_amount_layout.setVisibility(View.VISIBLE);
            double d = Double.parseDouble(total_unit_price);
            total_amount = ViewHelper.getShowPrice(reserve_hours * d);
            tv_total_amount.setText(total_amount);
        } else {
            total_amount_layout.setVisibility(View.GONE);
        }
    }

}
