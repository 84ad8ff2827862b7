/*
 * Runs a checkout screen for a short-term rental booking. It shows the amount due, lets the user
 * pick one of four payment methods with the wallet preselected, and drives a chain of server
 * requests to pay. Paying goes through createOrder only when no order id was passed in. From
 * there, third-party channels continue to createRentOrder and resourcePay, and the wallet
 * continues to checkHasPassword and shortWalletPay. The choice is held in three places that must
 * stay in step: the image views' selected flags, the payType code string and the static PayHelper
 * fields. Results come back through the event handlers and onActivityResult.
 */
package com.melvodor.client.android.ui.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.PayEvent;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.user.RechargeAct;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 */
public class CommonPayAct extends BaseAct implements View.OnClickListener {

    @ViewInject(id = R.id.btn_pay)
    private TextView btn_pay;

    @ViewInject(id = R.id.can_pay_amount)
    private TextView can_pay_amount;

    @ViewInject(id = R.id.pay)
    private Button pay;

    @ViewInject(id = R.id.iv_pay_wechat)
    private ImageView iv_pay_wechat;

    @ViewInject(id = R.id.iv_pay_alipay)
    private ImageView iv_pay_alipay;

    @ViewInject(id = R.id.iv_pay_union)
    private ImageView iv_pay_union;

    @ViewInject(id = R.id.iv_pay_bag)
    private ImageView iv_pay_bag;


    @ViewInject(id = R.id.ll_pay_alipay)
    private ViewGroup ll_pay_alipay;

    @ViewInject(id = R.id.ll_pay_wechat)
    private ViewGroup ll_pay_wechat;

    @ViewInject(id = R.id.ll_pay_union)
    private ViewGroup ll_pay_union;

    @ViewInject(id = R.id.tv_alipay_hint)
    private TextView tv_alipay_hint;

    @ViewInject(id = R.id.tv_wechat_hint)
    private TextView tv_wechat_hint;

    @ViewInject(id = R.id.tv_union_hint)
    private TextView tv_union_hint;

    @ViewInject(id = R.id.ll_pay_bag)
    private ViewGroup ll_pay_bag;

    @ViewInject(id = R.id.pay_money)
    private TextView pay_money;

    @ViewInject(id = R.id.info)
    TextView info;

    /**
     * Created in initData and used only to check whether the WeChat app is installed before a WX
     * payment starts.
     */
    private IWXAPI wxApi;

    String order_id;
    String total_amount;
    String stationname;
    private String deposit_way;
    private String deposit_money;
    private String amount;
    private String location_id;
    private String reserve_num;
    private String settled_time;
    private String lease_term;
    /**
     * Channel code string: "0" is paired with WX, "1" with ALIPAY, "3" with WALLET and "7" with
     * UNION. Each selection case in onClick sets this code and PayHelper.payType together.
     */
    String payType;
    /**
     * Starts as "0", so a wallet check made before getMemberWallet answers treats the balance as
     * zero. optString can later set it to an empty string when the key is missing.
     */
    private String available_balance = "0";

