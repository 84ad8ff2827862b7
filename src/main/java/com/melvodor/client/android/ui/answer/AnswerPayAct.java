/*
 * Takes payment for one of two question-and-answer purchases, chosen by the "type" extra: "award"
 * pays total_amount to see an answer (order business type 25), and any other value publishes a
 * reward built from content, money, promotion_money and group_id (business type 9). initData reads
 * the intent extras and, for "award", loads the live wallet balance. The pay button either creates
 * a server order at once for pay types "0", "1" and "7", or checks the balance and the wallet
 * password first for any other type. Order handlers put price, order id and business kind in
 * static PayHelper fields, which onActivityResult reads after an external payment returns, while
 * EventBus events close the screen or refresh the balance.
 */
package com.melvodor.client.android.ui.answer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.PayEvent;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.ui.wallet.VerificationPhoneAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.MD5Util;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ChoosePayTypeView;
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
 * 问答支付：偷看答案、发布悬赏
 */

public class AnswerPayAct extends BaseAct {
    /**
     * Filled from the R.id values through the afinal ViewInject annotation, so the layout set in
     * initView must contain each of these ids.
     */
    @ViewInject(id = R.id.pay_amount)
    private TextView pay_amount;

    @ViewInject(id = R.id.choose_pay_type_view)
    private ChoosePayTypeView choose_pay_type_view;

    @ViewInject(id = R.id.btn_pay)
    private Button btn_pay;

    private IWXAPI wxApi;

    /**
     * Mode switch from the intent: only the exact value "award" selects the see-answer path, and
     * anything else, including null, selects the publish-reward path.
     */
    private String type;
    private String member_id;
    private String answer_id;
    /**
     * Amount shown and charged. initData strips a trailing 元 from it, and in the award path it
     * must parse as a double, because onClick and both order handlers call Double.parseDouble on
     * it.
     */
    private String total_amount;

    /**
     * Wallet balance as text. It starts at "0" but initData overwrites it with the intent extra,
     * and each wallet request replaces it with data.available_balance.
     */
    private String balance = "0";

    /**
     * Captured from the chooser at click time and read again later inside the order reply
     * handlers, after the network round trip, to pick the payment channel.
     */
    private String payType;

