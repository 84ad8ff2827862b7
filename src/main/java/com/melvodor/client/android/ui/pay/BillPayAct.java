/*
 * Pays a bill described by the intent. It reads the amount, bill id and invoice details passed in
 * and lets the user pick Alipay or WeChat. On confirm it posts a create-order request and hands
 * the returned order id, with the chosen payType, to PayHelper.excute11. The amount and choice are
 * also written into PayHelper's static fields (payPrice, payType, payBusiness), which other
 * payment screens read. initData must run before any click, because createOrder only reads the
 * fields it fills, and a delivered PayResultEvent closes the screen.
 */
package com.melvodor.client.android.ui.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.BillInvoice;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.user.RechargeAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class BillPayAct extends BaseAct implements View.OnClickListener {
    @ViewInject(id = R.id.ll_pay_bag)
    private ViewGroup ll_pay_bag;
    @ViewInject(id = R.id.tv_pay_price)
    private TextView tv_pay_price;
    @ViewInject(id = R.id.btn_pay)
    private TextView btn_pay;
    @ViewInject(id = R.id.can_pay_amount)
    private TextView can_pay_amount;
    @ViewInject(id = R.id.iv_pay_wechat)
    private ImageView iv_pay_wechat;
    @ViewInject(id = R.id.iv_pay_alipay)
    private ImageView iv_pay_alipay;
    @ViewInject(id = R.id.iv_pay_bag)
    private ImageView iv_pay_bag;
    @ViewInject(id = R.id.img)
    ImageView img;
    /**
     * Invoice details passed in by the caller; either may be null, and createOrder uses personal
     * first and enterprise only when personal is null.
     */
    BillInvoice personalInfoEntity, enterriseInfoEntity;
    String space_name;
    /**
     * The wallet row sets "3", but initData hides that row on this screen.
     */
    String payType = "1";   // 支付方式 1：支付宝支付 0：微信支付
    String money, id;
    /**
     * Read from the intent with 0 as the default, and sent to the server as strings, e.g. 1
     * becomes "1".
     */
    int is_apply_contract, is_apply_invoice, invoice_title_type;
    /**
     * Used only to check whether WeChat is installed before a WeChat payment.
     */
    private IWXAPI wxApi;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_choose_pay_mode);
    }

    @Override
    protected void initData() {
        wxApi = WXAPIFactory.createWXAPI(this, null);
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_pay_title));
       // The wallet row stays hidden, so only the Alipay and WeChat rows can be picked here.
       ll_pay_bag.setVisibility(View.GONE);
        findViewById(R.id.ll_pay_union).setVisibility(View.GONE);
        money = getIntent().getStringExtra("money");
        space_name = getIntent().getStringExtra("space_name");
        tv_pay_price.setText(ViewHelper.getShowPrice(money) + getResources().getString(R.string.unit));

        // An empty or null amount leaves PayHelper.payPrice holding whatever an earlier screen
        // stored; a non-numeric string makes Double.valueOf throw NumberFormatException, e.g.
        // "12.5" gives 12.5.
        if (StringUtil.isNotEmpty(money)) {
            PayHelper.payPrice = Double.valueOf(money);
        }
        id = getIntent().getStringExtra("bill_id");
        personalInfoEntity = (BillInvoice) getIntent().getSerializableExtra("personalInfoEntity");
        enterriseInfoEntity = (BillInvoice) getIntent().getSerializableExtra("enterriseInfoEntity");
        is_apply_contract = getIntent().getIntExtra("is_apply_contract", 0);
        is_apply_invoice = getIntent().getIntExtra("is_apply_invoice", 0);
        invoice_title_type = getIntent().getIntExtra("invoice_title_type", 0);


        // 初始选中支付宝支付
        iv_pay_alipay.setSelected(true);
        // Matches the field default payType "1", so the icon, the string code and PayHelper agree
        // before any click.
        PayHelper.payType = PayHelper.PayType.ALIPAY;
    }

    //创建工单
    void createOrder() {
        // Builds a nested request: top-level order fields, a bussiness_data map with the bill id
        // and flags, and inside it the invoice map under rent_order_bill_invoice.
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> bussinessData = new HashMap<>();
        Map<String, String> bussinessMap = new HashMap<>();
        bussinessMap.put("invoice_type", "1");
        bussinessMap.put("invoice_title_type", invoice_title_type + "");
        // With neither entity present the invoice map carries only invoice_type and
        // invoice_title_type.
        if (personalInfoEntity != null) {
            bussinessMap.put("person_name", personalInfoEntity.getPerson_name());
            bussinessMap.put("person_tel", personalInfoEntity.getPerson_tel());
            bussinessMap.put("person_card_id", personalInfoEntity.getPerson_card_id());
            bussinessMap.put("company_name", personalInfoEntity.getCompany_name());
            bussinessMap.put("tax_identification_code", personalInfoEntity.getTax_identification_code());
            bussinessMap.put("registered_address", personalInfoEntity.getRegistered_address());
            bussinessMap.put("registered_phone", personalInfoEntity.getRegistered_phone());
            bussinessMap.put("deposit_bank", personalInfoEntity.getDeposit_bank());
            bussinessMap.put("bank_account", personalInfoEntity.getBank_account());
        } else if (enterriseInfoEntity != null) {
            bussinessMap.put("company_name", enterriseInfoEntity.getCompany_name());
            bussinessMap.put("tax_identification_code", enterriseInfoEntity.getTax_identification_code());
            bussinessMap.put("registered_address", enterriseInfoEntity.getRegistered_address());
            bussinessMap.put("registered_phone", enterriseInfoEntity.getRegistered_phone());
            bussinessMap.put("deposit_bank", enterriseInfoEntity.getDeposit_bank());
            bussinessMap.put("bank_account", enterriseInfoEntity.getBank_account());
            bussinessMap.put("person_name", enterriseInfoEntity.getPerson_name());
            bussinessMap.put("person_tel", enterriseInfoEntity.getPerson_tel());
            bussinessMap.put("person_card_id", enterriseInfoEntity.getPerson_card_id());
        }
        bussinessData.put("bill_id", id);
        bussinessData.put("is_apply_contract", is_apply_contract + "");
        bussinessData.put("is_apply_invoice", is_apply_invoice + "");
        bussinessData.put("rent_order_bill_invoice", bussinessMap);
        map.put("bussiness_type", "21");
        map.put("total_amount", money);
        map.put("version_code", AppUtil.getVersionCode(this));
        map.put("version_name", AppUtil.getVersionName(this));
        map.put("device_os_type", "02");
        map.put("bussiness_data", bussinessData);
        // The whole nested map is packed into one "params" value by getHttpParamsV3.
        params.put("params", RequestParamsUtil.getHttpParamsV3(map));


        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // With no "data" object the callback does nothing, so no payment starts; a missing
                // order_id becomes "" through optString.
                JSONObject jsonObject = resp.optJSONObject("data");
                if (jsonObject != null) {
                    String order_id = jsonObject.optString("order_id");
                    PayHelper.payBusiness = PayHelper.PayBusiness.SPACEOREDER;
                    String s;
                    // The subject is prefixed with the space name when one was passed, e.g.
                    // space_name "A1" gives "A1:空间订单".
                    if (StringUtil.isNotEmpty(space_name)) {
                        s = space_name + ":空间订单";
                    } else {
                        s = "空间订单";
                    }
                    // PayHelper.payBusiness is set just before this call, so excute11 sees
                    // SPACEOREDER together with the payType string chosen on this screen.
                    PayHelper.excute11(BillPayAct.this, order_id, payType, s, "");
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.CREATE_ORDER, params);
    }

    /**
     * Runs on every return to the foreground; the status lookup it calls has an empty body here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        getOrderStatusByPayId();
    }

    private void getOrderStatusByPayId() {
    }


    @Override
    protected void initEvent() {
        findViewById(R.id.ll_pay_wechat).setOnClickListener(this);
        findViewById(R.id.ll_pay_alipay).setOnClickListener(this);
        findViewById(R.id.ll_pay_bag).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        findViewById(R.id.btn_confirm_pay_mode).setOnClickListener(this);
    }

    /**
     * Each payment row selects its own icon and clears the other two, and it sets the string
     * payType and PayHelper.payType together so the two stay in step.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pay_alipay:
                iv_pay_wechat.setSelected(false);
                iv_pay_alipay.setSelected(true);
                iv_pay_bag.setSelected(false);
                PayHelper.payType = PayHelper.PayType.ALIPAY;
                payType = "1";
                break;

            case R.id.ll_pay_wechat:
                iv_pay_wechat.setSelected(true);
                iv_pay_alipay.setSelected(false);
                iv_pay_bag.setSelected(false);
                PayHelper.payType = PayHelper.PayType.WX;
                payType = "0";
                break;

            case R.id.ll_pay_bag:
            iv_pay_wechat.setSelected(false);
            iv_pay_alipay.setSelected(false);
            iv_pay_bag.setSelected(true);

            PayHelper.payType = PayHelper.PayType.ALIPAY;
            payType = "3";
            break;

            // 充值
            case R.id.btn_pay:
                // isFastClick filters repeated taps so one press opens one recharge screen.
                if (!AppUtil.isFastClick()) {
                    startActivity(RechargeAct.class);
                }
                break;

            // 确认支付
            case R.id.btn_confirm_pay_mode:
                if (!AppUtil.isFastClick()) {
                    // 微信支付之前判断是否安装微信
                    if (TextUtils.equals(payType, "0") && !wxApi.isWXAppInstalled()) {
                        ToastUtil.show(this, R.string.wx_not_install);
                        return;
                    }

                    // 创建工单
                    createOrder();
                }
                break;
        }
    }

    /**
     * Called with a PayResultEvent, such as the one ChooseModeAct posts after payment, and closes
     * this screen.
     */
    public void onEvent(PayResultEvent e) {
        finish();
    }
}
