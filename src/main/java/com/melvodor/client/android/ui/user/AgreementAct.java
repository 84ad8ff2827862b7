/*
 * Shows a service agreement whose HTML comes from the server. initData puts the screen into its
 * loading state, sets the WebView to non-zoomable single-column display with JavaScript on, reads
 * order_type and locationId from the intent, and calls requestData. requestData sends a GET with a
 * token and both values. On success, the response's data string is rendered as HTML. A connection
 * or business failure shows the failure state with a retry that resets to loading and repeats the
 * same request.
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

public class AgreementAct extends BaseAct {

	@ViewInject(id = R.id.agreement_web)
	private WebView agreement_web;
	private String order_type;
	private String locationId;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_agreement);
	}

	@Override
	protected void initData() {
		initLeftIv();
		initTextTitle("服务协议");

		// Set before the request starts, so that the callbacks' later setRequestSuccess or
		// setRequestFailure follows it.
		setRequestInit();

		agreement_web.getSettings().setJavaScriptEnabled(true);
		agreement_web.getSettings().setSupportZoom(false);
		agreement_web.getSettings().setLoadWithOverviewMode(true);
		agreement_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		order_type = getIntent().getStringExtra("order_type");
		locationId = getIntent().getStringExtra("locationId");

		requestData(order_type, locationId);

	}

	/**
	 * 请求数据
	 */
	private void requestData(String orderType, final String locationId) {
		// The request carries the token plus orderType and locationId. Either value may be null if
		// the launching intent did not supply it.
		AjaxParams params = HttpParamsBuilder.begin().addToken()
				.add("orderType", orderType).add("locationId", locationId).end();
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl() {

			@Override
			public void onConnectError(Bundle extras) {
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();             // 重新请求前先设置
						// The retry uses the field order_type and the captured locationId, which
						// hold the same values that initData passed in.
						requestData(order_type, locationId);
					}
				});

				super.onConnectError(extras);
			}

			@Override
			public void onBusinessFail(JSONObject resp, Bundle extras) {
				setRequestFailure(new RefreshListener() {
					@Override
					public void onRefresh() {
						setRequestInit();             // 重新请求前先设置
						requestData(order_type, locationId);
					}
				});
				super.onBusinessFail(resp, extras);
			}

			@Override
			public void onBusinessSuccess(JSONObject resp, Bundle extras) {
				setRequestSuccess();
				// The base URL and history URL are both null. optString yields a blank page
				// instead of throwing when "data" is missing.
				agreement_web.loadDataWithBaseURL(null, resp.optString("data"),
						"text/html", "UTF-8", null);
			}
		}).configMethod(CommonHttp.Method.GET).showDialog(false)
				.sendRequest(Constant.AGREEMENT, params);

	}

	@Override
	protected void initEvent() {
	}
}