    /**
     * Publish-reward inputs from the caller. createOrder and walletPay send them as strings;
     * is_cryptonym and promotion_money are turned into text by concatenation, so 0 becomes "0" and
     * 0.0 becomes "0.0".
     */
    private String content;
    private String money;
    private String group_id;
    private int is_cryptonym;
    private double promotion_money;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_answer_pay);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getResources().getString(R.string.makerstar_answer_pay_reward_title));

        // Used only to ask whether the WeChat app is installed before a type "0" payment is
        // started.
        wxApi = WXAPIFactory.createWXAPI(this, null);

        type = getIntent().getStringExtra("type");
        member_id = getIntent().getStringExtra("member_id");
        answer_id = getIntent().getStringExtra("answer_id");
        balance = getIntent().getStringExtra("balance");
        content = getIntent().getStringExtra("content");
        money = getIntent().getStringExtra("money");
        // Defaults to 0 when the caller does not pass the extra.
        promotion_money = getIntent().getDoubleExtra("promotion_money", 0);
        group_id = getIntent().getStringExtra("group_id");
        is_cryptonym = getIntent().getIntExtra("is_cryptonym", 0);

        total_amount = getIntent().getStringExtra("total_amount");
        // Drops only the last character once 元 appears anywhere in the text, for example "12.50元"
        // becomes "12.50".
        if (StringUtil.isNotEmpty(total_amount) && total_amount.contains("元")) {
            total_amount = total_amount.substring(0, total_amount.length() - 1);
        }

        pay_amount.setText(total_amount);

        // Keeps the wallet option visible in the chooser for both modes.
        choose_pay_type_view.setHideWallet(false);
        // Skips a null or empty extra, so the chooser keeps its own balance text in that case.
        if (StringUtil.isNotEmpty(balance)) {
            choose_pay_type_view.setWalletBalance(balance);
        }

        // In award mode the balance passed in is replaced by a fresh server value.
        if(StringUtil.isNotEmpty(type) && TextUtils.equals(type, "award")) {
            getWallet();
        }
    }

    /**
     * Posts an empty V2 parameter map to GET_MEMBER_WALLET. On success it stores
     * data.available_balance in balance and shows it; if data is missing, balance keeps its old
     * value but the chooser is given null.
     */
    void getWallet(){
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(new HashMap<>()));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject jso = resp.optJSONObject("data");
                String availableBalance = null;
                if (null != jso) {
                    availableBalance = jso.optString("available_balance");
                    balance = availableBalance;
                }
                choose_pay_type_view.setWalletBalance(availableBalance);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.GET_MEMBER_WALLET, params);
    }

    @Override
    protected void initEvent() {

        btn_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps that come too close together, so one press cannot create two
                // orders.
                if (AppUtil.isFastClick()) {
                    return;
                }
                payType = choose_pay_type_view.getPayType();
                // These three types go straight to order creation with an empty password; every
                // other chooser value takes the wallet branch below.
                if (TextUtils.equals(payType, "0") || TextUtils.equals(payType, "1") || TextUtils.equals(payType, "7")) {
                    if(StringUtil.isNotEmpty(type) && TextUtils.equals(type, "award")) {
                        createOrderAnswer("");
                    }else {
                        createOrder("");
                    }
                } else {
                    // Award mode compares total_amount with the balance, while publish mode
                    // compares money. For example, money "50" against balance "30.00" gives 50 >
                    // 30, so a toast is shown and nothing is sent.
                    if(StringUtil.isNotEmpty(type) && TextUtils.equals(type, "award")) {
                        if(Double.parseDouble(total_amount) > Double.parseDouble(balance)) {
                            ToastUtil.show(AnswerPayAct.this, "钱包余额不足");
                            return;
                        }
                    }else {
                        if(Double.parseDouble(money) > Double.parseDouble(balance)) {
                            ToastUtil.show(AnswerPayAct.this, "钱包余额不足");
                            return;
                        }
                    }
                    // 钱包支付
                    choose_pay_type_view.clearFocus();
                    // Order creation continues only from the reply of this check.
                    checkHasPassword();
                }
            }
        });
    }


    /**
     * 检测是否设置过支付密码
     */
    private void checkHasPassword() {

        // Uses getHttpParams rather than the V2 or V3 builders used by the other requests.
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap<>()));
        CommonHttp.HttpResultHandlerImpl handler = new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject obj = resp.optJSONObject("data");
                if (null != obj) {
                    // is_set 1 opens the password dialog, and any other value creates the order
                    // with an empty password. If data is absent, nothing happens and the tap is
                    // lost.
                    int result = obj.optInt("is_set");
                    if (1 == result) {
                        // 已设置密码, 弹出密码输入框
                        WalletPasswordDialog dialog = new WalletPasswordDialog(
                                AnswerPayAct.this, new WalletPasswordDialog.OnPasswordEvent() {

                            @Override
                            public void onForget() {
                                ViewHelper.hideSoftInputFromWindow(AnswerPayAct.this);
                                // Leaves the dialog to verify the phone; no order is created on
                                // this path.
                                startActivity(VerificationPhoneAct.class);
                            }

                            @Override
                            public void onDone(String password) {
                                // 执行业务
                                ViewHelper.hideSoftInputFromWindow(AnswerPayAct.this);
                                // Same mode split as the click handler, now carrying the typed
                                // password into the order call.
                                if(StringUtil.isNotEmpty(type) && TextUtils.equals(type, "award")) {
                                    createOrderAnswer(password);
                                }else {
                                    createOrder(password);
                                }
                            }
                        });
                        dialog.show();
                        // Shows total_amount in both modes, even though publish mode checked money
                        // against the balance.
                        dialog.setMoney(total_amount);
                        // Hides the keyboard however the dialog closes, including cancel without a
                        // password.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ViewHelper.hideSoftInputFromWindow(AnswerPayAct.this);
                            }
                        });
                    } else {
                        if(StringUtil.isNotEmpty(type) && TextUtils.equals(type, "award")) {
                            createOrderAnswer("");
                        }else {
                            createOrder("");
                        }
                    }
                }
            }
        };

        new CommonHttp(this, handler).configMethod(CommonHttp.Method.POST).showDialog(true)
                .sendRequest(Constant.VALIDATE_SET_PAY_PWD, params);
    }

    /**
     * Pays for an answer directly from the wallet: it sends pay_type "3", answer_id and
     * total_amount as reward_money to PAY_REWARD_SEE_ANSWER, then posts AnswerReply and closes the
     * screen.
     */
    private void seeAnswer(String password) {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        map.put("pay_type", "3");
        if(StringUtil.isNotEmpty(password)) {
            // The password is sent as the MD5 of the user id followed by the raw password, for
            // example id "42" with "123456" hashes "42123456". The key is left out entirely when
            // the password is empty.
            map.put("pay_pwd", MD5Util.MD5(App.getInstance().user.getId() + password));
        }
        map.put("answer_id", answer_id);
        map.put("reward_money", total_amount);
        params.put("params", RequestParamsUtil.getHttpParamsV3(map));

        CommonHttp.HttpResultHandlerImpl handler = new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                App.EVENTBUS_ACTIVITY.post(new EventNotify.AnswerReply());
                finish();
            }
        };

        new CommonHttp(this, handler).configMethod(CommonHttp.Method.POST).showDialog(true)
                .sendRequest(Constant.PAY_REWARD_SEE_ANSWER, params);
    }


    /**
     * Publishes a reward paid from the wallet to WALLET_PUBCROWDSOURCE, hashing pay_pwd the same
     * way as seeAnswer. On success it opens AnswerDetailAct with the returned reward_id and posts
     * AnswerIssueEvent, which this activity's onEvent handles by finishing.
     */
    protected void walletPay(String password) {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        map.put("pay_type", "3");
        if(StringUtil.isNotEmpty(password)) {
            map.put("pay_pwd", MD5Util.MD5(App.getInstance().user.getId() + password));
        }
        map.put("reward_money", money);
        map.put("content", content);
        map.put("is_cryptonym", ""+is_cryptonym);
        map.put("total_amount", total_amount);
        map.put("promotion_money", ""+promotion_money);
        map.put("group_id", group_id);
        params.put("params", RequestParamsUtil.getHttpParamsV3(map));

        CommonHttp.HttpResultHandlerImpl handler = new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject jso = resp.optJSONObject("data");
                if (null != jso) {
                    Intent intent = new Intent(AnswerPayAct.this, AnswerDetailAct.class);
                    intent.putExtra("id", jso.optString("reward_id"));
                    startActivity(intent);
                    App.EVENTBUS_ACTIVITY.post(new EventNotify.AnswerIssueEvent());
                }
            }
        };

        new CommonHttp(this, handler).configMethod(CommonHttp.Method.POST).showDialog(true)
                .sendRequest(Constant.WALLET_PUBCROWDSOURCE, params);
    }

    /**
     * 创建订单  偷看
     */
    protected void createOrderAnswer(final String password) {
        // Builds a server order: amount and total_amount both carry total_amount, and the nested
        // bussiness_data map holds the answer id and the current user id.
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        Map<String, String> bussinessMap = new HashMap<String, String>();
        map.put("total_amount", total_amount);
        map.put("amount", total_amount);
        // Business type "25" marks a see-answer order, while createOrder uses "9" for publishing a
        // reward.
        map.put("bussiness_type", "25");
        bussinessMap.put("answer_id", answer_id);
        bussinessMap.put("member_id", App.getInstance().user.getId());
        map.put("version_code", AppUtil.getVersionCode(this));
        map.put("version_name", AppUtil.getVersionName(this));
        map.put("device_os_type", "02");
        map.put("bussiness_data", bussinessMap);
        params.put("params", RequestParamsUtil.getHttpParamsV3(map));

        CommonHttp.HttpResultHandlerImpl handler = new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                LogUtil.e(TAG, "resp=======" + resp);
                // The order id from data.order_id is what every payment channel below is started
                // with.
                String orderId = resp.optJSONObject("data").optString("order_id");
                // Static PayHelper fields are written before payment starts, so onActivityResult
                // can tell which kind of order the returning payment belongs to.
                PayHelper.payPrice = Double.parseDouble(total_amount);
                PayHelper.orderId = orderId;
                PayHelper.payBusiness = PayHelper.PayBusiness.SEEANSWER;
                // With type "0" and no app installed, only a toast is shown; the order just
                // created is left unpaid by this screen.
                if (TextUtils.equals(payType, "0") && !wxApi.isWXAppInstalled()) {
                    ToastUtil.show(AnswerPayAct.this, R.string.wx_not_install);
                } else {
                    if(TextUtils.equals(payType, "7")) {
                        String body = "支付赏金";
                        // In LAN run mode the description becomes "支付赏金 测试".
                        if(Config.RUN_MODE == Config.RunMode.LAN){
                            body += " 测试";
                        }
                        PayHelper.excuteUnion(AnswerPayAct.this, orderId, body);
                    } else {
                        // Type "0" with the app installed, type "1", and the wallet types after
                        // the password step all go through answerPay, which also receives the
                        // password.
                        PayHelper.answerPay(AnswerPayAct.this, orderId, payType, password);
                    }
                }
            }
        };

        new CommonHttp(this, handler).configMethod(CommonHttp.Method.POST).showDialog(true)
                .sendRequest(Constant.CREATE_ORDER, params);
    }

    /**
     * 创建订单  发布悬赏
     */
    protected void createOrder(final String password) {
        // Publish-reward order: all reward details travel inside bussiness_data, while the
        // top-level amount is total_amount.
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        Map<String, String> bussinessMap = new HashMap<String, String>();
        bussinessMap.put("reward_money", money);
        bussinessMap.put("pub_member_id", App.getInstance().user.getId());
        bussinessMap.put("content", content);
        bussinessMap.put("is_cryptonym", ""+is_cryptonym);
        bussinessMap.put("total_amount", total_amount);
        bussinessMap.put("promotion_money", ""+promotion_money);
        bussinessMap.put("group_id", group_id);
        map.put("bussiness_type", "9");
        map.put("amount", total_amount);
        map.put("version_code", AppUtil.getVersionCode(this));
        map.put("version_name", AppUtil.getVersionName(this));
        map.put("device_os_type", "02");
        map.put("bussiness_data", bussinessMap);
        params.put("params", RequestParamsUtil.getHttpParamsV3(map));

        CommonHttp.HttpResultHandlerImpl handler = new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                LogUtil.e(TAG, "resp=======" + resp);
                String orderId = resp.optJSONObject("data").optString("order_id");
                PayHelper.payPrice = Double.parseDouble(total_amount);
                PayHelper.orderId = orderId;
                // ANSWER makes a successful verified payment in onActivityResult open
                // AnswerDetailAct, and SEEANSWER only posts the event.
                PayHelper.payBusiness = PayHelper.PayBusiness.ANSWER;
                if (TextUtils.equals(payType, "0") && !wxApi.isWXAppInstalled()) {
                    ToastUtil.show(AnswerPayAct.this, R.string.wx_not_install);
                } else {
                    if(TextUtils.equals(payType, "7")) {
                        String body = "支付赏金";
                        if(Config.RUN_MODE == Config.RunMode.LAN){
                            body += " 测试";
                        }
                        PayHelper.excuteUnion(AnswerPayAct.this, orderId, body);
                    } else {
                        PayHelper.answerPay(AnswerPayAct.this, orderId, payType, password);
                    }
                }
            }
        };

        new CommonHttp(this, handler).configMethod(CommonHttp.Method.POST).showDialog(true)
                .sendRequest(Constant.CREATE_ORDER, params);
    }

    /**
     * Receives the issue event posted by walletPay and onActivityResult. In award mode it is
     * passed on as AnswerReply first, and in both modes the screen closes.
     */
    public void onEvent(EventNotify.AnswerIssueEvent event) {
        if(StringUtil.isNotEmpty(type) && TextUtils.equals(type, "award")) {
            App.EVENTBUS_ACTIVITY.post(new EventNotify.AnswerReply());
        }
        finish();
    }

    /**
     * After a PayEvent the wallet balance is fetched again, and an empty result is shown as "0".
     */
    public void onEvent(PayEvent event) {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(new HashMap<>()));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject jso = resp.optJSONObject("data");
                if (null != jso) {
                    balance = jso.optString("available_balance");
                }
                choose_pay_type_view.setWalletBalance(StringUtil.isEmpty(balance) ? "0" : balance);
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.GET_MEMBER_WALLET, params);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null result intent returns silently with no result dialog.
        if (data == null) {
            return;
        }

        String msg = "";
        /*
         支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		*/
        String str = data.getExtras().getString("pay_result");
        // A verified success returns early without the dialog. A success without result_data, or
        // with unparsable JSON, falls through to the "支付成功！" dialog.
        if (str.equalsIgnoreCase("success")) {
            // 需要验证签名的参数
            if (data.hasExtra("result_data")) {
                JSONObject resultJson = null;
                String result = data.getExtras().getString("result_data");
                try {
                    resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    boolean ret = verify(dataOrg, sign, "00");
                    if (ret) {
                        // 验证通过后，通知支付结果
                        if(PayHelper.payBusiness != null && PayHelper.payBusiness == PayHelper.PayBusiness.ANSWER) {
                            App.EVENTBUS_ACTIVITY.post(new EventNotify.AnswerIssueEvent());
                            Intent intent = new Intent(this, AnswerDetailAct.class);
                            // Passes PayHelper.payId under the key "payId", rather than the
                            // reward_id key that walletPay uses.
                            intent.putExtra("payId", PayHelper.payId);
                            startActivity(intent);
                        } else if(PayHelper.payBusiness != null && PayHelper.payBusiness == PayHelper.PayBusiness.SEEANSWER) {
                            App.EVENTBUS_ACTIVITY.post(new EventNotify.AnswerIssueEvent());
                        }
                        return;
                    }
                } catch (JSONException e) {
                }
            }
            msg = "支付成功！";
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";

        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }
        // Reached for fail, cancel, the success fallbacks and any unknown result string, which
        // leaves msg empty.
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

    /**
     * 客户端不做验签，始终返回 true
     */
    private boolean verify(String msg, String sign64, String mode) {
        return true;
    }

}
