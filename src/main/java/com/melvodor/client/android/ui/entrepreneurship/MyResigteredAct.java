/*
 * Shows the user's registration for one activity and lets them either go back to editing it or pay
 * for it. On start it posts the activity id from the launching Intent to the my-apply endpoint. It
 * uses the returned record to set up the submit button and the layer view, then loads the record's
 * details URL in the WebView. The record's own id is kept in applyId and later sent by createOrder
 * when submit1 is tapped. That call fills PayHelper's static fields before opening ChooseModeAct.
 * The submit and back buttons both reopen EntryTeamInfoAct with the extras this screen received,
 * and any PayResultEvent passed to onEvent closes the screen.
 */
package com.melvodor.client.android.ui.entrepreneurship;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.PayResultEvent;
import com.melvodor.client.android.ui.pay.ChooseModeAct;
import com.melvodor.client.android.ui.pay.PayHelper;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MyResigteredAct extends BaseAct implements View.OnClickListener{
    @ViewInject(id = R.id.webview)
    WebView webview;
    @ViewInject(id = R.id.back)
    Button back;
    @ViewInject(id = R.id.submit)
    Button submit;
    @ViewInject(id = R.id.submit1)
    Button submit1;
    @ViewInject(id = R.id.layer)
    View layer;

    String url_invesright;
    String url_honesty;
    /**
     * to_email, apply_id, match_addshow_url and url_honesty_and_invesright are read from the
     * launching Intent and only passed on unchanged when the user returns to EntryTeamInfoAct.
     */
    String to_email;
    String apply_id;
    String match_addshow_url;
    String url_honesty_and_invesright;
    /**
     * Activity id from the Intent; sent as activity_id both in the my-apply request and in the
     * Intent back to EntryTeamInfoAct.
     */
    String id;
    /**
     * Amount as a string; createOrder parses it with Double.parseDouble, so "200" becomes 200.0
     * for both the order request and PayHelper.payPrice.
     */
    private String entered_money;
    /**
     * ispay and is_finish hold the flags from the my-apply response; the code only ever compares
     * them with "0".
     */
    String ispay;
    String is_finish;
    /**
     * Id of the registration record returned by the server, separate from the apply_id extra; it
     * is the id createOrder sends, and it stays null until the first response arrives.
     */
    String applyId;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("我的报名");
        id = getIntent().getStringExtra("id");
        entered_money = getIntent().getStringExtra("entered_money");
        apply_id = getIntent().getStringExtra("apply_id");
        to_email = getIntent().getStringExtra("to_email");
        url_honesty = getIntent().getStringExtra("url_invesright");
        match_addshow_url = getIntent().getStringExtra("match_addshow_url");
        url_honesty_and_invesright = getIntent().getStringExtra("url_honesty_and_invesright");
        // The request starts after every extra is read; the final state of submit and layer is
        // only decided in its callback.
        requestData(id);
    }

    /**
     * Wraps activity_id in a map, encodes it with RequestParamsUtil.getHttpParams into the single
     * "params" form field and POSTs it to INDEX_MYAPPLY.
     */
    void requestData(String id){
        AjaxParams params = new AjaxParams();
        Map<String,String> map = new HashMap<String,String>();
        map.put("activity_id", id);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject js = resp.optJSONObject("data");
                // When the response has no data object nothing changes: the buttons keep their
                // layout state and the WebView stays blank.
                if(js !=null){
                    applyId = js.optString("id");
                    ispay = js.optString("is_pay");
                    is_finish = js.optString("is_finish");
                    // Three outcomes: is_pay "0" with is_finish "0" enables "continue"; is_pay "0"
                    // with any other is_finish shows layer and hides submit; any is_pay other than
                    // "0", e.g. "1", shows a disabled submit with the success text.
                    if(ispay.equals("0")){
                        if(is_finish.equals("0")) {
                            layer.setVisibility(View.GONE);
                            submit.setBackgroundResource(R.drawable.shape_my_btn);
                            submit.setEnabled(true);
                            submit.setText("继续报名");
                            // The listener is attached again here because the paid branch detaches
                            // it with setOnClickListener(null).
                            submit.setOnClickListener(MyResigteredAct.this);
                            submit.setVisibility(View.VISIBLE);
                        }else{
                            layer.setVisibility(View.VISIBLE);
                            submit.setVisibility(View.GONE);
                        }

                    }else{
                        submit.setBackgroundResource(R.drawable.bj);
                        submit.setEnabled(false);
                        submit.setTextColor(getResources().getColor(R.color.main_btn_nor));
                        // Clearing the listener as well as disabling the button means a tap does
                        // nothing even if the enabled state is changed later.
                        submit.setOnClickListener(null);
                        submit.setText("您已成功报名,请联系人保持电话畅通");
                        submit.setVisibility(View.VISIBLE);
                    }
                    // The WebView is only configured when data is present, just before its URL is
                    // loaded.
                    WebSettings webSettings = webview.getSettings();
                    webSettings.setJavaScriptEnabled(true);//支持js
                    //支持自动加载图片
                    webSettings.setLoadsImagesAutomatically(true);

                    // 添加缩放功能
                    webSettings.setBuiltInZoomControls(false);
                    webSettings.setBlockNetworkImage(false);
                    webSettings.setSupportZoom(true);

                    webSettings.setUseWideViewPort(true);
                    // SINGLE_COLUMN together with the wide viewport and overview mode makes the
                    // page fit the screen width.
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    webSettings.setLoadWithOverviewMode(true);
                    // Both overrides only call super, so links follow DemoWebViewClient's scheme
                    // handling.
                    webview.setWebViewClient(new DemoWebViewClient(){
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    });

                    webview.loadUrl(js.optString(("my_apply_details_url")));
                }

            }
        }).configMethod(CommonHttp.Method.POST).sendRequest(Constant.INDEX_MYAPPLY, params);
    }
    void initLayout() {
    }
    @Override
    protected void initEvent() {
        // All three buttons share this activity as listener; the my-apply callback may later
        // replace or clear submit's listener.
        submit.setOnClickListener(this);
        submit1.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.submit:
                // AppUtil.isFastClick filters repeated taps so that one click opens only one
                // EntryTeamInfoAct.
                if (!AppUtil.isFastClick()) {
                    // submit and back build the same Intent and then finish this screen, so it
                    // does not stay under the edit screen.
                    intent = new Intent(this, EntryTeamInfoAct.class);
                    intent.putExtra("activity_id", id);
                    intent.putExtra("apply_id", apply_id);
                    intent.putExtra("entered_money", entered_money);
                    intent.putExtra("to_email", to_email);
                    intent.putExtra("match_addshow_url", match_addshow_url);
                    intent.putExtra("url_honesty_and_invesright", url_honesty_and_invesright);
                    startActivity(intent);
                    finish();
                }
                break;

            case R.id.back:
                if (!AppUtil.isFastClick()) {
                    intent = new Intent(this, EntryTeamInfoAct.class);
                    intent.putExtra("activity_id", id);
                    intent.putExtra("apply_id", apply_id);
                    intent.putExtra("entered_money", entered_money);
                    intent.putExtra("to_email", to_email);
                    intent.putExtra("match_addshow_url", match_addshow_url);
                    intent.putExtra("url_honesty_and_invesright", url_honesty_and_invesright);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.submit1:
                // Pays for the registration record id from the response (applyId), not the
                // activity id extra.
                if (!AppUtil.isFastClick())
                    createOrder(applyId);
                break;

        }
    }
    /**
     * Builds a V3 request with fixed bussiness_type "1" and device_os_type "02", the parsed
     * amount, the app version code and name, and a nested bussiness_data map holding the record
     * id; it then POSTs this to CREATE_ORDER with a progress dialog.
     */
    private void createOrder(final String id) {
        // Parsed once and made final so the callback can reuse the same value, e.g. "99.5" gives
        // 99.5 for both payPrice and the Intent extra.
        final double mPayMoney = Double.parseDouble(entered_money);
        AjaxParams params = new AjaxParams();
        Map<String, Object> map = new HashMap<String, Object>();
        Map<String, String> bussinessMap = new HashMap<String, String>();
        bussinessMap.put("id", id);
        map.put("bussiness_type", "1");
        map.put("amount", mPayMoney);
        map.put("version_code", AppUtil.getVersionCode(this));
        map.put("version_name", AppUtil.getVersionName(this));
        map.put("device_os_type", "02");
        map.put("bussiness_data", bussinessMap);
        params.put("params", RequestParamsUtil.getHttpParamsV3(map));
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                LogUtil.e(TAG,"resp======="+resp);
                JSONObject js = resp.optJSONObject("data");
                // Only errorCode "0000" leads to payment; any other code leaves the screen as it
                // is.
                if (resp.optString("errorCode").equals("0000")){
                    String orderId=js.optString("order_id");
                    LogUtil.e(TAG,"orderId========="+orderId);
                    // PayHelper's static fields are set before ChooseModeAct starts, so the
                    // payment flow can read the order both from them and from the Intent extras.
                    PayHelper.payPrice = mPayMoney;
                    PayHelper.orderId = orderId;
                    PayHelper.payBusiness = PayHelper.PayBusiness.TEAMENTERED;
                    Intent intent = new Intent(MyResigteredAct.this, ChooseModeAct.class);
                    intent.putExtra("payPrice", mPayMoney);
                    intent.putExtra("orderId",orderId);
                    intent.putExtra("name","创业大赛");
                    intent.putExtra("orderType","4");
                    startActivity(intent);
                }
            }

        }).configMethod(CommonHttp.Method.POST).showDialog(true).sendRequest(Constant.CREATE_ORDER, params);
    }
    /**
     * Closes this screen on any PayResultEvent, whatever the event contains.
     */
    public void onEvent(PayResultEvent e) {
        finish();
    }
    /**
     * Hands any URL whose scheme is not http or https, such as a tel: link, to the system through
     * ACTION_VIEW and returns true so the WebView does not load it. It returns false for http and
     * https so the WebView loads those itself.
     */
    class DemoWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                startActivity(intent);
                return true;
            }
            return false;
        }

    }
}
