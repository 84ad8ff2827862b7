// Stand-in for com.tencent.connect.auth.QQToken (QQ connect SDK, not served): holds the ids it is given.
package com.tencent.connect.auth;

/**
 * The open id and access token a sign-in set.
 */
public class QQToken {
    private String openId;
    private String accessToken;
    private String expiresIn;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }
}
