// Stand-in for com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest (Weibo SDK, not served).
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * A share request; transaction identifies it in the reply.
 */
public class SendMessageToWeiboRequest {
    public String transaction;
    public WeiboMessage message;
}
