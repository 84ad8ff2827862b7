// Stand-in for com.tencent.mm.sdk.modelmsg.SendAuth (old WeChat SDK, not served): the sign-in request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendAuth {

    /**
     * Asks WeChat to sign the user in with the given scope; state comes back with the reply.
     */
    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
