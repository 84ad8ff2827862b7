// Stand-in for com.sina.weibo.sdk.api.share.BaseResponse (Weibo SDK, not served).
package com.sina.weibo.sdk.api.share;

/**
 * Weibo's answer to a share: errCode 0 done, 1 cancelled, 2 failed (errMsg says why).
 */
public class BaseResponse {
    public int errCode;
    public String errMsg;
}
