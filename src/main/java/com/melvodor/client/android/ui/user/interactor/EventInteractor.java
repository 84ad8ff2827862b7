/*
 * Performs the event order detail and cancel requests as GET calls. Each sends the order id as
 * activities_order_id, wrapped by getHttpParams under "params". Toasts are off for both, and only
 * cancel shows a dialog. Every failure path runs the base handler first and then calls the
 * callback's fail, so callers get exactly one outcome per reply.
 */
package com.melvodor.client.android.ui.user.interactor;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.ui.user.contract.EventContract;
import com.melvodor.client.android.ui.user.eventBean.EventOrderInfo;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class EventInteractor implements EventContract.Interactor{
    @Override
    public void cancle(Context context, String id, final EventContract.Interactor.Cancle callBack) {
        AjaxParams ajaxParams = new AjaxParams();
        Map<String, String> params = new HashMap<>();
        params.put("activities_order_id", id);
        ajaxParams.put("params", RequestParamsUtil.getHttpParams(params));
        new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject response, Bundle bundle) {
                callBack.success();
            }

            @Override
            public void onBusinessFail(JSONObject response, Bundle bundle) {
                // Base handling runs before the caller is told, so the caller's reaction comes
                // after the shared failure behaviour.
                super.onBusinessFail(response, bundle);
                callBack.fail();
            }

            @Override
            public void onConnectError(Bundle bundle) {
                super.onConnectError(bundle);
                callBack.fail();
            }
        }).configMethod(CommonHttp.Method.GET).showToast(false).showDialog(true).sendRequest(Constant.CAMPAIGN_ORDER_CANCEL, ajaxParams);
    }

    @Override
    public void update(Context context, String id, final EventContract.Interactor.CallBack callBack) {
        AjaxParams ajaxParams = new AjaxParams();
        Map<String, String> params = new HashMap<>();
        params.put("activities_order_id", id);
        ajaxParams.put("params", RequestParamsUtil.getHttpParams(params));
        new CommonHttp(context, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject response, Bundle bundle) {
                // A business success without a data object is still reported to the caller as a
                // failure.
                JSONObject data = response.optJSONObject("data");
                // With no data object, fail is called.
                if (data != null) {
                    // Gson maps the data JSON onto EventOrderInfo by field name; keys without a
                    // matching field are dropped.
                    EventOrderInfo orderInfo = new Gson().fromJson(data.toString(), EventOrderInfo.class);
                    callBack.success(orderInfo);
                } else {
                    callBack.fail();
                }
            }

            @Override
            public void onBusinessFail(JSONObject response, Bundle bundle) {
                // Business failure and connection error both end in fail, so the caller cannot
                // tell them apart.
                super.onBusinessFail(response, bundle);
                callBack.fail();
            }

            @Override
            public void onConnectError(Bundle bundle) {
                super.onConnectError(bundle);
                callBack.fail();
            }
        }).configMethod(CommonHttp.Method.GET).showToast(false).showDialog(false).sendRequest(Constant.CAMPAIGN_ORDER_DETAIL, ajaxParams);
    }

}
