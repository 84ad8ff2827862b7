/*
 * Opens the activity sign-up page in a WebView and passes the activity id from the intent, the
 * session token and the device IMEI as query parameters. The page reports its outcome by
 * navigating to URLs, and the WebViewClient checks each one for the marker strings below. On
 * success it shows a confirmation dialog and posts an UpdateEvent on the app event bus. A token
 * error opens login, and a deleted activity shows a toast and finishes the screen.
 */
package com.melvodor.client.android.ui.event;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.entity.EventNotify.UpdateEvent;
import com.melvodor.client.android.ui.user.LoginAct;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.RequestParamsUtil;
import com.melvodor.client.android.util.ToastUtil;
import com.melvodor.client.android.widget.ConfirmDialog;
import com.melvodor.client.android.widget.ConfirmDialog.OnConfirmEvent;

import net.tsz.afinal.annotation.view.ViewInject;

public class SignEventAct extends BaseAct {

	/**
	 * Markers matched with contains() against each URL the page navigates to.
	 */
	private static final String SUCCESS = "activityApplyForm&success";
	private static final String FAIL = "activityApplyForm&fail";
	private static final String TOKEN_ERROR = "activityApplyForm&token_error";
	private static final String ACTIVITY_ERROR = "activityApplyForm&activity_error";

	@ViewInject(id = R.id.webview)
	WebView webview;

	String id;
	String mUrl;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_web);
	}

	@Override
	protected void initData() {

		id = getIntent().getStringExtra("id");

		initLeftIv();
		initTextTitle("活动报名");

		requestData();
	}

	@Override
	protected void initEvent() {

	}

	/**
	 * Builds the sign-up URL from the intent id, the stored token and the device IMEI, then hands
	 * it to setWebViewProp, which loads it.
	 */
	void requestData() {
		mUrl = Constant.TO_APPLY_JSP + "?id=" + id + "&token="
				+ App.getInstance().token + "&deviceImei="
				+ RequestParamsUtil.getImei(this);
		setWebViewProp(webview, mUrl);

	}

	void setWebViewProp(WebView webview, final String httpUrl) {
		WebSettings webSettings = webview.getSettings();
		// JavaScript is enabled for the loaded page; wide viewport with overview mode fits the
		// page to the screen width, and the single-column layout reflows its text.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setBlockNetworkImage(false);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each navigation is stopped and then classified; a URL with no success marker
				// that matches neither error marker gets the generic failure toast. Returning
				// false lets the WebView handle the URL itself.
				view.stopLoading();
				if (url.contains(SUCCESS)) {
					showDialog();
					// Subscribers on the app event bus receive UpdateEvent after a successful
					// sign-up.
					App.EVENTBUS_ACTIVITY.post(new UpdateEvent());
				} else {
					if (url.contains(TOKEN_ERROR)) {
						startActivity(LoginAct.class);
					} else if(url.contains(ACTIVITY_ERROR)){
						ToastUtil.show(SignEventAct.this, "活动已删除");
						SignEventAct.this.finish();
					} else {
						ToastUtil.show(SignEventAct.this, "报名失败，请重新再试");
					}
					LogUtil.e(TAG, "========11111=============" + url);
				}
				return false;
			}
		});

		// the query carries the token and device id, so only the path is logged
		int queryStart = httpUrl.indexOf('?');
		LogUtil.e("CMSUtils", "httpUrl===="
				+ (queryStart >= 0 ? httpUrl.substring(0, queryStart) : httpUrl));

		webview.loadUrl(httpUrl);
	}

	/**
	 * Success dialog with the cancel button hidden, so OK is the only button, and it closes this
	 * screen.
	 */
	void showDialog() {
		ConfirmDialog cDialog = new ConfirmDialog(this,
				new OnConfirmEvent() {

					@Override
					public void onConfirm() {
						SignEventAct.this.finish();
					}

					@Override
					public void onCancel() {

					}
				});
		cDialog.show();
		cDialog.setCancelVisible(View.GONE);
		cDialog.setTitleText("报名成功");
		cDialog.setOkText("确定");
	}
}
