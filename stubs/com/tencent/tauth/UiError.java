// Stand-in for com.tencent.tauth.UiError (QQ connect SDK, not served).
package com.tencent.tauth;

/**
 * Why a QQ call failed.
 */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
