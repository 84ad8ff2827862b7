// Stand-in for com.sina.weibo.sdk.net.RequestListener (Weibo SDK, not served).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Outcome of a Weibo API request: the response text, or the failure.
 */
public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
