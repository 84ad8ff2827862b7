// Stand-in for com.sina.weibo.sdk.net.AsyncWeiboRunner (Weibo SDK, not served): the Weibo API refuses.
package com.sina.weibo.sdk.net;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Runs a Weibo API request. No Weibo sign-in can succeed here, so there is no valid token and
 * every request is refused through the listener.
 */
public class AsyncWeiboRunner {

    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
        listener.onWeiboException(new WeiboException("Weibo is not available"));
    }
}
