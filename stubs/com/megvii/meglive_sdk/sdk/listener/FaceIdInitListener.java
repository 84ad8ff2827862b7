// Stand-in for com.megvii.meglive_sdk.sdk.listener.FaceIdInitListener (Megvii liveness SDK, not served).
package com.megvii.meglive_sdk.sdk.listener;

public interface FaceIdInitListener {

    void onSuccess();

    void onFailed(int errorCode, String errorMsg);
}
