/*
 * Shows the details of one reservation, loaded from the server by the reservation id passed in the
 * starting Intent. initData reads the "id" and optional "entity" extras, then requestData posts
 * the id. On a successful business response, Gson maps the "data" JSON onto the inner
 * MeetingReserve bean, whose fields fill the bound views. The same success callback stores
 * share_url and real_name, which the title-bar share handler needs before it will open a share
 * dialog, and then shows a LuckDrawDialog when an entity extra was supplied. Connection and
 * business failures hand BaseAct a refresh listener that re-runs requestData.
 */
package com.melvodor.client.android.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.LuckDrawEntity;
import com.melvodor.client.android.ui.v2.ResourceDetailV2Act;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.LuckDrawDialog;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 会议室/工位预约详情页面
 */
public class MeetingDetailReserveAct extends BaseAct implements View.OnClickListener {
    @ViewInject(id = R.id.meeting_address)
    TextView meeting_address;
    @ViewInject(id = R.id.meeting_device)
    TextView meeting_device;
    @ViewInject(id = R.id.fund)
    TextView fund;
    @ViewInject(id = R.id.real_money)
    TextView real_money;
    @ViewInject(id = R.id.reserve_name)
    TextView reserve_name;
    @ViewInject(id = R.id.reserve_time)
    TextView reserve_time;
    /**
     * fund_layer wraps the meeting-fund deduction row and is hidden when meet_fund parses to zero
     * or less.
     */
    @ViewInject(id = R.id.fund_layer)
    ViewGroup fund_layer;
    @ViewInject(id = R.id.discount_amount)
    private TextView discount_amount; //优惠金额
    @ViewInject(id = R.id.total_amount)
    TextView total_amount; //应付金额
    @ViewInject(id = R.id.reserve_mark)
    TextView reserve_mark;
    @ViewInject(id = R.id.reserve_pay)
    TextView reserve_pay;
    @ViewInject(id = R.id.name)
    TextView name;
    @ViewInject(id = R.id.meeting_number)
    TextView meeting_number;
    @ViewInject(id = R.id.time)
    TextView time;
    /**
     * dial is the only view given a click listener in initEvent; tapping it goes through the
     * onClick switch below.
     */
    @ViewInject(id = R.id.dial)
    ViewGroup dial;
    @ViewInject(id = R.id.discount_remark)
    private TextView discount_remark; //优惠说明

    @ViewInject(id = R.id.discount_line)
    private View discount_line; //优惠说明分隔线

    @ViewInject(id = R.id.discount_layout)
    private ViewGroup discount_layout; //优惠说明主布局

    @ViewInject(id = R.id.refund_line)
    private View refund_line;//是否支持退款分隔线

    @ViewInject(id = R.id.refund_layout)
    private ViewGroup refund_layout;//是否支持退款主布局

    /**
     * A new ShareUtils is created on each accepted share tap instead of reusing the previous one.
     */
    private ShareUtils shareUtils;

    /**
     * id comes from the "id" Intent extra and is sent as reserve_id; share_url and real_name stay
     * null until a successful response sets them, so the share tap does nothing before the first
     * load succeeds.
     */
    String id, share_url, real_name;

