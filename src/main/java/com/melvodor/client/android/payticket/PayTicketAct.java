/*
 * Hosts the ticket-purchase web page in a WebView and bridges it to native payment. With no token
 * the user is sent to login first, and any result for request code 100 reloads the page with the
 * current token. The page calls showInfoFromJs on the "AndroidWebView" bridge with JSON, which
 * stores payId and passes the JSON to PayHelper.ticket. On the next resume with a non-empty payId,
 * the order status is checked; errorCode "0000" opens PictureAct and clears payId. mPageUrl is set
 * by the WebViewClient and read by the bridge to ignore calls from other sites.
 */
package com.melvodor.client.android.payticket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTicketAct extends BaseAct{

    @ViewInject(id=R.id.webview)
    WebView webview;

    @ViewInject(id = R.id.img_progress_bar)
    ProgressBar img_progress_bar;

    String mUrl;
    /**
     * Written on the UI thread in onPageStarted and read on the JavaScript bridge thread, hence
     * volatile.
     */
    volatile String mPageUrl;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_pay_ticket);
    }
    /**
     * Non-empty only between a bridge payment hand-off and a confirmed status check; onResume uses
     * it as the "check pending" flag.
     */
    String payId;
    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("购票系统");
        // Without a token the page is not loaded here; onActivityResult loads it when request 100
        // returns from LoginAct.
        if(StringUtil.isEmpty(App.getInstance().token)){
            Intent in = new Intent(this,LoginAct.class);
            startActivityForResult(in,100);
        }else{
            // The token travels as a query parameter, so every log of this URL must go through
            // maskToken.
            if(Config.RUN_MODE == Config.RunMode.LAN){
                mUrl = "http://203.0.113.10:9999/match/h5ticket/index?is_app=1&no=melvodor&token="+App.getInstance().token;
            }else{
                mUrl = "https://manage.example/match/h5ticket/index?is_app=1&no=melvodor&token="+App.getInstance().token;
            }
            setWebViewProp(webview,mUrl);
        }



    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when the user comes back from the payment flow, which is when payId
        // has been set by the bridge.
        if(!StringUtil.isEmpty(payId)){
            //再次确认支付成功
            String url;
            if(Config.RUN_MODE == Config.RunMode.LAN){
                url = "http://203.0.113.10:9999/match/portal/ticket/order/validateOrderStatus";
            }else{
                url = "https://manage.example/match/portal/ticket/order/validateOrderStatus";
            }

            Map<String,Object> map = new HashMap<String,Object>();
            map.put("pay_id", payId);

            AjaxParams params = new AjaxParams();
            // The whole map is sent as one form field named "params", encoded by
            // RequestParamsUtil.getHttpParamsV2.
            params.put("params", RequestParamsUtil.getHttpParamsV2(map));
            new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl()  {
                @Override
                public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                    LogUtil.e(TAG, "resp=========" + resp);
                    // optString gives an empty string for a missing key, so a response without
                    // errorCode takes the failure branch.
                    if(resp.optString("errorCode").equals("0000")){
                        LogUtil.e(TAG, "支付成功");
                        Intent intent = new Intent(PayTicketAct.this, PictureAct.class);
                        intent.putExtra("id",payId);
                        // Reuses request code 100, so returning from PictureAct also reloads the
                        // ticket page through onActivityResult.
                        startActivityForResult(intent, 100);
                        // Cleared so that later resumes do not repeat the status check or open
                        // PictureAct again.
                        payId = "";
                    }else{
                        LogUtil.e(TAG, "支付成功失败");
                        ToastUtil.show(PayTicketAct.this, "支付失败，请重试");
                    }
                }
            }).configMethod(CommonHttp.Method.POST).showToast(false).showDialog(false).sendRequest(url, params);
        }

    }

    @Override
    protected void initEvent() {

    }

     void setWebViewProp(WebView webView,String httpUrl){
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);

        settings.setBuiltInZoomControls(false);
        settings.setBlockNetworkImage(false);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        // Makes JsonObject callable from page script as AndroidWebView.showInfoFromJs.
        webView.addJavascriptInterface(new JsonObject(), "AndroidWebView");

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                img_progress_bar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A navigation whose URL carries the token_error marker opens login; returning
                // false still lets the WebView load that URL.
                if(url != null && url.contains("ticketPay&token_error")) {
                    Intent in = new Intent(PayTicketAct.this,LoginAct.class);
                    startActivityForResult(in,100);
                }
                return false;
            }
        });
        LogUtil.e(TAG,"ooooooo======="+maskToken(httpUrl));
        webView.loadUrl(httpUrl);

    }

    // 日志中隐藏token
    private static String maskToken(String url) {
        // Regex replaces each token value up to the next '&', e.g. "a?token=abc&x=1" becomes
        // "a?token=***&x=1"; a null URL stays null.
        return url == null ? null : url.replaceAll("token=[^&]*", "token=***");
    }

    public class JsonObject{
        @JavascriptInterface
        public void showInfoFromJs(String name){
            // 仅允许购票页面所在站点调用
            if (!AppUtil.isSameSite(mPageUrl, mUrl)) {
                return;
            }
            if (!StringUtil.isEmpty(name)) {
                try {
                    // The argument is JSON text; malformed JSON is caught and printed, leaving
                    // payId unchanged and PayHelper not called.
                    JSONObject js = new JSONObject(name);
                    payId =  js.optString("payId");
                    PayHelper.ticket(PayTicketAct.this, js);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onStart() {
        LogUtil.e(TAG,"mUrl======onStart====="+maskToken(mUrl));

        if(StringUtil.isEmpty(payId)){

        }
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 serves both LoginAct and PictureAct and resultCode is not checked, so either
        // return rebuilds mUrl with whatever token App now holds and reloads the page.
        if(requestCode == 100){
            if(Config.RUN_MODE == Config.RunMode.LAN){
                mUrl = "http://203.0.113.10:9999/match/h5ticket/index?is_app=1&no=melvodor&token="+App.getInstance().token;
            }else{
                mUrl = "https://manage.example/match/h5ticket/index?is_app=1&no=melvodor&token="+App.getInstance().token;
            }
            setWebViewProp(webview,mUrl);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * 调用js中的方法
     */
    public void showInfoFromJava() {
        // Runs the page's own showInfoFromJava function with a fixed string argument.
        webview.loadUrl("javascript:showInfoFromJava('"+"hdishdsidhsi"+"')");
    }
}
