/*
 * Works as a small in-app browser. It loads the intent's url extra into a WebView and adds back,
 * forward and refresh/stop buttons, a clipped progress bar and the page title in the top bar. The
 * WebViewClient keeps navigation inside the view and enables back and forward after each page
 * finishes. It also remembers the first .png or .jpg resource as the share image. The share button
 * builds a JSON payload of type, link, title and that image for ShareUtils. ShareUtils also
 * receives the new-intent, result and destroy callbacks. pageLoadFinish, set from the load
 * progress, decides whether refresh reloads or stops.
 */
package com.melvodor.client.android.ui.app;

import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.util.AppUtil;
import com.melvodor.client.android.util.JSONUtil;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.ViewHelper;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class CommonUrlAct extends BaseAct implements View.OnClickListener {

	@ViewInject(id=R.id.iv_url_back)
	private ImageView iv_url_back;
	
	@ViewInject(id=R.id.iv_url_forward)
	private ImageView iv_url_forward;
	
	@ViewInject(id=R.id.iv_url_refresh)
	private ImageView iv_url_refresh;
	
	@ViewInject(id=R.id.wv_common)
	private WebView wv_common;

	@ViewInject(id = R.id.tv_top_title)
	private TextView tv_top_title;

	@ViewInject(id=R.id.pb_common_url)
	private ImageView pb_common_url;
	
	/**
	 * True only while the last reported progress is exactly 100; onClick uses it to choose between
	 * reload and stop.
	 */
	private boolean pageLoadFinish;
	private ShareUtils shareUtils;
	/**
	 * The first image resource seen while loading. It is set once and never reset, so after
	 * navigation it may come from an earlier page.
	 */
	private String image_url;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_common_url);
	}

	@Override
	protected void initData() {
		// Both start disabled; onPageFinished enables them from the WebView history.
		iv_url_back.setEnabled(false);
		iv_url_forward.setEnabled(false);
		initLeftIv(0, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!AppUtil.isFastClick()) {
					finish();
				}
			}
		});
		tv_top_title.setVisibility(View.VISIBLE);
		
		wv_common.setBackgroundColor(getResources().getColor(R.color.transparent));
		final String url=getIntent().getStringExtra("url");
		wv_common.loadUrl(url);
		// The shared link is the original intent url, not the page shown after in-page navigation.
		initRightOne(R.drawable.ico_share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareUtils = new ShareUtils(CommonUrlAct.this,url);
				shareUtils.setShareTitle("分享一个链接");
				shareUtils.setShareText("网址");
				JSONObject jo = new JSONObject();
				JSONUtil.putJsonString(jo, "type", "0");
				JSONUtil.putJsonString(jo, "link", url);
				// desc takes the title shown in the top bar, which onReceivedTitle sets.
				JSONUtil.putJsonString(jo, "desc", ViewHelper.getTextViewContent(tv_top_title));
				// imgUrl is left out of the JSON when no image resource has been seen yet.
				if (!TextUtils.isEmpty(image_url))
				JSONUtil.putJsonString(jo,"imgUrl",image_url);
				shareUtils.setShareData(String.valueOf(jo));
				shareUtils.showDialog(true);
			}
		});
	}

	@Override
	protected void initEvent() {
		WebSettings settings = wv_common.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setBuiltInZoomControls(false);
		settings.setBlockNetworkImage(false);
		settings.setAppCacheEnabled(true);
		// File access and cross access from file URLs are turned off, while JavaScript, DOM
		// storage and the app cache stay on.
		settings.setAllowFileAccess(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setDomStorageEnabled(true);

		// 8 MB: 1024 * 1024 * 8 = 8,388,608 bytes.
		settings.setAppCacheMaxSize(1024 * 1024 * 8);
		settings.setDomStorageEnabled(true);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		settings.setAppCachePath(appCachePath);
		
		wv_common.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				iv_url_back.setEnabled(view.canGoBack());
				iv_url_forward.setEnabled(view.canGoForward());
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the address here and returning true keeps every link inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				LogUtil.e(TAG, "onLoadResource=============" + image_url);
				// Matches any address containing .png or .jpg anywhere, including in a query
				// string, and only while no image has been captured.
				if (image_url==null&&!TextUtils.isEmpty(url) && (url.contains(".png")||url.contains(".jpg"))){
					image_url =url;
					LogUtil.e(TAG, "image_url=============" + image_url);
				}

			}
		});

		wv_common.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				tv_top_title.setText(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Any progress below 100 marks the page as still loading.
				pageLoadFinish = (newProgress == 100) ? true : false;
				//设置剪切的等级
				ClipDrawable drawable = (ClipDrawable) pb_common_url.getBackground();
				// ClipDrawable levels run from 0 to 10000, so progress from 0 to 100 is multiplied
				// by 100 (45 gives level 4500). The cast requires the bar's background to be a
				// ClipDrawable.
				drawable.setLevel(newProgress * 100);
				//刷新图标切换
				if(pageLoadFinish){
					iv_url_refresh.setImageResource(R.drawable.webview_ico_refresh02);
					pb_common_url.setVisibility(View.GONE);
				}else{
					iv_url_refresh.setImageResource(R.drawable.webview_ico_stop);
					pb_common_url.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// findViewById returns the same views as the injected fields; this activity's onClick
		// handles all three.
		findViewById(R.id.iv_url_back).setOnClickListener(this);
		findViewById(R.id.iv_url_forward).setOnClickListener(this);
		findViewById(R.id.iv_url_refresh).setOnClickListener(this);
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (shareUtils != null) {
			shareUtils.onNewIntent(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (shareUtils != null) {
			shareUtils.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		if (shareUtils != null) {
			shareUtils.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_url_back:
			if(!AppUtil.isFastClick()&& wv_common.canGoBack()){
				wv_common.goBack();
			}
			break;
		case R.id.iv_url_forward:
			if(!AppUtil.isFastClick()&& wv_common.canGoForward()){
				wv_common.goForward();
			}
			break;
		case R.id.iv_url_refresh:
			if(!AppUtil.isFastClick()){
				// While the page is loading, the same button stops it; onProgressChanged switches
				// its icon to match.
				if(pageLoadFinish){
					wv_common.reload();
				}else{
					wv_common.stopLoading();
				}
			}
			break;
		}
		
	}
	
}
