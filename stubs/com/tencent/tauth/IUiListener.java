// Stand-in for com.tencent.tauth.IUiListener (QQ connect SDK, not served).
package com.tencent.tauth;

/**
 * Outcome of a QQ sign-in, user-info or share call.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
