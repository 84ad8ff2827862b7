/*
 * Shows a detail page: it reads an id from the launching intent, posts it to the news-detail
 * endpoint, and loads the returned page address into the web view when the server reports success.
 */
package com.melvodor.client.android.ui.entrepreneurship;

import android.os.Bundle;
import android.webkit.WebView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.data.Constant;
import com.melvodor.client.android.util.CMSUtils;
import com.melvodor.client.android.util.CommonHttp;
import com.melvodor.client.android.util.RequestParamsUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class DynamicDetailAct extends BaseAct {

	@ViewInject(id=R.id.webview)
	WebView webview;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_web);
	}

	@Override
	protected void initData() {
		initTextTitle("动态详情");
		initLeftIv();
		
		// getStringExtra returns null when the launcher supplied no id, and that null is placed in
		// the map unchanged.
		String id = getIntent().getStringExtra("id");
		
		AjaxParams aparams = new AjaxParams();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        // Request fields are not sent directly; the map is encoded by RequestParamsUtil and sent
        // as one form field named params.
        aparams.put("params", RequestParamsUtil.getHttpParams(params));
        
		new CommonHttp(this, new CommonHttp.HttpResultHandlerImpl()
				{
					@Override
					public void onBusinessSuccess(JSONObject response,
							Bundle headers)
					{
						// The page address sits inside the data object of the response; optString
						// returns a default instead of throwing when the key is absent.
						JSONObject data=response.optJSONObject("data");
						String datail_url=data.optString("datail_url");
						CMSUtils.setWebViewProp(webview, datail_url);
					}
				})
		.configMethod( CommonHttp.Method.POST)
		.sendRequest(Constant.INDEX_NEWS_DETAIL, aparams);
	}

	@Override
	protected void initEvent() {
	}
}
