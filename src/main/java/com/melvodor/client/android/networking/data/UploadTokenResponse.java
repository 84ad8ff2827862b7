/*
 * Gson model whose data.uptoken is the token that QiNiuNetworking passes to each upload.
 */
package com.melvodor.client.android.networking.data;

public class UploadTokenResponse {

    public String code;
    public String msg;
    public DataBean data;
    public String timestamp;

    public static class DataBean {

        public String uptoken;
    }
}
