// Stand-in for com.sina.weibo.sdk.api.share.IWeiboHandler (Weibo SDK, not served).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    /**
     * Receives Weibo's answer to a share.
     */
    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
