// Stand-in for com.megvii.faceidiol.sdk.manager.IDCardResult (Megvii ID-card SDK, not served).
package com.megvii.faceidiol.sdk.manager;

/**
 * The outcome of one ID-card detection: a result code and message.
 */
public class IDCardResult {
    private final int resultCode;
    private final String resultMessage;

    public IDCardResult(int resultCode, String resultMessage) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
