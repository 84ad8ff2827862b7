// Stand-in for com.tencent.mm.sdk.openapi.IWXAPI (old WeChat SDK, not served).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat: whether it is installed, registering the app id, sending a request.
 */
public interface IWXAPI {

    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
