// Stand-in for com.sina.weibo.sdk.net.WeiboParameters (Weibo SDK, not served): holds the request parameters it is given.
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one Weibo API request, for the given app key.
 */
public class WeiboParameters {
    private final String appKey;
    private final Map<String, String> params = new LinkedHashMap<>();

    public WeiboParameters(String appKey) {
        this.appKey = appKey;
    }

    public void put(String key, String value) {
        params.put(key, value);
    }
}
