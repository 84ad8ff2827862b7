/*
 * Takes a payment to the payee named by the intent and sends it down one of three paths: a wallet
 * debit, PayHelper against the event application, or a server order that PayHelper then pays.
 * initData reads the extras, selects the wallet and fetches the balance; onClick keeps the local
 * payType and the static PayHelper.payType in step; toPay checks the amount and picks the path.
 * Wallet payments first ask the server whether a pay password is set and open WalletPasswordDialog
 * if it is. PayHelper's static fields (payPrice, payBusiness, orderId, payId) carry state to later
 * steps, and event-fee results come back through payEvent, which queries the status by
 * PayHelper.payId.
 */
package com.melvodor.client.android.ui.crowdsourcing;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.PayEvent;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.ui.user.RechargeAct;
import com.melvodor.client.android.ui.user.SapceOrderAct;
import com.melvodor.client.android.ui.wallet.VerificationPhoneAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.LoginAction;
import com.melvodor.client.android.util.MD5Util;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.WalletPasswordDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 支付
 * Pays an amount to a payee "id". With a "money" extra it is an event registration fee (id is the
 * application id) paid through PayHelper as an EVENT business; without, the user types the amount
 * paid to the service provider "id" / "name" (a crowd-brand payment). Pay ways: wallet, Alipay,
 * WeChat.
 */
