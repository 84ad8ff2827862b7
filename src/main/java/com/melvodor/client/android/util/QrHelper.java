/*
 * Routes the text of a scanned QR code, read from the shared Comm.result, to the matching screen
 * or server request. handleBusiness is the entry point. Links carrying the group scan or jump
 * parameters open a group page or go through ViewHelper.toJump, and other links open in a web
 * view. Strings starting with "ovu" are split into a two-digit business code and a payload, which
 * excute dispatches. Door opening and event sign-in post to the server, and several outcomes
 * finish the current activity and start the scanner again. The static completeListener is shared
 * state that uploadFile reports to once it is set.
 */
package com.melvodor.client.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.ui.app.WebViewAct;
import com.melvodor.client.android.ui.circle.GroupDetailAct;
import com.melvodor.client.android.ui.mainv4.MeetingList2Act;
import com.melvodor.client.android.ui.search.QrCaptureActivity;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.ui.v4.ResourceDetailV4Act;
import com.melvodor.client.android.widget.LimitedDialog;
import com.melvodor.client.android.zxing.Comm;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class QrHelper {
    /**
     * Business codes are compared with the two digits after the "ovu" prefix parsed as an int, so
     * "04" selects EVENTSIGNUP and "06" selects CIRCLE.
     */
    public static final int LOGIN = 2;// app扫描web登录
    public static final int TRANSACTION = 1;// 资源订单购买
    public static final int OPENDOOR = 3;// 开门
    public static final int EVENTSIGNUP = 4;//扫码签到
    public static final int OTHER = 5;// 其它业务
    public static final int CIRCLE = 6; // 圈子
    public static final int PRODUCT=7;//租品订单购买

    /**
     * Set through setCompleteListener and read by uploadFile's success callback; being static, the
     * last listener set replaces any earlier one for every caller.
     */
    public static OnCompleteListener completeListener;
    public static String business_code;


    /**
     * Takes the scan result from Comm.result, not from a parameter, so the scanner must store it
     * there before calling; an empty result returns without any message.
     */
    public static void handleBusiness(final Context context) {
        LogUtil.i("QrHelper", "二维码=======：" + Comm.result);
        String qr = Comm.result;
        if (StringUtil.isEmpty(qr))
            return;
        // 链接
        if (ViewHelper.isLink(qr)) {
            if (qr.contains("ovu_makerstar_scan_id")) {

                // Splitting on "&" leaves scheme, host and path in the first piece, so a key
                // placed right after "?" is still found by contains and indexOf inside that piece.
                String[] strarray = qr.split("&");
                String url_id = null;
                String url_type = null;
                for (int i = 0; i < strarray.length; i++) {
                    if (strarray[i].contains("ovu_makerstar_scan_id")) {
                        String key = "ovu_makerstar_scan_id=";
                        // The value starts just after "key=" inside the piece and runs to the
                        // piece's end, e.g. "ovu_makerstar_scan_id=42" in
                        // "...?a=1&ovu_makerstar_scan_id=42" yields "42".
                        int s_index = strarray[i].indexOf(key) + key.length();
                        url_id = strarray[i].substring(s_index, strarray[i].length());

                    } if(strarray[i].contains("ovu_makerstar_scan_type")) {

                        String key = "ovu_makerstar_scan_type=";
                        int s_ind = strarray[i].indexOf(key) + key.length();
                        url_type = strarray[i].substring(s_ind, strarray[i].length());

                    }
                }
                // Without an id nothing opens and no message is shown.
                if (StringUtil.isNotEmpty(url_id)) {
                    Intent in=new Intent(context, GroupDetailAct.class);
                    in.putExtra("id",url_id);
                    context.startActivity(in);
                }
            } else if(qr.contains("ovu_makerstar_jump_id")){

                // Jump links collect both id and type, either of which stays null when its key is
                // absent, and hand them with the whole link to ViewHelper.toJump.
                String[] strarray = qr.split("&");
                String url_id = null;
                String url_type = null;
                for (int i = 0; i < strarray.length; i++) {
                    if (strarray[i].contains("ovu_makerstar_jump_id")) {
                        String key = "ovu_makerstar_jump_id=";
                        int s_index = strarray[i].indexOf(key) + key.length();
                        url_id = strarray[i].substring(s_index, strarray[i].length());

                    } if(strarray[i].contains("ovu_makerstar_jump_type")) {

                        String key = "ovu_makerstar_jump_type=";
                        // Start of the key name plus the length of the key including "=" lands on
                        // the same position as searching for the full "key=" text.
                        int s_ind = strarray[i].indexOf("ovu_makerstar_jump_type") + key.length();
                        LogUtil.e("QRHELP",strarray[i]+"=====");
                        url_type = strarray[i].substring(s_ind, strarray[i].length());

                    }
                }
                ViewHelper.toJump(context,url_type,url_id,qr);
            }


            else{
                // Any other link is shown in the in-app web view.
                WebViewAct.showWeb(context, qr);

            }
        } else if (qr.startsWith("ovu")) {// 特征字符串
            // Format is "ovu" plus two code digits plus data, e.g. "ovu06123" gives code "06" and
            // data "123"; under six characters there is no data, so the recheck message is shown.
            if(qr.length()<6){
                ToastUtil.show(context,"请确认二维码是否正确");
                return;
            }
            String ovu = qr.substring(0, 3);
            String code = qr.substring(3, 5);
            // The parse only confirms the two characters are numeric; excute parses the code again
            // to choose the case.
            try {
                Integer val = Integer.parseInt(code);
            } catch (Exception e) {
                ToastUtil.show(context, R.string.makerstar_main_code_sure);
                return;
            }
            String data = qr.substring(5, qr.length());
            excute(context, code, data);
        }
        else {
            ToastUtil.show(context,"请确认二维码是否正确");
        }
    }

    /**
     * 其它业务
     */
    private static void Other(Context context, String qr) {
        // Only links whose host equals the host of Config.REQ_URL_REQ or Config.BASE_URL, compared
        // case-insensitively, are posted; the success handler does nothing with the response.
        if (StringUtil.isEmpty(qr)) {
            return;
        }
        String host = Uri.parse(qr).getHost();
        // && binds tighter than ||, so this reads: no host at all, or a host matching neither
        // configured host.
        if (host == null || !host.equalsIgnoreCase(Uri.parse(Config.REQ_URL_REQ).getHost())
                && !host.equalsIgnoreCase(Uri.parse(Config.BASE_URL).getHost())) {
            ToastUtil.show(context,"请确认二维码是否正确");
            return;
        }
        AjaxParams params = new AjaxParams();
        // The logged-in user's token is appended; excute reaches this only after
        // LoginAction.isLogin, and the same link plus token is both the request address and the
        // "params" value.
        params.put("params", qr + "&token=" + App.getInstance().user.getToken());
        new CommonHttp(context,new CommonHttp.HttpResultHandlerImpl(){
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
            }
        }).configMethod(CommonHttp.Method.POST)
                .showToast(false)
                .sendRequest(qr + "&token=" + App.getInstance().user.getToken(), params);
    }

    /**
     * 扫码签到
     */
    private static void scanCode(final Context context, final String qr) {
        // Expects data as "activityId&token&deviceImei"; with fewer than three parts it returns
        // silently, and parts after the third are ignored.
        if (StringUtil.isEmpty(qr)) {
            return;
        }
        String[] qrMac = qr.split("&");
        if(qrMac.length<3){
            return;
        }
        Map<String,Object> deviceParams=new HashMap<String,Object>();
        deviceParams.put("deviceImei",qrMac[2]);
        deviceParams.put("token",qrMac[1]);
        deviceParams.put("activity_id",qrMac[0]);

        AjaxParams params=new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(deviceParams));
        new CommonHttp(context,new CommonHttp.HttpResultHandlerImpl(){
            // On connection or business failure the current activity, if the context is one, is
            // finished and a fresh scanner is started, so the user can scan again at once.
            @Override
            public void onConnectError(Bundle extras) {
                if(context instanceof Activity)
                    ((Activity)context).finish();
                Intent intent = new Intent(context, QrCaptureActivity.class);
                intent.putExtra("type", "type");
                context.startActivity(intent);
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                if(context instanceof Activity)
                    ((Activity)context).finish();
                Intent intent = new Intent(context, QrCaptureActivity.class);
                intent.putExtra("type", "type");
                context.startActivity(intent);
                super.onBusinessFail(resp, extras);
            }

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                ToastUtil.show(context,R.string.makerstar_main_activity_sign);
                // The response's "data" string is shown in the dialog as the signed-in nickname.
                QrHelper.showDialog(context,resp.optString("data").toString());
            }
        }).configMethod(CommonHttp.Method.POST)

                .sendRequest(Constant.SCAN_CODE,params);

    }

    /**
     * Shows a dialog only when the context is an Activity that is not finishing; its button
     * dismisses it, finishes the activity and restarts the scanner, while cancelling only finishes
     * the activity.
     */
    private static void showDialog(final Context mContext,String name) {
        final LimitedDialog dialog = new LimitedDialog(mContext);
        dialog.setSecondClick(new LimitedDialog.SecondBtnClickListener() {

            @Override
            public void clickListener() {
                dialog.dismiss();
                if(mContext instanceof Activity)
                    ((Activity)mContext).finish();
                Intent intent = new Intent(mContext, QrCaptureActivity.class);
                intent.putExtra("type", "type");
                mContext.startActivity(intent);
            }
        });
        if(mContext instanceof Activity){
            if (((Activity) mContext).isFinishing()) {
                return;
            }
            // show() runs before title and text are set, so they are applied to a dialog already
            // on screen.
            dialog.show();
            dialog.setTitle(mContext.getResources().getString(R.string.makerstar_main_activity_sign));
            String padStr = mContext.getResources().getString(R.string.nickname) + "：" + name;
            if (!StringUtil.isEmpty(name)) {
                // Colouring runs from index 3 to the end, so it covers exactly the name only when
                // the nickname label is two characters followed by the colon.
                SpannableStringBuilder ssb = StringUtil.setSpan(mContext, padStr, 3, padStr.length(), R.color.main_btn_nor);
                dialog.setTextSpan(ssb);
            } else {
                dialog.setText("");
            }
            // Touching outside does not cancel; the back key still does, reaching the cancel
            // listener below.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    ((Activity) mContext).finish();
                }
            });
            dialog.setSecondText(mContext.getResources().getString(R.string.makerstar_dialog_ok));
        }
    }

    /**
     * 二维码业务
     *
     * @param context
     * @param type    业务类型
     * @param data    业务数据
     */
    private static void excute(Context context, String type, String data) {
        // type is numeric here because handleBusiness checked it; codes with no case, such as
        // LOGIN or 2, fall through the switch and nothing happens.
        if (StringUtil.isEmpty(type) || StringUtil.isEmpty(data))
            return;
        switch (Integer.parseInt(type)) {
            case TRANSACTION:
                Intent intent = new Intent(context, ResourceDetailV4Act.class);
                intent.putExtra("id", data);
                context.startActivity(intent);
                break;
            case OPENDOOR:
                openDoorByQr(context, data);
                break;
            case EVENTSIGNUP:
                scanCode(context, data);
                break;
            case CIRCLE:
                Intent inCircle = new Intent(context, GroupDetailAct.class);
                inCircle.putExtra("id", data);
                context.startActivity(inCircle);
                break;
            case OTHER:
                // Users who are not logged in are sent to the login screen instead of posting.
                if (LoginAction.isLogin(context)) {
                    Other(context, data);
                } else {
                    context.startActivity(new Intent(context, LoginAct.class));
                }
                break;
            case PRODUCT:
                // Product data must be exactly "resourceId,productId", e.g. "12,34" opens resource
                // 12 with product 34; one part or an extra comma shows the recheck message.
                String[] product_info = data.split(",");
                if (product_info == null || product_info.length != 2) {
                    ToastUtil.show(context, "请确认二维码是否正确");
                    return;
                }
                Intent intents = new Intent(context, ResourceDetailV4Act.class);
                intents.putExtra("id", product_info[0]);
                intents.putExtra("product_id", product_info[1]);
                context.startActivity(intents);
                break;
        }
    }

    /**
     * Receives the uploaded file's path and name from uploadFile's response.
     */
    public interface OnCompleteListener {
        void onComplete(String filePath, String businessCode);
    }

    /**
     * Posts an empty parameter map to url with a timeout of 1000*5*60 ms, five minutes; on
     * errorCode "0000" it passes data.path and data.name to the static listener, which must be set
     * first.
     */
    private static void uploadFile(Context ctx, String url) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(ctx,new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                if (resp.optString("errorCode").equals("0000")) {
                    JSONObject js = resp.optJSONObject("data");
                    completeListener.onComplete(js.optString("path"), js.optString("name"));
                }
            }
        })
                .configMethod(CommonHttp.Method.POST)
                .configTimeout(1000 * 5 * 60)
                .sendRequest(url, params);
    }

    /**
     * Instance setter that writes the static field, so it changes the listener seen by every
     * uploadFile call.
     */
    public void setCompleteListener(OnCompleteListener completeListener) {
        QrHelper.completeListener = completeListener;
    }

    /**
     * Web端二维码登陆
     *
     * @param context
     * @param obj
     */
    private static void appCodeLogin(final Context context, JSONObject obj) {
        // Posts with no parameters to obj's "url", showing a progress dialog, then displays the
        // server's errorMsg; an empty url only shows the address-error toast.
        String url = obj.optString("url");
        if (StringUtil.isEmpty(url)) {
            ToastUtil.show(context, "地址有误");
        } else {
            AjaxParams params = new AjaxParams();
            new CommonHttp(context,new CommonHttp.HttpResultHandlerImpl() {
                @Override
                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                    String result = resp.optString("errorMsg");
                    ToastUtil.show(context, result);
                }
            }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(url, params);
        }

    }


    private static void openDoorByQr(final Context context, final String data) {
        if(StringUtil.isEmpty(data)){
            return;
        }
        // Expects data as "deviceQrMac&qrCreateTime"; with any other part count the device object
        // is sent empty and the server decides.
        String[] qrMac=data.split("&");
        Map<String,Object> deviceParams=new HashMap<String,Object>();
        JSONObject jo= new JSONObject();
        if(qrMac.length==2){
            JSONUtil.putJsonString(jo,"deviceQrMac", qrMac[0]);
            JSONUtil.putJsonString(jo,"qrCreateTime", qrMac[1]);
        }
        deviceParams.put("device",jo);
        AjaxParams params=new AjaxParams();
        params.put("params", RequestParamsUtil.getHttpParamsV2(deviceParams));
        new CommonHttp(context,new CommonHttp.HttpResultHandlerImpl(){
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                // officeMeetingRoom "true" closes the activity and opens the meeting list for
                // data.id; otherwise the context is cast to BaseAct for statistics and the raffle
                // check, so it must be one.
                String officeMeetingRoom=resp.optString("officeMeetingRoom");
                if(StringUtil.isNotEmpty(officeMeetingRoom)&&
                        TextUtils.equals(officeMeetingRoom, "true")) {
                    if(context instanceof Activity)
                        ((Activity)context).finish();
                    Intent in = new Intent(context, MeetingList2Act.class);
                    in.putExtra("fromType", "1");
                    in.putExtra("id", resp.optJSONObject("data").optString("id"));
                    context.startActivity(in);
                }else {
                    ToastUtil.show(context, R.string.makerstar_main_open_door_success);
                    ((BaseAct)context).statistics("13", "");
                    ((BaseAct)context).getIsOpenRaffle();
                }
            }

            @Override
            public void onBusinessFail(JSONObject resp, Bundle extras) {
                super.onBusinessFail(resp, extras);
                // Failures are logged through LockHelper with the MAC part; connection errors use
                // code "11" and a fixed connection-failed message.
                LockHelper.saveFailLog(context,qrMac[0],"","1",resp.optString("errorCode")
                        ,resp.optString("errorMsg"),"");
            }

            @Override
            public void onConnectError(Bundle extras) {
                super.onConnectError(extras);
                LockHelper.saveFailLog(context,qrMac[0],"","1","11","连接失败","");
            }
        }).configMethod(CommonHttp.Method.POST)
                .sendRequest(Constant.OPEN_DOOR_QR,params);
    }
}
