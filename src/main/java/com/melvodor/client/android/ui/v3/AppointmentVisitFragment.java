/*
 * Provides a form to book a visit to a site. It takes a contact name and phone, a visit date and
 * time, and a site picked from a server-fetched list. initData prefills the contact from the
 * current user, computes a default date and time window, then loads the site list into mList. The
 * date picker writes dateTime and calls refreshData, which resets time and the startHour..endHour
 * bounds that the time picker later enforces. Submit checks each field in turn, then posts the
 * booking and finishes the activity on success.
 */
package com.melvodor.client.android.ui.v3;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseFragment;
import com.melvodor.client.android.calendar.CalendarDialogNew;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CommonSelector;
import com.melvodor.client.android.entity.NameType;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.MultiSelectorDialog;
import com.melvodor.client.android.widget.TimePickerDialogNew;

import java.lang.reflect.Type;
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

public class AppointmentVisitFragment extends BaseFragment implements
        View.OnClickListener {

    @ViewInject(id = R.id.startDate)
    TextView startDate;
    @ViewInject(id = R.id.endDate)
    TextView endDate;
    @ViewInject(id = R.id.name)
    EditText name;
    @ViewInject(id = R.id.phone)
    EditText phone;

    @ViewInject(id = R.id.submit)
    Button submit;
    @ViewInject(id = R.id.gv_space_order)
    private GridView gv_space_order;
    @ViewInject(id = R.id.location)
    TextView location;
    @ViewInject(id = R.id.location_layer)
    View location_layer;
    @ViewInject(id = R.id.startlayer)
    View startlayer;
    @ViewInject(id = R.id.endlayer)
    View endlayer;

    String id;
    String title;
    String time;
    String dateTime;

    private String begin_data;
    /**
     * Read once from the App singleton when the fragment is created. initData uses its name and
     * mobile to prefill the form.
     */
    private User user = App.getInstance().user;

    /**
     * Allowed time window, handed to TimePickerDialogNew.setTimeRule. It defaults to 08:00–18:00,
     * and its start moves to the current time when refreshData takes its else branch.
     */
    private int startHour = 8;
    private int startMinute = 0;
    private int endHour = 18;
    private int endMinute = 0;

    private ArrayList<CommonSelector> mList = new ArrayList<>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_appoint_visit,
                container, false);
    }

    @Override
    protected void initData() {
        if (!TextUtils.isEmpty(user.getName())) {
            name.setText(user.getName());
        } else {
            name.setHint(getResources().getString(
                    R.string.makerstar_appointment_input_name));
        }
        if (!TextUtils.isEmpty(user.getMobile())) {
            phone.setText(user.getMobile());
        } else {
            phone.setHint(getResources().getString(
                    R.string.username_not_null));
        }
        setRequestInit();
        getDefaultDate();

        requestData();
    }

    private void getDefaultDate() {

        // 显示今天的时间，设置起始时间段
        final Calendar calendar_now = Calendar.getInstance();
        calendar_now.setTime(new Date());
        // Before 08:00 the default is today at 08:00. From 18:00 on it is tomorrow at 08:00, so
        // 19:30 becomes the next day at 08:00. Otherwise the default is now.
        if (calendar_now.get(Calendar.HOUR_OF_DAY) < 8) {
            startHour = 8;
            startMinute = 0;
            endHour = 18;
            endMinute = 0;
            calendar_now.set(Calendar.HOUR_OF_DAY, 8);
            calendar_now.set(Calendar.MINUTE, 0);
        } else if (calendar_now.get(Calendar.HOUR_OF_DAY) >= 18) {
            startHour = 8;
            startMinute = 0;
            endHour = 18;
            endMinute = 0;
            calendar_now.add(Calendar.DATE, 1);
            calendar_now.set(Calendar.HOUR_OF_DAY, 8);
            calendar_now.set(Calendar.MINUTE, 0);
        } else {
            startHour = calendar_now.get(Calendar.HOUR_OF_DAY);
            startMinute = calendar_now.get(Calendar.MINUTE);
            endHour = 18;
            endMinute = 0;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = sdf.format(calendar_now.getTime());
        // begin_data is both the first displayed date and the earliest date the calendar allows.
        // refreshData parses dateTime as yyyy-MM-dd.
        begin_data = ViewHelper.getDisplayDate(dateStr);
        dateTime = begin_data;
        String s = getResources().getString(R.string.makerstar_appointment_date) + "\n"
                + dateTime;
        // setSpan colors only the trailing date. The span starts at s.length() minus the date
        // length, just after the label and newline.
        startDate.setText(StringUtil.setSpan(getActivity(), s, s.length()
                - dateTime.length(), s.length(), R.color.main_btn_nor));

        refreshData();
    }

    @SuppressLint("SimpleDateFormat")
    private void refreshData() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        Date date;
        // A parse failure is printed and otherwise ignored, and the code goes on to the date
        // comparison.
        try {
            date = sdf.parse(dateTime);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 判断是否选择的是今天的日期，若不是，则显示上班开始时间
        if (ViewHelper.compareDate(ViewHelper.getCurrentDate(), dateTime)) {
            startHour = 8;
            startMinute = 0;
            endHour = 18;
            endMinute = 0;
            time = "08:00";
        } else {
            Calendar calendar_now = Calendar.getInstance();
            calendar_now.setTime(new Date());
            if (calendar_now.get(Calendar.HOUR_OF_DAY) < 8) {
                startHour = 8;
                startMinute = 0;
                time = "08:00";
            } else {
                startHour = calendar_now.get(Calendar.HOUR_OF_DAY);
                startMinute = calendar_now.get(Calendar.MINUTE);
                // Builds a zero-padded HH:mm string. For example, 9:05 gives "09:05", 14:07 gives
                // "14:07" and 14:30 gives "14:30".
                if (startHour < 10) {
                    if (startMinute < 10) {
                        // 0d:0s
                        time = "0" + startHour + ":0" + startMinute;
                    } else {
                        // 0d:ss
                        time = "0" + startHour + ":" + startMinute;
                    }
                } else {
                    if (startMinute < 10) {
                        time = startHour + ":0" + startMinute;
                    } else {
                        time = startHour + ":" + startMinute;
                    }
                }
            }
            endHour = 18;
            endMinute = 0;
        }
        String s = getResources().getString(R.string.makerstar_appointment_time) + "\n"
                + time;
        endDate.setText(StringUtil.setSpan(getActivity(), s,
                s.length() - time.length(), s.length(), R.color.main_btn_nor));
    }

    void requestData() {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();
        // Requests the site list with search_type "1". The parsed CommonSelector entries become
        // the options of the site dialog.
        map.put("search_type", "1");
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                Type listType = new TypeToken<List<CommonSelector>>() {
                }.getType();
                ArrayList<CommonSelector> list = new Gson().fromJson(
                        resp.optString("data"), listType);
                // Clearing first keeps the list from holding duplicates across retries. A null or
                // empty response leaves mList empty.
                mList.clear();
                if (list == null || list.isEmpty()) {
                } else {
                    mList.addAll(list);
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {

                // Retry restores the initial request state and fetches the site list again.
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

        }).configMethod(CommonHttp.Method.POST).showDialog(false)
                .sendRequest(Constant.GET_LOCATIONLIST_V101, params);
    }

    void submitData() {
        // 提交预约前往代码
        final NameType site = (NameType) location.getTag();
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();
        // visit_date carries the chosen day and visit_concrete_date carries the HH:mm time.
        map.put("location_id", site.getId());
        map.put("visit_concrete_date", time);
        map.put("link_man", name.getText().toString());
        map.put("link_tel", phone.getText().toString());
        map.put("visit_date", dateTime);
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(getActivity(), new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(getActivity(),
                        R.string.makerstar_appointment_reserve_success);
                // A successful booking closes the host activity. Failures go to the default
                // HttpResultHandlerImpl handling.
                getActivity().finish();
            }

        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.SUBMIT_APPOINTMENT,
                params);
    }

    @Override
    protected void initEvent() {
        startlayer.setOnClickListener(this);
        endlayer.setOnClickListener(this);
        submit.setOnClickListener(this);
        location_layer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Fields are checked in order: name, phone, site, date, time. The first empty one
                // shows a toast and stops the submit.
                if (!AppUtil.isFastClick()) {
                    String contact = name.getText().toString();
                    String mobile = phone.getText().toString();
                    String l = location.getText().toString();
                    if (TextUtils.isEmpty(contact)) {
                        ToastUtil
                                .show(getActivity(),
                                        R.string.makerstar_resource_allot_name_not_null);
                        return;
                    }
                    if (TextUtils.isEmpty(mobile)) {
                        ToastUtil
                                .show(getActivity(),
                                        "请输入访客电话");
                        return;
                    }
                    if (TextUtils.isEmpty(l)) {
                        ToastUtil
                                .show(getActivity(),
                                        R.string.makerstar_appointment_reserve_station_not_null);
                        return;
                    }
                    if (TextUtils.isEmpty(dateTime)) {
                        ToastUtil
                                .show(getActivity(),
                                        R.string.makerstar_appointment_date_not_null);
                        return;
                    }
                    if (TextUtils.isEmpty(time)) {
                        ToastUtil
                                .show(getActivity(),
                                        R.string.makerstar_appointment_time_not_null);
                        return;
                    }
                    submitData();
                }

                break;
            case R.id.location_layer:
                if (!AppUtil.isFastClick() && mList != null) {
                    // Passes 1 as the dialog mode. onSelect gets the chosen names and ids as
                    // strings.
                    final MultiSelectorDialog mDialog = new MultiSelectorDialog(getActivity(), mList, 1, new MultiSelectorDialog.OnSelectEvent() {

                        @Override
                        public void onSelect(String names, String ids) {
                            // These locals shadow the fragment's id field and name EditText inside
                            // the callback.
                            final String id = ids;
                            final String name = names;
                            NameType t = new NameType();
                            t.setId(id);
                            t.setName(name);
                            location.setTag(t);
                            location.setText(t.getName());
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    mDialog.show();
                    mDialog.setTitleText("选择站点");
                }

                break;
            case R.id.startlayer:
                if (!AppUtil.isFastClick()) {
                    CalendarDialogNew dialog = new CalendarDialogNew(getActivity(),
                            new CalendarDialogNew.OnDateSelectedListener() {

                                @Override
                                public void onDateSelected(String date) {
                                    // A picked date replaces dateTime and updates the label.
                                    // refreshData then recomputes the default time and the window
                                    // for the time picker.
                                    dateTime = date;
                                    String s = getResources().getString(R.string.makerstar_appointment_date)
                                            + "\n" + date;
                                    startDate.setText(StringUtil.setSpan(getActivity(), s, s.length()
                                            - date.length(), s.length(), R.color.main_btn_nor));
                                    refreshData();
                                }
                            });
                    dialog.show();
                    // The calendar is configured after show(). It gets 9 as the day count, allows
                    // today, starts at begin_data, and preselects the current dateTime.
                    dialog.setSelectDayCount(9);
                    dialog.setCanSelectToday(true);
                    dialog.setLastSelectDate(dateTime);
                    dialog.setBeginCanSelectDate(begin_data);
                }

                break;
            case R.id.endlayer:
                if (!AppUtil.isFastClick()) {
                    TimePickerDialogNew htpd = new TimePickerDialogNew(getActivity());
                    htpd.setDateChangedListener(new TimePickerDialogNew.DataTimeChange() {
                        @Override
                        public void getDate(String date) {
                            // A picked time replaces time and its label but leaves the window
                            // bounds as they are.
                            time = date;
                            String s = getResources().getString(R.string.makerstar_appointment_time)
                                    + "\n" + date;
                            endDate.setText(StringUtil.setSpan(getActivity(),
                                    s, s.length()
                                            - date.length(), s.length(),
                                    R.color.main_btn_nor));
                        }
                    });
                    htpd.show();
                    // The bounds come from the latest refreshData call, so the picker's range
                    // follows the chosen date.
                    htpd.setTimeRule(startHour, startMinute, endHour,
                            endMinute);
                }

                break;

            default:
                break;
        }
    }

}
