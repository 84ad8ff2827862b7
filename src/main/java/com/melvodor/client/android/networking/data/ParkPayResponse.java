/*
 * Gson model for a parking payment result, with the same field layout as BroadbandPayResponse.
 * ParkingNetworking.pay emits only its data part.
 */
package com.melvodor.client.android.networking.data;

public class ParkPayResponse {

    public String code;
    public String msg;
    public ParkPayData data;
    public String timestamp;

    public static class ParkPayData {

        public String businessKind;
        public String status;
        public String expireTime;
        public String price;
        public String businessId;
    }
}