    /**
     * Gson target for the response's data object: field names must match the JSON keys exactly,
     * and every value is kept as a String, so prices, hours and flag codes are parsed or compared
     * locally.
     */
    class MeetingReserve {
        /**
         * is_refund is a flag string, and only the value "1" shows the refund row.
         */
        String location_name, total_amount, site_desc, device, meet_fund, pay_amount, remarks, is_refund;
        String use_date, create_date;
        /**
         * use_start and use_end are hours written as decimal strings, where a .5 fraction means
         * half past; pay_type is a code compared against string literals in the success callback.
         */
        String use_start, use_end, type_name, hold_num, pay_type;
        String discount_amount;//优惠金额
        String discount_remark;//优惠说明
        String real_name;
        String share_url;//分享地址
        public String getIs_refund() { return is_refund; }
        public void setIs_refund(String is_refund) { this.is_refund = is_refund; }
        public String getDiscount_amount() { return discount_amount; }
        public void setDiscount_amount(String discount_amount) { this.discount_amount = discount_amount; }
        public String getDiscount_remark() { return discount_remark; }
        public void setDiscount_remark(String discount_remark) { this.discount_remark = discount_remark; }
        public String getReal_name() { return real_name; }
        public void setReal_name(String real_name) { this.real_name = real_name; }
        public String getShare_url() { return share_url; }
        public void setShare_url(String share_url) { this.share_url = share_url; }
        public String getTotal_amount() { return total_amount; }
        public void setTotal_amount(String total_amount) { this.total_amount = total_amount; }
        public String getDevice() { return device; }
        public void setDevice(String device) { this.device = device; }
        public String getMeet_fund() { return meet_fund; }
        public void setMeet_fund(String meet_fund) { this.meet_fund = meet_fund; }
        public String getPay_amount() { return pay_amount; }
        public void setPay_amount(String pay_amount) { this.pay_amount = pay_amount; }
        public String getUse_start() { return use_start; }
        public void setUse_start(String use_start) { this.use_start = use_start; }
        public String getLocation_name() { return location_name; }
        public void setLocation_name(String location_name) { this.location_name = location_name; }
        public String getUse_date() { return use_date; }
        public void setUse_date(String use_date) { this.use_date = use_date; }
        public String getCreate_date() { return create_date; }
        public void setCreate_date(String create_date) { this.create_date = create_date; }
        public String getHold_num() { return hold_num; }
        public void setHold_num(String hold_num) { this.hold_num = hold_num; }
        public String getPay_type() { return pay_type; }
        public void setPay_type(String pay_type) { this.pay_type = pay_type; }
        public String getType_name() { return type_name; }
        public void setType_name(String type_name) { this.type_name = type_name; }
        public String getSite_desc() { return site_desc; }
        public void setSite_desc(String site_desc) { this.site_desc = site_desc; }
        public String getRemarks() { return remarks; }
        public void setRemarks(String remarks) { this.remarks = remarks; }
        public String getUse_end() { return use_end; }
        public void setUse_end(String use_end) { this.use_end = use_end; }
    }
    /**
     * drawDialog is built in initData; entity is the optional serializable extra, and the dialog
     * is shown only when it is non-null.
     */
    LuckDrawDialog drawDialog;
    LuckDrawEntity entity;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_meeting_detail_reserve);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_circle_detail));
        // The right-hand share icon opens a share dialog only when the tap is not a fast repeat
        // and share_url is non-empty; the title is the share-from template formatted with
        // real_name from the response.
        initRightTwo(R.drawable.ico_share, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtil.isFastClick() && StringUtil.isNotEmpty(share_url)) {
                    shareUtils = new ShareUtils(MeetingDetailReserveAct.this, null);
                    String ss = getResources().getString(R.string.makerstar_meeting_reserve_from);
                    String ss1 = String.format(ss, real_name);
                    shareUtils.setShareImage("http://resources.example/userfiles/icon/app_icon_96.png");
                    // The share text is whitespace only, so the formatted title carries the
                    // message.
                    shareUtils.setShareText("          ");
                    shareUtils.setShareTitle(ss1);
                    shareUtils.setShareUrl(share_url);
                    shareUtils.showDialog(false);
                }
            }
        });
        // Confirming the draw dialog opens ResourceDetailV2Act with the id the dialog reports;
        // cancel does nothing.
        drawDialog = new LuckDrawDialog(this, new LuckDrawDialog.OnConfirmEvent() {
            @Override
            public void onConfirm(String id) {
                Intent in = new Intent(MeetingDetailReserveAct.this, ResourceDetailV2Act.class);
                in.putExtra("id", id);
                startActivity(in);
            }
            @Override
            public void onCancel() {}
        });
        setRequestInit();
        // The right-side title text stays hidden until onBusinessSuccess makes it visible again.
        findViewById(R.id.tv_right_text).setVisibility(View.GONE);
        id = getIntent().getStringExtra("id");
        // getSerializableExtra returns null when no entity was passed, which keeps the draw dialog
        // from showing.
        entity=(LuckDrawEntity)getIntent().getSerializableExtra("entity");
        requestData();
    }

    /**
     * Wraps the reservation id with RequestParamsUtil under a single "params" field and posts it
     * to RESERVE_DETAIL with the CommonHttp toast and progress dialog both turned off, so failures
     * surface only through setRequestFailure.
     */
    void requestData() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("reserve_id", id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onConnectError(Bundle extras) {
                // The retry listener calls setRequestInit before requestData so each retry starts
                // from the same state as the first load; the business-failure branch below
                // installs the same listener.
                setRequestFailure(new BaseAct.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                setRequestFailure(new BaseAct.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData();
                    }
                });
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                setRequestSuccess();
                findViewById(R.id.tv_right_text).setVisibility(View.VISIBLE);
                // optString yields an empty string when data is missing; Gson then returns null,
                // so the bean block is skipped while the draw-dialog check after it still runs.
                MeetingReserve bean = new Gson().fromJson(resp.optString("data"), MeetingReserve.class);
                if (bean != null) {
                    name.setText(bean.getLocation_name() + "-" + bean.getType_name());
                    share_url = bean.getShare_url();
                    real_name = bean.getReal_name();
                    String s = bean.getUse_start();
                    String e = bean.getUse_end();
                    // Both hours must be present. The duration is end minus start, stored back
                    // into start: use_start "9.5" and use_end "11" give 1.5, with labels 9:30 and
                    // 11:00.
                    if (StringUtil.isNotEmpty(s) && StringUtil.isNotEmpty(e)) {
                        double start = Double.valueOf(s);
                        double end = Double.valueOf(e);
                        start = end - start;
                        // Only a string containing .5 is rewritten, keeping the part before the
                        // dot plus ":30"; any other value gets ":00" appended unchanged, so "11"
                        // becomes "11:00".
                        if (s.contains(".5")) {
                            s = s.substring(0, s.indexOf(".")) + ":30";
                        } else {
                            s = s + ":00";
                        }
                        if (e.contains(".5")) {
                            e = e.substring(0, e.indexOf(".")) + ":30";
                        } else {
                            e = e + ":00";
                        }
                        // The line reads the date, the weekday from ViewHelper.getWeekOfDate, the
                        // time range, and the duration with the hour unit; because the duration is
                        // a double, whole hours print as "2.0".
                        time.setText(bean.getUse_date() + " " + ViewHelper.getWeekOfDate(MeetingDetailReserveAct.this,bean.getUse_date()) + "  " + s + "-" + e + "(" + start + getResources().getString(R.string.makerstar_tab4_member_meeting_time_unit) + ")");
                    }
                    // Prices pass through ViewHelper.getShowPrice before the currency unit is
                    // appended; the fund amount is prefixed with a minus sign because it is
                    // deducted from the total.
                    total_amount.setText(ViewHelper.getShowPrice(bean.getTotal_amount()) + getResources().getString(R.string.unit));
                    fund.setText("-" + ViewHelper.getShowPrice(bean.getMeet_fund()) + getResources().getString(R.string.unit));
                    //会议基金不大于0时隐藏抵扣行
                    String fundData = bean.getMeet_fund();
                    // An empty meet_fund leaves fund_layer at its layout visibility; a value such
                    // as "0" or "-1" hides it and any positive value shows it.
                    if (StringUtil.isNotEmpty(fundData)) {
                        if (Float.valueOf(fundData) <= 0) {
                            fund_layer.setVisibility(View.GONE);
                        } else {
                            fund_layer.setVisibility(View.VISIBLE);
                        }
                    }
                    // The refund row and its divider show only when is_refund equals "1"; a null,
                    // empty or any other value hides both.
                    if(StringUtil.isNotEmpty(bean.getIs_refund())&&TextUtils.equals("1",bean.getIs_refund())){
                        //支持退款
                        refund_line.setVisibility(View.VISIBLE);
                        refund_layout.setVisibility(View.VISIBLE);
                    }else{
                        //不支持退款
                        refund_line.setVisibility(View.GONE);
                        refund_layout.setVisibility(View.GONE);
                    }
                    // The discount section needs both remark and amount non-empty; the amount is
                    // shown as raw text, without getShowPrice or the unit.
                    if (StringUtil.isNotEmpty(bean.getDiscount_remark()) && StringUtil.isNotEmpty(bean.getDiscount_amount())) {
                        discount_line.setVisibility(View.VISIBLE);
                        discount_layout.setVisibility(View.VISIBLE);
                        discount_remark.setText(bean.getDiscount_remark());
                        discount_amount.setText(bean.getDiscount_amount());
                    } else {
                        discount_line.setVisibility(View.GONE);
                        discount_layout.setVisibility(View.GONE);
                    }
                    // real_money shows pay_amount, the amount actually paid, formatted the same
                    // way as the total.
                    real_money.setText(ViewHelper.getShowPrice(bean.getPay_amount()) + getResources().getString(R.string.unit));
                    meeting_address.setText(getResources().getString(R.string.address) + "：" + bean.getSite_desc());
                    //设备显示
                    if (StringUtil.isNotEmpty(bean.getDevice())) {
                        meeting_device.setVisibility(View.VISIBLE);
                        meeting_device.setText(getResources().getString(R.string.makerstar_tab4_member_meeting_device) + "：" + bean.getDevice());
                    } else {
                        meeting_device.setVisibility(View.GONE);
                    }
                    // hold_num fills the capacity template through String.format as a string,
                    // without any numeric parsing.
                    String ss = getResources().getString(R.string.makerstar_tab4_member_use_count_unit);
                    String ss1 = String.format(ss, bean.getHold_num());
                    meeting_number.setText(ss1);
                    // The booker line uses the signed-in user's name and mobile from App, not the
                    // real_name field of the reservation.
                    reserve_name.setText(getResources().getString(R.string.makerstar_tab4_member_meeting_order_people) + "：" + App.getInstance().user.getName() + "  " + App.getInstance().user.getMobile());
                    reserve_time.setText(getResources().getString(R.string.makerstar_tab4_member_meeting_pay_time) + "：" + bean.getCreate_date());
                    if (StringUtil.isNotEmpty(bean.getRemarks())) {
                        reserve_mark.setVisibility(View.VISIBLE);
                        reserve_mark.setText(getResources().getString(R.string.makerstar_tab4_member_meeting_remark) + "：" + bean.getRemarks());
                    } else {
                        reserve_mark.setVisibility(View.GONE);
                    }
                    // pay_type selects the payment label: codes "1", "0" and "3" use string
                    // resources, "2" and "7" use fixed text, and any other code or null hides the
                    // row.
                    if (TextUtils.equals(bean.getPay_type(), "1")) {
                        reserve_pay.setVisibility(View.VISIBLE);
                        reserve_pay.setText(getResources().getString(R.string.makerstar_pay_alipay_type));
                    } else if (TextUtils.equals(bean.getPay_type(), "0")) {
                        reserve_pay.setVisibility(View.VISIBLE);
                        reserve_pay.setText(getResources().getString(R.string.makerstar_pay_wechat_type));
                    } else if (TextUtils.equals(bean.getPay_type(), "3")) {
                        reserve_pay.setVisibility(View.VISIBLE);
                        reserve_pay.setText(getResources().getString(R.string.makerstar_pay_enterprise_bag_type));
                    } else if (TextUtils.equals(bean.getPay_type(), "2")) {
                        reserve_pay.setVisibility(View.VISIBLE);
                        reserve_pay.setText("支付方式：企业钱包");
                    } else if (TextUtils.equals(bean.getPay_type(), "7")) {
                        reserve_pay.setVisibility(View.VISIBLE);
                        reserve_pay.setText("支付方式：银联");
                    } else {
                        reserve_pay.setVisibility(View.GONE);
                    }
                }
                // This check runs after the bean block whether or not the bean parsed, so the draw
                // dialog appears on each successful load when an entity was passed in.
                if(drawDialog!=null&&entity!=null){
                    drawDialog.show();
                    drawDialog.setData(entity);
                }
            }
        }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(Constant.RESERVE_DETAIL, params);
    }

    /**
     * Only dial is registered here; onClick switches on the view id, so other views could share
     * this handler.
     */
    @Override
    protected void initEvent() {
        dial.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dial:
                // Hands a fixed service number to ViewHelper.toDialView.
                ViewHelper.toDialView(MeetingDetailReserveAct.this, "400-0000-000");
                break;
            default:
                break;
        }
    }

}
