/*
 * Lets the user choose how to pay for a meeting booking described by the launching Intent, then
 * creates the order and hands it to a payment channel. initData reads the extras into fields and
 * sends three requests: payment-type hint texts, enterprise wallet permission and member wallet
 * balance. Each wallet response calls setDefaultType, which preselects the enterprise wallet, then
 * the member wallet, then ALIPAY. Confirming may check the balance and ask for a wallet password
 * before createOrder posts the order and passes its id to PayHelper. A WxPayEvent or a successful
 * pay_result in onActivityResult leads to payEvent, a 500 ms delayed status query, and toMeeting,
 * which resolves the reservation and opens its detail screen. The static PayHelper fields (payId,
 * payType, payBusiness, payStatus) and the static reserve_id carry state between these steps.
 */
package com.melvodor.client.android.ui.mainv4;

import android.app.AlertDialog;
import android.content.Context;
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
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.ui.pay.PayHelper.PayBusiness;
import com.melvodor.client.android.ui.pay.PayHelper.PayStatus;
import com.melvodor.client.android.ui.pay.PayHelper.PayType;
import com.melvodor.client.android.ui.user.MeetingDetailReserveAct;
import com.melvodor.client.android.ui.user.RechargeAct;
import com.melvodor.client.android.ui.wallet.VerificationPhoneAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.MD5Util;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.ConfirmDialog;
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
 * 支付方式选择
 */
public class MeetingPayAct extends BaseAct implements View.OnClickListener {
    /**
     * Static, so the static toMeeting callback can write it. It holds the last reservation id
     * returned by either the reserve-id lookup or the wallet submit.
     */
    static String reserve_id;
    @ViewInject(id = R.id.btn_pay)
    private TextView btn_pay;
    @ViewInject(id = R.id.can_pay_amount)
    private TextView can_pay_amount;
    @ViewInject(id = R.id.enterprise_can_pay_amount)
    private TextView enterprise_can_pay_amount;

    @ViewInject(id = R.id.bag_line)
    private View bag_line;
    @ViewInject(id = R.id.enterprise_line)
    private View enterprise_line;
    @ViewInject(id = R.id.img)
    ImageView img;

