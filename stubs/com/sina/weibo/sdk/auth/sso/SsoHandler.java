// Stand-in for com.sina.weibo.sdk.auth.sso.SsoHandler (Weibo SDK, not served): Weibo answers as not installed.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Weibo single sign-on. No Weibo app is installed here: the check says so, and an authorize call
 * reports an exception to its listener.
 */
public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public boolean isWeiboAppInstalled() {
        return false;
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo is not installed"));
    }

    /**
     * No Weibo screen was ever started, so there is no result to pass on.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
