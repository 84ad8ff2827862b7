// Stand-in for com.chinaums.pppay.unify.UnifyPayRequest (ChinaUMS unified pay SDK, not served).
package com.chinaums.pppay.unify;

/**
 * One payment: the channel and the order data from the server.
 */
public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
