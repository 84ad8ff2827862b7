// Stand-in for com.sina.weibo.sdk.utils.Utility (Weibo SDK, not served).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    /**
     * A new random identifier on every call.
     */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
