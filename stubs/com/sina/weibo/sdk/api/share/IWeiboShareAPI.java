// Stand-in for com.sina.weibo.sdk.api.share.IWeiboShareAPI (Weibo SDK, not served).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Sharing to Weibo: whether it is installed, registering the app, sending a share, reading the
 * answer.
 */
public interface IWeiboShareAPI {

    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean sendRequest(Activity activity, SendMessageToWeiboRequest request);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
