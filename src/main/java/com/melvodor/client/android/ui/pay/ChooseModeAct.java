/*
 * The screen keeps its state in PayHelper's static fields (payPrice, payType, payBusiness, payId),
 * which it shares with the screens that open it. Both payment routes end in the same status
 * lookup, keyed by PayHelper.payId. Alipay or WeChat run through PayHelper.excute11, and the
 * lookup runs later from onResume. The wallet route goes from the balance check to
 * checkHasPassword to walletPay, which sets payId itself and queries at once. The lookup clears
 * payId, then either opens a success page, shows the lucky-draw dialog or, for trade_status 1,
 * opens PayResultAct. The lucky-draw confirm and the success branch post PayResultEvent so
 * listening screens close.
 */
package com.melvodor.client.android.ui.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.LuckDrawEntity;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.crowdsourcing.PaySuccessAct;
import com.melvodor.client.android.ui.user.RechargeAct;
import com.melvodor.client.android.ui.v2.ResourceDetailV2Act;
import com.melvodor.client.android.ui.wallet.VerificationPhoneAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.MD5Util;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.LuckDrawDialog;
import com.melvodor.client.android.widget.WalletPasswordDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Cashier screen for an existing order id taken from the intent. It pays by Alipay or WeChat
 * through PayHelper, or from the wallet for orderType "3" or "4". It queries the order status when
 * it comes back to the foreground with a pending PayHelper.payId.
 */
public class ChooseModeAct extends BaseAct implements View.OnClickListener {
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
     * "3" is set by the wallet row and sends confirm down the balance-check route instead of
     * excute11.
     */
    String payType = "1";   // 支付方式 1：支付宝支付 0：微信支付
    /**
     * type comes from the "orderType" extra and decides whether the wallet row and balance load
     * appear; orderId is both the order paid through excute11 and the pay_id used for wallet
     * payment.
     */
    String type, orderId, name;
    /**
     * Only the exact value "type" shows the img view; null or any other value leaves it as the
     * layout sets it.
     */
    private String mtype;

    private IWXAPI wxApi;

