/*
 * Starts payments for orders. Each flow asks the server for a pay id (or a UnionPay transaction
 * number), then hands the amount to one channel: WXPay, AlipayPay, the member or enterprise wallet
 * endpoint, or the UnionPay plugin. Results pass through static fields. Callers set payType,
 * payBusiness, orderId and payPrice before starting a flow, and the server replies overwrite
 * payId. Wallet success callbacks set payStatus and then move on to the next screen or event for
 * the business type. The WX branches send whole cents, and the Alipay branches send the amount
 * with two decimals.
 */
package com.melvodor.client.android.ui.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.ui.air.AirControlV2Act;
import com.melvodor.client.android.ui.answer.AnswerDetailAct;
import com.melvodor.client.android.ui.crowdsourcing.PayAct;
import com.melvodor.client.android.ui.mainv4.MeetingPayAct;
import com.melvodor.client.android.ui.v2.ResourcePayAct;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.MD5Util;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;
import com.melvodor.client.android.widget.CommonProgressDialog;
import com.unionpay.UPPayAssistEx;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class PayHelper {

    public static final String TN_URL_01 = "http://101.231.204.84:8091/sim/getacptn";
    /**
     * Holds the pay id, or the transaction number in the Union flow, from the latest server reply.
     * Each reply parser overwrites it. ticket uses its own local payId instead, and
     * enterpriseWalletPay resets it to null after an air-order payment.
     */
    public static String payId;
    public static String businessName;
    /**
     * In this class it is only written by the wallet success callbacks, which set it to SUCCESS
     * before they dispatch.
     */
    public static PayStatus payStatus;
    public static String orderId;
    public static String order_id;
    /**
     * Chooses the order description in parseReuslt and parseReuslt11 and the follow-up after a
     * business-type-3 wallet payment. ticket and webViewPay set it to TICKET.
     */
    public static PayBusiness payBusiness;
    /**
     * Read only by excute and parseReuslt, so it must hold the order amount before excute is
     * called.
     */
    public static double payPrice;
    /**
     * The activity that mHandler uses for dialogs and the plugin. excuteUnion sets it and mHandler
     * clears it after each message.
     */
    public static Activity mContext;
    /**
     * Dismissed by mHandler when it is set. This class never creates it.
     */
    public static CommonProgressDialog progressDialog;
    /**
     * Set to the pay id in the WX branches of ticket and webViewPay.
     */
    public static String Id;

    public static String from_type;
    public static String enterpriseId;

    public enum PayType {
        WX, ALIPAY, WALLET, UNION, ENTERPRISE,
    }

    /**
     * Static, so the last chosen channel persists between payments unless the caller sets it
     * again.
     */
    public static PayType payType = PayType.ALIPAY;

    public enum PayBusiness {
        SPACEOREDER, SPACE, APARTMENT, CROWDBRAND, TEAMENTERED, TICKET, MEETING, APARTMENT2, RECHARGE, DEPOSIT, ANSWER, SEEANSWER, RESOURCE, SHORTORDER, SHORTRENT, AIR, EVENT,
    }

    public enum PayStatus {
        SUCCESS, FAIL, CANCEL, UNKNOW
    }

    /*************************************************
     * 银联支付开发包参数说明
     *************************************************/

    public static final int PLUGIN_VALID = 0;
    /**
     * Compared with the return code of UPPayAssistEx.startPay to decide whether to offer a plugin
     * install.
     */
    public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_NEED_UPGRADE = 2;

    public static final String mMode = "00";

    /**
     * 启动银联支付控件，未安装或需升级时提示安装
     */
    public static void doStartUnionPayPlugin(final Activity activity, String tn, String mMode) {
        // The two null arguments go straight to the plugin. Only the upgrade and not-installed
        // codes lead to a dialog, and any other return code ends the method without further action
        // here.
        int ret = UPPayAssistEx.startPay(activity, null, null, tn, mMode);

        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            // The button labelled 确定 is registered as the negative button and starts the plugin
            // install. The 取消 button, registered as positive, only closes the dialog.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UPPayAssistEx.installUPPayPlugin(activity);
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * 收到交易流水号后启动银联支付控件，流水号为空则提示网络错误
     */
    public static Handler mHandler = new Handler(new Handler.Callback() {
        // Runs when excuteUnion posts a transaction number. It first dismisses any progress
        // dialog. A null or empty number shows a network-failure dialog; anything else launches
        // the plugin with the fixed mode. Returning false lets the Handler's own handleMessage run
        // as well.
        public boolean handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (msg.obj == null || ((String) msg.obj).length() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("错误提示");
                builder.setMessage("网络连接失败,请重试!");
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                String tn = (String) msg.obj;
                doStartUnionPayPlugin(mContext, tn, mMode);
            }
            // Cleared in both branches so the static field stops holding the activity. excuteUnion
            // must set it again before the next message arrives.
            mContext = null;
            return false;
        }
    });

    /**
     * Sets mContext first, because mHandler reads it when the reply arrives. It sends the order id
     * and reserved field, and the transaction number in the reply's data object is forwarded to
     * mHandler.
     */
    public static void excuteUnion(final Activity context, String order_id, final String reqReserved) {

        mContext = context;
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", order_id);
        map.put("reqReserved", reqReserved);
        params.put("params", RequestParamsUtil.getHttpParamsV3(map));

        new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {

                JSONObject js = resp.optJSONObject("data");
                // Without a data object no message is posted, so the plugin does not start and
                // mContext stays set.
                if (js != null) {
                    String tn = js.optString("tn");
                    payId = tn;
                    // optString yields an empty string when tn is missing, and mHandler treats
                    // that as a network failure.
                    Message msg = mHandler.obtainMessage();
                    msg.obj = tn;
                    mHandler.sendMessage(msg);
                }
            }
        }).configMethod(CommonHttp.Method.POST).showDialog(true).showToast(false).sendRequest(Constant.GET_TN, params);

    }


    /**
     * Requires orderId, payPrice, payBusiness and payType to be set beforehand. It asks the server
     * for a pay id for the order, then parseReuslt starts the channel.
     */
    public static void excute(final Activity context) {

        HttpParamsBuilder paramsBuilder = HttpParamsBuilder.begin()
                .addToken()
                .add("orderId", orderId)
                .add("actualPayment", ViewHelper.getShowPrice(payPrice));
        // With SPACE, orderType "2" is sent. For every other business no orderType is added.
        if (payBusiness == PayBusiness.SPACE) {
            paramsBuilder.add("orderType", "2");
        } else if (payBusiness == PayBusiness.SPACE) {
            paramsBuilder.add("orderType", "1");
        }
        // ALIPAY sends "zfb", and every other payType, including WALLET or UNION, sends "weixin".
        if (payType == PayType.ALIPAY) {
            paramsBuilder.add("payMethod", "zfb");
        } else {
            paramsBuilder.add("payMethod", "weixin");
        }
        new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {

                parseReuslt(context, resp);

            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.GET_PAY_ID_BY_ORDER, paramsBuilder.end());
    }

    /**
     * Only the WX and ALIPAY types start a payment here. Any other payType just records the pay id
     * and returns.
     */
    private static void parseReuslt(Activity context, JSONObject resp) {
        // Unlike the other flows, the pay id is read from the top level of the response, not from
        // a data object.
        payId = resp.optString("payId");
        String body;

        if (payBusiness == PayBusiness.SPACE) {
            body = "办公空间租赁";
        } else {
            body = "SOHO租赁";
        }

        if (Config.RUN_MODE == Config.RunMode.LAN) {
            body += " 测试";
        }


        // new BigDecimal(double) keeps the exact binary value of payPrice, so rounding acts on
        // that value. For example, 0.1 becomes 0.1000000000000000055…, and the Alipay rounding
        // turns it into 0.10.
        BigDecimal decimal = new BigDecimal(payPrice);
        if (payType == PayType.WX) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("body", body);
            map.put("out_trade_no", payId);

            String url = resp.optString("wxUrl");
            map.put("notify_url", url);

            // The amount goes over as whole cents. For 12.5, movePointRight(2) gives 1250, and
            // HALF_UP to scale 0 leaves 1250, so "1250" is sent. intValue fits amounts up to
            // 21474836.47.
            String total_fee = String.valueOf(decimal.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());

            LogUtil.i("PayHelper", "微信应付金额:" + total_fee);
            map.put("total_fee", total_fee);
            WXPay wxPay = new WXPay(map);
            wxPay.pay(context);
        } else if (payType == PayType.ALIPAY) {

            // Two decimals with HALF_UP. For 12.5 the result is "12.50", and for 3 it is "3.00".
            String total_fee = String.valueOf(decimal.setScale(2, BigDecimal.ROUND_HALF_UP));

            LogUtil.i("PayHelper", "支付宝应付金额:" + total_fee);

            // The zfbUrl value is passed as the notify address, and body is used as both subject
            // and description.
            String url = resp.optString("zfbUrl");

            AlipayPay alipayPay = new AlipayPay(context, url, total_fee, body, body, payId);
            alipayPay.pay();
        }
    }

    /**
     * Sends the order id and pay_type code to GET_PAY_ID, and then parseReusltAnswer routes the
     * result. The password is passed on only for the wallet branch.
     */
    public static void answerPay(final Activity context, final String orderId, final String mpayType, final String password) {

        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", orderId);
        map.put("pay_type", mpayType);
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {

                parseReusltAnswer(context, resp, mpayType, password);

            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.GET_PAY_ID, params);
    }

    private static void parseReusltAnswer(Activity context, JSONObject resp, String type, String password) {

        JSONObject js = resp.optJSONObject("data");
        // Requires a data object in the response, since js is dereferenced without a check.
        payId = js.optString("pay_id");
        String body = "支付赏金";

        if (Config.RUN_MODE == Config.RunMode.LAN) {
            body += " 测试";
        }

        // optDouble returns NaN when amount is missing, and new BigDecimal(NaN) then throws
        // NumberFormatException.
        double d = js.optDouble("amount");
        String notify_url = js.optString("notify_url");

        BigDecimal decimal = new BigDecimal(d);

        //微信
        if (type.equals("0")) {
            // This branch is taken when the type argument is "0". The later branches test the
            // static payType instead, so the caller must set payType to match before answerPay.
            Map<String, String> map = new HashMap<String, String>();
            map.put("body", body);
            map.put("out_trade_no", payId);
            map.put("notify_url", notify_url);

            String total_fee = String.valueOf(decimal.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
            LogUtil.i("PayHelper", "微信应付金额:" + total_fee);
            map.put("total_fee", total_fee);

            WXPay wxPay = new WXPay(map);
            wxPay.pay(context);

        } else if (payType == PayType.ALIPAY) { //支付宝

            String total_fee = String.valueOf(decimal.setScale(2, BigDecimal.ROUND_HALF_UP));

            LogUtil.i("PayHelper", "支付宝应付金额:" + total_fee);


            AlipayPay alipayPay = new AlipayPay(context, notify_url, total_fee, body, body, payId);
            alipayPay.pay();

        } else if (payType == PayType.WALLET) { //钱包

            // Business type 3 makes the wallet callback post the answer event and finish the
            // activity.
            memberWalletPay(context, d, payId, password, 3);

        }
    }

    /**
     * Same request shape as answerPay. The name becomes the order description, and the password is
     * used only on the member-wallet branch.
     */
    public static void excute11(final Activity context, String orderId, final String mpayType, final String name, final String password) {

        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", orderId);
        map.put("pay_type", mpayType);
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {

                parseReuslt11(context, resp, mpayType, name, password);

            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.GET_PAY_ID, params);
    }


    /**
     * Requires a data object, like parseReusltAnswer. WX is picked by type "0", and the other
     * channels by the static payType. Both wallet branches use business type 1.
     */
    private static void parseReuslt11(Activity context, JSONObject resp, String type, String name, String password) {

        JSONObject js = resp.optJSONObject("data");
        payId = js.optString("pay_id");

        String body;
        // Recharge gets a fixed description. Meeting and every other business use the caller's
        // name.
        if (payBusiness == PayBusiness.RECHARGE) {
            body = "钱包充值";
        } else if (payBusiness == PayBusiness.MEETING) {
            body = name;
        } else {
            body = name;
        }

        if (Config.RUN_MODE == Config.RunMode.LAN) {
            body += " 测试";
        }

        double d = js.optDouble("amount");
        String notify_url = js.optString("notify_url");

        BigDecimal decimal = new BigDecimal(d);
        //微信
        if (type.equals("0")) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("body", body);
            map.put("out_trade_no", payId);
            map.put("notify_url", notify_url);

            String total_fee = String.valueOf(decimal.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
            LogUtil.i("PayHelper", "微信应付金额:" + total_fee);
            map.put("total_fee", total_fee);

            WXPay wxPay = new WXPay(map);
            wxPay.pay(context);

            // 支付宝
        } else if (payType == PayType.ALIPAY) {

            String total_fee = String.valueOf(decimal.setScale(2, BigDecimal.ROUND_HALF_UP));

            LogUtil.i("PayHelper", "支付宝应付金额:" + total_fee);


            AlipayPay alipayPay = new AlipayPay(context, notify_url, total_fee, body, body, payId);
            alipayPay.pay();

            // 企业支付
        } else if (payType == PayType.ENTERPRISE) {

            // Business type 1 means a successful enterprise payment calls payEvent on a
            // MeetingPayAct context.
            enterpriseWalletPay(context, d, payId, 1);

            // 钱包支付
        } else if (payType == PayType.WALLET) {

            memberWalletPay(context, d, payId, password, 1);
        }
    }


    /**
     * 个人钱包支付
     *
     * @param context
     * @param amount        需要支付的金额
     * @param pay_id
     * @param pay_pwd
     * @param business_type 1 会议 2 资源 3 提问赏金
     */
    public static void memberWalletPay(final Activity context, double amount, final String pay_id, String pay_pwd, final int business_type) {

        // Sends pay_id, the hashed password and the amount to the member wallet endpoint. Its
        // success handling depends on business_type and, for type 3, on the static payBusiness.
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("pay_id", pay_id);
        if (StringUtil.isNotEmpty(pay_pwd)) {
            // The password is hashed as MD5 of the current user's id followed by the raw password.
            // A null or empty password is sent as an empty string.
            map.put("pay_pwd", MD5Util.MD5(App.getInstance().user.getId() + pay_pwd));
        } else {
            map.put("pay_pwd", "");
        }
        // String concatenation uses Double.toString without rounding. For example, 12.5 becomes
        // "12.5" and 100 becomes "100.0".
        map.put("total_amount", "" + amount);
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {

                payStatus = PayStatus.SUCCESS;

                // 从会议进入支付界面，支付成功后处理方式
                if (business_type == 1) {

                    // Type 1 calls payEvent on the context when it is a MeetingPayAct or a PayAct.
                    // Any other activity gets no callback.
                    if (context instanceof MeetingPayAct) {

                        ((MeetingPayAct) context).payEvent();
                    }
                    if (context instanceof PayAct) {
                        ((PayAct) context).payEvent();
                    }
                    // 从办公资源进入支付界面，支付成功后处理方式
                } else if (business_type == 2) {
                    if (context instanceof ResourcePayAct) {
                        ((ResourcePayAct) context).payEvent();
                    }
                    // 从提问赏金进入支付界面，支付成功后处理方式
                } else if (business_type == 3) {
                    // For ANSWER, the event is posted and the answer detail screen opens with the
                    // pay id. SEEANSWER only posts the event. For a null or other payBusiness,
                    // neither happens.
                    if (payBusiness != null && payBusiness == PayBusiness.ANSWER) {

                        App.EVENTBUS_ACTIVITY.post(new EventNotify.AnswerIssueEvent());

                        Intent intent = new Intent(context, AnswerDetailAct.class);
                        intent.putExtra("payId", pay_id);
                        context.startActivity(intent);

                    } else if (payBusiness != null && payBusiness == PayBusiness.SEEANSWER) {

                        App.EVENTBUS_ACTIVITY.post(new EventNotify.AnswerIssueEvent());
                    }
                    // Every type-3 success finishes the paying activity. For ANSWER this happens
                    // after the detail screen is started.
                    context.finish();
                }

            }
        }).configMethod(CommonHttp.Method.POST).showToast(true).showDialog(true).sendRequest(Constant.MEMBER_WALLET_PAY, params);
    }

    /**
     * 企业钱包支付
     *
     * @param context
     * @param amount        需要支付的金额
     * @param pay_id
     * @param business_type 1 会议 2 资源
     */
    public static void enterpriseWalletPay(final Activity context, double amount, final String pay_id, final int business_type) {

        // No password is sent for enterprise payments. The outcome on success is chosen by
        // business_type alone.
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("pay_id", pay_id);
        map.put("total_amount", "" + amount);
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {

                payStatus = PayStatus.SUCCESS;

                if (business_type == 1) {

                    if (context instanceof MeetingPayAct) {

                        ((MeetingPayAct) context).payEvent();
                    }

                } else if (business_type == 2) {

                    // Cleared before the air-order event and the screen change, so later flows do
                    // not see this pay id.
                    PayHelper.payId = null;

                    App.EVENTBUS_ACTIVITY.post(new EventNotify.AirOrderPay());

                    Intent intent = new Intent(context, AirControlV2Act.class);
                    context.startActivity(intent);

                }
            }
        }).configMethod(CommonHttp.Method.POST).showToast(true).showDialog(true).sendRequest(Constant.ENTERPRISE_WALLET_PAY, params);
    }


    /**
     * 专门处理充值卡、门票的支付
     */
    public static void ticket(Activity context, JSONObject json) {

        // Everything comes from the given JSON. The local payId shadows the static field, which
        // this method leaves unchanged.
        String payId = json.optString("payId");
        String body = json.optString("productName");
        String desc = json.optString("productDesc");
        String type = json.optString("payType");
        String price = json.optString("payMoney");
        // Double.valueOf throws NumberFormatException when payMoney is missing, which gives an
        // empty string, or is not numeric.
        BigDecimal decimal = new BigDecimal(Double.valueOf(price));

        if (Config.RUN_MODE == Config.RunMode.LAN) {
            body += " 测试";
        }
        // The codes here are "1" for WX and "2" for Alipay, not the "0" used in the GET_PAY_ID
        // flows. Any other payType value starts nothing.
        if (type.equals("1")) { //微信
            Map<String, String> map = new HashMap<String, String>();
            map.put("body", body);
            map.put("out_trade_no", payId);

            String url = json.optString("noticeUrl");
            map.put("notify_url", url);

            String total_fee = String.valueOf(decimal.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());

            LogUtil.i("PayHelper", "微信应付金额:" + total_fee);
            map.put("total_fee", total_fee);

            // Only the WX branch sets payBusiness and Id. The Alipay branch marks the payment
            // through setType("ticket").
            payBusiness = PayBusiness.TICKET;
            Id = payId;
            WXPay wxPay = new WXPay(map);
            wxPay.setType("ticket");
            wxPay.pay(context);
        } else if (type.equals("2")) { // 支付宝
            String total_fee = String.valueOf(decimal.setScale(2, BigDecimal.ROUND_HALF_UP));

            LogUtil.i("PayHelper", "支付宝应付金额:" + total_fee);

            String url = json.optString("noticeUrl");
            AlipayPay alipayPay = new AlipayPay(context, url, total_fee, body, desc, payId);
            alipayPay.setType("ticket");
            alipayPay.pay();
        }
    }

    /**
     * Same channel codes as ticket, but the values come from the caller. payBusiness is set to
     * TICKET before branching, so both channels see it. Only the Alipay object is tagged with
     * setType.
     */
    public static void webViewPay(Activity context, String payId, String type, String url, String price, String body, String desc) {

        // Throws NumberFormatException when price is empty or not numeric.
        BigDecimal decimal = new BigDecimal(Double.valueOf(price));

        payBusiness = PayBusiness.TICKET;

        if (Config.RUN_MODE == Config.RunMode.LAN) {
            body += " 测试";
        }

        if (type.equals("1")) { //微信
            Map<String, String> map = new HashMap<String, String>();
            map.put("body", body);
            map.put("out_trade_no", payId);
            map.put("notify_url", url);

            String total_fee = String.valueOf(decimal.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());

            LogUtil.i("PayHelper", "微信应付金额:" + total_fee);
            map.put("total_fee", total_fee);

            Id = payId;
            WXPay wxPay = new WXPay(map);
            wxPay.pay(context);
        } else if (type.equals("2")) { // 支付宝
            String total_fee = String.valueOf(decimal.setScale(2, BigDecimal.ROUND_HALF_UP));

            LogUtil.i("PayHelper", "支付宝应付金额:" + total_fee);

            AlipayPay alipayPay = new AlipayPay(context, url, total_fee, body, desc, payId);
            alipayPay.setType("ticket");
            alipayPay.pay();
        }
    }


    /**
     * Like excute11, but it also sends the trade_type from the caller, and resourceReuslt routes
     * the reply.
     */
    public static void resourcePay(final Activity context, final String orderId, final String mpayType, final String mfromType, final String name, final String password) {

        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", orderId);
        map.put("trade_type", mfromType);
        map.put("pay_type", mpayType);
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {

                resourceReuslt(context, resp, mpayType, name, password);

            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.GET_PAY_ID, params);
    }

    private static void resourceReuslt(Activity context, JSONObject resp, String type, String name, String password) {

        // Requires a data object. WX is picked by type "0", and the rest by the static payType.
        // Both wallets use business type 2.
        JSONObject js = resp.optJSONObject("data");
        payId = js.optString("pay_id");
        String body = name;

        if (Config.RUN_MODE == Config.RunMode.LAN) {
            body += " 测试";
        }

        double d = js.optDouble("amount");
        String notify_url = js.optString("notify_url");

        BigDecimal decimal = new BigDecimal(d);
        //微信
        if (type.equals("0")) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("body", body);
            map.put("out_trade_no", payId);
            map.put("notify_url", notify_url);

            String total_fee = String.valueOf(decimal.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());

            LogUtil.i("PayHelper", "微信应付金额:" + total_fee);
            map.put("total_fee", total_fee);

            WXPay wxPay = new WXPay(map);
            wxPay.pay(context);

        } else if (payType == PayType.ALIPAY) { //支付宝

            String total_fee = String.valueOf(decimal.setScale(2, BigDecimal.ROUND_HALF_UP));

            LogUtil.i("PayHelper", "支付宝应付金额:" + total_fee);


            AlipayPay alipayPay = new AlipayPay(context, notify_url, total_fee, body, body, payId);
            alipayPay.pay();

            // 企业支付
        } else if (payType == PayType.ENTERPRISE) {

            // Business type 2 means a successful enterprise payment clears payId, posts the
            // air-order event and opens the air control screen.
            enterpriseWalletPay(context, d, payId, 2);

        } else if (payType == PayType.WALLET) { //钱包

            memberWalletPay(context, d, payId, password, 2);
        }
    }

    /**
     * Sends the same request as resourcePay without trade_type, then reuses resourceReuslt. A
     * successful enterprise-wallet payment here therefore ends on the air control screen.
     */
    public static void airPay(final Activity context, final String orderId, final String mpayType, final String name, final String password) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<String, String>();
        map.put("order_id", orderId);
        map.put("pay_type", mpayType);
        params.put("params", RequestParamsUtil.getHttpParams(map));

        new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                resourceReuslt(context, resp, mpayType, name, password);

            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.GET_PAY_ID, params);
    }

    /**
     * Plain holder pairing an activity with a transaction number. It is an inner, non-static
     * class, so creating one needs a PayHelper instance.
     */
    public class UnionInfo {
        private Activity act;
        private String tn;

        public Activity getAct() {
            return act;
        }

        public void setAct(Activity act) {
            this.act = act;
        }

        public String getTn() {
            return tn;
        }

        public void setTn(String tn) {
            this.tn = tn;
        }
    }

}
