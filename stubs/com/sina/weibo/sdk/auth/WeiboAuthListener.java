// Stand-in for com.sina.weibo.sdk.auth.WeiboAuthListener (Weibo SDK, not served).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Outcome of a Weibo sign-in; onComplete carries the token values in a Bundle.
 */
public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
