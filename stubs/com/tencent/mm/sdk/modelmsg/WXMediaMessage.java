// Stand-in for com.tencent.mm.sdk.modelmsg.WXMediaMessage (old WeChat SDK, not served).
package com.tencent.mm.sdk.modelmsg;

/**
 * A shared message: the web page it points to, its title, description and thumbnail bytes.
 */
public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