    /**
     * 确认支付
     */
    @ViewInject(id = R.id.btn_confirm_pay_mode)
    Button btn_confirm_pay_mode;
    /**
     * Built once in initData and shown from the status lookup when the order carries a lucky-draw
     * result that is not "0".
     */
    LuckDrawDialog drawDialog;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_choose_pay_mode);
    }

    @Override
    protected void initData() {
        // On confirm, PayResultEvent is posted first so listening screens close, then the resource
        // detail opens with the id the dialog reports and this screen finishes.
        drawDialog = new LuckDrawDialog(this, new LuckDrawDialog.OnConfirmEvent() {
            @Override
            public void onConfirm(String id) {
                // 支付成功后关闭之前所有界面
                App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
                Intent in = new Intent(ChooseModeAct.this, ResourceDetailV2Act.class);
                in.putExtra("id", id);
                startActivity(in);
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        wxApi = WXAPIFactory.createWXAPI(this, null);
        initLeftIv();
        initTextTitle("支付收银台");
        findViewById(R.id.ll_pay_union).setVisibility(View.GONE);
        // 转换显示的支付需要保留小数点后两位
        String showPrice = new BigDecimal(PayHelper.payPrice).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        tv_pay_price.setText(showPrice + "元");

        // 初始选中支付宝支付
        iv_pay_alipay.setSelected(true);
        PayHelper.payType = PayHelper.PayType.ALIPAY;
        type = getIntent().getStringExtra("orderType");
        orderId = getIntent().getStringExtra("orderId");
        name = getIntent().getStringExtra("name");
        mtype = getIntent().getStringExtra("type");
        // The null check comes first so a missing extra cannot throw in equals.
        if (mtype!=null&&mtype.equals("type"))
            img.setVisibility(View.VISIBLE);
        // Only orderTypes "3" and "4" load the balance the wallet row pays from, so only they show
        // the row.
        ll_pay_bag.setVisibility(View.GONE);
        if (TextUtils.equals(type, "3")) {
            ll_pay_bag.setVisibility(View.VISIBLE);
            getMemberWallet();
        }

        if (TextUtils.equals(type, "4")) {
            ll_pay_bag.setVisibility(View.VISIBLE);
            getMemberWallet();
        }

    }

    /**
     * 获取用户余额
     */
    private void getMemberWallet() {
        // Fills available_balance, which the wallet confirm needs; until this succeeds the field
        // stays null and a wallet confirm returns without paying.
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(new HashMap<String, Object>()));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject jso = resp.optJSONObject("data");
                if (jso != null) {
                    available_balance = jso.optString("available_balance");
                    // An empty balance displays as 0 but the field itself stays empty.
                    can_pay_amount.setText(StringUtil.isEmpty(available_balance) ? "(可用余额0元," : "(可用余额" + available_balance + "元,");
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.GET_MEMBER_WALLET, params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty payId means no third-party payment is waiting, so no query is sent.
        if (StringUtil.isEmpty(PayHelper.payId)) {
            LogUtil.i(TAG, "支付id为空，不查询");
        } else {
            LogUtil.i(TAG, "onResume");
            // The lookup runs 500 ms later through mhander rather than directly inside onResume.
            mhander.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Any message it receives, whatever its what value, triggers the status lookup.
     */
    Handler mhander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getOrderStatusByPayId();
        }
    };

    // 根据支付订单id 查询订单状态
    private void getOrderStatusByPayId() {
        Map<String, Object> map = new HashMap<>();
        map.put("pay_id", PayHelper.payId);
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        String url = Constant.GET_ORDER_STATUS;
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Cleared as soon as a reply arrives, so a later onResume does not query the same
                // payment again.
                PayHelper.payId = null;

                // optString gives "" when the key is absent, and Gson returns null for empty
                // input, so such replies take the trade_status branch.
                LuckDrawEntity entity = new Gson().fromJson(resp.optString("luckDrawCouponVo"), LuckDrawEntity.class);

                if (entity != null) {
                    // A prize-winning flag of "0" goes straight to the success page, filled from
                    // PayHelper's business name, enterprise id and price; any other value shows
                    // the draw dialog instead.
                    if (TextUtils.equals("0", entity.getIs_prize_winning())) {
                        App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
                        Intent intent = new Intent(ChooseModeAct.this, PaySuccessAct.class);
                        intent.putExtra("pay_type", "5");
                        intent.putExtra("ent_name", PayHelper.businessName);
                        intent.putExtra("enterprise_id", PayHelper.enterpriseId);
                        intent.putExtra("create_date", ViewHelper.getCurrentTime());
                        intent.putExtra("pay_price", String.valueOf(PayHelper.payPrice));
                        startActivity(intent);
                    } else {
                        if (drawDialog != null) {
                            // show runs before setData, so the dialog is on screen when it
                            // receives the entity.
                            drawDialog.show();
                            drawDialog.setData(entity);
                        }
                    }
                } else {
                    // 交易成功时跳转到支付结果页面
                    JSONObject jo = resp.optJSONObject("data");
                    if (jo != null) {
                        int status = jo.optInt("trade_status");
                        // Only trade_status 1 opens the result page; any other status, or no
                        // "data" object, leaves the user on this screen.
                        if (status == 1) {
                            Intent intent = new Intent(ChooseModeAct.this, PayResultAct.class);
                            ChooseModeAct.this.startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
            }
        }).configMethod(CommonHttp.Method.POST).canCancel(false).showToast(false).sendRequest(url, params);
    }


    @Override
    protected void initEvent() {
        findViewById(R.id.ll_pay_wechat).setOnClickListener(this);
        findViewById(R.id.ll_pay_alipay).setOnClickListener(this);
        findViewById(R.id.ll_pay_bag).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        btn_confirm_pay_mode.setOnClickListener(this);
    }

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
                PayHelper.payType = PayHelper.PayType.WALLET;
                payType = "3";
                break;

            // 充值
            case R.id.btn_pay:
                if (!AppUtil.isFastClick()) {
                    startActivity(RechargeAct.class);
                }
                break;

            // 确认支付
            case R.id.btn_confirm_pay_mode:
                if (!AppUtil.isFastClick()) {
                    // The wallet route always returns here, so it never reaches excute11; a price
                    // above the balance, e.g. 30.0 against "25.50", shows a toast, while 20.0 goes
                    // on to the password check.
                    if (TextUtils.equals(payType, "3")) {
                        if (!StringUtil.isEmpty(available_balance)) {
                            if (PayHelper.payPrice > Double.parseDouble(available_balance)) {
                                ToastUtil.show(ChooseModeAct.this, R.string.makerstar_wallet_wallet_no_balance);
                            } else {
                                checkHasPassword();
                            }
                        }
                        return;
                    }

                    // 微信支付之前判断是否安装微信
                    if (TextUtils.equals(payType, "0") && !wxApi.isWXAppInstalled()) {
                        ToastUtil.show(this, R.string.wx_not_install);
                        return;
                    }

                    // Both Alipay and WeChat are sent as the RESOURCE business with the subject
                    // "开通会员" and this screen's orderId.
                    PayHelper.payBusiness = PayHelper.PayBusiness.RESOURCE;
                    PayHelper.excute11(this, orderId, payType, "开通会员", "");
                }
                break;
        }
    }

    /**
     * Asks the server whether a wallet password is set: is_set 1 opens the password dialog, any
     * other value pays at once with an empty password, and a reply without "data" does nothing.
     */
    private void checkHasPassword() {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap<String, String>()));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject obj = resp.optJSONObject("data");
                if (obj != null) {
                    int is_set = obj.optInt("is_set");
                    if (is_set == 1) {
                        // Focus leaves the confirm button before the dialog opens; dialog.setFocus
                        // below then moves it into the dialog.
                        btn_confirm_pay_mode.clearFocus();
                        final WalletPasswordDialog dialog = new WalletPasswordDialog(ChooseModeAct.this,
                                new WalletPasswordDialog.OnPasswordEvent() {

                                    @Override
                                    public void onForget() {
                                        ViewHelper.hideSoftInputFromWindow(ChooseModeAct.this);
                                        // Forgetting the password leads to phone verification, and
                                        // walletPay is not called on this path.
                                        startActivity(VerificationPhoneAct.class);
                                    }

                                    @Override
                                    public void onDone(String password) {
                                        ViewHelper.hideSoftInputFromWindow(ChooseModeAct.this);
                                        walletPay(password);
                                    }
                                });
                        dialog.show();
                        // The amount shown is the raw double as text, e.g. 20.0 appears as "20.0",
                        // unlike the rounded header price.
                        dialog.setMoney(PayHelper.payPrice + "");
                        dialog.setFocus();
                        // The keyboard is hidden however the dialog closes, not only through
                        // onDone or onForget.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ViewHelper.hideSoftInputFromWindow(ChooseModeAct.this);
                            }
                        });
                    } else {
                        walletPay("");
                    }
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.VALIDATE_SET_PAY_PWD, params);
    }

    /**
     * 用户可用余额
     */
    String available_balance;

    /**
     * 钱包支付
     */
    private void walletPay(String password) {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        map.put("pay_id", orderId);
        map.put("total_amount", PayHelper.payPrice);
        // An empty password leaves pay_pwd out of the request; otherwise it sends the MD5 of the
        // user id followed directly by the typed password.
        if (StringUtil.isNotEmpty(password))
            map.put("pay_pwd", MD5Util.MD5(App.getInstance().user.getId() + password));
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Setting payId lets the shared status lookup run for the wallet payment at once,
                // without waiting for onResume.
                PayHelper.payId = orderId;
                getOrderStatusByPayId();
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.MEMBER_WALLET_PAY, params);
    }

    /**
     * Called with the PayResultEvent that this screen, or another, posts after a successful
     * payment, and closes this cashier.
     */
    public void onEvent(PayResultEvent e) {
        finish();
    }
}
