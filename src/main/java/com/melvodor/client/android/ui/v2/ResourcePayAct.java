/*
 * Drives a checkout screen that pays one resource order by wallet balance or one of three external
 * channels (PayHelper.PayType WX, ALIPAY or UNION). initData reads the order from the Intent,
 * shows the amount, loads the wallet balance and per-channel discount hints, and preselects the
 * wallet. Tapping pay_layout creates a server order, asking for a wallet password first when the
 * wallet is chosen and a password is set. It then hands off to PayHelper, after copying the order
 * details into PayHelper's static fields. Results come back through EventNotify.WxPayEvent or
 * onActivityResult, both ending in payEvent, which reads PayHelper.payStatus and may query the
 * order status before opening ResourcePayResultAct. setEnable locks the pay button from order
 * creation until a result arrives.
 */
package com.melvodor.client.android.ui.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.LuckDrawEntity;
import com.melvodor.client.android.entity.PayEvent;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.ui.user.RechargeAct;
import com.melvodor.client.android.ui.user.SapceOrderAct;
import com.melvodor.client.android.ui.wallet.VerificationPhoneAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.CurrencyDialog;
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
 * 资源 支付页面
 *
 */
public class ResourcePayAct extends BaseAct implements View.OnClickListener {


    @ViewInject(id = R.id.ll_pay_wechat)
    private ViewGroup ll_pay_wechat;
    @ViewInject(id = R.id.ll_pay_union)
    private ViewGroup ll_pay_union;
    @ViewInject(id = R.id.iv_pay_wechat)
    private ImageView iv_pay_wechat;
    @ViewInject(id = R.id.iv_pay_alipay)
    private ImageView iv_pay_alipay;
    @ViewInject(id = R.id.ll_pay_alipay)
    private ViewGroup ll_pay_alipay;
    @ViewInject(id = R.id.iv_pay_union)
    private ImageView iv_pay_union;
    @ViewInject(id = R.id.iv_pay_bag)
    private ImageView iv_pay_bag;
    @ViewInject(id = R.id.ll_pay_bag)
    private ViewGroup ll_pay_bag;
    @ViewInject(id = R.id.can_pay_amount)
    private TextView can_pay_amount;
    /**
     * Acts as the pay-now button. Its click listener is never set in initEvent; it is attached and
     * removed only by the handler behind setEnable, so the first setEnable(true) in initData is
     * what makes it tappable.
     */
    @ViewInject(id = R.id.pay_layout)
    private ViewGroup pay_layout;
    /**
     * Despite its name, this view opens RechargeAct to top up the wallet rather than starting a
     * payment.
     */
    @ViewInject(id = R.id.btn_pay)
    private TextView btn_pay;
    @ViewInject(id = R.id.tv_pay)
    private TextView tv_pay;
    @ViewInject(id = R.id.common_progress_bar)
    private ProgressBar common_progress_bar;
    @ViewInject(id = R.id.pay_money)
    private TextView pay_money;
    @ViewInject(id = R.id.tv_wechat_hint)
    private TextView tv_wechat_hint;
    @ViewInject(id = R.id.tv_alipay_hint)
    private TextView tv_alipay_hint;
    @ViewInject(id = R.id.tv_union_hint)
    private TextView tv_union_hint;

    User user = App.getInstance().user;

    /**
     * Trade type from the Intent, sent as trade_type. "1" and "2" select different back-navigation
     * paths, and the status query overwrites it with "3" on a non-paid result.
     */
    private String from_type;

    /**
     * When true, leaving the screen just finishes instead of also opening SapceOrderAct.
     */
    private boolean from_order;

    /**
     * Amount as text from the Intent. It is parsed with Double.parseDouble for the wallet check
     * and in resourcePay, so it must be a decimal string.
     */
    private String mPayMoney;

    /**
     * Starts at "0" so the wallet check has a value before getMemberWallet answers. The server may
     * replace it with an empty string, which both display and comparison treat as 0.
     */
    private String available_balance = "0";

