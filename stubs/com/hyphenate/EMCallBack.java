// Stand-in for com.hyphenate.EMCallBack (Hyphenate/Easemob chat SDK, not served).
package com.hyphenate;

/**
 * Progress and outcome of a chat client call.
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
