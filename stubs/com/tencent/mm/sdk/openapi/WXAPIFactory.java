// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory (old WeChat SDK, not served): WeChat answers as not installed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Creates the WeChat handle. No WeChat app is installed here, so the handle reports that, and
 * registering or sending goes nowhere.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NotInstalledWXAPI();
    }

    private static class NotInstalledWXAPI implements IWXAPI {

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }
    }
}
