// Stand-in for com.tencent.mm.sdk.modelbase.BaseReq (old WeChat SDK, not served): the common type of requests sent to WeChat.
package com.tencent.mm.sdk.modelbase;

/**
 * A request sent to WeChat; transaction identifies it in the reply.
 */
public abstract class BaseReq {
    public String transaction;
}
