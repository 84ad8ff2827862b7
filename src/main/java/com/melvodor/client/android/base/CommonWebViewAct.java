/*
 * Screen that loads the URL from the "url" extra into a WebView. The title comes from the "name"
 * extra or falls back to a default string. Back presses and the back key go through the page
 * history before leaving the screen. The "isImg" extra is stored in a static flag that
 * setWebViewProp reads to turn zoom support and zoom controls on or off.
 */
package com.melvodor.client.android.base;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvodor.client.android.R;
import com.melvodor.client.android.util.LogUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class CommonWebViewAct extends BaseAct {
	private static boolean isImg;

	@ViewInject(id = R.id.webview)
	WebView webView;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_web);
		initLeftIv(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonWebViewAct.this.onBackPressed();
			}
		});
		String name = getIntent().getStringExtra("name");
		if (!TextUtils.isEmpty(name)){
			initTextTitle(getIntent().getStringExtra("name"));
		}else{
			initTextTitle(getResources().getString(R.string.makerstar_space_3D));
		}
		// Stored statically because the static setWebViewProp reads it, so it must be set before
		// initData calls that method.
		isImg = getIntent().getBooleanExtra("isImg",false);
	}

	@Override
	protected void initData() {
		String url = getIntent().getStringExtra("url");
		 setWebViewProp(webView, url);
	}

	/**
	 * Enables JavaScript, DOM storage, wide viewport and overview mode. The second client replaces
	 * the first and loads every link in this same WebView by returning true.
	 */
	public static void setWebViewProp(WebView webView,String httpUrl){
		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setBuiltInZoomControls(isImg);
		webSettings.setBlockNetworkImage(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(isImg);
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);

		webView.setWebViewClient(new WebViewClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		LogUtil.e("CMSUtils", "httpUrl====" + httpUrl);
		webView.loadUrl(httpUrl);
	}

	@Override
	protected void initEvent() {

	}

	/**
	 * Steps back through web history while possible, and only then leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key gets the same history handling; it is consumed only when the page can go
		// back.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			LogUtil.e(TAG,"fannnn");
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


}
