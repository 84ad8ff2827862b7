/*
 * Shows a subsidy policy page whose HTML comes from the server. initData sets up the WebView,
 * reads order_type and locationId from the intent and calls requestData. requestData sends a GET
 * to SUBSIDY_POLICY and loads the response's data field as HTML. On a connection or business
 * failure, a retry listener repeats the request with the stored fields.
 */
package com.melvodor.client.android.ui.user;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.HttpParamsBuilder;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 补贴政策
 */
public class SubsidyPolicyAct extends BaseAct {
    @ViewInject(id = R.id.subsidy_web)
    private WebView subsidy_web;
    private String locationId;
    private String order_type;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_subsidy_policy);
    }

    @Override
    protected void initData() {
        initLeftIv();
        initTextTitle("补贴政策");
        // Puts the screen into its initial request state before the first request is sent.
        setRequestInit();
        subsidy_web.getSettings().setJavaScriptEnabled(true);
        subsidy_web.getSettings().setSupportZoom(false);
        // Overview mode with a single-column layout fits the page to the screen width, and zoom is
        // turned off.
        subsidy_web.getSettings().setLoadWithOverviewMode(true);
        subsidy_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        order_type = getIntent().getStringExtra("order_type");
        locationId = getIntent().getStringExtra("locationId");
        requestData(order_type, locationId);
    }

    private void requestData(String orderType, String locationId) {
        AjaxParams params = HttpParamsBuilder.begin().addToken().add("orderType", orderType).add("locationId", locationId).end();
        new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {
            @Override
            public void onBusinessSuccess(JSONObject jo, Bundle extras) {
                setRequestSuccess();
                // The null base URL loads the HTML with no page origin; a missing data field loads
                // an empty page, because optString returns an empty string.
                subsidy_web.loadDataWithBaseURL(null, jo.optString("data"), "text/html", "UTF-8", null);
            }

            @Override
            public void onConnectError(Bundle extras) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        // The retry uses the fields that hold the intent values, not this method's
                        // parameters.
                        requestData(order_type, locationId);
                    }
                });
                super.onConnectError(extras);
            }

            @Override
            public void onBusinessFail(JSONObject jo, Bundle extras) {
                setRequestFailure(new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        setRequestInit();
                        requestData(order_type, locationId);
                    }
                });
                super.onBusinessFail(jo, extras);
            }
        }).configMethod(CommonHttp.Method.GET).showDialog(false).sendRequest(Constant.SUBSIDY_POLICY, params);
    }

    @Override
    protected void initEvent() {

    }
}
