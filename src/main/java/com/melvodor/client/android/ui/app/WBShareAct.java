/*
 * Receives the result of a share started elsewhere: initData registers the share API and passes
 * the launching intent to handleWeiboResponse, which reports back through onResponse. Code 0 shows
 * a success toast and calls ShareUtils.handleShareResult, codes 1 and 2 are only logged, and the
 * activity finishes after any code.
 */
package com.melvodor.client.android.ui.app;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.BaseAct;
import com.melvodor.client.android.util.LogUtil;
import com.melvodor.client.android.util.ShareUtils;
import com.melvodor.client.android.util.ToastUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WBShareAct extends BaseAct implements IWeiboHandler.Response {
	
	private IWeiboShareAPI mWeiboShareAPI;

	/**
	 * No layout is set, so the activity has no content view of its own.
	 */
	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
	}

	@Override
	protected void initEvent() {
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		switch(baseResp.errCode) {
		case 0:
			ToastUtil.show(this, R.string.share_success);
			ShareUtils.handleShareResult(this);
			break;
		case 1:
			LogUtil.i(TAG, "取消分享");
			
			break;
		case 2:
			LogUtil.i(TAG, "分享失败" + "Error Message: " + baseResp.errMsg);
			break;
		}
		finish();
	}
}
