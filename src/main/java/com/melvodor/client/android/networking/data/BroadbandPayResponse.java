/*
 * Gson model for a broadband payment result. Every data field, including price and expireTime,
 * arrives as a string and is not parsed here.
 */
package com.melvodor.client.android.networking.data;

public class BroadbandPayResponse {

    public String code;
    public String msg;
    public BroadbandPayData data;
    public String timestamp;

    public static class BroadbandPayData {

        public String businessKind;
        public String status;
        public String expireTime;
        public String price;
        public String businessId;
    }
}