    User user = App.getInstance().user;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_resource_pay_old);
        initLeftIv(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initTextTitle(getResources().getString(R.string.makerstar_pay_title));
    }

    @Override
    protected void initData() {
        pay.setText(getResources().getString(R.string.makerstar_tab4_member_apartment));
        info.setVisibility(View.VISIBLE);

        // Any of these extras may be null. order_id and total_amount describe an existing order,
        // while location_id through deposit_money describe a booking that createOrder still has to
        // create.
        stationname = getIntent().getStringExtra("stationname");
        order_id = getIntent().getStringExtra("order_id");
        total_amount = getIntent().getStringExtra("total_amount");
        location_id = getIntent().getStringExtra("location_id");
        reserve_num = getIntent().getStringExtra("reserve_num");
        settled_time = getIntent().getStringExtra("settled_time");
        lease_term = getIntent().getStringExtra("lease_term");
        amount = getIntent().getStringExtra("amount");
        deposit_way = getIntent().getStringExtra("deposit_way");
        deposit_money = getIntent().getStringExtra("deposit_money");

        wxApi = WXAPIFactory.createWXAPI(this, null);

        // The price is only set when an order id came in. It shows total_amount when present, else
        // the sum; for example deposit_money "500" and amount "1200" give getShowPrice(1700.0).
        if (StringUtil.isNotEmpty(order_id)) {
            if (StringUtil.isNotEmpty(total_amount)) {
                pay_money.setText(ViewHelper.getShowPrice("" + total_amount));
            } else {
                pay_money.setText(ViewHelper.getShowPrice(Double.valueOf(deposit_money) + Double.valueOf(amount)));
            }
        }

        // The wallet request shows a progress dialog, while the discount-hint request shows
        // neither a dialog nor a toast.
        getMemberWallet();
        getPayTypeFavourable();
        // Wallet is the default, and its flag, payType "3" and PayHelper.payType WALLET must
        // agree. onClick and createOrder read the flags, and resourcePay reads payType.
        iv_pay_bag.setSelected(true);
        PayHelper.payType = PayHelper.PayType.WALLET;
        payType = "3";
    }

    /**
     * Fetches per-channel discount descriptions using an empty parameter map. Each non-empty text
     * is shown in parentheses next to its channel, and an empty one hides that hint. A response
     * without a data object leaves the hints as laid out.
     */
    private void getPayTypeFavourable() {

        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();

        params.put("params", RequestParamsUtil.getHttpParamsV2(map));

        new CommonHttp(CommonPayAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle state) {
                JSONObject jso = resp.optJSONObject("data");
                if (jso != null) {

                    String zfb_favourable_desc = jso.optString("zfb_favourable_desc");
                    String wx_favourable_desc = jso.optString("wx_favourable_desc");
                    String union_pay_favourable_desc = jso.optString("union_pay_favourable_desc");
                    if (StringUtil.isNotEmpty(zfb_favourable_desc)) {
                        tv_alipay_hint.setVisibility(View.VISIBLE);
                        tv_alipay_hint.setText("(" + zfb_favourable_desc + ")");
                    } else {
                        tv_alipay_hint.setVisibility(View.GONE);
                    }

                    if (StringUtil.isNotEmpty(wx_favourable_desc)) {
                        tv_wechat_hint.setVisibility(View.VISIBLE);
                        tv_wechat_hint.setText("(" + wx_favourable_desc + ")");
                    } else {
                        tv_wechat_hint.setVisibility(View.GONE);
                    }

                    if (StringUtil.isNotEmpty(union_pay_favourable_desc)) {
                        tv_union_hint.setVisibility(View.VISIBLE);
                        tv_union_hint.setText("(" + union_pay_favourable_desc + ")");
                    } else {
                        tv_union_hint.setVisibility(View.GONE);
                    }
                }

            }
        }).configMethod(CommonHttp.Method.POST).showToast(false)
                .showDialog(false).sendRequest(Constant.GET_PAYTYPE_FAVOURABLE, params);
    }

    /**
     * Loads the wallet balance into available_balance, which the pay button compares against. It
     * also writes the balance into the label as "(" + formatted text + ",". The same request is
     * re-run whenever a PayEvent is received.
     */
    private void getMemberWallet() {

        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();

        params.put("params", RequestParamsUtil.getHttpParamsV2(map));

        new CommonHttp(CommonPayAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle state) {
                JSONObject jso = resp.optJSONObject("data");
                if (jso != null) {
                    available_balance = jso.optString("available_balance");
                    // The same format string is filled twice: once with "0", used when the balance
                    // is empty, and once with the server value.
                    String zeroBalance = getResources().getString(R.string.makerstar_wallet_wallet_balance);
                    zeroBalance = String.format(zeroBalance, "0");
                    String showBalance = getResources().getString(R.string.makerstar_wallet_wallet_balance);
                    showBalance = String.format(showBalance, "" + available_balance);
                    can_pay_amount.setText(StringUtil.isEmpty(available_balance) ? "(" + zeroBalance + "," : "(" + showBalance + ",");
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true)
                .sendRequest(Constant.GET_MEMBER_WALLET, params);
    }

    /**
     * Final wallet payment step. It stores the business kind (SHORTORDER when total_amount is
     * given, SHORTRENT otherwise), the type and the price in PayHelper before sending, so that
     * static state describes this payment.
     */
    void shortWalletPay(final String order_id, String password) {

        double money = 0.00;
        if (StringUtil.isNotEmpty(total_amount)) {
            money = Double.valueOf(total_amount);
            PayHelper.payBusiness = PayHelper.PayBusiness.SHORTORDER;
        } else {
            money = Double.valueOf(deposit_money) + Double.valueOf(amount);
            PayHelper.payBusiness = PayHelper.PayBusiness.SHORTRENT;
        }

        PayHelper.payType = PayHelper.PayType.WALLET;
        PayHelper.payPrice = money;

        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("order_id", order_id);
        map.put("total_amount", "" + money);

        // No pay_pwd is sent when the password is empty, which is how the no-password path of
        // checkHasPassword calls this method. The hash input is the user id followed by the
        // password; for example id "42" with "123456" hashes "42123456".
        if (StringUtil.isNotEmpty(password)) {
            map.put("pay_pwd", MD5Util.MD5(App.getInstance().user.getId() + password));
        }
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(CommonPayAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle state) {
                // On success the user info is reloaded and the result screen is opened. A sticky
                // PayResultEvent is posted so subscribers registering later still receive it, and
                // then this screen closes.
                LoginAction.getUserInfo(CommonPayAct.this);
                Intent intent = new Intent(CommonPayAct.this, PayResultAct.class);
                startActivity(intent);
                App.EVENTBUS_ACTIVITY.postSticky(new PayResultEvent());
                finish();
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true)
                .sendRequest(Constant.SHORT_WALLET_PAY, params);
    }

    /**
     * All six clickable views share onClick, which dispatches on the view id.
     */
    @Override
    protected void initEvent() {
        pay.setOnClickListener(this);
        btn_pay.setOnClickListener(this);
        ll_pay_alipay.setOnClickListener(this);
        ll_pay_wechat.setOnClickListener(this);
        ll_pay_union.setOnClickListener(this);
        ll_pay_bag.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The amount is computed on every click, including the recharge button. The nested checks
        // reduce to: total_amount if both order_id and total_amount are non-empty, else
        // deposit_money plus amount. createRentOrder, resourcePay and shortWalletPay skip the
        // order_id test.
        double money = 0.00;
        if (StringUtil.isNotEmpty(order_id)) {
            if (StringUtil.isNotEmpty(total_amount)) {

                if (StringUtil.isNotEmpty(total_amount)) {
                    money = Double.valueOf(total_amount);
                } else {
                    money = Double.valueOf(deposit_money) + Double.valueOf(amount);
                }

            } else {
                money = Double.valueOf(deposit_money) + Double.valueOf(amount);
            }
        } else {
            money = Double.valueOf(deposit_money) + Double.valueOf(amount);
        }

        switch (v.getId()) {

            // Each channel case clears the other three flags so exactly one stays selected. It
            // then sets the matching payType code and PayHelper.payType and redraws the same
            // price.
            case R.id.ll_pay_alipay: {
                iv_pay_wechat.setSelected(false);
                iv_pay_alipay.setSelected(true);
                iv_pay_union.setSelected(false);
                iv_pay_bag.setSelected(false);
                payType = "1";
                PayHelper.payType = PayHelper.PayType.ALIPAY;
                pay_money.setText(ViewHelper.getShowPrice(money));
            }
            break;

            case R.id.ll_pay_wechat: {
                iv_pay_wechat.setSelected(true);
                iv_pay_alipay.setSelected(false);
                iv_pay_union.setSelected(false);
                iv_pay_bag.setSelected(false);
                payType = "0";
                PayHelper.payType = PayHelper.PayType.WX;
                pay_money.setText(ViewHelper.getShowPrice(money));
            }
            break;

            case R.id.ll_pay_union: {
                iv_pay_wechat.setSelected(false);
                iv_pay_alipay.setSelected(false);
                iv_pay_union.setSelected(true);
                iv_pay_bag.setSelected(false);
                payType = "7";
                PayHelper.payType = PayHelper.PayType.UNION;
                pay_money.setText(ViewHelper.getShowPrice(money));
            }
            break;
            case R.id.ll_pay_bag: {
                iv_pay_wechat.setSelected(false);
                iv_pay_alipay.setSelected(false);
                iv_pay_union.setSelected(false);
                iv_pay_bag.setSelected(true);
                pay_money.setText(ViewHelper.getShowPrice(money));
                payType = "3";
                PayHelper.payType = PayHelper.PayType.WALLET;
            }
            break;

            case R.id.btn_pay:
                if (!AppUtil.isFastClick()) {
                    startActivity(RechargeAct.class);
                }
                break;
            case R.id.pay:
                if (!AppUtil.isFastClick()) {

                    // No third-party flag set means the wallet route. Since initData and every
                    // selection case leave exactly one flag on, this branch runs with the wallet
                    // flag selected.
                    if (!iv_pay_wechat.isSelected() && !iv_pay_alipay.isSelected() && !iv_pay_union.isSelected()) { // 当前没有选中三方支付
                        if (iv_pay_bag.isSelected()) {//当前选的钱包支付
                            // 余额为空时按 0 处理，与余额显示一致
                            double balance = StringUtil.isEmpty(available_balance) ? 0 : Double.parseDouble(available_balance);
                            // For example, money 1700 against a balance of "1500.50" shows the
                            // insufficient-balance toast and stops before any request is sent.
                            if (money > balance) {
                                ToastUtil.show(this, R.string.makerstar_wallet_wallet_no_balance);
                                return;
                            }
                            // An incoming order id skips order creation. Otherwise createOrder
                            // creates the order and then calls checkHasPassword itself.
                            if (StringUtil.isNotEmpty(order_id)) {
                                checkHasPassword(order_id);
                            } else {
                                createOrder();
                            }
                        }
                    } else {
                        // Third-party route: an existing order id goes straight to
                        // createRentOrder. Without one, createOrder creates the order and forwards
                        // it to createRentOrder.
                        if (StringUtil.isNotEmpty(order_id)) {
                            createRentOrder(order_id);
                        } else {
                            createOrder();
                        }
                    }
                }
                break;
        }

    }

    /**
     * Hands the payment order to PayHelper's launchers. The installed-app check applies only to
     * payType "0", and when it fails nothing else is set. Otherwise the business kind and price
     * are stored in PayHelper before launching.
     */
    private void resourcePay(final String orderId) {
        if (TextUtils.equals(payType, "0") && !wxApi.isWXAppInstalled()) {
            ToastUtil.show(this, R.string.wx_not_install);
        } else {

            double money = 0.00;
            if (StringUtil.isNotEmpty(total_amount)) {
                money = Double.valueOf(total_amount);
                PayHelper.payBusiness = PayHelper.PayBusiness.SHORTORDER;
            } else {
                money = Double.valueOf(deposit_money) + Double.valueOf(amount);
                PayHelper.payBusiness = PayHelper.PayBusiness.SHORTRENT;
            }

            PayHelper.payPrice = money;

            // This is the title sent with the payment: "短租预定" (short-rent booking). It is prefixed
            // with the station name and a colon when one was passed, e.g. "A:短租预定".
            String name = "短租预定";
            if (StringUtil.isNotEmpty(stationname)) {
                name = stationname + ":短租预定";
            }
            // payType "7" uses its own launcher, and its result is read back in onActivityResult.
            // Every other code goes through excute11 with the code string itself.
            if (TextUtils.equals(payType, "7")) {
                PayHelper.excuteUnion(this, orderId, name);
            } else {
                PayHelper.excute11(this, orderId, payType, name, "");
            }
        }
    }

    /**
     * Creates the short-rent reservation from the booking extras, using V3 request parameters. The
     * next step depends on which flag is selected when the response arrives, not when the button
     * was pressed.
     */
    private void createOrder() {

        AjaxParams params = new AjaxParams();
        Map<String, Object> bussinessMap = new HashMap<String, Object>();

        bussinessMap.put("location_id", location_id);
        bussinessMap.put("reserve_num", reserve_num);
        bussinessMap.put("settled_time", settled_time);
        bussinessMap.put("lease_term", lease_term);
        bussinessMap.put("amount", amount);
        bussinessMap.put("deposit_way", deposit_way);
        bussinessMap.put("deposit_money", deposit_money);

        params.put("params", RequestParamsUtil.getHttpParamsV3(bussinessMap));

        new CommonHttp(CommonPayAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle state) {
                JSONObject js = resp.optJSONObject("data");
                if (js != null) {

                    if (iv_pay_wechat.isSelected() || iv_pay_alipay.isSelected() || iv_pay_union.isSelected()) {
                        createRentOrder(js.optString("order_id"));
                    } else if (iv_pay_bag.isSelected()) {
                        checkHasPassword(js.optString("order_id"));
                    }
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true)
                .sendRequest(Constant.SHORT_RENT_ORDER, params);
    }

    /**
     * Wraps a reservation id in a payment order. The reservation id and member id go in
     * bussiness_data, and the amount and app version go at the top level. The order_id in the
     * response is what resourcePay receives.
     */
    private void createRentOrder(String morder_id) {
        LogUtil.e(TAG, "morder_id============" + morder_id);
        double money = 0.00;
        if (StringUtil.isNotEmpty(total_amount)) {

            if (StringUtil.isNotEmpty(total_amount)) {
                money = Double.valueOf(total_amount);
            } else {
                money = Double.valueOf(deposit_money) + Double.valueOf(amount);
            }

        } else {
            money = Double.valueOf(deposit_money) + Double.valueOf(amount);
        }

        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, String> bussinessMap = new HashMap<String, String>();

        bussinessMap.put("order_id", morder_id);
        bussinessMap.put("member_id", App.getInstance().user.getId());

        map.put("bussiness_type", "30");
        // The amount is sent as the string form of the double, e.g. "1700.0".
        map.put("amount", "" + money);
        map.put("version_code", AppUtil.getVersionCode(this));
        map.put("version_name", AppUtil.getVersionName(this));
        map.put("device_os_type", "02");
        map.put("bussiness_data", bussinessMap);

        params.put("params", RequestParamsUtil.getHttpParamsV3(map));

        new CommonHttp(CommonPayAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle state) {
                JSONObject js = resp.optJSONObject("data");
                if (js != null) {
                    resourcePay(js.optString("order_id"));
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true)
                .sendRequest(Constant.CREATE_ORDER, params);
    }

    /**
     * Asks the server whether a wallet password is set, using V1 parameters with an empty map. An
     * is_set of 1 opens the password dialog showing the amount, and any other value pays with no
     * password. A response without data does nothing.
     */
    private void checkHasPassword(final String order_id) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap();
        params.put("params", RequestParamsUtil.getHttpParams(map));
        CommonHttp mCommonHttp = new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle state) {
                double money = 0.00;
                if (StringUtil.isNotEmpty(total_amount)) {

                    money = Double.valueOf(total_amount);
                } else {
                    money = Double.valueOf(deposit_money) + Double.valueOf(amount);

                }
                JSONObject obj = resp.optJSONObject("data");
                if (obj != null) {
                    if (obj.optInt("is_set") == 1) {

                        pay.clearFocus();
                        // Forget opens phone verification, and Done passes the typed password to
                        // shortWalletPay. The soft keyboard is hidden on both paths and when the
                        // dialog is dismissed.
                        WalletPasswordDialog passwordDialog = new WalletPasswordDialog(CommonPayAct.this, new WalletPasswordDialog.OnPasswordEvent() {
                            @Override
                            public void onForget() {
                                ViewHelper.hideSoftInputFromWindow(CommonPayAct.this);
                                startActivity(VerificationPhoneAct.class);
                            }

                            @Override
                            public void onDone(String password) {
                                ViewHelper.hideSoftInputFromWindow(CommonPayAct.this);
                                shortWalletPay(order_id, password);
                            }
                        });
                        passwordDialog.show();
                        passwordDialog.setMoney("" + money);
                        passwordDialog.setFocus();
                        passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ViewHelper.hideSoftInputFromWindow(CommonPayAct.this);
                            }
                        });

                    } else {
                        shortWalletPay(order_id, "");
                    }
                }
            }

        });
        mCommonHttp.configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.VALIDATE_SET_PAY_PWD, params);
    }


    /**
     * Closes this screen when a PayResultEvent is received, such as the one onActivityResult posts
     * after a verified union result.
     */
    public void onEvent(PayResultEvent e) {
        finish();
    }

    public void onEvent(PayEvent e) {
        getMemberWallet();
    }


    /**
     * Runs for any request code, and a null Intent returns silently. A "success" result goes
     * straight to PayResultAct, with a non-sticky PayResultEvent and no dialog, only when
     * result_data parses and passes verify. Any other success, "fail" and "cancel" show a dialog
     * with their message, and any other value shows the dialog with an empty message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*************************************************
         * 处理银联手机支付控件返回的支付结果
         ************************************************/
        if (data == null) {
            return;
        }
        String payResult = "";
        String msg = "";

        payResult = data.getExtras().getString("pay_result");
        if (payResult.equalsIgnoreCase("success")) {
            if (data.hasExtra("result_data"))
            {
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // getString throws JSONException when sign or data is absent. That lands in
                    // the catch below, which shows the plain success message.
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    boolean ret = verify(dataOrg, sign, "00");
                    if (ret) {
                        // 验证通过后，显示支付结果
                        App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
                        startActivity(PayResultAct.class);
                        return;
                    } else {
                        msg = "支付成功！";
                    }
                } catch (JSONException e) {
                    msg = "支付成功！";
                }
            } else {
                msg = "支付成功！";
            }
        } else if (payResult.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (payResult.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private boolean verify(String msg, String sign64, String mode) {
        // 未做验签，始终返回 true
        return true;
    }
}
