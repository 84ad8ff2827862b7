/*
 * Lets the user invite visitors to a site on a chosen date. requestData loads the selectable sites
 * into locationList and defaults location_id and location_name to the first entry of the first
 * group, while dateTime starts at the current date. Choosing SMS locks the site and date pickers
 * and shows phone rows, up to ten. getPhones validates their numbers and joins them with commas
 * before inviteBySmsAndSubmit posts them. Choosing WeChat locks the same pickers and asks the
 * server for share data that is handed to ShareUtils. Both submissions send the same location_id
 * and visit_date fields.
 */
package com.melvodor.client.android.ui.v3;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.calendar.CalendarDialogNew;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.CommonSelector;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.MultiSelectorDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 邀请来访
 */
public class LocationVisitorAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.submit_layout)
    private ViewGroup submit_layout;  //提交layout

    @ViewInject(id = R.id.type_layout)
    private ViewGroup type_layout;  //用途layout

    //短信
    @ViewInject(id = R.id.btn_message)
    private TextView btn_message;

    //微信
    @ViewInject(id = R.id.btn_weChat)
    private TextView btn_weChat;

    @ViewInject(id = R.id.visit_location_layout)
    private ViewGroup visit_location_layout;  //选择参观站点layout
    @ViewInject(id = R.id.tv_visit_location)
    private TextView tv_visit_location; //参观站点

    @ViewInject(id = R.id.visit_date_layout)
    private ViewGroup visit_date_layout;  //选择参观日期layout
    @ViewInject(id = R.id.tv_visit_date)
    private TextView tv_visit_date; //参观日期

    @ViewInject(id = R.id.btn_add_phone)
    private ViewGroup btn_add_phone;

    //参观者布局
    @ViewInject(id = R.id.visit_phone_layout)
    private ViewGroup visit_phone_layout;

    @ViewInject(id = R.id.visit_scroll_view)
    private ScrollView visit_scroll_view;

    @ViewInject(id = R.id.visit_layout)
    private ViewGroup visit_layout;

    @ViewInject(id = R.id.btn_done)
    private TextView btn_done; //完成

    /**
     * Date string from ViewHelper.getCurrentDate or the calendar dialog; sent unchanged as
     * visit_date and formatted separately for display.
     */
    private String dateTime;  //参观时间

    /**
     * Site id sent with both invitations. It stays null until a site list with at least one entry
     * has loaded, and then holds the first entry's id or the ids string returned by the selector
     * dialog.
     */
    private String location_id;
    private String location_name;

    @ViewInject(id = R.id.location_right)
    private ImageView location_right;

    /**
     * Site groups from the server, each holding a map list of entries with an id and a name;
     * cleared and refilled on every successful load.
     */
    ArrayList<CommonSelector> locationList = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_location_visitor);
    }

    @Override
    protected void initData() {
        initLeftIv();
        setRequestInit();
        requestData();

        dateTime = ViewHelper.getCurrentDate();
        tv_visit_date.setText(ViewHelper.getDisplayTime10(dateTime));
    }

    private void requestData() {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        map.put("search_type", "2");
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));

        new CommonHttp(this,
                new CommonHttp.HttpResultHandlerImpl() {
                    @Override
                    public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                        Log.i("dev_log", "站点数据: " + resp.toString());
                        setRequestSuccess();
                        Type listType = new TypeToken<List<CommonSelector>>() {
                        }.getType();
                        // The site array is read from resp.data; a null or empty parse leaves
                        // locationList empty.
                        ArrayList<CommonSelector> list = new Gson().fromJson(resp.optString("data"), listType);
                        locationList.clear();
                        if (list != null && list.isEmpty() == false) {
                            locationList.addAll(list);
                        }

                        // With no sites the method returns before setting a default or enabling
                        // the site picker, since initEvent never registers a listener for the site
                        // layout.
                        if (locationList == null || locationList.isEmpty()) {
                            return;
                        }
                        //设置默认站点
                        location_id = locationList.get(0).map.get(0).id;
                        location_name = locationList.get(0).map.get(0).name;
                        tv_visit_location.setText(location_name);

                        //只有一个站点时引导层级不可点击
                        if (locationList.size() == 1 && locationList.get(0).map.size() == 1) {
                            // Example: one group with one entry leaves nothing to choose, so the
                            // arrow is hidden and clicks are ignored; one group with two entries,
                            // or two groups, enable the picker.
                            location_right.setVisibility(View.INVISIBLE);
                            visit_location_layout.setOnClickListener(null);
                        } else {
                            location_right.setVisibility(View.VISIBLE);
                            visit_location_layout.setOnClickListener(LocationVisitorAct.this);
                        }
                    }

                    @Override
                    public void onBusinessFail(JSONObject resp, Bundle extras) {
                        // The retry callback is registered before the base handler runs; each
                        // retry calls requestData again with the same parameters.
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
                }).configMethod(CommonHttp.Method.POST).showDialog(false).sendRequest(Constant.GET_LOCATIONLIST_V101, params);
    }

    @Override
    protected void initEvent() {
        btn_message.setOnClickListener(this);
        btn_add_phone.setOnClickListener(this);
        visit_date_layout.setOnClickListener(this);
        btn_done.setOnClickListener(this);
        btn_weChat.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.visit_location_layout:
                // The list check keeps the dialog from opening on an empty site list.
                if (!AppUtil.isFastClick() && locationList != null && !locationList.isEmpty()) {
                    showDialog();
                }
                break;
            case R.id.visit_date_layout:
                if (!AppUtil.isFastClick()) {
                    // The dialog is configured after show() with a day count of 14, today allowed
                    // and the current dateTime preselected; a chosen date replaces both dateTime
                    // and its display.
                    CalendarDialogNew dialog = new CalendarDialogNew(LocationVisitorAct.this, new CalendarDialogNew.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(String date) {
                            dateTime = date;
                            tv_visit_date.setText(ViewHelper.getDisplayTime10(dateTime));
                        }
                    });
                    dialog.show();
                    dialog.setSelectDayCount(14);
                    dialog.setCanSelectToday(true);
                    dialog.setLastSelectDate(dateTime);
                }
                break;
            case R.id.btn_add_phone:
                addVisit();
                break;
            case R.id.btn_done:
                if (!AppUtil.isFastClick()) {
                    // getPhones returns an empty string after showing a toast whenever validation
                    // fails, and inviteBySmsAndSubmit sends nothing for an empty string.
                    String phones = getPhones();
                    Log.i("dev_log", "访客手机号: " + phones);
                    inviteBySmsAndSubmit(phones);
                }
                break;
            case R.id.btn_message:
                // Removing these listeners freezes the chosen site and date once an invitation
                // method is picked.
                visit_location_layout.setOnClickListener(null);
                visit_date_layout.setOnClickListener(null);
                // Tapping SMS again rebuilds the rows from scratch, discarding numbers already
                // typed.
                initVisit();
                break;
            case R.id.btn_weChat:
                visit_location_layout.setOnClickListener(null);
                visit_date_layout.setOnClickListener(null);
                // WeChat sends its request at once with the current site and date; no phone
                // numbers are collected.
                inviteByWxAndSubmit();
                break;
        }
    }

    //获取手机号码
    private String getPhones() {
        // Walks every phone row in order and skips empty rows. Each non-empty number is checked
        // against all later rows for duplicates, then for mobile format, then against the user's
        // own mobile, and the method returns an empty string at the first failure.
        int count = visit_phone_layout.getChildCount();
        String phone;
        String phone1;
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < count; i++) {
            View view = visit_phone_layout.getChildAt(i);
            EditText item_et_phone = view.findViewById(R.id.item_et_phone);
            phone = item_et_phone.getText().toString().trim();
            if (StringUtil.isNotEmpty(phone)) {
                for (int j = i + 1; j < count; j++) {
                    View view1 = visit_phone_layout.getChildAt(j);
                    EditText item_et_phone1 = view1.findViewById(R.id.item_et_phone);
                    phone1 = item_et_phone1.getText().toString().trim();
                    Log.i("dev_log", "-----phone: " + phone);
                    Log.i("dev_log", "-----phone1--: " + phone1);
                    // Example: rows 'a', '' and 'a' fail here when row 1 is compared with row 3,
                    // before row 1's format is checked.
                    if (TextUtils.equals(phone, phone1)) {
                        ToastUtil.show(this, "请勿输入重复的手机号");
                        return "";
                    }
                }

                // 验证手机号
                if (ViewHelper.isMobileNO(phone) == false) {
                    // i + 1 matches the visitor label shown on the row, since rows are numbered by
                    // position when added and never removed one by one.
                    ToastUtil.show(this, "请输入访客" + (i + 1) + "正确的手机号");
                    return "";
                }

                //验证是否是自己手机号
                if (TextUtils.equals(phone, App.getInstance().user.getMobile())) {
                    ToastUtil.show(this, "不能邀请自己");
                    return "";
                }

                //拼接手机号
                sb.append(phone);
                // Every accepted number is followed by a comma, so 'a' and 'b' build 'a,b,'.
                sb.append(",");
            }
        }

        // The trailing comma is cut off, so 'a,b,' becomes 'a,b'. If every row was empty, the
        // builder stays empty and the user is asked for a number.
        if (StringUtil.isNotEmpty(sb)) {
            //去除最后一个逗号
            return sb.substring(0, sb.length() - 1);
        } else {
            ToastUtil.show(this, "请输入正确的手机号");
            return "";
        }
    }

    //短信邀请
    private void inviteBySmsAndSubmit(String phones) {
        // Skips the request entirely when phones is empty, which is how validation failures from
        // getPhones stop the submission.
        if (!StringUtil.isEmpty(phones)) {
            System.out.println("-----------------phones = " + phones);
            AjaxParams params = new AjaxParams();
            Map<String, Object> map = new HashMap<>();
            map.put("location_id", location_id);
            map.put("visit_date", dateTime);
            map.put("phones", phones);
            params.put("params", RequestParamsUtil.getHttpParamsV2(map));

            new CommonHttp(this,
                    new CommonHttp.HttpResultHandlerImpl() {
                        @Override
                        public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                            // The activity closes only after the server accepts the invitation.
                            ToastUtil.show(LocationVisitorAct.this, "邀请发送成功，客户在来访当日可开启门禁");
                            finish();
                        }

                        @Override
                        public void onBusinessFail(JSONObject resp, Bundle extras) {
                            super.onBusinessFail(resp, extras);
                        }

                        @Override
                        public void onConnectError(Bundle extras) {
                            super.onConnectError(extras);
                        }
                    }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.INVITE_BY_SMS_AND_SUBMIT, params);
        }
    }


    //微信邀请
    private void inviteByWxAndSubmit() {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        map.put("location_id", location_id);
        map.put("visit_date", dateTime);
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));

        new CommonHttp(this,
                new CommonHttp.HttpResultHandlerImpl() {
                    @Override
                    public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                        Log.i("dev_log", "微信邀请数据: " + resp.toString());
                        // The share fields are read only when data is an object; otherwise a
                        // success does nothing. The icon value is appended to Config.IMG_URL_PRE
                        // to form the image address.
                        JSONObject json = resp.optJSONObject("data");
                        if (json != null) {
                            String share_icon = json.optString("share_icon");
                            String share_title = json.optString("share_title");
                            String share_content = json.optString("share_content");
                            String share_url = json.optString("share_url");

                            ShareUtils shareUtils = new ShareUtils(LocationVisitorAct.this, null);
                            shareUtils.setShareTitle(share_title);
                            shareUtils.setShareText(share_content);
                            shareUtils.setShareUrl(share_url);
                            shareUtils.setShareImage(Config.IMG_URL_PRE + share_icon);
                            shareUtils.shareToWechat(share_content);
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
                }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.INVITE_BY_WX_AND_SUBMIT, params);
    }

    /**
     * Opens a selector over locationList. The names and ids strings it returns replace the current
     * site directly, and the title is set after show().
     */
    private void showDialog() {
        MultiSelectorDialog mDialog = new MultiSelectorDialog(this, locationList, 1, new MultiSelectorDialog.OnSelectEvent() {
            @Override
            public void onSelect(String names, String ids) {
                location_id = ids;
                location_name = names;
                tv_visit_location.setText(location_name);
            }

            @Override
            public void onCancel() {
            }
        });
        mDialog.show();
        mDialog.setTitleText("选择站点");
    }

    /**
     * 添加参观者布局子view
     */
    private void addVisit() {
        //编号为现有数量加一
        int count = visit_phone_layout.getChildCount();
        // Numbering follows the row count, so with three rows the new one is labelled "访客4".
        addVisitView(count + 1);
    }

    /**
     * 初始化参观者布局
     */
    private void initVisit() {
        // 隐藏用途布局、显示提交布局
        type_layout.setVisibility(View.GONE);
        // Always restarts with exactly one empty row labelled 1.
        submit_layout.setVisibility(View.VISIBLE);
        visit_phone_layout.removeAllViews();
        addVisitView(1);
    }

    /**
     * @param index 访客编号
     */
    private void addVisitView(int index) {
        // Inflated with the container as parent but not attached, so the row gets the container's
        // layout params before addView adds it.
        View view = LayoutInflater.from(this).inflate(R.layout.item_phone, visit_phone_layout, false);

        //访客名称
        TextView item_tv_name = view.findViewById(R.id.item_tv_name);
        EditText item_et_phone = view.findViewById(R.id.item_et_phone);
        ImageView item_iv_delete = view.findViewById(R.id.item_iv_delete);
        item_tv_name.setText("访客" + index);
        item_et_phone.setText("");
        // The delete icon appears only while the field has focus.
        item_et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus == true) {
                    item_iv_delete.setVisibility(View.VISIBLE);
                } else {//失去焦点
                    item_iv_delete.setVisibility(View.GONE);
                }
            }
        });

        // Deleting clears the number but keeps the row, so the row numbering and the count used
        // for the ten-row limit stay unchanged.
        item_iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item_et_phone.setText("");
            }
        });

        visit_phone_layout.addView(view);
        visit_layout.setVisibility(View.VISIBLE);

        btn_add_phone.setVisibility(visit_phone_layout.getChildCount() == 10 ? View.GONE : View.VISIBLE);//只能添加10个访客，所以到10后隐藏添加按钮

        //自动滚动界面
        new Handler().post(new Runnable() {
            // Posting defers scrolling and focusing until after the current click handling, so
            // they act on the row just added. Focusing the new field also shows its delete icon
            // through the focus listener.
            @Override
            public void run() {
                visit_scroll_view.fullScroll(ScrollView.FOCUS_DOWN);  //滚动到底部
                //输入框获取焦点
                item_et_phone.setFocusable(true);
                item_et_phone.setFocusableInTouchMode(true);
                item_et_phone.requestFocus();
            }
        });

    }

}
