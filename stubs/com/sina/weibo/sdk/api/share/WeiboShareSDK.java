// Stand-in for com.sina.weibo.sdk.api.share.WeiboShareSDK (Weibo SDK, not served): Weibo answers as not installed.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Creates the Weibo share handle. No Weibo app is installed here: the handle says so, sends
 * nothing, and a screen waiting for a share answer is told the share failed.
 */
public class WeiboShareSDK {

    /** BaseResponse.errCode of a failed share. */
    private static final int ERR_FAILED = 2;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new NotInstalledShareAPI();
    }

    private static class NotInstalledShareAPI implements IWeiboShareAPI {

        @Override
        public boolean registerApp() {
            return false;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            return false;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
            return false;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            BaseResponse response = new BaseResponse();
            response.errCode = ERR_FAILED;
            response.errMsg = "Weibo is not installed";
            handler.onResponse(response);
            return true;
        }
    }
}
