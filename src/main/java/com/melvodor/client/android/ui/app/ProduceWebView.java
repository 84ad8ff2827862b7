/*
 * Opens a titled web page whose title and url come from the launching intent's "title" and "url"
 * extras, with the back button from initLeftIv. The failure image is hidden up front, and the url
 * is handed to CMSUtils.setWebViewData to load into the WebView.
 */
package com.melvodor.client.android.ui.app;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.util.CMSUtils;

import net.tsz.afinal.annotation.view.ViewInject;

public class ProduceWebView extends BaseAct{

	@ViewInject(id = R.id.wv_common_h5)
	private WebView wv_common_h5;
	@ViewInject(id = R.id.iv_h5_fail)
	private ImageView iv_h5_fail;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_common_h5);
	}

	@Override
	protected void initData() {
		initLeftIv();
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		initTextTitle(title);
		//网络异常处理
		iv_h5_fail.setVisibility(View.GONE);
		String url = intent.getStringExtra("url");
		CMSUtils.setWebViewData(wv_common_h5, url);
	}

	@Override
	protected void initEvent() {
		
	}
	
}
