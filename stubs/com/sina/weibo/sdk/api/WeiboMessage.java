// Stand-in for com.sina.weibo.sdk.api.WeiboMessage (Weibo SDK, not served).
package com.sina.weibo.sdk.api;

/**
 * A Weibo post holding one shared web page.
 */
public class WeiboMessage {
    public WebpageObject mediaObject;
}