public class PayAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.tv_payee)
    private TextView tv_payee;
    @ViewInject(id = R.id.et_money)
    private EditText et_money;
    @ViewInject(id = R.id.intro)
    private TextView intro;
    @ViewInject(id = R.id.ll_pay_bag)
    private ViewGroup ll_pay_bag;
    @ViewInject(id = R.id.iv_pay_bag)
    private ImageView iv_pay_bag;
    @ViewInject(id = R.id.can_pay_amount)
    private TextView can_pay_amount;
    @ViewInject(id = R.id.btn_pay)
    private TextView btn_pay;
    @ViewInject(id = R.id.ll_pay_alipay)
    private ViewGroup ll_pay_alipay;
    @ViewInject(id = R.id.iv_pay_alipay)
    private ImageView iv_pay_alipay;
    @ViewInject(id = R.id.ll_pay_wechat)
    private ViewGroup ll_pay_wechat;
    @ViewInject(id = R.id.iv_pay_wechat)
    private ImageView iv_pay_wechat;
    @ViewInject(id = R.id.pay)
    private Button pay;

    /**
     * Payee from the "id" extra: the application id for an event fee, otherwise the service
     * provider's id, sent as enterprise_id in the order and wallet requests.
     */
    String id;
    String name;
    String product_name;
    /**
     * Fixed fee from the intent; when it is not empty the screen is in event mode (see isEvent)
     * and the amount field is locked to it.
     */
    String money;
    /**
     * Changed only by onClick, together with PayHelper.payType; toPay branches on "3" and "0", and
     * the wallet request always sends "3".
     */
    String payType = "3";//支付方式 0微信 1支付宝 3钱包
    /**
     * Filled by getMemberWallet; toPay counts an empty value as a zero balance, so a wallet
     * payment made before the balance arrives is refused.
     */
    private String available_balance;//可用余额
    /**
     * Created with no app id and used here only to check, before a WeChat payment, that WeChat is
     * installed.
     */
    private IWXAPI wxApi;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pay);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_pay_title));
        wxApi = WXAPIFactory.createWXAPI(this, null);
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        product_name = getIntent().getStringExtra("product_name");
        money = getIntent().getStringExtra("money");
        String product_service = getIntent().getStringExtra("product_service");

        // Event mode shows a fixed label and puts the intent's fee in the disabled field, so toPay
        // reads that fee back from the field like a typed amount.
        if (isEvent()) {
            tv_payee.setText("活动报名费");
            et_money.setText(money);
            et_money.setEnabled(false);
        } else {
            // For example, name "Studio" and product_name "Desk" show "Studio-Desk"; createOrder
            // builds the same text as the order body.
            tv_payee.setText(StringUtil.isNotEmpty(product_name) ? name + "-" + product_name : name);
        }
        // A product_service value shows the charity note; without one the note takes no space.
        if (StringUtil.isNotEmpty(product_service)) {
            intro.setVisibility(View.VISIBLE);
            intro.setText("此产品参与“" + product_service + "”公益活动，感谢您的支持");
        } else {
            intro.setVisibility(View.GONE);
        }

        // Wallet is the default pay way; it matches payType's initial "3", and the static
        // PayHelper.payType is set too because a static field keeps whatever an earlier screen
        // left in it.
        iv_pay_bag.setSelected(true);
        PayHelper.payType = PayHelper.PayType.WALLET;
        // Fills available_balance and the balance label; onEvent(PayEvent) calls it again later.
        getMemberWallet();
    }

    @Override
    protected void initEvent() {
        ll_pay_bag.setOnClickListener(this);
        ll_pay_alipay.setOnClickListener(this);
        ll_pay_wechat.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        pay.setOnClickListener(this);
    }

    /**
     * An event fee comes with the intent; a crowd-brand payment has none.
     */
    private boolean isEvent() {
        return StringUtil.isNotEmpty(money);
    }

    @Override
    public void onClick(View v) {
        // Each pay-way row clears the other two checkmarks and sets both the local code and
        // PayHelper's type, which toPay and PayHelper read separately.
        switch (v.getId()) {
            case R.id.ll_pay_bag:
                iv_pay_bag.setSelected(true);
                iv_pay_alipay.setSelected(false);
                iv_pay_wechat.setSelected(false);
                payType = "3";
                PayHelper.payType = PayHelper.PayType.WALLET;
                break;
            case R.id.ll_pay_alipay:
                iv_pay_bag.setSelected(false);
                iv_pay_alipay.setSelected(true);
                iv_pay_wechat.setSelected(false);
                payType = "1";
                PayHelper.payType = PayHelper.PayType.ALIPAY;
                break;
            case R.id.ll_pay_wechat:
                iv_pay_bag.setSelected(false);
                iv_pay_alipay.setSelected(false);
                iv_pay_wechat.setSelected(true);
                payType = "0";
                PayHelper.payType = PayHelper.PayType.WX;
                break;
            case R.id.btn_pay:
                // A tap that AppUtil.isFastClick reports as repeated is ignored, here and for the
                // pay button.
                if (!AppUtil.isFastClick()) {
                    startActivity(RechargeAct.class);
                }
                break;
            case R.id.pay:
                if (!AppUtil.isFastClick()) {
                    toPay();
                }
                break;
            default:
                break;
        }
    }

    private void toPay() {
        String amount = et_money.getText().toString().trim();
        double payMoney;
        try {
            // Text that is not a number counts as 0, so empty input, "abc", "0" and "-5" all stop
            // with the same prompt, while "0.01" passes.
            payMoney = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            payMoney = 0;
        }
        if (payMoney <= 0) {
            ToastUtil.show(this, "请输入支付金额");
            return;
        }
        // Stored before branching so PayHelper and the success screen, which reads it as
        // pay_price, see the same amount.
        PayHelper.payPrice = payMoney;
        // Wallet: refused here when the amount is above the last fetched balance, e.g. 50 against
        // "30.5"; an equal amount passes.
        if (TextUtils.equals(payType, "3")) {
            double balance = StringUtil.isEmpty(available_balance) ? 0 : Double.parseDouble(available_balance);
            if (payMoney > balance) {
                ToastUtil.show(this, R.string.makerstar_wallet_wallet_no_balance);
                return;
            }
            checkHasPassword(amount);
        } else if (TextUtils.equals(payType, "0") && !wxApi.isWXAppInstalled()) {
            ToastUtil.show(this, R.string.wx_not_install);
        } else if (isEvent()) {
            eventPay("");
        } else {
            // A third-party payment to a service provider first creates a server order and pays
            // that order.
            createOrder(amount);
        }
    }

    /**
     * 活动报名费：报名id即订单id，交给PayHelper取支付id后支付
     */
    private void eventPay(String password) {
        // Set before excute11 so PayHelper handles this payment as an event fee.
        PayHelper.payBusiness = PayHelper.PayBusiness.EVENT;
        // password is "" for Alipay and WeChat, and for the wallet it is what the dialog returned,
        // or "" when no password is set.
        PayHelper.excute11(this, id, payType, "活动报名", password);
    }

    /**
     * 创建通用交易订单，第三方支付交给PayHelper
     */
    private void createOrder(final String amount) {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        Map<String, String> bussinessMap = new HashMap<>();
        // Provider and member ids travel nested under bussiness_data, while the amount sits at the
        // top level.
        bussinessMap.put("enterprise_id", id);
        bussinessMap.put("member_id", App.getInstance().user.getId());
        map.put("bussiness_type", "0");
        map.put("amount", amount);
        map.put("version_code", AppUtil.getVersionCode(this));
        map.put("version_name", AppUtil.getVersionName(this));
        map.put("device_os_type", "02");
        map.put("bussiness_data", bussinessMap);
        params.put("params", RequestParamsUtil.getHttpParamsV3(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject js = resp.optJSONObject("data");
                // With no data object nothing is handed to PayHelper and the screen stays as it
                // was.
                if (js != null) {
                    String orderId = js.optString("order_id");
                    String body = StringUtil.isNotEmpty(product_name) ? name + "-" + product_name : name;
                    // PayHelper's statics are filled before excute11 so its result handling knows
                    // the business, body and provider of this order.
                    PayHelper.orderId = orderId;
                    PayHelper.payBusiness = PayHelper.PayBusiness.CROWDBRAND;
                    PayHelper.businessName = body;
                    PayHelper.enterpriseId = id;
                    // Pays the order id the server returned, not the provider id.
                    PayHelper.excute11(PayAct.this, orderId, payType, body, "");
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.CREATE_ORDER, params);
    }

    /**
     * 获取钱包余额
     */
    private void getMemberWallet() {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(new HashMap<String, Object>()));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject jso = resp.optJSONObject("data");
                if (jso != null) {
                    // optString gives "" for a missing field, which the label shows as 0 yuan.
                    available_balance = jso.optString("available_balance");
                    can_pay_amount.setText(StringUtil.isEmpty(available_balance) ? "(可用余额0元," : "(可用余额" + available_balance + "元,");
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.GET_MEMBER_WALLET, params);
    }

    /**
     * 验证是否设置支付密码，已设置则先输入密码
     */
    private void checkHasPassword(final String amount) {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap<String, String>()));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject obj = resp.optJSONObject("data");
                if (obj != null) {
                    // is_set 1 asks for the password first; any other value pays with no password;
                    // no data object does nothing.
                    if (obj.optInt("is_set") == 1) {
                        pay.clearFocus();
                        WalletPasswordDialog dialog = new WalletPasswordDialog(PayAct.this, new WalletPasswordDialog.OnPasswordEvent() {
                            @Override
                            public void onForget() {
                                // Each dialog exit hides the soft keyboard the password input
                                // opened.
                                ViewHelper.hideSoftInputFromWindow(PayAct.this);
                                startActivity(VerificationPhoneAct.class);
                            }

                            @Override
                            public void onDone(String password) {
                                ViewHelper.hideSoftInputFromWindow(PayAct.this);
                                // Continues with the typed password; the amount is the one toPay
                                // checked.
                                walletPay(amount, password);
                            }
                        });
                        dialog.show();
                        dialog.setMoney(amount);
                        dialog.setFocus();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                ViewHelper.hideSoftInputFromWindow(PayAct.this);
                            }
                        });
                    } else {
                        walletPay(amount, "");
                    }
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.VALIDATE_SET_PAY_PWD, params);
    }

    /**
     * 钱包支付：活动费经PayHelper，支付成功后回到payEvent；服务商付款直接扣款
     */
    private void walletPay(String amount, String password) {
        // An event fee paid from the wallet still goes through PayHelper, carrying the password,
        // and its result arrives through payEvent.
        if (isEvent()) {
            eventPay(password);
            return;
        }
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        map.put("enterprise_id", id);
        // The amount is sent as "point" with pay_type "3".
        map.put("point", amount);
        map.put("pay_type", "3");
        if (StringUtil.isNotEmpty(password)) {
            // The typed password is not sent: MD5 of the user id followed by the password is, e.g.
            // id "7" with "1234" hashes "71234"; an empty password leaves pay_pwd out.
            map.put("pay_pwd", MD5Util.MD5(App.getInstance().user.getId() + password));
        }
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Re-reads the user's info after the debit, before the result is parsed.
                LoginAction.getUserInfo(PayAct.this);
                SuccessResult s = new Gson().fromJson(resp.optString("data"), SuccessResult.class);
                // Gson gives null for empty data, and then the user stays on this screen even
                // though the call succeeded.
                if (s == null) {
                    return;
                }
                Intent intent = new Intent(PayAct.this, PaySuccessAct.class);
                intent.putExtra("pay_type", s.getPay_type());
                intent.putExtra("ent_name", s.getEnt_name());
                intent.putExtra("enterprise_id", s.getEnterprise_id());
                intent.putExtra("create_date", s.getCreate_date());
                // String.valueOf of the double, so 12 shows as "12.0" and 12.5 as "12.5".
                intent.putExtra("pay_price", String.valueOf(PayHelper.payPrice));
                startActivity(intent);
                finish();
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.FACILITAPAY_V101, params);
    }

    /**
     * 活动费支付完成（钱包、支付宝、微信）后查询支付结果
     */
    public void payEvent() {
        // Only a pay id recorded by PayHelper is queried; without one nothing is sent.
        if (StringUtil.isEmpty(PayHelper.payId)) {
            LogUtil.i(TAG, "支付id为空，不查询");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("pay_id", PayHelper.payId);
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Cleared on every business answer, paid or not, so a later call returns early
                // instead of querying the same pay id again.
                PayHelper.payId = null;
                JSONObject jo = resp.optJSONObject("data");
                // trade_status 1 means paid; any other value, or no data, shows the retry toast
                // and keeps the screen open.
                if (jo != null && jo.optInt("trade_status") == 1) {
                    //激活“我的活动”列表
                    App.EVENTBUS_ACTIVITY.post(new EventNotify.Compaign());
                    App.EVENTBUS.post(new EventNotify.Compaign());
                    // Activities that receive PayResultEvent close, as this one does in
                    // onEvent(PayResultEvent).
                    App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
                    Intent in = new Intent(PayAct.this, SapceOrderAct.class);
                    in.putExtra("type", "event");
                    startActivity(in);
                    finish();
                } else {
                    ToastUtil.show(PayAct.this, "支付失败，请重新支付");
                }
            }
        }).configMethod(CommonHttp.Method.POST).canCancel(false).showToast(false).sendRequest(Constant.GET_ORDER_STATUS, params);
    }

    /**
     * A WeChat result arrives as WxPayEvent, and the status is then read from the server, not from
     * the event.
     */
    public void onEvent(EventNotify.WxPayEvent e) {
        payEvent();
    }

    public void onEvent(PayResultEvent e) {
        finish();
    }

    public void onEvent(PayEvent e) {
        getMemberWallet();
    }

    /**
     * 服务商付款结果
     */
    public class SuccessResult {
        private String pay_type;
        private String ent_name;//企业机构名称
        private String enterprise_id;//企业机构id
        private String create_date;//支付时间

        public String getPay_type() {
            return pay_type;
        }

        public String getEnt_name() {
            return ent_name;
        }

        public String getEnterprise_id() {
            return enterprise_id;
        }

        public String getCreate_date() {
            return create_date;
        }
    }
}
