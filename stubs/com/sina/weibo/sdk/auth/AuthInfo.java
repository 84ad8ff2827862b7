// Stand-in for com.sina.weibo.sdk.auth.AuthInfo (Weibo SDK, not served): holds the app key, redirect url and scope.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * What a Weibo sign-in asks for: the app key, the redirect url and the scope.
 */
public class AuthInfo {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
