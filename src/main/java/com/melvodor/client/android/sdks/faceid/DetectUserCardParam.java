/*
 * Carries an ID-card detection outcome: the request signature and its version, the business token,
 * and the SDK's result code and message.
 */
package com.melvodor.client.android.sdks.faceid;

public class DetectUserCardParam {
    public String sign;
    public String signVersion;
    public String bizToken;
    public int code;
    public String message;

    public DetectUserCardParam(String sign, String signVersion, String bizToken, int code, String message) {
        this.sign = sign;
        this.signVersion = signVersion;
        this.bizToken = bizToken;
        this.code = code;
        this.message = message;
    }
}
