/*
 * Shows a static content page chosen by the "type" intent extra. The title comes from the "title"
 * extra. The content is fetched from Constant.GET_STATIC_DATA, and the data object's "content"
 * string is passed to CMSUtils.setWebViewData for display in the WebView.
 */
package com.melvodor.client.android.ui.wallet;

import android.os.Bundle;
import android.webkit.WebView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CMSUtils;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.StringUtil;
import com.melvodor.client.android.util.ViewHelper;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class WalletWebViewAct extends BaseAct {

    @ViewInject(id = R.id.webview)
    private WebView webview;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_wallet_webview);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle(getIntent().getStringExtra("title"));

        String type = getIntent().getStringExtra("type");
        // With no type, no request is sent and the WebView stays empty.
        if (StringUtil.isNotEmpty(type)) {
            // Appends a record to the shared App.stringBuffer in the form TAG + type, then "|",
            // the current time and ",".
            App.stringBuffer.append(TAG + type + "|" + ViewHelper.getCurrentTime() + ",");
            requestData(type);
        }
    }

    private void requestData(String type) {
        AjaxParams params = new AjaxParams();
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        params.put("params", RequestParamsUtil.getHttpParams(map));
        new CommonHttp(WalletWebViewAct.this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject resp, Bundle extras) {
                JSONObject obj = resp.optJSONObject("data");
                // A reply without a "data" object leaves the WebView unchanged.
                if (obj != null) {
                    CMSUtils.setWebViewData(webview, obj.optString("content"));
                }
            }
        }).configMethod(CommonHttp.Method.POST)
                .showDialog(true)
                .sendRequest(Constant.GET_STATIC_DATA, params);
    }

    @Override
    protected void initEvent() {

    }
}
