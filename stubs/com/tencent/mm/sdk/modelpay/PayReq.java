// Stand-in for com.tencent.mm.sdk.modelpay.PayReq (old WeChat SDK, not served): the pay request handed to WeChat.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Asks WeChat to pay the prepaid order prepayId of merchant partnerId; sign covers the other
 * fields.
 */
public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
