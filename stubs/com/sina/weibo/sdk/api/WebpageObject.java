// Stand-in for com.sina.weibo.sdk.api.WebpageObject (Weibo SDK, not served).
package com.sina.weibo.sdk.api;

/**
 * A web page shared to Weibo.
 */
public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
    public String defaultText;
}
