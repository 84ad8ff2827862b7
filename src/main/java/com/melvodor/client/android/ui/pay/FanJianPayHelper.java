/*
 * Runs a payment as three chained steps. createOrder POSTs the business kind, pay kind, amount,
 * item id and coupon id as JSON and yields an order id. appPay then fetches the payment payload
 * for that order, and the last step hands that payload to the payment SDKs and emits the order id.
 * An error at any step ends the returned Observable with onError; this includes a response without
 * a payload, or a CLOUD_PAY payload without a "tn" field. The order id is emitted as soon as the
 * SDK request is sent, not when the user finishes paying.
 */
package com.melvodor.client.android.ui.pay;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.Log;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.FanJianRequest;
import com.melvodor.client.android.util.JSONUtil;
import com.unionpay.UPPayAssistEx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;


public class FanJianPayHelper {
    static final String TAG = "FanJianPayHelper";
    /**
     * Internal channel marker that channelFormPayKind returns for pay kind "2" and for any unknown
     * kind; it is also sent as payChannel in the UnifyPayRequest.
     */
    static final  String CLOUD_PAY = "CLOUD_PAY";

    // region 支付方法

    /**
     实际的支付入口
     @param context 上下文
     @param businessKind "0" 购物 "1" 充值
     @param payKind "0" 微信 "1" 支付宝 "2" 银行卡
     @param amount 金额
     @param businessId 购买商品的 id
     @param couponId 代金券的 id
     */
    public static Observable<String>
    pay(final Context context, String businessKind, final String payKind, String amount, String businessId, String couponId) {
        // Each stage runs only after the previous one emits. payKind is final because the last
        // stage maps it to a channel.
        return
                createOrder(context, businessKind, payKind, amount, businessId, couponId)
                        .flatMap(new Function<String, ObservableSource<Pair<String, String>>>() {
                            @Override
                            public ObservableSource<Pair<String, String>> apply(@NonNull String orderId) throws Exception {
                                return appPay(context, orderId);
                            }
                        })
                        .flatMap(new Function<Pair<String, String>, ObservableSource<String>>() {
                            @Override
                            public ObservableSource<String> apply(@NonNull
                                                                  Pair<String, String> in) throws Exception {
                                // A null payKind would throw inside channelFormPayKind's string
                                // switch.
                                String paychannel = channelFormPayKind(payKind);
                                String appPayRequest = in.first;

                                switch (paychannel) {
                                    case CLOUD_PAY: {
                                        try {
                                            // For CLOUD_PAY the payload must be a JSON object with
                                            // a string "tn", which is passed to
                                            // UPPayAssistEx.startPay. If parsing fails, an error
                                            // is returned before any request reaches
                                            // UnifyPayPlugin.
                                            JSONObject body = new JSONObject(appPayRequest);
                                            String tn = body.getString("tn");
                                            UPPayAssistEx.startPay(context, null, null,  tn, "00");
                                            Log.d(TAG,"云闪付支付 tn = " + tn);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return Observable.error(e);
                                        }
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                                // After the switch, the payload is sent through UnifyPayPlugin
                                // with the mapped channel code for every channel, CLOUD_PAY
                                // included once its tn was read.
                                UnifyPayPlugin plugin = UnifyPayPlugin.getInstance(context);
                                UnifyPayRequest request = new UnifyPayRequest();
                                request.payChannel = channelFormPayKind(payKind);
                                request.payData = appPayRequest;
                                plugin.sendPayRequest(request);
                                // Emits the order id carried in the pair right after sending, so
                                // callers must wait for the outcome some other way.
                                return Observable.just(in.second);
                            }
                        });
    }



    // endregion

    // region 系列请求方法

    /**
     * 生成订单
     * @param context 上下文
     * @param businessKind 业务种类是购物还是充值
     * @param payKind 支付类型是微信支付还是支付宝还是银行卡
     * @param amount 金额
     * @param businessId 购买的商品的id
     * @param couponId 代金券的id
     * @return request订单的id
     */
    private static Observable<String>
    createOrder(Context context, String businessKind, String payKind, String amount, String businessId, String couponId){
        // Builds
        // {"data":{"business_type","pay_type","amount","business_data":{"id"},"coupon_id"}}, with
        // each value passed through as the given string.
        JSONObject businessData = new JSONObject();
        JSONUtil.putJsonObject(businessData,"id",businessId);

        JSONObject data = new JSONObject();
        JSONUtil.putJsonObject(data,"business_type",businessKind);
        JSONUtil.putJsonObject(data,"pay_type",payKind);
        JSONUtil.putJsonObject(data,"amount",amount);
        JSONUtil.putJsonObject(data,"business_data",businessData);
        JSONUtil.putJsonObject(data,"coupon_id",couponId);

        JSONObject json = new JSONObject();
        JSONUtil.putJsonObject(json,"data",data);

        String bodystring = json.toString();
        Observable<String> observable;
        HttpEntity entity;
        try {
            // StringEntity's constructor declares UnsupportedEncodingException. It is turned into
            // an error Observable so callers see it through onError, like a request failure.
            entity = new StringEntity(bodystring);
            // POSTs to FANJIAN_CREATE_ORDER with a JSON content type; pay uses the emitted string
            // as the order id.
            observable = FanJianRequest.model(context, Constant.FANJIAN_CREATE_ORDER, CommonHttp.Method.POST, entity, "application/json");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            observable = Observable.error(e);
        }

        return observable;
    }

    /**
     * 真正的支付请求
     * @param context 上下文
     * @param orderId 支付的订单id
     * @return (appPayRequest, orderId)
     */
    private static Observable<Pair<String,String>>
    appPay(final Context context, final String orderId) {
        // GETs FANJIAN_APP_PAY followed by "/" and the order id, so order id 42 gives a path
        // ending in "/42". The response arrives as a parsed map.
        Observable<LinkedTreeMap<String,Object>> treeMap = FanJianRequest.modelWithParam(context, Constant.FANJIAN_APP_PAY+"/"+orderId, CommonHttp.Method.GET, null, null);
        return treeMap.map(new Function<LinkedTreeMap<String,Object>, String>() {
            @Override
            public String apply(@NonNull LinkedTreeMap<String,Object> stringObjectLinkedTreeMap) throws Exception {
                Object appPayRequest = stringObjectLinkedTreeMap.get("appPayRequest");
                // A response without appPayRequest fails the chain with this exception, which the
                // activity shows as a toast.
                if (appPayRequest == null) {
                    throw new Exception("无法取得 appPayRequest");
                }
                // The value has already been parsed into maps and lists, so Gson serialises it
                // back into JSON text for the SDK calls.
                Gson gson = new Gson();
                return gson.toJson(appPayRequest);
            }
        }).map(new Function<String, Pair<String, String>>() {
            @Override
            public Pair<String, String> apply(@NonNull String json) throws Exception {
                // orderId travels in the pair so that pay can emit it after the SDK call.
                return new Pair<String, String>(json, orderId);
            }
        });
    }

    // endregion

    // region helper

    /**
     * 支付名称转换
     * @param paykind 0：微信支付，1：支付宝支付，2：银联云闪付
     * @return 支付平台对应的支付名称
     */
    private static String channelFormPayKind(String paykind){
        // Maps "0" to "01" and "1" to "02", while "2" and every other value map to CLOUD_PAY. A
        // null argument throws NullPointerException in the string switch.
        switch (paykind) {
            case "0":
                return "01";
            case "1":
                return "02";
            case "2":
                return CLOUD_PAY;
            default:
                return CLOUD_PAY;
        }
    }
    // endregion
}