    private String enterprise_id;
    private String enterprise_name;
    private String order_id;
    private String pay_remark;

    CommonPayAct.SuccessResult successResult;
    /**
     * Mirror of the pay button state: true while setEnable(false) holds, meaning an order was
     * created and a payment is running. onBackPressed uses it to skip the quit dialog.
     */
    private boolean is_pay;

    /**
     * Used only to check that the WX app is installed before a payType "0" payment.
     */
    private IWXAPI wxApi;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_resource_pay);

        initLeftIv(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) { onBackPressed(); }
        });

    }

    /**
     * Reads every order field from the Intent before the first request, because createOrder and
     * the result screens read these fields later. The defaults chosen here (wallet icon selected,
     * payType "3", PayHelper.payType WALLET) match the ll_pay_bag branch of onClick, so paying
     * without touching a channel uses the wallet.
     */
    @Override
    protected void initData() {
        wxApi = WXAPIFactory.createWXAPI(this, null);
        from_type = getIntent().getStringExtra("from_type");
        from_order = getIntent().getBooleanExtra("from_order",false);
        mPayMoney = getIntent().getStringExtra("mPayMoney");
        enterprise_id = getIntent().getStringExtra("enterprise_id");
        order_id = getIntent().getStringExtra("order_id");
        enterprise_name = getIntent().getStringExtra("enterprise_name");
        pay_remark = getIntent().getStringExtra("remarks");
        pay_money.setText("支付金额: " + ViewHelper.getShowPrice(mPayMoney));
        getMemberWallet();
        iv_pay_bag.setSelected(true);
        payType = "3";
        PayHelper.payType = PayHelper.PayType.WALLET;
        // Enables the pay button, which is also what first attaches pay_layout's click listener.
        setEnable(true);
        getPayTypeFavourable();
    }

    /**
     * Fetches optional discount text for each external channel without a dialog or toast. Each
     * hint is shown in parentheses when its text is non-empty and hidden otherwise, so a missing
     * key hides that hint. The hints are left unchanged if the response has no data object.
     */
    private void getPayTypeFavourable() {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(ResourcePayAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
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
        }).configMethod(CommonHttp.Method.POST)
                .showToast(false)
                .showDialog(false)
                .sendRequest(Constant.GET_PAYTYPE_FAVOURABLE, params);
    }
    /**
     * Decides what to do after a payment callback, based on the shared PayHelper.payId and
     * PayHelper.payStatus. With no payId nothing happens. CANCEL re-enables the button and clears
     * the status so the user can retry. FAIL re-enables and closes the screen. SUCCESS, or any
     * other non-null status, schedules getOrderStatusByPayId 500 ms later through mhander.
     */
    public void payEvent() {
        if (StringUtil.isEmpty(PayHelper.payId)) {
            LogUtil.i(TAG,"支付id为空，不查询");
        } else {
            // The status may not be written yet when this runs, so the calling thread waits 1.5 s
            // once and rechecks. If it is still null, the method gives up without querying. If the
            // sleep is interrupted, the status stays null and execution falls to the final branch,
            // which queries anyway.
            if (PayHelper.payStatus == null) {
                LogUtil.i(TAG,"未回掉，不查询");
                try {
                    Thread.sleep(1500);
                    if (PayHelper.payStatus == null) {
                        //还是未回调
                        LogUtil.i(TAG,"再次未回掉，不查询");
                        return;
                    }
                    LogUtil.i(TAG,"收到回掉，查询");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (PayHelper.payStatus != null && PayHelper.payStatus == PayHelper.PayStatus.CANCEL) {
                LogUtil.i(TAG,"用户取消支付");
                setEnable(true);
                PayHelper.payStatus = null;
            } else if (PayHelper.payStatus != null && PayHelper.payStatus == PayHelper.PayStatus.FAIL) {
                LogUtil.i(TAG,"用户支付失败");
                setEnable(true);
                finish();
            } else {
                LogUtil.e(TAG,"onResume");
                mhander.sendEmptyMessageDelayed(0, 500);
            }
        }
    }
    /**
     * Asks the server for the result of PayHelper.payId, with a 60 s timeout, no cancel and toasts
     * shown. It is reached only through mhander. Whatever the outcome, a success response ends by
     * leaving for ResourcePayResultAct.
     */
    private void getOrderStatusByPayId() {
        if (StringUtil.isEmpty(PayHelper.payId)) {
            LogUtil.e(TAG, "支付id为空，不查询");
            return;
        }
        Map<String, Object> map = new HashMap<String,Object>();
        map.put("pay_id", PayHelper.payId);
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        String url = Constant.GET_ORDER_STATUS;
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Clears the shared payment id and status first, so later callbacks or payEvent
                // calls do not query the same payment again.
                PayHelper.payId = null;
                PayHelper.payStatus = null;
                // optString returns "" when luckDrawCouponVo is absent, and Gson returns null for
                // an empty string, so a missing coupon object falls through to the trade_status
                // branch below.
                LuckDrawEntity entity = new Gson().fromJson(resp.optString("luckDrawCouponVo"), LuckDrawEntity.class);
                if(entity != null){
                    // Either value of is_prize_winning posts PayResultEvent and opens the result
                    // screen with the PayHelper order fields plus the parsed entity.
                    if (TextUtils.equals("0", entity.getIs_prize_winning())) {
                        App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
                        Intent intent = new Intent(ResourcePayAct.this, ResourcePayResultAct.class);
                        intent.putExtra("order_id",PayHelper.order_id);
                        intent.putExtra("trade_type",PayHelper.from_type);
                        intent.putExtra("enterprise_id",PayHelper.enterpriseId);
                        intent.putExtra("enterprise_name",PayHelper.businessName);
                        intent.putExtra("entity", entity);
                        startActivity(intent);
                        finish();
                    } else {
                        App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
                        Intent intent = new Intent(ResourcePayAct.this, ResourcePayResultAct.class);
                        intent.putExtra("order_id",PayHelper.order_id);
                        intent.putExtra("trade_type",PayHelper.from_type);
                        intent.putExtra("enterprise_id",PayHelper.enterpriseId);
                        intent.putExtra("enterprise_name",PayHelper.businessName);
                        intent.putExtra("entity", entity);
                        startActivity(intent);
                        finish();

                    }
                } else {
                    // Without a coupon object, trade_status decides: 1 goes through success(). Any
                    // other value, or a missing one (optInt gives 0), opens the result screen with
                    // trade_type "3" and this screen's own order_id and amount.
                    JSONObject jo = resp.optJSONObject("data");
                    if (jo != null) {
                        //1已支付
                        if (jo.optInt("trade_status") == 1) {
                            success();
                        } else {
                            App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
                            from_type = "3";
                            Intent intent = new Intent(ResourcePayAct.this, ResourcePayResultAct.class);
                            intent.putExtra("enterprise_id",PayHelper.enterpriseId);
                            intent.putExtra("enterprise_name",PayHelper.businessName);
                            intent.putExtra("order_id",order_id);
                            intent.putExtra("trade_type",from_type);
                            intent.putExtra("mPayMoney", mPayMoney);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
            // On a business error or connection failure, only the pending-payment case (from_type
            // "2") moves on to SapceOrderAct. Other types stay on this screen after the base
            // handler's handling.
            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                if(TextUtils.equals("2",from_type)){
                    startActivity(SapceOrderAct.class);
                    finish();
                }
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                if(TextUtils.equals("2",from_type)){
                    startActivity(SapceOrderAct.class);
                    finish();
                }
            }
        })
                .configMethod(CommonHttp.Method.POST)
                .canCancel(false)
                .configTimeout(60000)
                .showToast(true)
                .sendRequest(url, params);
    }
    /**
     * Any message posted here runs the status query. payEvent posts message 0 with a delay rather
     * than calling the query directly.
     */
    Handler mhander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getOrderStatusByPayId();
        }
    };
    /**
     * Loads the wallet balance into available_balance and the balance label. The label formats
     * makerstar_wallet_wallet_balance with the balance, or with "0" when it is empty, after an
     * opening parenthesis. It runs from initData and again on each PayEvent.
     */
    private void getMemberWallet() {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String,Object>();
        params.put("params", RequestParamsUtil.getHttpParamsV2(map));
        new CommonHttp(ResourcePayAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject jso = resp.optJSONObject("data");
                if (jso != null) {
                    available_balance = jso.optString("available_balance");
                    String s1 = getResources().getString(R.string.makerstar_wallet_wallet_balance);
                    String s11 = String.format(s1, "0");
                    String s2 = String.format(s1, available_balance + "");
                    can_pay_amount.setText(StringUtil.isEmpty(available_balance) ? "(" + s11 : "(" + s2);
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.GET_MEMBER_WALLET, params);
    }

    /**
     * pay_layout is deliberately absent here; see setEnable.
     */
    @Override
    protected void initEvent() {
        btn_pay.setOnClickListener(this);
        ll_pay_alipay.setOnClickListener(this);
        ll_pay_wechat.setOnClickListener(this);
        ll_pay_union.setOnClickListener(this);
        ll_pay_bag.setOnClickListener(this);
    }

    /**
     * Channel code sent to the server and checked in resourcePay: "0" WX, "1" ALIPAY, "3" wallet,
     * "7" UNION, as set in onClick and initData.
     */
    String payType;

    @Override
    public void onClick(View v) {
        // Each channel branch selects exactly one of the four icons, so the isSelected checks in
        // the pay_layout branch see a single channel. It also sets the matching payType code and
        // PayHelper.payType, and redraws the amount, which is the same for every channel.
        switch (v.getId()) {
            case R.id.ll_pay_alipay:
                iv_pay_wechat.setSelected(false);
                iv_pay_alipay.setSelected(true);
                iv_pay_union.setSelected(false);
                iv_pay_bag.setSelected(false);
                payType = "1";
                PayHelper.payType = PayHelper.PayType.ALIPAY;
                pay_money.setText("支付金额: " + ViewHelper.getShowPrice(mPayMoney));
                break;
            case R.id.ll_pay_wechat:
                iv_pay_wechat.setSelected(true);
                iv_pay_alipay.setSelected(false);
                iv_pay_union.setSelected(false);
                iv_pay_bag.setSelected(false);
                payType = "0";
                PayHelper.payType = PayHelper.PayType.WX;
                pay_money.setText("支付金额: " + ViewHelper.getShowPrice(mPayMoney));
                break;
            case R.id.ll_pay_union:
                iv_pay_wechat.setSelected(false);
                iv_pay_union.setSelected(true);
                iv_pay_alipay.setSelected(false);
                iv_pay_bag.setSelected(false);
                payType = "7";
                PayHelper.payType = PayHelper.PayType.UNION;
                pay_money.setText("支付金额: " + ViewHelper.getShowPrice(mPayMoney));
                break;
            case R.id.ll_pay_bag:
                PayHelper.payType = PayHelper.PayType.WALLET;
                iv_pay_wechat.setSelected(false);
                iv_pay_alipay.setSelected(false);
                iv_pay_union.setSelected(false);
                iv_pay_bag.setSelected(true);
                payType = "3";
                pay_money.setText("支付金额: " + ViewHelper.getShowPrice(mPayMoney));
                break;
            case R.id.btn_pay:
                if (!AppUtil.isFastClick()) {
                    //充值
                    startActivity(RechargeAct.class);
                }
                break;
            // AppUtil.isFastClick filters repeated taps. The three external channels go straight
            // to createOrder with an empty password. The wallet must first cover the amount, with
            // an empty balance counted as 0, before the password check.
            case R.id.pay_layout:
                if (!AppUtil.isFastClick()) {
                    //立即支付
                    if (iv_pay_wechat.isSelected() || iv_pay_alipay.isSelected() || iv_pay_union.isSelected()) {
                        createOrder("");
                    } else if (iv_pay_bag.isSelected()) {
                        // 余额为空时按0处理
                        if (Double.parseDouble(mPayMoney) > Double.parseDouble(StringUtil.isEmpty(available_balance) ? "0" : available_balance)) {
                            // Example: mPayMoney "25.00" and available_balance "20" compare 25.0 >
                            // 20.0, so this toast is shown and no order is created.
                            ToastUtil.show(ResourcePayAct.this, R.string.makerstar_wallet_wallet_no_balance);
                        } else {
                            // Enough balance: the password check decides whether createOrder gets
                            // a typed password or an empty one.
                            checkHasPassword();
                        }
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Receives the server's new order id, not the resource order_id. It stores the order details
     * in PayHelper's static fields, which the status query and result screens read after control
     * returns, then starts the channel chosen by payType.
     */
    private void resourcePay(String orderId, String password) {
        PayHelper.payPrice = Double.parseDouble(mPayMoney);
        PayHelper.payBusiness = PayHelper.PayBusiness.RESOURCE;
        PayHelper.businessName = enterprise_name;
        PayHelper.enterpriseId = enterprise_id;
        PayHelper.order_id = order_id;
        PayHelper.from_type = from_type;
        // Resetting the status makes payEvent wait for a fresh callback instead of reusing the
        // last payment's result.
        PayHelper.payStatus = null;
        // A WX payment without the WX app only shows a toast and starts nothing. Code "7" uses
        // PayHelper.excuteUnion, whose result returns through onActivityResult. Codes "1" and "3"
        // go to PayHelper.resourcePay with the password, which is empty unless the wallet dialog
        // supplied one.
        if (TextUtils.equals(payType, "0") && !wxApi.isWXAppInstalled()) {
            ToastUtil.show(this, R.string.wx_not_install);
        } else if (TextUtils.equals(payType, "7")) {
            PayHelper.excuteUnion(this, orderId, enterprise_name + "(服务商)");
        } else {
            PayHelper.resourcePay(this, orderId, payType, from_type, enterprise_name + "(服务商)", password);
        }
    }

    /**
     * Creates the payment order on the server and, on success, starts the payment with the
     * returned order_id. If the response has no data object, no payment starts.
     */
    private void createOrder(final String password) {
        // Locks the pay button before the request, so is_pay is true and repeated taps cannot
        // create a second order.
        setEnable(false);
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String,Object>();
        Map<String, String> bussinessMap = new HashMap<>();
        bussinessMap.put("enterprise_id",enterprise_id);
        bussinessMap.put("order_id",order_id);
        bussinessMap.put("trade_type", from_type);
        bussinessMap.put("member_id", App.getInstance().user.getId());
        bussinessMap.put("pay_remark", pay_remark);
        map.put("bussiness_type","0");
        map.put("amount", mPayMoney);
        map.put("version_code", AppUtil.getVersionCode(this));
        map.put("version_name", AppUtil.getVersionName(this));
        map.put("device_os_type", "02");
        map.put("bussiness_data", bussinessMap);
        // This request is built with getHttpParamsV3 and nests the resource order details in
        // bussiness_data. The other requests here use getHttpParamsV2 or getHttpParams.
        params.put("params", RequestParamsUtil.getHttpParamsV3(map));
        new CommonHttp(ResourcePayAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject js = resp.optJSONObject("data");
                if (js != null) {
                    resourcePay(js.optString("order_id"), password);
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.CREATE_ORDER, params);
    }

    /**
     * Asks whether a wallet password is set. is_set 1 opens WalletPasswordDialog and defers
     * createOrder until the user finishes typing. Any other value creates the order at once with
     * an empty password. Nothing happens if the response has no data object.
     */
    private void checkHasPassword() {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(ResourcePayAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject obj = resp.optJSONObject("data");
                if (obj != null) {
                    //判断是否设置了支付密码
                    if (obj.optInt("is_set") == 1) {
                        //获取支付密码
                        pay_layout.clearFocus();
                        // onForget sends the user to VerificationPhoneAct without creating an
                        // order. onDone hides the keyboard and passes the typed password to
                        // createOrder.
                        final WalletPasswordDialog dialog = new WalletPasswordDialog(ResourcePayAct.this, new WalletPasswordDialog.OnPasswordEvent() {
                            @Override
                            public void onForget() {
                                ViewHelper.hideSoftInputFromWindow(ResourcePayAct.this);
                                startActivity(VerificationPhoneAct.class);
                            }

                            @Override
                            public void onDone(String password) {
                                ViewHelper.hideSoftInputFromWindow(ResourcePayAct.this);
                                createOrder(password);
                            }
                        });
                        dialog.show();
                        dialog.setMoney("" + mPayMoney);
                        dialog.setFocus();
                        // Hides the keyboard however the dialog closes, including when it is
                        // dismissed without a password.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ViewHelper.hideSoftInputFromWindow(ResourcePayAct.this);
                            }
                        });
                    } else {
                        createOrder("");
                    }
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.VALIDATE_SET_PAY_PWD, params);
    }

    /**
     * Posts PayResultEvent and opens the result screen. It uses this screen's own fields plus
     * successResult's enterprise id when successResult is set, and otherwise the fields copied
     * into PayHelper by resourcePay.
     */
    void success() {
        if (successResult != null) {
            App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
            Intent intent = new Intent(this, ResourcePayResultAct.class);
            intent.putExtra("enterprise_id", successResult.getEnterprise_id());
            intent.putExtra("order_id",order_id);
            intent.putExtra("trade_type",from_type);
            intent.putExtra("mPayMoney",mPayMoney);
            startActivity(intent);
        } else {
            App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
            Intent intent = new Intent(this, ResourcePayResultAct.class);
            intent.putExtra("order_id",PayHelper.order_id);
            intent.putExtra("trade_type",PayHelper.from_type);
            intent.putExtra("enterprise_id",PayHelper.enterpriseId);
            intent.putExtra("enterprise_name",PayHelper.businessName);
            startActivity(intent);
        }
    }

    /**
     * While a payment runs (is_pay), back leaves immediately, opening SapceOrderAct unless the
     * screen came from an order. Otherwise it asks for confirmation first.
     */
    @Override
    public void onBackPressed() {
        if (is_pay) {
            if (!from_order) {
                startActivity(SapceOrderAct.class);
            }
            finish();
        } else {
            final CurrencyDialog dialog = new CurrencyDialog(this, new CurrencyDialog.OnCurrencyEvent() {

                @Override
                public void onOK() {
                    // Confirming quit drops any pending payment id and status, so a late callback
                    // does not trigger a status query.
                    PayHelper.payId = null;
                    PayHelper.payStatus = null;
                    // from_type "1" just closes. "2" also posts PayResultEvent and may open
                    // SapceOrderAct. Any other type clears the payment state but leaves the screen
                    // open.
                    if (TextUtils.equals("1", from_type)) {
                        //去支付
                        finish();
                    } else if (TextUtils.equals("2", from_type)) {
                        //待付款
                        App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
                        if (!from_order) {
                            startActivity(SapceOrderAct.class);
                        }
                        finish();
                    }

                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
            dialog.setTitleText(getResources().getString(R.string.makerstar_dialog_prompt));
            dialog.setCancelText(getResources().getString(R.string.makerstar_resource_continue_pay));
            dialog.setOkText(getResources().getString(R.string.makerstar_resource_quit_pay));
            dialog.setContentText(getResources().getString(R.string.makerstar_resource_quit_pay_sure));
        }
    }

    /**
     * Routes the hardware back key through onBackPressed and reports it as handled, so the
     * confirmation logic also covers key presses.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bool = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            bool = true;
        } else {
            bool = super.onKeyDown(keyCode, event);
        }
        return bool;
    }

    /**
     * A payment result reported elsewhere closes this screen.
     */
    public void onEvent(PayResultEvent e) {
        finish();
    }

    /**
     * Reloads the wallet balance when a PayEvent arrives.
     */
    public void onEvent(PayEvent e) {
        getMemberWallet();
    }

    /**
     * A WX payment callback has finished and updated PayHelper.payStatus; decide the next step.
     */
    public void onEvent(EventNotify.WxPayEvent e) {
        payEvent();
    }

    /**
     * A timed-out order sends the user to SapceOrderAct and closes this screen.
     */
    public void onEvent(EventNotify.ProductTimeoutEvent e) {
        startActivity(SapceOrderAct.class);
        finish();
    }

    /**
     * Receives the result of the payType "7" flow started by PayHelper.excuteUnion, keyed by the
     * pay_result extra. A success with result_data containing sign and data marks
     * PayHelper.payStatus SUCCESS and continues in payEvent without a dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resutlCode, Intent data) {
        if (data != null) {
            String msg = "";
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                if (data.hasExtra("result_data")) {// 结果result_data为成功时，验签链条信息
                    String result = data.getExtras().getString("result_data");
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String sign = resultJson.getString("sign");
                        String dataOrg = resultJson.getString("data");
                        boolean ret = verify(dataOrg, sign, "00");
                        if (ret) {
                            PayHelper.payStatus = PayHelper.PayStatus.SUCCESS;
                            payEvent();
                            return;
                        }

                    } catch (JSONException e) {
                    }
                }
                // Reached on success when result_data is absent, fails the check or is not valid
                // JSON: only a success dialog is shown, and no status query runs.
                msg = "支付成功！";
            } else if (str.equalsIgnoreCase("fail")) {
                // Fail and cancel re-enable the pay button before showing the dialog. A pay_result
                // other than success, fail or cancel shows the dialog with an empty message.
                setEnable(true);
                msg = "支付失败！";
            } else if (str.equalsIgnoreCase("cancel")) {
                setEnable(true);
                msg = "用户取消了支付";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("支付结果通知");
            builder.setMessage(msg);
            builder.setInverseBackgroundForced(true);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

    }

    private boolean verify(String msg, String sign64, String mode) {
        return true;
    }

    /**
     * Central switch for the pay button: is_pay becomes the opposite of enable, and the visual
     * change is posted to handler. That handler was created with the activity on the main thread,
     * so the views are updated there.
     */
    public void setEnable(boolean enable) {
        is_pay = !enable;
        Message message = Message.obtain();
        message.obj = enable;
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * Handles only messages with what == 1 and a Boolean obj, as sent by setEnable.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                boolean enable = (boolean) msg.obj;
                // Disabled: the listener is removed so taps do nothing, the progress bar shows,
                // and the label changes to the in-progress text in grey. Enabled reverses all of
                // this.
                pay_layout.setOnClickListener(!enable ? null : ResourcePayAct.this);
                pay_layout.setBackground(getResources().getDrawable(enable ? R.drawable.shape_pay_submit_btn : R.drawable.shape_pay_submit_btn_enable));
                common_progress_bar.setVisibility(enable ? View.GONE : View.VISIBLE);
                tv_pay.setText(enable ? "立即支付" : "正在支付");
                tv_pay.setTextColor(getResources().getColor(enable ? R.color.white : R.color.text_999));
            }
        }

    };

}
