// Stand-in for com.tencent.android.tpush.XGPushClickedResult (Tencent XG push SDK, not served): a tapped notification's content.
package com.tencent.android.tpush;

/**
 * The notification a screen was opened from, with the custom content the server sent with it.
 */
public class XGPushClickedResult {
    private final String customContent;

    public XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