    @ViewInject(id = R.id.iv_pay_union)
    private ImageView iv_pay_union;
    @ViewInject(id = R.id.tv_pay_price)
    private TextView tv_pay_price;
    @ViewInject(id = R.id.iv_pay_wechat)
    private ImageView iv_pay_wechat;
    @ViewInject(id = R.id.iv_pay_alipay)
    private ImageView iv_pay_alipay;
    @ViewInject(id = R.id.iv_pay_bag)
    private ImageView iv_pay_bag;
    @ViewInject(id = R.id.iv_pay_enterprise)
    private ImageView iv_pay_enterprise;
    /**
     * Booking details copied from the Intent in initData and sent unchanged in the order, and in
     * the wallet submit, requests.
     */
    String meeting_id, noticeType, remark, isUseMeetFund, meetFund;
    private String start, end;
    /**
     * Channel code sent as pay_type. onClick and setDefaultType keep it in step with
     * PayHelper.payType: "0" WX, "1" ALIPAY, "2" ENTERPRISE, "3" WALLET, "7" UNION. initData first
     * overwrites it with the pay_type extra.
     */
    String payType = "1";
    @ViewInject(id = R.id.ll_pay_enterprise)
    private ViewGroup ll_pay_enterprise;//企业钱包
    @ViewInject(id = R.id.ll_pay_bag)
    private ViewGroup ll_pay_bag;//钱包
    /**
     * Starts at "0" so the balance check in onClick can parse it before the wallet response
     * arrives. With "0", any positive price is refused for wallet payment.
     */
    String available_balance = "0";
    private IWXAPI wxApi;
    /**
     * Set by the two wallet responses and read by setDefaultType. Both start false, so until a
     * response says otherwise the default falls through to ALIPAY.
     */
    boolean hasEnoughMemberWallet, hasEnoughEnterpriseWallet = false;
    String meeting_name;
    /**
     * realMoney is the price actually charged, parsed from the money extra. amount is read from
     * the Intent but does not drive any check here.
     */
    double amount, realMoney;
    String type, orderId, name, money;
    @ViewInject(id = R.id.tv_wechat_hint)
    private TextView tv_wechat_hint;
    @ViewInject(id = R.id.tv_alipay_hint)
    private TextView tv_alipay_hint;
    @ViewInject(id = R.id.tv_union_hint)
    private TextView tv_union_hint;
    private String mtype;
    private String useHour;
    private String useDate;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_choose_pay_mode);
    }

    @Override
    protected void initData() {
        // Used only in onClick, to check whether the WeChat app is installed before a WX payment.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        initLeftIv(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        initTextTitle(getResources().getString(R.string.makerstar_pay_title));

        // Reads every booking and order detail from the Intent. A missing string extra becomes
        // null and is sent as null in the later request maps.
        meeting_name = getIntent().getStringExtra("meeting_name");
        amount = getIntent().getDoubleExtra("amount", 0);
        // This replaces the "1" default. It can differ from the ALIPAY icon selected below until
        // the user taps a row or setDefaultType runs.
        payType = getIntent().getStringExtra("pay_type");
        noticeType = getIntent().getStringExtra("noticeType");
        meeting_id = getIntent().getStringExtra("meetId");
        useDate = getIntent().getStringExtra("useDate");
        start = getIntent().getStringExtra("start");
        end = getIntent().getStringExtra("end");
        remark = getIntent().getStringExtra("remarks");
        isUseMeetFund = getIntent().getStringExtra("isUseMeetFund");
        meetFund = getIntent().getStringExtra("meetFund");
        money = getIntent().getStringExtra("money");
        // 去掉金额末尾的“元”后再解析
        if (StringUtil.isNotEmpty(money) && money.contains("元")) {
            // Drops the last character once the string contains the unit; for example "88.00元"
            // becomes "88.00".
            money = money.substring(0, money.length() - 1);
        }
        // The money extra must be present and numeric after stripping. Double.valueOf throws on
        // null or non-numeric text, and every later balance check compares against this value.
        realMoney = Double.valueOf(money);
        tv_pay_price.setText(ViewHelper.getShowPrice(money) + getResources().getString(R.string.unit));
        // Gives a visible selection before the wallet responses arrive. setDefaultType replaces it
        // when they do.
        iv_pay_alipay.setSelected(true);
        PayHelper.payType = PayType.ALIPAY;

        type = getIntent().getStringExtra("orderType");
        orderId = getIntent().getStringExtra("orderId");
        name = getIntent().getStringExtra("name");
        mtype = getIntent().getStringExtra("type");
        // The three requests run independently and may finish in any order. Only the two wallet
        // callbacks touch the selection.
        checkEnterpriseWallet();
        getMemberWallet();
        getPayTypeFavourable();
    }

    /**
     * Fetches promotion texts for the ALIPAY, WX and UNION rows without a dialog or toast. Each
     * non-empty text is shown in parentheses, for example "(save 5)", and an empty one hides its
     * hint row.
     */
    private void getPayTypeFavourable() {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(new HashMap<String, Object>()));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // If the response has no data object, the hint rows keep their layout visibility.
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
                .showToast(false).showDialog(false)
                .sendRequest(Constant.GET_PAYTYPE_FAVOURABLE, params);


    }

    /**
     * Asks for confirmation before leaving. Only the dialog's confirm button calls finish; cancel
     * keeps the user on the payment screen.
     */
    @Override
    public void onBackPressed() {
        // For order types "1" and "2" a PayResultEvent is posted as soon as back is pressed,
        // before the user answers the dialog. This class's own PayResultEvent handler calls
        // finish.
        if (TextUtils.equals(type, "1") || TextUtils.equals(type, "2")) {
            App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
        }
        ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmEvent() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                finish();
            }
        });
        // The dialog is shown first and its button and message texts are set afterwards.
        dialog.show();
        dialog.setCancelText(getResources().getString(R.string.makerstar_resource_continue_pay));
        dialog.setOkText(getResources().getString(R.string.makerstar_resource_quit_pay));
        dialog.setContentText(getResources().getString(R.string.makerstar_resource_quit_pay_sure));
    }

    /**
     * Sends the hardware back key to the same confirm dialog. Returning true consumes the key so
     * the default handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs after a payment round trip. It queries the order status only when PayHelper.payId holds
     * an id, and does so 500 ms later through mhander instead of at once.
     */
    public void payEvent() {
        LogUtil.i(TAG, "onResume");
        if (StringUtil.isEmpty(PayHelper.payId)) {
            LogUtil.i(TAG, "支付id为空，不查询");
        } else {
            mhander.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Any message it receives, whatever its what value, triggers one order-status query. payEvent
     * only ever sends what 0.
     */
    Handler mhander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getOrderStatusByPayId();
        }
    };

    /**
     * 创建订单
     *
     * @param pwd
     */
    void createOrder(final String pwd) {
        // Posts the booking to CREATE_ORDER. On success it routes the returned order_id to
        // PayHelper: excuteUnion when payType is "7", otherwise excute11 with the current payType
        // and the wallet password (empty when none was asked for). The order title is the
        // meeting_order_title string followed by the meeting name in parentheses.
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        // The parsed double price, not the raw money string.
        map.put("amount", realMoney);
        map.put("pay_type", payType);
        map.put("noticeType", noticeType);
        map.put("meetId", meeting_id);
        map.put("useDate", useDate);
        map.put("start", start);
        map.put("bussiness_type", "5");//业务类型
        map.put("end", end);

        // The booking details are sent a second time, nested under bussiness_data, together with
        // the current user's id as memberId.
        Map<String, String> map1 = new HashMap<>();
        map1.put("remarks", remark);
        map1.put("isUseMeetFund", isUseMeetFund);
        map1.put("meetFund", meetFund);
        map1.put("meetId", meeting_id);
        map1.put("useDate", useDate);
        map1.put("start", start);
        map1.put("end", end);
        map1.put("noticeType", noticeType);
        map1.put("memberId", App.getInstance().user.getId());
        map.put("version_code", AppUtil.getVersionCode(this));
        map.put("version_name", AppUtil.getVersionName(this));
        map.put("device_os_type", "02");
        map.put("bussiness_data", map1);
        params.put("params", RequestParamsUtil.getHttpParamsV3(map));
        LogUtil.e(TAG, "data======" + meeting_name);
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {

                try {
                    // getJSONObject throws when data is missing. The catch below then only prints
                    // the stack trace, so no payment starts.
                    String order_id = resp.getJSONObject("data").optString("order_id");

                    // Marks the pending payment as a meeting booking in PayHelper's shared state
                    // before the payment is started.
                    PayHelper.payBusiness = PayBusiness.MEETING;
                    if (TextUtils.equals(payType, "7")) {
                        PayHelper.excuteUnion(MeetingPayAct.this, order_id, getResources().getString(R.string.meeting_order_title) + "("
                                + meeting_name + ")");
                    } else {
                        PayHelper.excute11(MeetingPayAct.this, order_id, payType, getResources().getString(R.string.meeting_order_title) + "("
                                + meeting_name + ")", pwd);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).configMethod(CommonHttp.Method.POST)

                .sendRequest(Constant.CREATE_ORDER, params);
    }

    /**
     * Asks GET_ORDER_STATUS about PayHelper.payId, with a 90 × 1000 = 90000 ms timeout and no
     * cancel option. A prize win or a trade_status of 1 leads to toMeeting; any other status shows
     * a retry toast.
     */
    private void getOrderStatusByPayId() {
        if (StringUtil.isEmpty(PayHelper.payId)) {
            LogUtil.i(TAG, "支付id为空，不查询");
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("pay_id", PayHelper.payId);
            AjaxParams params = new AjaxParams();
            params.put("params", RequestParamsUtil.getHttpParamsV2(map));
            String url = Constant.GET_ORDER_STATUS;
            new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
                @Override
                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                    JSONObject jo = resp.optJSONObject("data");

                    // optString gives "" when luckDrawCouponVo is absent, and Gson returns null
                    // for empty input, so entity is null in that case.
                    LuckDrawEntity entity = new Gson().fromJson(resp.optString("luckDrawCouponVo"), LuckDrawEntity.class);
                    // Any is_prize_winning other than "0" goes straight to the reservation lookup
                    // with the prize entity attached, without reading trade_status.
                    if (entity != null && !TextUtils.equals("0", entity.getIs_prize_winning())) {
                        toMeeting(MeetingPayAct.this, PayHelper.payId, true, entity);
                    } else {
                        // Reached when there is no prize. A trade_status of 1 continues without an
                        // entity; 0, a missing field, or anything else falls to the failure toast.
                        if (jo.optInt("trade_status") == 1) {
                            toMeeting(MeetingPayAct.this, PayHelper.payId, true, null);
                        } else {
                            ToastUtil.show(MeetingPayAct.this, "支付失败，请重新支付");
                        }
                    }
                }

                @Override
                public void onBusinessFail(JSONObject resp, Bundle extras) {
                    super.onBusinessFail(resp, extras);
                }
            }).configMethod(CommonHttp.Method.POST)

                    .canCancel(false).configTimeout(90 * 1000)
                    .showToast(false).sendRequest(url, params);
        }
    }

    /**
     * Static and given a Context so both status paths can call it. It turns a pay id into a
     * reservation id through RESERVE_ID, posts PayResultEvent and opens MeetingDetailReserveAct
     * with from_type "1". Failure and connection errors still post PayResultEvent. Both callers
     * pass flag as true.
     */
    private static void toMeeting(final Context mContext, final String id, final boolean flag, final LuckDrawEntity entity) {
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<>();
        map.put("pay_id", id);
        params.put("params", RequestParamsUtil.getHttpParamsV3(map));
        new CommonHttp(mContext, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // Clearing the shared pay id on success makes later payEvent calls skip the status
                // query.
                PayHelper.payId = null;
                JSONObject js = resp.optJSONObject("data");
                if (js != null) {
                    reserve_id = js.optString("reserve_id");
                    // An empty reserve_id, or flag false, posts nothing and opens no screen on the
                    // success path.
                    if (StringUtil.isNotEmpty(reserve_id) && flag) {
                        App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
                        Intent in = new Intent(mContext, MeetingDetailReserveAct.class);
                        in.putExtra("from_type", "1");
                        in.putExtra("id", reserve_id);
                        if (entity != null) {
                            in.putExtra("entity", entity);
                        }
                        mContext.startActivity(in);
                    }
                }
            }

            // Failure still posts PayResultEvent, so listeners see the payment flow end even
            // without a reservation id.
            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
            }
        }).configMethod(CommonHttp.Method.POST)
                .showDialog(false).showToast(false)
                .sendRequest(Constant.RESERVE_ID, params);
    }

    @Override
    protected void initEvent() {
        // Each pay row, the recharge button and the confirm button share this activity's onClick.
        findViewById(R.id.ll_pay_wechat).setOnClickListener(this);
        findViewById(R.id.ll_pay_alipay).setOnClickListener(this);
        findViewById(R.id.ll_pay_union).setOnClickListener(this);
        findViewById(R.id.ll_pay_bag).setOnClickListener(this);
        findViewById(R.id.ll_pay_enterprise).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        findViewById(R.id.btn_confirm_pay_mode).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row case selects exactly one of the five icons. It sets both PayHelper.payType and
        // the local payType code so the two stay consistent.
        switch (v.getId()) {
            case R.id.ll_pay_alipay:
                iv_pay_wechat.setSelected(false);
                iv_pay_alipay.setSelected(true);
                iv_pay_union.setSelected(false);
                iv_pay_bag.setSelected(false);
                iv_pay_enterprise.setSelected(false);
                PayHelper.payType = PayType.ALIPAY;
                payType = "1";
                break;
            case R.id.ll_pay_wechat:
                iv_pay_wechat.setSelected(true);
                iv_pay_alipay.setSelected(false);
                iv_pay_union.setSelected(false);
                iv_pay_bag.setSelected(false);
                iv_pay_enterprise.setSelected(false);
                PayHelper.payType = PayType.WX;
                payType = "0";
                break;
            case R.id.ll_pay_union:
                iv_pay_wechat.setSelected(false);
                iv_pay_alipay.setSelected(false);
                iv_pay_union.setSelected(true);
                iv_pay_bag.setSelected(false);
                iv_pay_enterprise.setSelected(false);
                PayHelper.payType = PayType.UNION;
                payType = "7";
                break;
            case R.id.ll_pay_bag:
                iv_pay_wechat.setSelected(false);
                iv_pay_alipay.setSelected(false);
                iv_pay_union.setSelected(false);
                iv_pay_bag.setSelected(true);
                iv_pay_enterprise.setSelected(false);
                PayHelper.payType = PayType.WALLET;
                payType = "3";
                break;
            // Opens recharge. AppUtil.isFastClick guards both buttons against repeated taps.
            case R.id.btn_pay:
                if (!AppUtil.isFastClick()) {
                    startActivity(RechargeAct.class);
                }
                break;
            case R.id.ll_pay_enterprise:
                iv_pay_wechat.setSelected(false);
                iv_pay_alipay.setSelected(false);
                iv_pay_union.setSelected(false);
                iv_pay_bag.setSelected(false);
                iv_pay_enterprise.setSelected(true);
                PayHelper.payType = PayType.ENTERPRISE;
                payType = "2";
                break;
            case R.id.btn_confirm_pay_mode:
                if (!AppUtil.isFastClick()) {
                    // WX needs the app installed. If it is missing only a toast appears and no
                    // order is created.
                    if (TextUtils.equals(payType, "0") && !wxApi.isWXAppInstalled()) {
                        ToastUtil.show(this, R.string.wx_not_install);
                    } else if (TextUtils.equals(payType, "3")) {
                        // The member wallet needs enough balance. For example, realMoney 120.5
                        // against available_balance "100" shows the no-balance toast. An equal
                        // amount passes on to the password check.
                        if (realMoney > Double.parseDouble(available_balance)) {
                            ToastUtil.show(this, R.string.makerstar_wallet_wallet_no_balance);
                        } else {
                            checkHasPassword();
                        }
                    } else {
                        // Every other code, including ENTERPRISE "2", creates the order at once
                        // with no password.
                        createOrder("");
                    }
                }
                break;
        }
    }

    public void onEvent(PayResultEvent e) {
        finish();
    }

    /**
     * 时间转换
     *
     * @param time
     */
    private String getShowTime(String time) {
        // Turns a clock time into hours: "09:00" becomes "09" and "09:30" becomes "09.5". Any
        // other minutes give "". The input must not be null.
        String t = "";
        if (time.endsWith(":00")) {
            t = time.substring(0, time.length() - 3);
        } else if (time.endsWith(":30")) {
            t = time.substring(0, time.length() - 3) + ".5";
        }
        return t;
    }

    /**
     * 获取钱包信息
     */
    private void getMemberWallet() {
        // Loads the member wallet balance, shows it in the wallet row, and enables that row only
        // when the balance covers realMoney. It calls setDefaultType even when the response has no
        // data.
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(new HashMap<String, Object>()));

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject jso = resp.optJSONObject("data");
                if (jso != null) {
                    // An empty balance is replaced by "0", so the parseDouble below gets a number
                    // whenever the server sends either nothing or a numeric string.
                    available_balance = jso.optString("available_balance");
                    if (StringUtil.isEmpty(available_balance)) {
                        available_balance = "0";
                    }
                    // The wallet_balance resource is a format string filled with the balance, for
                    // example "(…100.00…,".
                    String s = getResources().getString(R.string.makerstar_wallet_wallet_balance);
                    String s1 = String.format(s, "0");
                    String s2 = String.format(s, "" + available_balance);
                    can_pay_amount.setText(StringUtil.isEmpty(available_balance) ? "(" + s1 + "," : "(" + s2 + ",");


                    // Strictly greater means not enough. A balance of 50 against a price of 50
                    // still enables the wallet row.
                    if (realMoney > Double.parseDouble(available_balance)) {
                        hasEnoughMemberWallet = false;
                        ll_pay_bag.setEnabled(false);
                    } else {
                        hasEnoughMemberWallet = true;
                        ll_pay_bag.setEnabled(true);
                    }
                }
                // Runs on every successful reply, so the default selection is recomputed with
                // whatever the enterprise callback has set so far.
                setDefaultType();
            }
        }).configMethod(CommonHttp.Method.POST)
                .showToast(false).showDialog(false)
                .sendRequest(Constant.GET_MEMBER_WALLET, params);
    }

    /**
     * Asks whether the user may pay from the enterprise wallet. The row is shown only when
     * is_allowed is 1, and it is enabled only when the returned amount covers realMoney.
     */
    private void checkEnterpriseWallet() {
        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap()));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject obj = resp.optJSONObject("data");
                if (obj != null) {
                    int is_allowed = obj.optInt("is_allowed");
                    if (is_allowed == 1) {
                        enterprise_line.setVisibility(View.VISIBLE);
                        ll_pay_enterprise.setVisibility(View.VISIBLE);
                        String amount = obj.optString("amount");
                        // amount must be numeric, because the same string is also given to
                        // Double.parseDouble below.
                        enterprise_can_pay_amount.setText("(可用余额" + ViewHelper.getShowPrice(amount) + "元)");
                        if (realMoney > Double.parseDouble(amount)) {
                            ll_pay_enterprise.setEnabled(false);
                            hasEnoughEnterpriseWallet = false;
                        } else {
                            ll_pay_enterprise.setEnabled(true);
                            hasEnoughEnterpriseWallet = true;
                        }
                    } else {
                        // Any is_allowed other than 1, including a missing field read as 0, hides
                        // the row and removes enterprise from the default choice.
                        hasEnoughEnterpriseWallet = false;
                        enterprise_line.setVisibility(View.GONE);
                        ll_pay_enterprise.setVisibility(View.GONE);
                    }
                }
                // Called from both wallet callbacks. Whichever response arrives last decides the
                // selection, and it overwrites any row the user tapped meanwhile.
                setDefaultType();
            }
        }).configMethod(CommonHttp.Method.POST)
                .showToast(false).showDialog(false)
                .sendRequest(Constant.QUERY_ENTERPRISE_WALLET_USEPERMISSION, params);
    }

    /**
     * Picks the default channel by fixed priority: enterprise wallet if it covers the price, else
     * member wallet if it covers the price, else ALIPAY. For example, enterprise not allowed and
     * member balance 200 against a price of 80 selects WALLET with code "3".
     */
    private void setDefaultType() {
        if (hasEnoughEnterpriseWallet) {
            iv_pay_enterprise.setSelected(true);
            iv_pay_bag.setSelected(false);
            iv_pay_alipay.setSelected(false);
            iv_pay_union.setSelected(false);
            iv_pay_wechat.setSelected(false);
            PayHelper.payType = PayType.ENTERPRISE;
            payType = "2";
        } else if (hasEnoughMemberWallet) {
            iv_pay_enterprise.setSelected(false);
            iv_pay_bag.setSelected(true);
            iv_pay_alipay.setSelected(false);
            iv_pay_union.setSelected(false);
            iv_pay_wechat.setSelected(false);
            PayHelper.payType = PayType.WALLET;
            payType = "3";
        } else {
            iv_pay_enterprise.setSelected(false);
            iv_pay_bag.setSelected(false);
            iv_pay_alipay.setSelected(true);
            iv_pay_union.setSelected(false);
            iv_pay_wechat.setSelected(false);
            PayHelper.payType = PayType.ALIPAY;
            payType = "1";
        }
    }

    /**
     * Used before member-wallet payment. When VALIDATE_SET_PAY_PWD reports a password set (is_set
     * 1), a password dialog collects it for createOrder; otherwise the order is created with an
     * empty password. A response without data does nothing.
     */
    private void checkHasPassword() {

        AjaxParams params = new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParams(new HashMap<String, String>()));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject obj = resp.optJSONObject("data");
                if (obj != null) {
                    if (obj.optInt("is_set") == 1) {
                        // onForget sends the user to phone verification. onDone hides the keyboard
                        // and creates the order with the typed password.
                        WalletPasswordDialog dialog = new WalletPasswordDialog(MeetingPayAct.this, new WalletPasswordDialog.OnPasswordEvent() {
                            @Override
                            public void onForget() {
                                ViewHelper.hideSoftInputFromWindow(MeetingPayAct.this);
                                startActivity(VerificationPhoneAct.class);
                            }

                            @Override
                            public void onDone(String password) {
                                ViewHelper.hideSoftInputFromWindow(MeetingPayAct.this);
                                createOrder(password);
                            }
                        });
                        dialog.show();
                        // The amount is shown as Java formats the double, for example "120.5" or
                        // "100.0".
                        dialog.setMoney(realMoney + "");
                        dialog.setFocus();
                        // Hides the soft keyboard however the dialog is closed.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ViewHelper.hideSoftInputFromWindow(MeetingPayAct.this);
                            }
                        });
                    } else {
                        createOrder("");
                    }
                }
            }
        }).configMethod(CommonHttp.Method.POST)
                .showDialog(true)
                .sendRequest(Constant.VALIDATE_SET_PAY_PWD, params);


    }

    /**
     * Submits a booking directly to SUBMIT_RESERVE with the wallet code. noticeType defaults to
     * "0". When a password is given, it adds pay_pwd as the MD5 of the user id followed by the
     * password; for example, user id "42" and password "123456" hash the text "42123456".
     */
    private void walletPay(String password) {

        AjaxParams params = HttpParamsBuilder.begin()
                .add("noticeType", StringUtil.isEmpty(noticeType) ? "0" : noticeType)
                .add("pay_type", payType)
                .add("amount", realMoney)
                .add("meetId", meeting_id)
                .add("useDate", useDate)
                .add("start", start)
                .add("remarks", remark)
                .add("isUseMeetFund", isUseMeetFund)
                .add("meetFund", meetFund)
                .add("end", end)
                .end();
        if (StringUtil.isNotEmpty(password)) {
            // Rebuilds the whole parameter set so that pay_pwd is added only when a password is
            // present.
            params = HttpParamsBuilder.begin()
                    .add("noticeType", StringUtil.isEmpty(noticeType) ? "0" : noticeType)
                    .add("pay_type", payType)
                    .add("amount", realMoney)
                    .add("meetId", meeting_id)
                    .add("useDate", useDate)
                    .add("start", start)
                    .add("remarks", remark)
                    .add("isUseMeetFund", isUseMeetFund)
                    .add("meetFund", meetFund)
                    .add("pay_pwd", MD5Util.MD5(App.getInstance().user.getId() + password))
                    .add("end", end)
                    .end();
        }

        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // The success callback still checks errorCode "0000" itself. Any other code leaves
                // the screen unchanged.
                if (resp.optString("errorCode").equals("0000")) {
                    JSONObject js = resp.optJSONObject("data");
                    if (js != null) {
                        reserve_id = js.optString("reserve_id");
                    }
                    // Unlike the status path, any parsed entity is looked up here, but it is
                    // attached to the Intent only when is_prize_winning is not "0".
                    LuckDrawEntity entity = new Gson().fromJson(resp.optString("luckDrawCouponVo"), LuckDrawEntity.class);
                    App.EVENTBUS_ACTIVITY.post(new PayResultEvent());
                    Intent in = new Intent(MeetingPayAct.this, MeetingDetailReserveAct.class);
                    // Starts the detail screen without the from_type extra that toMeeting adds.
                    in.putExtra("id", reserve_id);
                    if (entity != null && !TextUtils.equals("0", entity.getIs_prize_winning())) {
                        in.putExtra("entity", entity);
                    }
                    startActivity(in);
                }
            }
        }).configMethod(CommonHttp.Method.POST)
                .sendRequest(Constant.SUBMIT_RESERVE, params);
    }


    /**
     * A WX payment result starts the delayed order-status query.
     */
    public void onEvent(EventNotify.WxPayEvent e) {
        payEvent();
    }


    /**
     * A PayEvent reloads the member wallet, which refreshes the balance, the row state and the
     * default selection.
     */
    public void onEvent(PayEvent e) {
        getMemberWallet();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null Intent ends handling silently. requestCode and resultCode are never checked, so
        // any result carrying pay_result is treated as a payment result.
        if (data == null) {
            return;
        }
        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        // pay_result is compared ignoring case. A value other than success, fail or cancel leaves
        // msg empty and still shows the dialog.
        if (str.equalsIgnoreCase("success")) {
            // A success with result_data whose sign and data fields parse continues to the order
            // query. If result_data is missing or does not parse, a plain success dialog is shown
            // instead.
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    // Passes mode "00" along with the signed data and signature.
                    boolean ret = verify(dataOrg, sign, "00");
                    if (ret) {
                        // 验证通过后，查询订单状态
                        PayHelper.payStatus = PayStatus.SUCCESS;
                        // The order query replaces the dialog here; the return skips the result
                        // dialog below.
                        payEvent();
                        return;
                    }
                } catch (JSONException e) {
                }
            }
            // Reached on success when no query was started, so the user gets only a local notice.
            msg = "支付成功！";
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }

        // One result dialog with a single dismiss button for the success, fail, cancel or unknown
        // outcome.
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

    /**
     * @param msg    待验签的报文
     * @param sign64 签名
     * @param mode   模式
     * @return 始终为 true，不在本地验签
     */
    private boolean verify(String msg, String sign64, String mode) {


        return true;
    }

}
