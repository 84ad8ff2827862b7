/*
 * Sends HTTP requests through a new FinalHttp client for each call and turns the JSON replies into
 * callbacks on a result handler. Callers configure an instance with the chainable setters, then
 * call one of the sendRequest overloads; these add the app headers, set the timeout, turn off
 * retries and pick the verb. The shared ajaxCallBack shows and hides a progress dialog and parses
 * the reply. A reply whose result code is "0000" goes to onBusinessSuccess; any other code goes
 * through handleRspException, which maps known codes to events or screen actions and sends the
 * rest to onBusinessFail. Transport failures are uploaded as exception reports through a second
 * instance that has no handler.
 */
package com.melvodor.client.android.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.entity.User;
import com.melvodor.client.android.ui.v2.ResourcePayAct;
import com.melvodor.client.android.ui.wallet.ModifyPayPasswordAct;
import com.melvodor.client.android.ui.wallet.VerificationPhoneAct;
import com.melvodor.client.android.widget.CommonProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonHttp {
    private static final String TAG = "CommonHttp";
    private String dialogMsg;
    private CommonProgressDialog progressDialog;

    /**
     * Set on each send and read later by the callbacks, so the callbacks report the URL and bundle
     * of the latest send; use one instance for one request at a time.
     */
    private Bundle mBundle;
    private String mUrl;
    private Context mContext;
    private boolean mShowToast = true;
    private boolean mShowDialog = true;
    private boolean mCanCancel = true;
    /**
     * Set only by cancel() and never reset, so once it is set the instance drops every later
     * successful reply as well.
     */
    private boolean isCancel = false;

    private Method method = Method.POST;
    /**
     * Applied to the client only inside sendRequest, so configTimeout must be called before
     * sending.
     */
    private int socketTimeout = 10000;

    /**
     * Holds the last non-null parameter string and keeps it when a later send passes null params;
     * it is passed to the error-reporting calls.
     */
    String params;

    public static final int UPLOAD_TIME_OUT = 60000;

    // 自定义超时时间字段
    public static final int CUSTOMIZE_TIME_OUT = 20000;
    public static final String CONTENT_TYPE_KEY = "Content-type";
    public static final String CONTENT_TYPE_VALUE = "application/json";

    /**
     * PATCH has no branch in either sendRequest: the AjaxParams variant logs it and calls
     * onConnectError, and the entity variant only logs it.
     */
    public enum Method {
        GET, POST, PUT, PATCH, DELETE
    }

    /**
     * @param context            上下文
     * @param httpResultHandler  业务结果处理回调对象
     */
    public CommonHttp(Context context, HttpResultHandlerImpl httpResultHandler) {
        mContext = context;
        this.httpResultHandler = httpResultHandler;
    }

    /**
     * 是否显示错误消息提示
     * 默认情况下显示
     */
    public CommonHttp showToast(boolean show) {
        mShowToast = show;
        return this;
    }

    /**
     * 是否显示加载动画
     * 默认情况下显示
     */
    public CommonHttp showDialog(boolean show) {
        mShowDialog = show;
        return this;
    }

    public CommonHttp setDialogMsg(String msg) {
        this.dialogMsg = msg;
        return this;
    }

    /**
     * 是否可以取消加载动画
     * 默认情况下可以取消。只在mShowDialog为true时有效
     */
    public CommonHttp canCancel(boolean can) {
        // The flag is read in showDialog when the request starts, so it must be set before
        // sending.
        mCanCancel = can;
        return this;
    }

    public CommonHttp configMethod(Method method) {
        this.method = method;
        return this;
    }

    /**
     * Value in milliseconds, passed to FinalHttp.configTimeout; the default is 10000.
     */
    public CommonHttp configTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
        return this;
    }

    /**
     * Does not stop the network call; it only makes onSuccess hide the dialog and skip parsing.
     * onFailure still reports errors and calls onConnectError.
     */
    public void cancel() {
        isCancel = true;
        LogUtil.i(TAG, "cancel reqeust");
    }

    private interface HttpResultHandler {
        void onBusinessSuccess(JSONObject resp, @Nullable Bundle extras);

        void onBusinessFail(JSONObject resp, @Nullable Bundle extras);

        void onConnectError(@Nullable Bundle extras);
    }

    /**
     * Gives empty defaults for the failure and connect-error callbacks, so a subclass only has to
     * implement onBusinessSuccess.
     */
    public static abstract class HttpResultHandlerImpl implements HttpResultHandler {
        @Override
        public void onBusinessFail(JSONObject resp, @Nullable Bundle extras) {

        }

        @Override
        public void onConnectError(@Nullable Bundle extras) {

        }
    }

    /**
     * Can be null, as uploadException passes null; every dispatch point checks for that or sits
     * behind a check.
     */
    private HttpResultHandler httpResultHandler;

    /**
     * 发送请求
     *
     * @param url 接口地址
     */
    public void sendRequest(String url) {
        // Every shorter overload forwards to the four-argument AjaxParams variant, passing null
        // for the missing params, bundle and content type.
        sendRequest(url, null, null);
    }

    /**
     * 发送请求
     *
     * @param url    接口地址
     * @param bundle Bundle
     */
    public void sendRequest(String url, Bundle bundle) {
        sendRequest(url, null, bundle);
    }

    /**
     * 发送请求
     *
     * @param url        接口地址
     * @param ajaxParams 请求参数
     */
    public void sendRequest(String url, AjaxParams ajaxParams) {
        sendRequest(url, ajaxParams, null);
    }

    /**
     * 发送请求
     *
     * @param url        接口地址
     * @param ajaxParams 请求参数
     * @param bundle     Bundle
     */
    public void sendRequest(String url, AjaxParams ajaxParams, Bundle bundle) {
        sendRequest(url, ajaxParams, bundle, null);
    }

    /**
     * 发送请求
     *
     * @param url        接口地址
     * @param ajaxParams 请求参数
     * @param bundle     Bundle
     */
    public void sendRequest(String url, AjaxParams ajaxParams, Bundle bundle, String contentType) {
        // Checks the network and builds a fresh client with the headers, a sign over the params,
        // the timeout and a no-retry handler, then starts the request with the configured verb;
        // the reply arrives in ajaxCallBack.
        LogUtil.i(TAG, "----------------request begin----------------");
        LogUtil.i(TAG, "request url : " + url);
        LogUtil.i(TAG, "request params : " + ajaxParams);
        if (ajaxParams != null) {
            params = ajaxParams.toString();
        }
        // With no network, the toast is shown even when showToast(false) was set, and
        // onConnectError is called at once with the given bundle. No dialog is shown.
        if (!Network.isAvailable(mContext)) {
            ToastUtil.show(mContext, "网络不可用");
            if (httpResultHandler != null) {
                httpResultHandler.onConnectError(bundle);
            }
            return;
        }

        //注：每次new finalhttp 请求都是不同的；
        mUrl = url;
        // Stored before the request starts so that the callbacks, which take no arguments for it,
        // can pass the bundle on to the handler.
        mBundle = bundle;


        // A new client per call, so headers added here never carry over to another request.
        FinalHttp fh = new FinalHttp();

        //添加app请求头
        fh.addHeader("sn", App.getInstance().getString(R.string.sn));
        fh.addHeader("token", App.getInstance().token);
        fh.addHeader("app-type", "2");
        fh.addHeader("User-Agent", "Android");
        if (contentType != null){
            fh.addHeader("Content-Type", contentType);
        }
        //添加sign
        if (ajaxParams != null) {
            // The sign is an MD5 of the parameter string with a fixed key suffix appended, after
            // the "&imgs=FILE" fragment is stripped so that file parts are left out of the signed
            // text. brand_id and sign are sent only when params are present.
            String str = ajaxParams.toString();
            if (str.contains("&imgs=FILE")) {
                str = str.replaceAll("&imgs=FILE", "");
            }
            fh.addHeader("brand_id","YOUR_BRAND_ID");
            fh.addHeader("sign",
                    MD5Util.MD5(str + "&key=YOUR_SIGN_KEY", true));
            Log.i("CommonHttp","---------sign:--------------- " + MD5Util.MD5(str + "&key=YOUR_SIGN_KEY", true));
        }
        // memberId is added only when a user is logged in; a token header is always sent.
        User user = App.getInstance().user;
        if (user != null) {
            fh.addHeader("memberId", user.getId());
        }

        fh.configTimeout(socketTimeout);
        DefaultHttpClient client = (DefaultHttpClient) fh.getHttpClient();
        // Apache's handler with a count of 0 and false for retrying sent requests, so a failed
        // request is never sent again.
        DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);
        client.setHttpRequestRetryHandler(retryHandler);
        LogUtil.i(TAG, "retry count is " + retryHandler.getRetryCount());

        // GET and POST send the params, PUT sends them as the body, and DELETE sends only the URL,
        // so any params are ignored for it.
        if (method == Method.GET) {
            LogUtil.i(TAG, "use get method");
            fh.get(url, ajaxParams, ajaxCallBack);
        } else if (method == Method.POST) {
            LogUtil.i(TAG, "use post method");
            fh.post(mUrl, ajaxParams, ajaxCallBack);
        } else if (method == Method.PUT) {
            LogUtil.i(TAG, "use put method");
            fh.put(mUrl, ajaxParams, ajaxCallBack);
        } else if (method == Method.DELETE) {
            LogUtil.i(TAG, "use delete method");
            fh.delete(mUrl, ajaxCallBack);
        } else {
            // Reached only for PATCH. No request starts, so onStart never runs and no dialog is
            // shown.
            LogUtil.i(TAG, "http请求方式不支持");
            if (httpResultHandler != null) {
                httpResultHandler.onConnectError(bundle);
            }
        }
    }
    /**
     * 发送请求
     *
     * @param url     接口地址
     * @param entity  请求参数
     * @param bundle Bundle
     */
    public void sendRequest(String url, HttpEntity entity, @Nullable Bundle bundle, String contentType) {
        // Sends a prebuilt entity. Unlike the AjaxParams variant it adds no User-Agent, brand_id
        // or sign header, and the content type goes to post or put instead of being added as a
        // header.
        LogUtil.i(TAG, "----------------request begin----------------");
        LogUtil.i(TAG, "request url : " + url);
        LogUtil.i(TAG, "request entity : " + entity);

        if (!Network.isAvailable(mContext)) {
            ToastUtil.show(mContext, "网络不可用");
            if (httpResultHandler != null) {
                httpResultHandler.onConnectError(bundle);
            }
            return;
        }

        //注：每次new finalhttp 请求都是不同的；
        mUrl = url;
        mBundle = bundle;


        FinalHttp fh = new FinalHttp();

        //添加app请求头
        fh.addHeader("sn", App.getInstance().getString(R.string.sn));
        fh.addHeader("token", App.getInstance().token);
        fh.addHeader("app-type", "2");
        User user = App.getInstance().user;
        if (user != null) {
            fh.addHeader("memberId", user.getId());
        }
        fh.configTimeout(socketTimeout);
        DefaultHttpClient client = (DefaultHttpClient) fh.getHttpClient();
        DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);
        client.setHttpRequestRetryHandler(retryHandler);
        LogUtil.i(TAG, "retry count is " + retryHandler.getRetryCount());

        // GET and PATCH have no branch here; they only log, start no request and call no handler.
        if (method == Method.POST) {
            LogUtil.i(TAG, "use post method");
            fh.post(mUrl, entity, contentType, ajaxCallBack);
        } else if (method == Method.PUT) {
            LogUtil.i(TAG, "use put method");
            fh.put(mUrl, entity, contentType, ajaxCallBack);
        } else if (method == Method.DELETE) {
            LogUtil.i(TAG, "use delete method");
            fh.delete(mUrl, ajaxCallBack);
        } else {
            LogUtil.i(TAG, "http请求方式不支持");
        }
    }

    /**
     * One callback object per instance, shared by every send, which is why it reads the URL,
     * bundle and flags from fields.
     */
    private AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            // The dialog is still dismissed so that a cancelled request does not leave it on
            // screen.
            if (isCancel) {
                dismissDialog();
                return;
            }
            LogUtil.i(TAG, "onSuccess");

            dismissDialog();

            JSONObject resp = null;
            // An empty body ends handling with no callback, so the caller gets neither success nor
            // failure.
            if (StringUtil.isEmpty(t)) {
                LogUtil.i(TAG, "result string is null");
                return;
            }

            // A null handler, as in exception uploads, means the reply is not parsed.
            if (httpResultHandler == null) {
                return;
            }

            try {

                resp = new JSONObject(t);

                LogUtil.i(TAG, "response url : " + mUrl);
                LogUtil.i(TAG, "response params : " + resp);
                LogUtil.i(TAG, "----------------request end----------------");


                // Some endpoints reply with code and msg instead of errorCode and errorMsg. For
                // {"code":"0000","msg":"ok"} both errorCode and errorMsg read as "", so the code
                // and msg fields are used and result_code becomes "0000".
                String result_code = resp.optString("errorCode");
                String errorMsg = resp.optString("errorMsg");
                // 兼容使用code/msg字段返回结果的接口
                if (StringUtil.isEmpty(result_code) && errorMsg.isEmpty()) {
                    result_code = resp.optString("code");
                    errorMsg = resp.optString("msg");
                }

                LogUtil.i(TAG, "result_code = " + result_code);
                // "0000" is the only code treated as success; a missing code reads as "" and goes
                // to handleRspException.
                if ("0000".equals(result_code)) {

                    LogUtil.i(TAG, "resp = " + resp);
                    LogUtil.i(TAG, "mBundle = " + mBundle);
                    httpResultHandler.onBusinessSuccess(resp, mBundle);

                } else {
                    handleRspException(resp, result_code, errorMsg); //处理异常 提示
                }

            } catch (JSONException e) {
                // A body that is not valid JSON calls neither onBusinessSuccess nor
                // onBusinessFail; the toast is shown only when showToast is on.
                errorException(mContext, params, mUrl, "",
                        e.toString());
                LogUtil.w(TAG, t);
                if (mShowToast) {
                    ToastUtil.show(mContext, "返回结果无法解析");
                }
            }


        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            t.printStackTrace();

            dismissDialog();

            // Failures of the exception-upload URL itself are not uploaded, which would otherwise
            // start a new upload every time an upload fails.
            if (!TextUtils.equals(mUrl, Constant.UPLOAD_EXCEPTION)) {
                String content = strMsg + " error no is "
                        + errorNo;
                CommonHttp.handleExeption(mContext, mUrl, content);
            }

            if (httpResultHandler != null) {
                httpResultHandler.onConnectError(mBundle);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            LogUtil.i(TAG, "onStart");
            // Runs when FinalHttp starts the request, so the dialog appears only after the network
            // check and verb dispatch succeed.
            showDialog();
        }

        @Override
        public void onLoading(long count, long current) {
            LogUtil.i(TAG, "onLoading:count=" + count + "&current=" + current);
        }
    };

    /**
     * Creates a new dialog on each start. It is shown only when the context is an Activity that is
     * not destroyed, so with an application context nothing appears.
     */
    private void showDialog() {
        if (mShowDialog) {
            progressDialog = new CommonProgressDialog(mContext);
            Activity mActivity = mContext instanceof Activity ? (Activity) mContext : null;
            if (mActivity != null && !mActivity.isDestroyed()) {
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(mCanCancel);
                if (StringUtil.isNotEmpty((dialogMsg))) {
                    progressDialog.setText(dialogMsg);
                }
            }
        }
    }

    /**
     * The dialog is dismissed and cleared only for a live Activity; after the Activity is
     * destroyed the reference is kept.
     */
    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (mContext instanceof Activity) {
                if (!((Activity) mContext).isDestroyed()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    }

    //鼓励点的显示在这里
    public static void showPointsView(Context context, JSONObject resp) {
        // Needs a logged-in user, a non-empty pointType and a positive points value; for example,
        // a reply with no points field reads as 0 and shows nothing. When shown, the number is
        // toasted and the user info is fetched again.
        if (!LoginAction.isLogin(context)) {
            LogUtil.i(TAG, "用户未登录");
            return;
        }

        String pointType = resp.optString("pointType");
        int points = resp.optInt("points", 0);
        if (StringUtil.isEmpty(pointType) || points <= 0) {
            return;
        }

        MiuiToast.createToast().showToast(context, points + "", Toast.LENGTH_LONG);
        LoginAction.getUserInfo(context);
    }

    /**
     * Failures of the update-check URL are only logged; every other URL is uploaded as an
     * exception report.
     */
    public static void handleExeption(Context context, String url,
                                      String strMsg) {
        if (TextUtils.equals(url, UpdateManager.UPDATE_CHECKURL)) {
            LogUtil.i(TAG, "检查版本更新接口异常");
            return;
        }
        uploadException(context, url, strMsg);
    }

    /**
     * The report carries the failing URL, the message, the Activity class name or "default" when
     * the context is not an Activity, and a local timestamp formatted as yyyy-MM-dd HH:mm:ss.
     */
    private static void uploadException(Context context, String url,
                                        String strMsg) {
        String exTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date());
        String exceptionPage = "default";
        if (context instanceof Activity) {
            exceptionPage = ((Activity) context).getClass().getName();
        }
        AjaxParams uploadParams = HttpParamsBuilder.begin()
                .add("handle", url).add("content", strMsg)
                .add("exception_page", exceptionPage).add("exTime", exTime)
                .end();

        // Sent with a null handler and with no dialog or toast, so the upload is silent and its
        // reply is never parsed.
        CommonHttp http = new CommonHttp(context, null);
        http.showDialog(false).showToast(false)
                .configMethod(CommonHttp.Method.POST)
                .sendRequest(Constant.UPLOAD_EXCEPTION, uploadParams);
    }

    private static void errorException(Context context, String requestParam,
                                       String requestUrl, String responseObject, String errorObject) {

    }

    /**
     * Called only from onSuccess after the handler was checked for null, so httpResultHandler is
     * not null here.
     */
    private void handleRspException(JSONObject rsp, String errCode, String msg) {
        // An expired token is handed to LoginAction, and the handler gets no callback.
        if (TextUtils.equals(errCode, "4001")) { // Token已过期
            LoginAction.tokenError(mContext);
            return;
        }

        // The codes in the branches below always show the server message, even when
        // showToast(false) was set, and they never call onBusinessFail; only the last branch
        // reaches the handler.
        if (TextUtils.equals(errCode, "0019")) { // 验证码错误
            if (mContext instanceof VerificationPhoneAct) {
                ((VerificationPhoneAct) mContext).cleanEdit();
            }
            errorException(mContext, params, mUrl, rsp.toString(), "");
            ToastUtil.show(mContext, msg);
        } else if (TextUtils.equals(errCode, "100319")) { // 支付密码错误

            if (mContext instanceof ModifyPayPasswordAct) {
                ((ModifyPayPasswordAct) mContext).cleanEdit();
            }

            if (mContext instanceof ResourcePayAct) {
                ((ResourcePayAct) mContext).setEnable(true);
            }

            errorException(mContext, params, mUrl, rsp.toString(), "");
            ToastUtil.show(mContext, msg);
        } else if (TextUtils.equals(errCode, "100500")) { // 该商品库存不足
            // The stock, missing-item and timeout cases post an event on the app's activity event
            // bus so that any listening screen can react.
            App.EVENTBUS_ACTIVITY.post(new EventNotify.ProductCountEvent());
            errorException(mContext, params, mUrl, rsp.toString(), "");
            ToastUtil.show(mContext, msg);
        } else if (TextUtils.equals(errCode, "100343")) { // 商品信息不存在
            App.EVENTBUS_ACTIVITY.post(new EventNotify.InfoNotExistEvent());
            errorException(mContext, params, mUrl, rsp.toString(), "");
            ToastUtil.show(mContext, msg);
        } else if (TextUtils.equals(errCode, "10070")) { // 商品已超时
            App.EVENTBUS_ACTIVITY.post(new EventNotify.ProductTimeoutEvent());
            errorException(mContext, params, mUrl, rsp.toString(), "");
            ToastUtil.show(mContext, msg);
        } else {
            // The default case for unknown codes: the message is shown only when showToast is on,
            // and the handler's onBusinessFail receives the full reply and the stored bundle.
            if (mShowToast) {
                ToastUtil.show(mContext, msg);
            }

            errorException(mContext, params, mUrl, rsp.toString(), "");
            httpResultHandler.onBusinessFail(rsp, mBundle);
        }
    }
}
