/*
 * Shows one apartment bill, fetched by the "bill_id" intent extra, and lets the user pay it while
 * it is still unpaid. initData preselects Alipay and requests the bill. getBillDetail parses the
 * reply and showDetails fills the views from it. onClick keeps three selector images and two
 * payment markers in step: the static PayHelper.payType and the local payType code. On submit,
 * doSubmit either pays straight from the enterprise wallet or calls createOrder, which passes the
 * server's order_id to PayHelper. onEvent closes the screen when it receives a PayResultEvent.
 */
package com.melvodor.client.android.ui.mainv3;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.BillEntity;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公寓订单详情
 */
public class ApartmentOrderDetailAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.reserve_layout)
    private ViewGroup reserve_layout;
    @ViewInject(id = R.id.reserve_price)
    private TextView reserve_price;
    @ViewInject(id = R.id.pay_amount)
    private TextView pay_amount;
    @ViewInject(id = R.id.order_data)
    private TextView order_data;
    @ViewInject(id = R.id.order_time)
    private TextView order_time;
    @ViewInject(id = R.id.order_tenancy)
    private TextView order_tenancy;
    @ViewInject(id = R.id.order_price)
    private TextView order_price;
    @ViewInject(id = R.id.line)
    private View line;
    @ViewInject(id = R.id.check_in_time)
    private TextView check_in_time;
    @ViewInject(id = R.id.lease_time)
    private TextView lease_time;

    @ViewInject(id = R.id.house_name)
    private TextView house_name;
    @ViewInject(id = R.id.apartment_name)
    private TextView apartment_name;

    @ViewInject(id = R.id.submit)
    private Button submit;

    @ViewInject(id = R.id.ll_pay_wechat)
    private ViewGroup ll_pay_wechat;
    @ViewInject(id = R.id.ll_pay_alipay)
    private ViewGroup ll_pay_alipay;
    @ViewInject(id = R.id.ll_pay_bag)
    private ViewGroup ll_pay_bag;

    @ViewInject(id = R.id.iv_pay_wechat)
    private ImageView iv_pay_wechat;
    @ViewInject(id = R.id.iv_pay_alipay)
    private ImageView iv_pay_alipay;
    @ViewInject(id = R.id.iv_pay_bag)
    private ImageView iv_pay_bag;

    @ViewInject(id = R.id.pay_type_layout)
    private ViewGroup pay_type_layout;
    @ViewInject(id = R.id.pay_type_line)
    private View pay_type_line;

    @ViewInject(id = R.id.reserve_line)
    private View reserve_line;

    /**
     * Read once from the intent and used only as the detail request key; the payment requests use
     * billEntity.bill_id instead.
     */
    private String bill_id;
    /**
     * Stays null until the detail reply parses; showDetails, doSubmit and createOrder all
     * dereference it without checking.
     */
    private BillEntity billEntity;

    /**
     * Payment code sent to the server: "0" WeChat, "1" Alipay, "2" enterprise wallet; doSubmit
     * branches on this, not on PayHelper.payType.
     */
    private String payType;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_apartment_order);
    }

    @Override
    protected void initData() {
        initLeftIv();

        // Default selection mirrors the Alipay branch of onClick, so tapping submit without
        // choosing a channel pays with Alipay, code "1".
        iv_pay_bag.setSelected(false);
        iv_pay_wechat.setSelected(false);
        iv_pay_alipay.setSelected(true);
        PayHelper.payType = PayHelper.PayType.ALIPAY;
        payType = "1";

        // Must be set before getBillDetail, which sends it as the only request field.
        bill_id = getIntent().getStringExtra("bill_id");

        getBillDetail();

    }

    private void getBillDetail() {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        map.put("bill_id", bill_id);
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle b) {
                // Gson returns null when "data" is absent, since optString gives "" for it, so a
                // reply without data leaves every view untouched.
                billEntity = new Gson().fromJson(resp.optString("data"), BillEntity.class);
                if (billEntity != null) {
                    showDetails();
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true)
                .sendRequest(Constant.BILL_DETAIL, params);
    }

    protected void showDetails() {
        house_name.setText(billEntity.houseno);
        apartment_name.setText(billEntity.lodging_name);

        // 入住时间
        check_in_time.setText(getResources().getString(R.string.makerstar_tab4_member_apartment_checkin_date) + "："
                + billEntity.get_in_time);
        // 租约时长
        lease_time.setText(getResources().getString(R.string.makerstar_tab4_member_apartment_contract_date) + "："
                + billEntity.order_tency
                + getResources().getString(R.string.makerstar_tab4_member_apartment_unit));
        // 订单详情
        order_data.setText(
                (billEntity.cycle_month + getResources().getString(R.string.makerstar_tab4_member_apartment_unit)));
        order_time.setText(billEntity.start_date + getResources().getString(R.string.makerstar_tab4_member_apartment_to)
                + billEntity.end_date);
        order_tenancy.setText(billEntity.tenancy);
        order_price.setText(
                (billEntity.price + getResources().getString(R.string.makerstar_apartment_unit)));
        pay_amount.setText(getResources().getString(R.string.makerstar_tab4_member_apartment_total) + "："
                + ViewHelper.getShowPrice(billEntity.total_amount)
                + getResources().getString(R.string.unit));

        // 是否使用企业钱包
        if (billEntity.use_enterprise_wallet == 1) {
            // The wallet option and its divider appear only when use_enterprise_wallet is 1; while
            // hidden, the row cannot be tapped, so code "2" cannot be chosen.
            line.setVisibility(View.VISIBLE);
            ll_pay_bag.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
            ll_pay_bag.setVisibility(View.GONE);
        }

        // Payable means order_status 0 or 1 together with status 0, the same pair the list labels
        // as awaiting payment. For example, order_status 1 with status 1 shows the read-only
        // detail title and no pay controls.
        if (((billEntity.order_status == 0 || billEntity.order_status == 1) && billEntity.status == 0)) {
            submit.setVisibility(View.VISIBLE);
            pay_type_layout.setVisibility(View.VISIBLE);
            pay_type_line.setVisibility(View.GONE);
            initTextTitle(getResources().getString(R.string.makerstar_tab4_member_apartment_order_sure));
        } else {
            submit.setVisibility(View.GONE);
            pay_type_layout.setVisibility(View.GONE);
            pay_type_line.setVisibility(View.VISIBLE);
            initTextTitle(getResources().getString(R.string.makerstar_tab4_member_apartment_order_detail));
        }

        // 预定费用
        if (StringUtil.isNotEmpty(billEntity.deposit) && Double.parseDouble(billEntity.deposit) > 0) {
            reserve_layout.setVisibility(View.VISIBLE);
            reserve_price.setText(billEntity.deposit + getResources().getString(R.string.unit));
        } else {
            reserve_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {
        // Listeners are attached to the rows even when the wallet row is hidden.
        findViewById(R.id.ll_pay_wechat).setOnClickListener(this);
        findViewById(R.id.ll_pay_alipay).setOnClickListener(this);
        findViewById(R.id.ll_pay_bag).setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pay_wechat:
                iv_pay_bag.setSelected(false);
                iv_pay_wechat.setSelected(true);
                iv_pay_alipay.setSelected(false);
                PayHelper.payType = PayHelper.PayType.WX;
                payType = "0";
                break;
            case R.id.ll_pay_alipay:
                iv_pay_bag.setSelected(false);
                iv_pay_wechat.setSelected(false);
                iv_pay_alipay.setSelected(true);
                PayHelper.payType = PayHelper.PayType.ALIPAY;
                payType = "1";
                break;
            case R.id.ll_pay_bag:
                iv_pay_bag.setSelected(true);
                iv_pay_wechat.setSelected(false);
                iv_pay_alipay.setSelected(false);
                // The wallet row sets PayHelper.payType to ALIPAY while payType becomes "2", so
                // the WeChat check on submit is skipped for wallet payments.
                PayHelper.payType = PayHelper.PayType.ALIPAY;
                payType = "2";
                break;
            case R.id.submit:
                // isFastClick drops rapid repeat taps. For WeChat, doSubmit runs only if the app
                // is installed and supported; otherwise nothing happens here.
                if (!AppUtil.isFastClick()) {
                    if (PayHelper.payType != PayHelper.PayType.WX
                            || AppUtil.isWXAppInstalledAndSupported(this)) {
                        doSubmit();
                    }
                }
                break;
        }
    }

    private void doSubmit() {
        if (TextUtils.equals(payType, "2")) {
            AjaxParams params = new AjaxParams();
            Map<String, Object> map = new HashMap<>();
            // The amount sent is the formatted display string of total_amount, the same value
            // shown in pay_amount.
            map.put("total_amount", ViewHelper.getShowPrice(billEntity.total_amount));
            map.put("bill_id", billEntity.bill_id);
            params.put("params", RequestParamsUtil.getHttpParamsV2(map));
            new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
                @Override
                public void onBusinessSuccess(JSONObject resp, Bundle b) {
                    ToastUtil.show(ApartmentOrderDetailAct.this, R.string.makerstar_tab4_member_apartment_pay_success);
                    // RESULT_OK makes the list screen reload its bills.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }).configMethod(CommonHttp.Method.POST).showDialog(true)
                    .sendRequest(Constant.ENTER_PRISE_WALLET_PAY, params);
        } else {
            // WeChat and Alipay go through server order creation first.
            createOrder();
        }
    }

    /**
     * Builds a V3-encoded payment order rather than the V2 parameters used by the other requests,
     * nesting the bill id under bussiness_data, and launches the third-party payment with the
     * returned order_id.
     */
    private void createOrder() {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        map.put("amount", ViewHelper.getShowPrice(billEntity.total_amount));
        map.put("pay_type", payType);
        map.put("bussiness_type", "6");
        Map<String, String> map1 = new HashMap<>();
        map1.put("bill_id", billEntity.bill_id);
        map.put("version_code", AppUtil.getVersionCode(this));
        map.put("version_name", AppUtil.getVersionName(this));
        map.put("device_os_type", "02");
        map.put("bussiness_data", map1);
        params.put("params", RequestParamsUtil.getHttpParamsV3(map));
        LogUtil.e(TAG, "data======" + RequestParamsUtil.getHttpParamsV3(map));
        // Unlike the other two requests, no showDialog call is made here.
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle b) {
                try {
                    // getJSONObject throws when "data" is missing or not an object. The exception
                    // is only printed, so no payment starts.
                    String order_id = resp.getJSONObject("data").optString("order_id");
                    // This static tag is set just before handing off, next to the
                    // PayHelper.payType already set by onClick.
                    PayHelper.payBusiness = PayHelper.PayBusiness.APARTMENT2;
                    PayHelper.excute11(ApartmentOrderDetailAct.this, order_id, payType, "SOHO预订", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.CREATE_ORDER, params);
    }

    /**
     * Closes the detail screen when a payment result event arrives, whatever its outcome.
     */
    public void onEvent(PayResultEvent e) {
        finish();
    }
}
