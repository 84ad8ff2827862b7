/*
 * Gson model for a broadband paid-status check. isPaied is a primitive boolean, so an absent key
 * leaves it false.
 */
package com.melvodor.client.android.networking.data;

public class BroadbandIsPaiedResponse {

    public String code;
    public String msg;
    public DataBean data;
    public String timestamp;

    public static class DataBean {

        public boolean isPaied;
    }
}
