// Stand-in for com.megvii.meglive_sdk.sdk.listener.FaceIdDetectListener (Megvii liveness SDK, not served).
package com.megvii.meglive_sdk.sdk.listener;

public interface FaceIdDetectListener {

    void onSuccess(int resultCode, String resultMsg);

    void onFailed(int resultCode, String resultMsg);
}
