// Stand-in for com.tencent.mm.sdk.modelmsg.WXWebpageObject (old WeChat SDK, not served).
package com.tencent.mm.sdk.modelmsg;

/**
 * The web page a shared message links to.
 */
public class WXWebpageObject {
    public String webpageUrl;

    public WXWebpageObject(String url) {
        this.webpageUrl = url;
    }
}
